/*
 * Drives a card upgrade as a state machine whose state number the caller keeps and passes back at
 * each step. upgradeAir sends the first control command, analyzeResp reads each card reply and
 * answers with the next control command, and sendUpgradeControl sends the file length, its CRC, a
 * start command and then data as the state advances. getSendData cuts the file into 128-byte
 * blocks, and each block is cut into 16-byte pieces that go out through sendData and
 * sendUpgradeData while progress goes to IUpgradeListener. The block lists, count and index are
 * static and shared by every caller, so getSendData must run before state 5 is reached.
 */
package cn.com.cylalix.slmlib.utils.ml;

import cn.com.cylalix.slmlib.jni.A1501;
import cn.com.cylalix.slmlib.listeners.IUpgradeListener;
import cn.com.cylalix.slmlib.utils.ConvertUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 升级智能卡类
 */
public class MLUpgradeAir {
    /**
     * Blocks not yet started. sendData removes the head block as soon as its first piece is sent.
     */
    private static List<byte[]> m_lstData = null;  //要发送的数据
    /**
     * Pieces of the current block still to send; refilled only once it is empty.
     */
    private static List<byte[]> m_lstSend = null; //分块数据
    private static int MAX_DATA_LEN = 128;  //每次发送的最大长度
    private static int m_nIndex = 0;  //当前发送块编号
    private static int m_nDataLen = 0; //总块数
    private static int MAX_LENGHT = 16; //最大长度

    public static byte[] getUpgradeData(String fileName) {
        return A1501.readFile(fileName);
    }

    /**
     * 获取升级文件的长度命令
     * @param   data 升级文件数据
     * @return  升级文件的长度（4B，大端）
     */
    public static byte[] getUpgradeLen(byte[] data) {
        return ConvertUtil.intToByteBig(data.length, 4);
    }

    /**
     * 获取升级文件的校验命令
     * @param	data 升级文件数据
     * @return	升级文件的CRC校验（2B，大端）
     */
    public static byte[] getUpgradeCheck(byte[] data) {
        // The CRC comes from the native A1501.getCRC over the whole file and is written as two
        // big-endian bytes.
        int nCrc = A1501.getCRC(data, data.length);
        byte[] buffCrc = ConvertUtil.intToByteBig(nCrc, 2);

        return buffCrc;
    }

    /**
     * 获取发送数据
     * @param data 数据
     * @return 分块数据列表
     */
    public static List<byte[]> getSendData(byte[] data) {
        byte[] arrSendData = null;
        List<byte[]> lstData = new ArrayList<>();

        // For example, 300 bytes give blocks of 128, 128 and 44 bytes, and m_nDataLen becomes 3.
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

        // Stores the blocks in the shared state that sendData consumes, which is why this call has
        // to come before state 5.
        m_lstData = lstData;
        m_nDataLen = lstData.size();
        return lstData;
    }

    private static List<byte[]> splitData(byte[] data) {
        int nLen = data.length;
        // Same split as getSendData but into MAX_LENGHT-sized pieces, so a 44-byte block yields
        // 16, 16 and 12.
        int nCount = nLen / MAX_LENGHT;
        List<byte[]> lstData = new ArrayList<>();
        for (int i = 0; i < nCount; i++) {
            lstData.add(Arrays.copyOfRange(data, i * MAX_LENGHT, (i + 1) * MAX_LENGHT));
        }

        if (nLen % MAX_LENGHT > 0) {
            lstData.add(Arrays.copyOfRange(data, nCount * MAX_LENGHT, nLen));
        }

        return lstData;
    }

    /**
     * Runs both after success (state 8) and on the fail reply, resetting the count and index for
     * the next upgrade.
     */
    private static void cleanData() {
        m_nDataLen = 0;
        m_nIndex = 0;
        m_lstData.clear();
        m_lstSend.clear();
        m_lstData = null;
        m_lstSend = null;
    }

    public static void upgradeAir(IUpgradeListener listener) {
        // Control byte 01 opens the exchange; analyzeResp then handles the card's 10 01 01 reply.
        byte[] buffStart = new byte[]{0x01};
        listener.onUpgradeContinueControl(buffStart);
    }

    /**
     * 分步升级智能卡
     * @param state 当前状态
     * @param arrData 数据
     * @param listener 手机与安全单元交互类的回调接口
     * @return 下一步状态
     */
    public static int sendUpgradeControl(int state, byte[] arrData, IUpgradeListener listener) {
        int nState = state;
        // States 2 and 3 return unchanged here; analyzeResp moves them on once the matching reply
        // arrives.
        switch (state) {
            case 2:
                listener.onUpgradeContinueData(getUpgradeLen(arrData));
                break;
            case 3:
                listener.onUpgradeContinueData(getUpgradeCheck(arrData));
                break;
            case 4:
                nState = 5;
                byte[] buffStartup = {0x08, 0x08, 0x00};
                listener.onUpgradeContinueControl(buffStartup);
                break;
            case 5:
                nState = 6;
                sendData(listener);
                break;
            // analyzeResp sets state 8 on the 10 04 01 reply, but cleanup and the final 100 report
            // happen only when the caller passes that state here.
            case 8:
                cleanData(); //升级成功，清空数据
                listener.onUpgradeProgress(0, 100);
                break;
            default:
                break;
        }
        return nState;
    }

