/*
 * Builds SE command packets for the active device type and parses SE replies for registered card
 * listeners. Each request method switches on SlmConst.m_nBleCompanyType: type 1 uses the MLSe
 * builders or Julink native helpers, type 2 the XRZ builders, and any other type yields null.
 * BleManager.onDataChange feeds notifications into analyzeData, which first checks that the packet
 * is complete. For type 1 it then takes the next APDU from the list given to setData or
 * setApduList, wraps it with Julink.packSeApdu and passes it to listeners through
 * onCardContinueData, so a queued APDU list goes out one reply at a time.
 */
package cn.com.cylalix.slmlib;

import cn.com.cylalix.slmlib.consts.SlmConst;
import cn.com.cylalix.slmlib.jni.Julink;
import cn.com.cylalix.slmlib.listeners.ICardListener;
import cn.com.cylalix.slmlib.listeners.ListenerProxy;
import cn.com.cylalix.slmlib.utils.a1501.MLSePacketReq;
import cn.com.cylalix.slmlib.utils.ml.MLSePacketResp;
import cn.com.cylalix.slmlib.utils.a1601.XRZSePacketReq;
import cn.com.cylalix.slmlib.utils.a1601.XRZSePacketResp;

import java.util.Arrays;
import java.util.List;

/**
 * 卡片管理类
 *
 */
public class CardManager {

    private static final String TAG = CardManager.class.getSimpleName();
    /**
     * APDU queue kept by reference and emptied in place by getData, so the caller must pass a
     * mutable list and should not reuse it while a chain runs.
     */
    private List<byte[]> m_lstData = null;
    private static CardManager m_mgCard = null;
    private ListenerProxy<ICardListener> m_objListenerProxy = new ListenerProxy<ICardListener>(ICardListener.class);
    /**
     * Callback target that the parsers and analyzeData call; built once from the proxy that
     * addListener and removeListener update.
     */
    private ICardListener m_lsnCard = m_objListenerProxy.createProxyListener();

    /**
     * 获取管理对象
     *
     * @return
     */
    public static CardManager getInstance() {
        if (null == m_mgCard) {
            m_mgCard = new CardManager();
        }

        return m_mgCard;
    }

    /**
     * 添加监听器
     *
     * @param listener
     */
    public void addListener(ICardListener listener) {
        m_objListenerProxy.add(listener);
    }

    /**
     * 移除监听器
     *
     * @param listener
     */
    public void removeListener(ICardListener listener) {
        m_objListenerProxy.remove(listener);
    }


    public byte[] setSePower(boolean on) {
        byte[] arrData = null;
        switch (SlmConst.m_nBleCompanyType) {
            case 1:
                arrData = MLSePacketReq.setSePower(on);
                break;
            case 2:
                arrData = XRZSePacketReq.setSePower(on);
                break;
            default:
                break;
        }

        return arrData;
    }

    /**
     * 显示余额
     *
     * @param on   仅1601使用
     * @return
     */
    public byte[] showBalance(boolean on, int type, List<byte[]> data) {
        // For type 1 the on, type and data arguments are ignored and the native openBalance call
        // builds the packet.
        byte[] arrData = null;
        switch (SlmConst.m_nBleCompanyType) {
            case 1:
                arrData = Julink.openBalance();
                break;
            case 2:
                arrData = XRZSePacketReq.showBalance(on, type, data);
                break;
            default:
                break;
        }

        return arrData;
    }

    /**
     * 关闭显示余额
     *
     * @return
     */
    public byte[] closeBalance() {
        // No type switch: always the Julink helper, whatever device type is set.
        return Julink.closeBalance();
    }

    /**
     * 发送se 数据
     *
     * @param data
     * @return
     */
    public byte[] sendSeData(byte[] data) {
        byte[] arrData = null;
        // Keeps a copy of the raw payload in shared static state before wrapping; a null data
        // fails here before the switch.
        SlmConst.m_arrSendData = Arrays.copyOfRange(data, 0, data.length);

        switch (SlmConst.m_nBleCompanyType) {
            case 1:
                arrData = MLSePacketReq.setSeData(data);
                break;
            case 2:
                arrData = XRZSePacketReq.setSeData(data);
                break;

            default:
                break;
        }

        return arrData;
    }

    /**
     * 设置data
     *
     * @param lstData
     */
    public void setData(List<byte[]> lstData) {
        m_lstData = lstData;
    }

    /**
     * 设置APDU List
     *
     * @param lstData
     */
    public void setApduList(List<byte[]> lstData) {
        // Same field as setData, so whichever setter ran last decides the queue.
        m_lstData = lstData;
    }

    /**
     * 判断数据包是否完整
     *
     * @param data 数据
     * @return
     */
    public boolean isFinish(byte[] data) {
        boolean bResult = false;
        switch (SlmConst.m_nBleCompanyType) {
            case 1:
                bResult = MLSePacketResp.isFinish(data);
                break;
            case 2:
                bResult = XRZSePacketResp.isFinish(data);
                break;
            default:
                break;
        }

        return bResult;
    }

    /**
     * 分析数据
     *
     * @param data
     */
    public boolean analyzeData(byte[] data) {
        // An incomplete packet returns false and leaves the queue untouched, so the caller keeps
        // feeding notifications.
        boolean bIsFinish = isFinish(data);

        if (bIsFinish) {
            switch (SlmConst.m_nBleCompanyType) {
                case 1:
                    MLSePacketResp.analyzeResp(data, m_lsnCard);
                    // 继续发送APDU列表中的下一条
                    byte[] arrNext = getData();
                    // An empty queue sends nothing further, which ends the APDU chain.
                    if (null != arrNext) {
                        m_lsnCard.onCardContinueData(arrNext);
                    }
                    break;
                case 2:
                    // Type 2 only parses; it never takes from the APDU queue.
                    XRZSePacketResp.analyzeResp(data, m_lsnCard);
            }
        }

        return bIsFinish;
    }

    /**
     * 获取cos命令数据
     *
     * @return
     */
    private byte[] getData() {
        byte[] arrData = null;
        if (null != m_lstData && m_lstData.size() != 0) {
            // Example: with two APDUs queued, the first complete type-1 reply packs and removes
            // the first, the next reply the second, and a third reply gets null.
            arrData = Julink.packSeApdu(m_lstData.get(0), m_lstData.get(0).length);
            m_lstData.remove(0);
        }

        return arrData;
    }
}
