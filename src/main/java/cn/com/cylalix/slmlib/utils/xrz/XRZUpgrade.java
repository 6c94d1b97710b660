/*
 * Thin OTA adapter over MLUpgradeAir. Every call delegates to it; getSendData also keeps the file
 * bytes for later control steps, and sendUpgradeControl turns state 1 into 2 before delegating.
 */
package cn.com.cylalix.slmlib.utils.xrz;

import cn.com.cylalix.slmlib.listeners.IUpgradeListener;
import cn.com.cylalix.slmlib.utils.ml.MLUpgradeAir;

import java.util.List;

/**
 * 1601 OTA升级类：交互与空中升级相同，由MLUpgradeAir完成各步；OTA从状态1开始
 */
public class XRZUpgrade {
    /**
     * Shared by all callers and set only by getSendData: call that before sendUpgradeControl, or
     * null is passed on.
     */
    private static byte[] m_arrData = null; //升级文件数据

    public static byte[] getUpgradeData(String fileName) {
        return MLUpgradeAir.getUpgradeData(fileName);
    }

    /**
     * 获取发送数据
     * @param data 升级文件数据
     * @return 分块数据列表
     */
    public static List<byte[]> getSendData(byte[] data) {
        m_arrData = data;
        return MLUpgradeAir.getSendData(data);
    }

    public static void upgradeOTA(IUpgradeListener listener) {
        MLUpgradeAir.upgradeAir(listener);
    }

    /**
     * 分步升级：状态1的第一个控制事件发送文件长度并进入状态2，其余状态同空中升级
     * @param state 当前状态
     * @param listener 升级回调接口
     * @return 下一步状态
     */
    public static int sendUpgradeControl(int state, IUpgradeListener listener) {
        // State 1 is passed on as 2, so MLUpgradeAir never receives state 1 from this call.
        return MLUpgradeAir.sendUpgradeControl(1 == state ? 2 : state, m_arrData, listener);
    }

    /**
     * 分步发送升级数据
     * @param state 当前状态
     * @param listener 升级回调接口
     * @return 当前状态
     */
    public static int sendUpgradeData(int state, IUpgradeListener listener) {
        MLUpgradeAir.sendUpgradeData(state, listener);
        // Returns the caller's state unchanged, whatever MLUpgradeAir.sendUpgradeData did.
        return state;
    }

    /**
     * 解析各个阶段的回复
     * @param state 当前状态
     * @param data 数据
     * @param listener 升级回调接口
     * @return 下一阶段的状态
     */
    public static int analyzeResp(int state, byte[] data, IUpgradeListener listener) {
        return MLUpgradeAir.analyzeResp(state, data, listener);
    }
}
