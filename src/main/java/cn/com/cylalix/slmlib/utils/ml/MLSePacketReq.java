/*
 * Builds frames for the secure element through the A1501 native calls; the Java side only picks
 * which call to make and, for a batch, packs the commands first.
 */
package cn.com.cylalix.slmlib.utils.ml;

import cn.com.cylalix.slmlib.jni.A1501;

import java.nio.ByteBuffer;
import java.util.List;

public class MLSePacketReq {
    public static byte[] setSePower(boolean on) {
        byte arrData[] = null;

        if(on) {
            arrData = A1501.openCard();
        }
        else {
            arrData = A1501.closeCard();
        }

        return arrData;
    }


    public static byte[] setSeData(byte[] data) {
        return A1501.packSeApdu(data, data.length);
    }

    /**
     * Each command gets a one-byte length prefix, so the buffer size is the sum of the lengths
     * plus one per command. Commands of 5 and 7 bytes give 14 bytes.
     */
    public static byte[] setSeBatData(List<byte[]> lstData) {
        int nLen = 0;
        for(int i = 0; i < lstData.size(); i++) {
            nLen += lstData.get(i).length + 1;
        }

        ByteBuffer buff = ByteBuffer.allocate(nLen);
        for(int i = 0; i < lstData.size(); i++) {
            buff.put((byte) (lstData.get(i).length & 0xff))
                    .put(lstData.get(i));
        }

        return A1501.packBatData(buff.array(), nLen);
    }

    @SuppressWarnings("unchecked")
    public byte[] packData(int type, Object data) {
        byte arrData[] = null;
        switch (type) {
            case 1:
                arrData = setSeData((byte[]) data);
                break;
            case 3:
                arrData = setSeBatData((List<byte[]>) data);
                break;
            default:
                break;
        }

        return arrData;
    }
}
