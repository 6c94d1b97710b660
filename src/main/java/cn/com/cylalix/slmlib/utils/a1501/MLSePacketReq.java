/*
 * Builds outgoing request frames for the a1501 card reader head, leaving all low-level framing to
 * native Julink calls and keeping no state between calls. packData dispatches on a type code to
 * the single-command or batch packer. setSePower picks an open or close frame. setSeData wraps one
 * command, substituting two fixed five-byte commands first. setSeBatData joins several commands,
 * each prefixed by a one-byte length.
 */
package cn.com.cylalix.slmlib.utils.a1501;

import cn.com.cylalix.slmlib.jni.Julink;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class MLSePacketReq {

    /**
     * 根据类型打包
     *
     * @param iType 类型，1:正常IC卡数据，3:批量IC卡数据
     * @param data  数据
     * @return 上传数据包
     */
    public byte[] packData(int iType, Object data) {
        // Any type other than 1 or 3 returns null. The casts are unchecked, so data must be a
        // byte[] for type 1 and a List<byte[]> for type 3, or a ClassCastException follows.
        byte[] arrData = null;
        switch (iType) {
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

    /**
     * @param bFlag true:打开刷卡头，false:关闭刷卡头
     * @return 上传数据包
     * @Description 刷卡头激活/下电
     */
    public static byte[] setSePower(boolean bFlag) {

        byte[] arrData = null;

        if (bFlag) {
            arrData = Julink.openCard();
        } else {
            arrData = Julink.closeCard();
        }

        return arrData;
    }


    /**
     * @param data 字节数组
     * @return 打包后字节数组
     * @Description 非接触式读卡器底层数据打包
     * 当data为以下两条命令时，改用对应的替换命令打包
     */
    public static byte[] setSeData(byte[] data) {

        // Arrays.equals compares length and content, so only an exact five-byte match is swapped,
        // and the swap changes only the last byte, from 0x00 to 0x0c or 0x04. A null data matches
        // neither, then fails on data.length.
        byte[] arrTmp1 = new byte[]{(byte) 0xC4, (byte) 0xFE, 0x00, 0x00, 0x00};
        byte[] arrTmp2 = new byte[]{(byte) 0xC4, (byte) 0xFB, 0x00, 0x02, 0x00};
        byte[] arrUpdateTmp1 = new byte[]{(byte) 0xC4, (byte) 0xFE, 0x00, 0x00, 0x0c};
        byte[] arrUpdateTmp2 = new byte[]{(byte) 0xC4, (byte) 0xFB, 0x00, 0x02, 0x04};

        if (Arrays.equals(arrTmp1, data)) {
            return Julink.packSeApdu(arrUpdateTmp1, arrUpdateTmp1.length);
        }
        if (Arrays.equals(arrTmp2, data)) {
            return Julink.packSeApdu(arrUpdateTmp2, arrUpdateTmp2.length);
        }

        return Julink.packSeApdu(data, data.length);

    }


    /**
     * @param data 字节数组列表
     * @return 打包后字节数组
     * @Description 非接触式读卡器底层批量数据打包
     */
    public static byte[] setSeBatData(List<byte[]> data) {

        // Each command takes one length byte plus its own bytes, e.g. commands of 5 and 3 bytes
        // give 6 + 4 = 10.
        int nLen = 0;
        for (int i = 0; i < data.size(); i++) {
            nLen += data.get(i).length + 1;
        }

        ByteBuffer buff = ByteBuffer.allocate(nLen);
        for (int i = 0; i < data.size(); i++) {
            // 每包数据长度
            buff.put((byte) (data.get(i).length & 0xff));
            // 数据
            buff.put(data.get(i));
        }

        // The buffer is filled exactly to its capacity, so the whole backing array is the batch
        // body.
        return Julink.packBatData(buff.array(), nLen);

    }


}
