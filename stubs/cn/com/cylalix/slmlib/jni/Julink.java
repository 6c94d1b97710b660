package cn.com.cylalix.slmlib.jni;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Stand-in for the band vendor's native framing library, written in Java. It builds the frames
 * the library's parsers read:
 * <ul>
 * <li>A1601: 8A FF, total length (2 bytes, big-endian), two command bytes, payload, status 00,
 * check byte (XOR of every byte before it).</li>
 * <li>A1501: prefix, length, content, trailer (F1 1F .. F2 2F for an APDU, F5 5F .. F6 6F for a
 * system command, F7 7F with a 2-byte length .. F8 8F for a batch).</li>
 * </ul>
 */
public class Julink {

    public static byte[] encode(byte[] cmd, int cmdLen, byte[] payload, int payloadLen) {
        int nTotal = 6 + cmdLen + payloadLen;
        ByteBuffer buff = ByteBuffer.allocate(nTotal);
        buff.put((byte) 0x8A).put((byte) 0xFF)
                .put((byte) ((nTotal >> 8) & 0xFF)).put((byte) (nTotal & 0xFF))
                .put(cmd, 0, cmdLen);
        if (null != payload) {
            buff.put(payload, 0, payloadLen);
        }
        buff.put((byte) 0x00);

        byte[] arrFrame = buff.array();
        byte nCheck = 0;
        for (int i = 0; i < nTotal - 1; i++) {
            nCheck ^= arrFrame[i];
        }
        arrFrame[nTotal - 1] = nCheck;
        return arrFrame;
    }

    /**
     * @return the payload: the bytes between the command bytes and the status byte
     */
    public static byte[] decode(byte[] frame, int len) {
        int nTotal = Math.min(((frame[2] & 0xFF) << 8) + (frame[3] & 0xFF), len);
        return Arrays.copyOfRange(frame, 6, Math.max(6, nTotal - 2));
    }

    static byte[] pack(byte[] head, byte[] len, byte[] content, int contentLen, byte[] tail) {
        return ByteBuffer.allocate(head.length + len.length + contentLen + tail.length)
                .put(head).put(len).put(content, 0, contentLen).put(tail).array();
    }

    private static byte[] systemCmd(int cmd, int value) {
        byte[] arrContent = new byte[]{(byte) cmd, (byte) value};
        return pack(new byte[]{(byte) 0xF5, 0x5F}, new byte[]{2}, arrContent, 2, new byte[]{(byte) 0xF6, 0x6F});
    }

    public static byte[] packSeApdu(byte[] apdu, int len) {
        return pack(new byte[]{(byte) 0xF1, 0x1F}, new byte[]{(byte) len}, apdu, len, new byte[]{(byte) 0xF2, 0x2F});
    }

    public static byte[] packBatData(byte[] data, int len) {
        byte[] arrLen = new byte[]{(byte) ((len >> 8) & 0xFF), (byte) (len & 0xFF)};
        return pack(new byte[]{(byte) 0xF7, 0x7F}, arrLen, data, len, new byte[]{(byte) 0xF8, (byte) 0x8F});
    }

    public static byte[] openCard() {
        return systemCmd(0xA0, 0x01);
    }

    public static byte[] closeCard() {
        return systemCmd(0xA0, 0x00);
    }

    public static byte[] openBalance() {
        return systemCmd(0xA1, 0x01);
    }

    public static byte[] closeBalance() {
        return systemCmd(0xA1, 0x00);
    }
}
