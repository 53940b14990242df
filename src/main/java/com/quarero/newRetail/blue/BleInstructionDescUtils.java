/*
 * Log helpers for Bluetooth key commands, all under the BLE_CONNECT tag. Each method reads the
 * first byte to tell a remote command from a status request, adds a text label for the remote
 * command byte that follows, and writes one Timber line with the label, the bytes and their count.
 * No method returns a value or changes the array.
 */
package com.quarero.newRetail.blue;

import java.util.Arrays;

import timber.log.Timber;

public class BleInstructionDescUtils {
    /**
     * Public constant, so other classes can pass it to Timber.tag and have their lines grouped
     * with these.
     */
    public final static String TAG = "BLE_CONNECT";

    /**
     * 发送指令时，打印标识
     *
     * @param instruction
     */
    public static void printSendFriendlyTips(byte[] instruction) throws ArrayIndexOutOfBoundsException {
        // An empty array throws ArrayIndexOutOfBoundsException here and a null one throws
        // NullPointerException. The second byte is read only when the first is 0x52, so a one-byte
        // 0x53 command logs without error.
        if (instruction[0] == 0x52 || instruction[0] == 0x53) {
            StringBuilder dealWith = new StringBuilder();
            if (instruction[0] == 0x52) {
                // Java bytes are signed, but 0 to 6 compare equal as written. Any other second
                // byte adds no label, so the line shows only the raw bytes. Example: {0x52, 0x02}
                // logs the Lock label followed by [82, 2]::size::2.
                switch (instruction[1]) {
                    case 0x0:
                        dealWith.append("<遥控命令 Reserved 预留>");
                        break;
                    case 0x01:
                        dealWith.append("<遥控命令 Unlock 解锁>");
                        break;
                    case 0x02:
                        dealWith.append("<遥控命令 Lock 开锁>");
                        break;
                    case 0x03:
                        dealWith.append("<遥控命令 Tailgate Release 后备箱解锁>");
                        break;
                    case 0x04:
                        dealWith.append("<遥控命令 Panic(寻车）>");
                        break;
                    case 0x05:
                        dealWith.append("<遥控升降窗命令 Down>");
                        break;
                    case 0x06:
                        dealWith.append("<遥控升降窗命令 up>");
                        break;
                }
            } else if (instruction[0] == 0x53) {
                dealWith.append("<获取车辆状态>");
            }
            Timber.tag(TAG).i("开始发送指令" + dealWith + Arrays.toString(instruction) + "::size::" + instruction.length);
        } else {
            Timber.tag(TAG).i("发送<UNKNOW>指令Success " + Arrays.toString(instruction) + "::size::" + instruction.length);
        }
    }

    /**
     * 打印指令的发送结果<br/>
     * 首字节0x52为遥控命令，第二字节为命令类型；首字节0x53为获取车辆状态。
     *
     * @param currentSendCommand 发送给车载机的指令byte[]
     * @param success            是否发送成功
     * @throws ArrayIndexOutOfBoundsException 越界可能
     */
    public static void printSendFriendlyTips(byte[] currentSendCommand, boolean success) throws ArrayIndexOutOfBoundsException {
        // Same checks and labels as the one-argument version. The success flag changes only the
        // word after the label, and a first byte other than 0x52 or 0x53 is logged the same way
        // whatever the flag.
        if (currentSendCommand[0] == 0x52 || currentSendCommand[0] == 0x53) {
            StringBuilder dealWith = new StringBuilder();
            if (currentSendCommand[0] == 0x52) {
                switch (currentSendCommand[1]) {
                    case 0x0:
                        dealWith.append("<遥控命令 Reserved 预留>");
                        break;
                    case 0x01:
                        dealWith.append("<遥控命令 Unlock 解锁>");
                        break;
                    case 0x02:
                        dealWith.append("<遥控命令 Lock 开锁>");
                        break;
                    case 0x03:
                        dealWith.append("<遥控命令 Tailgate Release 后备箱解锁>");
                        break;
                    case 0x04:
                        dealWith.append("<遥控命令 Panic(寻车）>");
                        break;
                    case 0x05:
                        dealWith.append("<遥控升降窗命令 Down>");
                        break;
                    case 0x06:
                        dealWith.append("<遥控升降窗命令 up>");
                        break;
                }
            } else if (currentSendCommand[0] == 0x53) {
                dealWith.append("<获取车辆状态>");
            }
            if (success) {
                Timber.tag(TAG).i("发送" + dealWith + "指令Success " + Arrays.toString(currentSendCommand) + "::size::" + currentSendCommand.length);
            } else {
                Timber.tag(TAG).i("发送" + dealWith + "指令Failure " + Arrays.toString(currentSendCommand) + "::size::" + currentSendCommand.length);
            }
        } else {
            Timber.tag(TAG).i("发送<UNKNOW>指令Success " + Arrays.toString(currentSendCommand) + "::size::" + currentSendCommand.length);
        }
    }

    /**
     * 打印接收到的状态指令（首字节0x53）
     *
     * @param instruction byte[]
     */
    public static void printReceiveFriendlyTips(byte[] instruction) {
        // Only commands whose first byte is 0x53 are logged; any other first byte produces no
        // output. The switches below read the second byte, so a one-byte array starting with 0x53
        // throws after its line is written.
        if (instruction[0] == 0x53) {
            Timber.tag(TAG).i("手机钥匙--->" + Arrays.toString(instruction));
            switch (instruction[1]) {
                case 0x00:
                    break;
                case 0x01:
                    break;
                case 0x02:
                    break;
                case 0x03:
                    break;
                default:

                    break;
            }


            switch (instruction[1]) {
                case 0x00:
                    break;
                case 0x01:
                    break;
                case 0x02:
                    break;
                case 0x03:
                    break;
                default:
                    break;
            }

            switch (instruction[1]) {
                case 0x00:
                    break;
                case 0x01:
                    break;
                case 0x02:
                    break;
                case 0x03:
                    break;
                default:
                    break;
            }
        }
    }
}
