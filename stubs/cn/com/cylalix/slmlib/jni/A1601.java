package cn.com.cylalix.slmlib.jni;

import cn.com.cylalix.slmlib.utils.ConvertUtil;

/**
 * Stand-in for the A1601 band vendor's native library, written in Java: each request is a C7 xx
 * command framed by Julink.encode, with the payload the band reads.
 */
public class A1601 {
    private static final byte CMD = (byte) 0xC7;

    private static byte[] command(int code, byte[] payload) {
        return encode(new byte[]{CMD, (byte) code}, 2, payload, null == payload ? 0 : payload.length);
    }

    public static byte[] encode(byte[] cmd, int cmdLen, byte[] payload, int payloadLen) {
        return Julink.encode(cmd, cmdLen, payload, payloadLen);
    }

    public static byte[] decode(byte[] frame, int len) {
        return Julink.decode(frame, len);
    }

    public static byte[] sycTime(String date, int len) {
        return command(0x03, date.substring(0, len).getBytes());
    }

    public static byte[] getDeviceInfo() {
        return command(0x04, null);
    }

    public static byte[] getDeviceBattery() {
        return command(0x05, null);
    }

    public static byte[] setSportTarget(int target) {
        return command(0x08, ConvertUtil.intToBytes(target, 4));
    }

    public static byte[] getSportTarget() {
        return command(0x09, null);
    }

    /**
     * The payload is index, status, hour, minute, week.
     */
    public static byte[] setAlarm(int index, int status, int week, int hour, int minute) {
        return command(0x0E, new byte[]{(byte) index, (byte) status, (byte) hour, (byte) minute, (byte) week});
    }

    public static byte[] getAlarm() {
        return command(0x0F, null);
    }
}
