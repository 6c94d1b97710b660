/*
 * Static conversions between ints, bytes, hex text, dates and UTF-16 used to build and read
 * frames. Every multi-byte integer is big-endian.
 */
package cn.com.cylalix.slmlib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 数据转换工具类
 */
public class ConvertUtil {

    /**
     * 字节数组转hex字符串（小写，每字节两位）
     */
    public static String bytesToHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Masking with 0xFF stops negative bytes from widening to ffffffff: the byte -1 prints
            // as "ff".
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * 整数转len字节数组（大端）
     */
    public static byte[] intToBytes(int value, int len) {
        byte[] arrData = new byte[len];
        for (int i = 0; i < len; i++) {
            // Bytes above len are dropped: intToBytes(0x1234, 1) gives 34, and len 0 gives an
            // empty array.
            arrData[len - 1 - i] = (byte) ((value >>> (8 * i)) & 0xFF);
        }
        return arrData;
    }

    /**
     * 整数转字节数组（大端），去掉高位的0字节，至少一个字节
     */
    public static byte[] intToBytes(int value) {
        int nLen = 4;
        // Leading zero bytes are removed but at least one byte is kept: 0x0100 gives 01 00, 0
        // gives 00, and a negative value keeps all four bytes.
        while (nLen > 1 && ((value >>> (8 * (nLen - 1))) & 0xFF) == 0) {
            nLen--;
        }
        return intToBytes(value, nLen);
    }

    /**
     * 整数转len字节数组（大端）
     */
    public static byte[] intToByteBig(int value, int len) {
        return intToBytes(value, len);
    }

    /**
     * 字节数组转无符号整数（大端）
     */
    public static int bytesToInt(byte[] data) {
        int nValue = 0;
        for (byte b : data) {
            // Only the last four bytes survive longer input, and a four-byte value with its top
            // bit set comes out negative.
            nValue = (nValue << 8) | (b & 0xFF);
        }
        return nValue;
    }

    /**
     * 字节数组转无符号整数（大端）
     */
    public static int toInt(byte[] data) {
        return bytesToInt(data);
    }

    /**
     * 日期转字符串 yyyy-MM-dd HH:mm:ss
     */
    public static String dtToStr(Date date) {
        // A new formatter is made on each call, so callers on different threads never share one;
        // it uses the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    /**
     * 字符串转unicode hex（每个UTF-16单元四位）
     */
    public static String toUnicode(String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            // A character outside the BMP becomes two surrogate units, each written as four hex
            // digits.
            sb.append(String.format("%04x", (int) str.charAt(i)));
        }
        return sb.toString();
    }

    /**
     * hex字符串转字节数组
     */
    public static byte[] strToBytes(String hex) {
        // An odd trailing digit is ignored because the length is halved, and a pair that is not
        // hex throws NumberFormatException.
        byte[] arrData = new byte[hex.length() / 2];
        for (int i = 0; i < arrData.length; i++) {
            arrData[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return arrData;
    }
}
