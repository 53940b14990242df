/*
 * Holds a trusted-application identifier as one 32-bit field, two 16-bit fields and eight bytes,
 * and converts between that form and a 32-character hex string with no dashes. StringToUUID and
 * UUIDStrToBytes slice the string at the same offsets (8, 4 and 4 digits, then eight 2-digit
 * bytes); the first builds a UUID, the second writes 16 little-endian bytes. toString writes the
 * fields back in the same order. Bad length makes the parsers log and return null, while a bad
 * clock array makes the constructor log and keep its zero bytes.
 */
package com.fennetix.teec;

import android.util.Log;

import app.ble.util.HexCodec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * UUID of a trusted application. Data will sent to TEE and TEE will identify the correct TA.
 */
public class UUID {
    int timeLow;
    short timeMid;
    short timeHiAndVersion;
    /**
     * Starts as eight zero bytes; the constructor keeps these when given a null or wrong-length
     * array.
     */
    byte clockSeqAndNode[] = new byte[8];

    public UUID(int itimeLow, short itimeMid, short itimeHiAndVersion, byte iclockSeqAndNode[]) {
        timeLow = itimeLow;
        timeMid = itimeMid;
        timeHiAndVersion = itimeHiAndVersion;
        if (iclockSeqAndNode == null) {
            Log.e("TKCORE_TEEC", "iclockSeqAndNode==null");
            return;
        }
        if (iclockSeqAndNode.length != 8) {
            Log.e("TKCORE_TEEC", "iclockSeqAndNode.length != 8");
            return;
        }
        // Copied rather than kept, so later writes to the caller's array do not reach this UUID.
        System.arraycopy(iclockSeqAndNode, 0, clockSeqAndNode, 0, 8);

    }


    private static int parseUnsignedInt(String s) {
      // Parsing as long and narrowing lets 8 hex digits above 7fffffff fit, e.g. ffffffff gives
      // 4294967295 and then -1; a non-hex substring throws NumberFormatException.
      return (int)Long.valueOf(s,16).longValue();
    }
    
    private static short parseUnsignedShort(String s) {
    	// Keeps the low 16 bits, so ffff becomes -1; the byte version does the same with 8 bits,
    	// so ff becomes -1.
    	return (short)Long.valueOf(s,16).longValue();
    }
    
    private static byte parseUnsignedByte(String s) {
    		return (byte)Long.valueOf(s,16).longValue();
    }
    
    public static UUID StringToUUID(String instr) {
        // Only the length is checked: a null string throws NullPointerException, and the
        // 36-character form with dashes is rejected.
        if (instr.length() != 32) {
            Log.e("TKCORE_TEEC", "StringToUUID only accept 32 size string");
            return null;
        }
        
        UUID tmp = null;

        int itimeLow = parseUnsignedInt(instr.substring(0,8));
        short itimeMid = parseUnsignedShort(instr.substring(8, 12));
        short itimeHiAndVersion = parseUnsignedShort(instr.substring(12, 16));

        byte iclockSeqAndNode[] = null;

        iclockSeqAndNode = new byte[]{
                parseUnsignedByte(instr.substring(16, 18)),
                parseUnsignedByte(instr.substring(18, 20)),
                parseUnsignedByte(instr.substring(20, 22)),
                parseUnsignedByte(instr.substring(22, 24)),
                parseUnsignedByte(instr.substring(24, 26)),
                parseUnsignedByte(instr.substring(26, 28)),
                parseUnsignedByte(instr.substring(28, 30)),
                parseUnsignedByte(instr.substring(30, 32))
        };

        tmp = new UUID(itimeLow, itimeMid, itimeHiAndVersion, iclockSeqAndNode);

        return tmp;
    }

    public static byte[] UUIDStrToBytes(String instr) {

        if (instr.length() != 32) {
            Log.e("TKCORE_TEEC", "UUIDStrToBytes only accept 32 size string");
            return null;
        }
        ByteBuffer bb = ByteBuffer.allocate(16);
        // Little-endian affects only the int and the shorts: a timeLow of 0x12345678 is written 78
        // 56 34 12, while the eight clock bytes keep string order.
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(parseUnsignedInt(instr.substring(0, 8)));
        bb.putShort(parseUnsignedShort(instr.substring(8, 12)));
        bb.putShort(parseUnsignedShort(instr.substring(12, 16)));
        bb.put(parseUnsignedByte(instr.substring(16, 18)));
        bb.put(parseUnsignedByte(instr.substring(18, 20)));
        bb.put(parseUnsignedByte(instr.substring(20, 22)));
        bb.put(parseUnsignedByte(instr.substring(22, 24)));
        bb.put(parseUnsignedByte(instr.substring(24, 26)));
        bb.put(parseUnsignedByte(instr.substring(26, 28)));
        bb.put(parseUnsignedByte(instr.substring(28, 30)));
        bb.put(parseUnsignedByte(instr.substring(30, 32)));

        // Exactly 16 bytes were put, so the whole backing array is filled.
        return bb.array();
    }

    public byte[] getClockSeqAndNode() {
        // Returns the internal array, so writes through it change this UUID.
        return clockSeqAndNode;
    }

    public short getTimeHiAndVersion() {
        return timeHiAndVersion;
    }

    public int getTimeLow() {
        return timeLow;
    }

    public short getTimeMid() {
        return timeMid;
    }

    public void setClockSeqAndNode(byte clockSeqAndNode[]) {
        // Stores the given array itself, without the null and length checks the constructor makes.
        this.clockSeqAndNode = clockSeqAndNode;
    }

    public void setTimeHiAndVersion(short timeHiAndVersion) {
        this.timeHiAndVersion = timeHiAndVersion;
    }

    public void setTimeLow(int timeLow) {
        this.timeLow = timeLow;
    }

    public void setTimeMid(short timeMid) {
        this.timeMid = timeMid;
    }

    @Override
    public String toString() {
    	// %04x on a short prints its unsigned 16-bit form, so -1 gives ffff; the first three
    	// fields thus print as the 16 digits StringToUUID parsed, in lower case.
    	String ret = String.format("%08x%04x%04x", timeLow, timeMid, timeHiAndVersion)+HexCodec.toHex(clockSeqAndNode).toLowerCase();
        return ret;
    }

}
