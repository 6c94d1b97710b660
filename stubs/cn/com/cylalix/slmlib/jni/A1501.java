package cn.com.cylalix.slmlib.jni;

import cn.com.cylalix.slmlib.utils.Crc;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the A1501 band vendor's native library, written in Java: frames as Julink frames
 * them, the upgrade file read from disk, and the image checks.
 */
public class A1501 {

    public static byte[] readFile(String fileName) {
        try {
            return Files.readAllBytes(Paths.get(fileName));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * @return CRC-16/CCITT-FALSE of data[0..len)
     */
    public static int getCRC(byte[] data, int len) {
        return Crc.crc16(data, len);
    }

    /**
     * @return the sum of data[0..len), each byte unsigned
     */
    public static int getCheck(byte[] data, int len) {
        int nSum = 0;
        for (int i = 0; i < len; i++) {
            nSum += data[i] & 0xFF;
        }
        return nSum;
    }

    /**
     * F3 3F, the length (len + 1), 00, data, F4 4F
     */
    public static byte[] packUpgradeData(byte[] data, int len) {
        return Julink.pack(new byte[]{(byte) 0xF3, 0x3F}, new byte[]{(byte) (len + 1), 0x00}, data, len,
                new byte[]{(byte) 0xF4, 0x4F});
    }

    public static byte[] packSeApdu(byte[] apdu, int len) {
        return Julink.packSeApdu(apdu, len);
    }

    public static byte[] packBatData(byte[] data, int len) {
        return Julink.packBatData(data, len);
    }

    public static byte[] openCard() {
        return Julink.openCard();
    }

    public static byte[] closeCard() {
        return Julink.closeCard();
    }
}
