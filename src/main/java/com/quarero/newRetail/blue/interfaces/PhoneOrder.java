/*
 * Two-byte command arrays passed to operateCar as they are. The status command's reply goes to the
 * car page; for the others, the reply's last byte decides success.
 */
package com.quarero.newRetail.blue.interfaces;

/**
 * The commands the phone sends the car over the secure session: 0x52 and the remote-control
 * action, or 0x53 for the car's status.
 */
public class PhoneOrder {
    /**
     * Each array is one shared instance used by every sender, so callers must not write into it.
     */
    public static final byte[] MP_APP_RemLockCmd_DOOR_UNLOCK = {0x52, 0x01};
    public static final byte[] MP_APP_RemLockCmd_DOOR_LOCK = {0x52, 0x02};
    public static final byte[] MP_APP_RemLockCmd_TAILGATE_UNLOCK = {0x52, 0x03};
    public static final byte[] MP_APP_RemLockCmd_FIND_CAR = {0x52, 0x04};
    public static final byte[] MP_APP_RemCtrlWinCmd_WINDOW_DOWN = {0x52, 0x05};
    public static final byte[] MP_APP_RemCtrlWinCmd_WINDOW_UP = {0x52, 0x06};
    public static final byte[] MP_APP_RemCtrl_CAR_STATUE = {0x53, 0x00};
}