    /**
     * 分步发送升级数据
     * @param state 当前状态
     * @param listener  手机与安全单元交互类的回调接口
     */
    public static void sendUpgradeData(int state, IUpgradeListener listener) {
        switch (state) {
            case 6:
                continueSend(listener);
                break;
            default:
                break;
        }
    }

    /**
     * 发送数据
     */
    private static void sendData(IUpgradeListener listener) {
        if (m_lstData.size() > 0) {
            // A block is split only once the previous block's pieces are used up. Its remaining
            // pieces go out one per sendUpgradeData call in state 6.
            if ((null == m_lstSend) || (m_lstSend.size() == 0)) {
                m_lstSend = splitData(m_lstData.get(0));
            }
            continueSend(listener);
            m_lstData.remove(0);
        }
        // m_nIndex counts the blocks taken, e.g. with 3 blocks, after the first it is 3 - 2 = 1, so
        // the receipts report 50, 75 and 100.
        m_nIndex = m_nDataLen - m_lstData.size();
    }

    /**
     * 连续发送
     */
    private static void continueSend(IUpgradeListener listener) {
        // Sends the head piece and drops it; with no pieces left, nothing is sent.
        if ((null == m_lstSend) || (m_lstSend.size() == 0)) {
            return;
        }
        listener.onUpgradeContinueData(m_lstSend.get(0));
        if (m_lstSend.size() > 1) {
            m_lstSend.remove(0);
        } else {
            m_lstSend.clear();
        }
    }

    /**
     * 解析各个阶段的回复
     * @param state 当前状态
     * @param data 数据
     * @param listener 手机与安全单元交互类的回调接口
     * @return 下一阶段的状态
     */
    public static int analyzeResp(int state, byte[] data, IUpgradeListener listener) {
        byte[] arrInit = new byte[]{0x10, 0x01, 0x01};  //初始化成功
        byte[] arrCRC = new byte[]{0x10, 0x02, 0x01};  //CRC验证正确
        byte[] arrValidate = new byte[]{0x10, 0x03, 0x01}; //正在验证
        byte[] arrFinish = new byte[]{0x10, 0x04, 0x01}; //验证成功
        byte[] arrFail = new byte[]{0x10, 0x04, 0x05}; //升级失败
        int nState = state;
        // Any 3-byte status reply is handled here whatever the current state, and only here is its
        // control command sent. The switch below then acts on the possibly updated state.
        if (data.length == 3) {
            if (Arrays.equals(data, arrInit)) {   //当前回复与升级开始命令一致
                byte[] buffStart = new byte[]{0x02};
                listener.onUpgradeContinueControl(buffStart);
            } else if (Arrays.equals(data, arrCRC)) {
                byte[] buffStartup = new byte[]{0x03};
                listener.onUpgradeContinueControl(buffStartup);
            } else if (Arrays.equals(data, arrValidate)) {
                nState = 7;
                byte[] buffData = new byte[]{0x04};
                listener.onUpgradeContinueControl(buffData);
            } else if (Arrays.equals(data, arrFinish)) {
                nState = 8;
                byte[] buffSend = new byte[]{0x05};
                listener.onUpgradeContinueControl(buffSend);
            } else if (Arrays.equals(data, arrFail)) {
                // The fail reply discards all queued data and reports status -1 with code 1001.
                cleanData();
                listener.onUpgradeProgress(-1, 1001);
            }
        }
        switch (nState) {
            // A reply that does not match leaves states 2 and 3 unchanged, so that step waits for
            // the expected reply.
            case 2:
                if (Arrays.equals(data, arrInit)) {   //当前回复与升级开始命令一致
                    nState = 3;
                }
                break;
            case 3:
                if (Arrays.equals(data, arrCRC)) {  //当前回复与发送长度一致
                    nState = 4;
                }
                break;
            case 6:
                // Integer division truncates, e.g. index 2 of 3 blocks gives 3*100/4 = 75.
                listener.onUpgradeProgress(1, (m_nIndex + 1) * 100 / (m_nDataLen + 1));
                // In state 6, every reply, three-byte ones included, reports progress and then
                // starts the next block.
                sendData(listener);
                break;
            default:
                break;
        }

        return nState;
    }
}
