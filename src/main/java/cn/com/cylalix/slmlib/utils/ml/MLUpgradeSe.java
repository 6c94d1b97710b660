/*
 * Uploads a security-unit upgrade image. upgradeSe computes a checksum, cuts the image into
 * 128-byte blocks, keeps the listener and sends a start command. Each reply arrives from
 * MLSePacketResp as an F3 3F packet and goes to analyzeResp, which checks it against the static
 * m_nState. It answers with the next block, then an end command carrying the checksum, and finally
 * reports the result. All state is static, so upgradeSe must run before any reply is analysed.
 */
package cn.com.cylalix.slmlib.utils.ml;

import cn.com.cylalix.slmlib.jni.A1501;
import cn.com.cylalix.slmlib.listeners.IUpgradeListener;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 升级安全单元类
 */
public class MLUpgradeSe {
    /**
     * Values are 1 waiting for the start ack, 2 sending blocks, 3 waiting for the end ack and 4
     * waiting for final success. getStartCmd, getEndCmd and analyzeResp set it.
     */
    private static int m_nState = 1;
    private static int m_nIndex = 0;  //当前发送块编号
    private static int m_nDataLen = 0; //总块数
    private static int m_nCheck = 0;  //总校验码
    private static int MAX_DATA_LEN = 128;  //每次发送的最大长度
    private static List<byte[]> m_lstData = null;  //要发送的数据
    /**
     * Kept here because analyzeResp receives no listener of its own.
     */
    private static IUpgradeListener m_lsnUpgrade = null;

    public static void upgradeSe(byte[] data, IUpgradeListener listener) {
        m_nCheck = A1501.getCheck(data, data.length);
        m_lstData = getSendData(data);
        m_nDataLen = m_lstData.size();
        m_nIndex = 0;
        m_lsnUpgrade = listener;
        listener.onUpgradeContinueSe(getStartCmd());
    }

    /**
     * 获取发送数据
     * @param data 数据
     * @return 分块数据列表
     */
    public static List<byte[]> getSendData(byte[] data) {
        byte[] arrSendData = null;
        List<byte[]> lstData = new ArrayList<>();

        for (int i = 0; i < data.length / MAX_DATA_LEN; i++) {
            arrSendData = new byte[MAX_DATA_LEN];
            System.arraycopy(data, i * MAX_DATA_LEN, arrSendData, 0, MAX_DATA_LEN);
            lstData.add(arrSendData);
        }

        int nFreeCount = data.length % MAX_DATA_LEN;
        if (nFreeCount > 0) {
            arrSendData = new byte[nFreeCount];
            System.arraycopy(data, data.length - nFreeCount, arrSendData, 0, nFreeCount);
            lstData.add(arrSendData);
        }

        return lstData;
    }

    private static byte[] getStartCmd() {
        m_nState = 1;
        byte[] reqCmd = new byte[]{0x01, 0x73};
        reqCmd = A1501.packUpgradeData(reqCmd, reqCmd.length);

        return reqCmd;
    }

    private static byte[] getEndCmd() {
        m_nState = 3;
        // Only the low byte of the native checksum is sent.
        byte[] reqCmd = new byte[]{0x01, 0x31, (byte) (m_nCheck & 0xFF)};
        reqCmd = A1501.packUpgradeData(reqCmd, reqCmd.length);

        return reqCmd;
    }

    private static byte[] packData(byte[] arrSrc) {
        if (null == arrSrc) {
            return null;
        }
        // Frame layout is F3 3F, a length byte counting the 00 byte plus the block, 00, the block,
        // then F4 4F. A 128-byte block gives length 129 and a 134-byte frame, matching the 5 +
        // length that MLSePacketResp.isFinish expects.
        ByteBuffer buff = ByteBuffer.allocate(6 + arrSrc.length);
        buff.put((byte) 0xF3);
        buff.put((byte) 0x3F);
        buff.put((byte) (arrSrc.length + 1));
        buff.put((byte) 0x00);
        buff.put(arrSrc);
        buff.put((byte) 0xF4);
        buff.put((byte) 0x4F);

        return buff.array();
    }

    private static void sendUpgradeData(IUpgradeListener listener) {
        if (m_lstData.size() > 0) {
            listener.onUpgradeContinueSe(packData(m_lstData.get(0)));
            // With 3 blocks the reports run 25, 75 and 100, because m_nIndex jumps from 0 to 2
            // after the first block.
            listener.onUpgradeProgress(1, (m_nIndex + 1) * 100 / (m_nDataLen + 1));
            m_lstData.remove(0);
        } else {
            // Once every block has been sent, the next data ack sends the end command, which moves
            // the state to 3.
            listener.onUpgradeContinueSe(getEndCmd());
        }
        m_nIndex = m_nDataLen - m_lstData.size() + 1;
    }

    /**
     * 解析回复数据包
     * @param data 数据包
     */
    public static void analyzeResp(byte[] data) {
        // Strips the three header bytes and two trailer bytes, so F3 3F 02 01 61 F4 4F leaves 01
        // 61.
        byte[] respCmd = Arrays.copyOfRange(data, 3, data.length - 2);
        byte[] arrStartSuccess = new byte[]{0x01, 0x61}; //回复成功
        byte[] arrEndFail = new byte[]{0x01, 0x33};
        byte[] arrEndSuccess = new byte[]{0x01, 0x34};
        byte[] arrUpgradeSuccess = new byte[]{0x00, 0x65};
        byte[] arrDataSuccess = new byte[]{0x00, 0x66};

        // A reply that does not match the current state is ignored and leaves the state unchanged.
        switch (m_nState) {
            case 1:
                if (Arrays.equals(arrStartSuccess, respCmd)) {
                    m_nState = 2;
                    sendUpgradeData(m_lsnUpgrade);
                }
                break;
            case 2:
                if (Arrays.equals(arrDataSuccess, respCmd)) {
                    m_nState = 2;
                    sendUpgradeData(m_lsnUpgrade);
                }
                break;
            case 3:
                if (Arrays.equals(arrEndSuccess, respCmd)) {
                    m_nState = 4;
                    m_lsnUpgrade.onUpgradeProgress(2, 100);
                } else if (Arrays.equals(arrEndFail, respCmd)) {
                    // End failure reports code 2002 but leaves the state at 3.
                    m_lsnUpgrade.onUpgradeProgress(-1, 2002);
                }
                break;
            case 4:
                if (Arrays.equals(arrUpgradeSuccess, respCmd)) {
                    m_lsnUpgrade.onUpgradeProgress(0, 100);
                }
                break;
            default:
                break;
        }
    }
}
