/*
 * Parses framed replies from the security unit. The two-byte prefix picks the packet kind, and the
 * length field after it sizes the payload. isFinish uses that length to tell when enough bytes
 * have arrived. analyzeResp then routes a complete packet: general packets give a status code and
 * payload to ICardListener.onCardRespData, system packets report card on/off or the unit version,
 * and upgrade packets go to MLUpgradeSe.analyzeResp. Batch packets are recognised but not
 * dispatched.
 */
package cn.com.cylalix.slmlib.utils.ml;

import android.util.Log;

import cn.com.cylalix.slmlib.listeners.ICardListener;
import cn.com.cylalix.slmlib.utils.ConvertUtil;

import java.util.Arrays;

/**
 * 手机应用与安全单元交互包响应解析类
 */
public class MLSePacketResp {
    private static final String TAG = "MLSePacketResp";

    /**
     * The first two bytes pick the packet kind: 1 general, 2 system, 3 batch, 4 SE upgrade. An
     * unknown prefix also yields 1, so unrecognised packets are parsed as general transfer
     * packets.
     */
    private static int getType(byte[] data) {
        int nType = 1;
        byte[] arrPreNormal = new byte[]{(byte) 0xF1, (byte) 0x1F};
        byte[] arrPreSystem = new byte[]{(byte) 0xF5, (byte) 0x5F};
        byte[] arrPreBat = new byte[]{(byte) 0xF7, (byte) 0x7F};
        byte[] arrPreUpgradeSe = new byte[]{(byte) 0xF3, (byte) 0x3F};
        byte[] arrPre = Arrays.copyOfRange(data, 0, 2);
        if (Arrays.equals(arrPre, arrPreNormal)) {
            nType = 1;
        } else if (Arrays.equals(arrPre, arrPreSystem)) {
            nType = 2;
        } else if (Arrays.equals(arrPre, arrPreBat)) {
            nType = 3;
        } else if (Arrays.equals(arrPreUpgradeSe, arrPre)) {
            nType = 4;
        }
        return nType;
    }

    /**
     * The length field starts at byte 2, right after the prefix. It is one byte wide, except for
     * batch packets, where bytes 2 and 3 are read together; ConvertUtil.bytesToInt decodes it. The
     * default branch is never reached, since getType only returns 1 to 4.
     */
    private static int getDataLen(int type, byte[] data) {
        int nLen = 0;
        switch (type) {
            case 1:
                nLen = ConvertUtil.bytesToInt(Arrays.copyOfRange(data, 2, 3));
                break;
            case 2:
                nLen = ConvertUtil.bytesToInt(Arrays.copyOfRange(data, 2, 3));
                break;
            case 3:
                nLen = ConvertUtil.bytesToInt(Arrays.copyOfRange(data, 2, 4));
                break;
            case 4:
                nLen = ConvertUtil.bytesToInt(Arrays.copyOfRange(data, 2, 3));
                break;
            default:
                break;
        }
        return nLen;
    }

    /**
     * 是否读取完所有数据
     * @param data 当前返回数据
     * @return 读取完所有数据
     */
    public static boolean isFinish(byte[] data) {
        boolean bIsFinish = false;
        int nType, nLen = 0;

        nType = getType(data);
        switch (nType) {
            case 1:
                // Expected size is prefix, length byte, payload and two trailing bytes, so a
                // packet starting F1 1F 04 needs at least 9 bytes. Longer input also counts as
                // finished.
                nLen = 5 + getDataLen(nType, data);
                break;
            case 2:
                nLen = 5 + getDataLen(nType, data);
                break;
            case 3:
                // Batch packets need one byte more for their two-byte length field.
                nLen = 6 + getDataLen(nType, data);
                break;
            case 4:
                nLen = 5 + getDataLen(nType, data);
                break;
            default:
                break;
        }

        if (data.length >= nLen) {
            bIsFinish = true;
        }

        return bIsFinish;
    }

    /**
     * 解析数据
     * @param data 数据
     */
    public static void analyzeResp(byte[] data, ICardListener listener) {
        int nType = getType(data);
        if (null == listener) {
            Log.e(TAG, "card listener is null");
            return;
        }

        // Batch packets (type 3) fall to the default branch and produce no callback.
        switch (nType) {
            case 1:  //通用传输包
                normalData(data, listener);
                break;
            case 2:  //系统命令包
                systemData(data, listener);
                break;
            case 4:  //升级安全单元
                MLUpgradeSe.analyzeResp(data);
                break;
            default:
                break;
        }
    }

    /**
     * 解析系统命令包
     * @param data 数据内容
     * @param listener 手机Se交互类依赖的回调接口
     */
    private static void systemData(byte[] data, ICardListener listener) {
        byte[] arrOpen = new byte[]{(byte) 0xA0, (byte) 0x01};
        byte[] arrClose = new byte[]{(byte) 0xA0, (byte) 0x00};
        byte[] arrVersion = new byte[]{(byte) 0xA2};

        int nDataLen = getDataLen(2, data);
        // Open and close match only when the whole payload is exactly A0 01 or A0 00. A version
        // reply is recognised by its first payload byte alone, and the single byte after it is
        // reported as hex.
        byte[] arrData = Arrays.copyOfRange(data, 3, 3 + nDataLen);
        byte[] arrVerPre = Arrays.copyOfRange(data, 3, 4);

        if (Arrays.equals(arrOpen, arrData)) {
            listener.onCardStatusChange(true);
        } else if (Arrays.equals(arrClose, arrData)) {
            listener.onCardStatusChange(false);
        } else if (Arrays.equals(arrVersion, arrVerPre)) {
            byte[] arrVer = Arrays.copyOfRange(data, 4, 5);
            listener.onSeVersion(ConvertUtil.bytesToHex(arrVer));
        }
    }

    private static void normalData(byte[] data, ICardListener listener) {
        byte[] arrRetry = new byte[]{(byte) 0x61};
        byte[] arrSuccess = new byte[]{(byte) 0x90, (byte) 0x00};  //requesting successfully
        byte[] arrSuccuss1 = new byte[]{(byte) 0x91, (byte) 0x00};

        int nDataLen = getDataLen(1, data);
        // The status word is the two bytes just before the final two trailer bytes, inside the
        // payload. For example, F1 1F 04 AA BB 90 00 followed by two trailer bytes gives status 90
        // 00 and payload AA BB 90 00.
        byte[] arrLast = Arrays.copyOfRange(data, data.length - 4, data.length - 2);
        byte[] arrLast1 = Arrays.copyOfRange(data, data.length - 4, data.length - 3);
        byte[] arrData = Arrays.copyOfRange(data, 3, 3 + nDataLen);

        // Codes passed to onCardRespData are 1 for 90 00 or 91 00, 2 when the first status byte is
        // 61, and 0 otherwise. Each case sends the same payload, status word included.
        if (Arrays.equals(arrSuccess, arrLast) || Arrays.equals(arrSuccuss1, arrLast)) {
            listener.onCardRespData(1, arrData);
        } else if (Arrays.equals(arrLast1, arrRetry)) {
            listener.onCardRespData(2, arrData);
        } else {
            listener.onCardRespData(0, arrData);
        }
    }
}
