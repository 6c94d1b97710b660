package com.milink.air.ble;

import cn.com.cylalix.slmlib.utils.ConvertUtil;
import cn.com.cylalix.slmlib.utils.Crc;

import java.util.Arrays;

/**
 * Stand-in for the band SDK's record parser, written in Java. It reads the A1501 0x08 records,
 * framed as requests are: A7 B8 00 01, the frame length (4 bytes, big-endian), 08, the subtype,
 * the record, and a CRC-16/CCITT-FALSE of the rest in the last two bytes. Records 1 (history) and
 * 3 (current) hold the record number at 10, the date at 11-13, then steps (4 bytes) at 14,
 * calories at 18, distance at 22 and the battery (1 byte) at 26.
 */
public class Parser {

    private static int getLength(byte[] data) {
        return ConvertUtil.bytesToInt(Arrays.copyOfRange(data, 4, 8));
    }

    private static int getValue(byte[] data, int pos, int len) {
        return ConvertUtil.bytesToInt(Arrays.copyOfRange(data, pos, pos + len));
    }

    public static boolean checkPacket(byte[] data) {
        int nLen = getLength(data);
        if (nLen < 2 || nLen > data.length) {
            return false;
        }
        return Crc.crc16(data, nLen - 2) == getValue(data, nLen - 2, 2);
    }

    public static int getCurrentStep(byte[] data) {
        return getValue(data, 14, 4);
    }

    public static int getCurrentCal(byte[] data) {
        return getValue(data, 18, 4);
    }

    public static int getCurrentDis(byte[] data) {
        return getValue(data, 22, 4);
    }

    public static int getCurrentBat(byte[] data) {
        return getValue(data, 26, 1);
    }

    /**
     * @return the frame length less 12
     */
    public static int getDetailCode(byte[] data) {
        return getLength(data) - 12;
    }
}
