/*
 * Computes a 16-bit CRC bit by bit over a prefix of a byte array and can write it big-endian right
 * after that prefix.
 */
package cn.com.cylalix.slmlib.utils;

/**
 * 帧校验：CRC-16/CCITT-FALSE（多项式0x1021，初值0xFFFF）
 */
public class Crc {

    /**
     * 计算frame[0..len)的CRC，大端写入frame[len]和frame[len+1]
     *
     * @param frame 数据帧
     * @param len   参与计算的长度
     */
    public static void encrypt(byte[] frame, int len) {
        // frame must hold at least len + 2 bytes, or these writes throw.
        int nCrc = crc16(frame, len);
        frame[len] = (byte) ((nCrc >> 8) & 0xFF);
        frame[len + 1] = (byte) (nCrc & 0xFF);
    }

    /**
     * 计算data[0..len)的CRC
     */
    public static int crc16(byte[] data, int len) {
        int nCrc = 0xFFFF;
        for (int i = 0; i < len; i++) {
            nCrc ^= (data[i] & 0xFF) << 8;
            for (int j = 0; j < 8; j++) {
                nCrc = (nCrc & 0x8000) != 0 ? ((nCrc << 1) ^ 0x1021) : (nCrc << 1);
            }
            // Each shift can push bits past bit 15, so this mask keeps the register at 16 bits
            // after every byte.
            nCrc &= 0xFFFF;
        }
        return nCrc;
    }
}
