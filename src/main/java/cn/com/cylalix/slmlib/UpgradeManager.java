/*
 * Drives firmware upgrades by passing a shared integer state through the ML air and SE helpers for
 * type 1 and the XRZ helpers for type 2. An init call loads the file into m_arrData and sets the
 * starting state, 2 for air and 1 for OTA, and must precede the matching start call. After that,
 * onDataChange, given the UUID of each notifying characteristic, and analyzeData, given reply
 * bytes, hand the current state to a helper and store the state it returns.
 * BleManager.getUpgradeChara decides which characteristic triggers which step; its write and read
 * roles are swapped between the two types.
 */
package cn.com.cylalix.slmlib;

import android.util.Log;

import cn.com.cylalix.slmlib.consts.SlmConst;
import cn.com.cylalix.slmlib.entities.ServicePropEntity;
import cn.com.cylalix.slmlib.listeners.IUpgradeListener;
import cn.com.cylalix.slmlib.listeners.ListenerProxy;
import cn.com.cylalix.slmlib.utils.ml.MLUpgradeAir;
import cn.com.cylalix.slmlib.utils.ml.MLUpgradeSe;
import cn.com.cylalix.slmlib.utils.xrz.XRZUpgrade;

/**
 * 升级协议类
 *
 */
public class UpgradeManager {
    private static final String TAG = UpgradeManager.class.getSimpleName();
    //状态
    private int m_nState = 2;
    // 升级文件数据
    private byte[] m_arrData = null;

    /**
     * Lazily created singleton; its state and file data persist between upgrades until an init
     * call overwrites them.
     */
    private static UpgradeManager m_mgUpgrade = null;
    private ListenerProxy<IUpgradeListener> m_objListenerProxy = new ListenerProxy<IUpgradeListener>(IUpgradeListener.class);
    /**
     * Proxy listener passed to every helper so progress reaches the listeners added here.
     */
    private IUpgradeListener m_lsnUpgrade = m_objListenerProxy.createProxyListener();

    /**
     * 获取管理对象
     *
     * @return
     */
    public static UpgradeManager getInstance() {
        if (null == m_mgUpgrade) {
            m_mgUpgrade = new UpgradeManager();
        }

        return m_mgUpgrade;
    }

    /**
     * 添加监听器
     *
     * @param listener
     */
    public void addListener(IUpgradeListener listener) {
        m_objListenerProxy.add(listener);
    }

    /**
     * 移除监听器
     *
     * @param listener
     */
    public void removeListener(IUpgradeListener listener) {
        m_objListenerProxy.remove(listener);
    }

    /**
     * 初始化air升级参数
     *
     * @param sFile 空中升级文件
     */
    public void initUpgradeAir(String sFile) {
        m_nState = 2;
        // Loads the file and prepares the send data at once, so upgradeAir must follow this call;
        // the getSendData result is not kept.
        m_arrData = MLUpgradeAir.getUpgradeData(sFile);

        MLUpgradeAir.getSendData(m_arrData);
    }


    /**
     * 启动air升级
     *
     * @return
     */
    public void upgradeAir() {
        MLUpgradeAir.upgradeAir(m_lsnUpgrade);
    }

    /**
     * 启动se升级
     *
     * @return
     */
    public void upgradeSe(String sFile) {
        // Reuses the air file loader and leaves m_nState unchanged.
        m_arrData = MLUpgradeAir.getUpgradeData(sFile);
        MLUpgradeSe.upgradeSe(m_arrData, m_lsnUpgrade);
    }


    /**
     * 初始化OTA升级参数
     *
     * @param sFile OTA升级文件
     */
    public void initOta(String sFile) {
        m_nState = 1;
        // OTA starts from state 1 rather than the air upgrade's 2.
        m_arrData = XRZUpgrade.getUpgradeData(sFile);
        XRZUpgrade.getSendData(m_arrData);
    }


    /**
     * 启动OTA升级
     *
     * @return
     */
    public void upgradeOta() {
        XRZUpgrade.upgradeOTA(m_lsnUpgrade);
    }

    /**
     * 数据改变
     *
     * @param uuid
     */
    public void onDataChange(String uuid) {
        ServicePropEntity objEntity = BleManager.getInstance().getUpgradeChara();
        // Unknown types get null from BleManager, so their notifications are ignored.
        if (null == objEntity) {
            return;
        }
        switch (SlmConst.m_nBleCompanyType) {
            case 1:
                // Type 1: the write characteristic is the DFU packet one and triggers sendData,
                // the read one is control and triggers sendControl; the write UUID match is
                // case-sensitive, the read match ignores case.
                if (uuid.equals(objEntity.getWri())) {
                    sendData();
                } else if (uuid.equalsIgnoreCase(objEntity.getRead())) {
                    sendControl();
                }
                break;
            case 2:
                if (uuid.equals(objEntity.getWri())) {
                    // Type 2 swaps roles: the write characteristic is control and advances the
                    // state through sendUpgradeControl, the read one is the packet and goes
                    // through sendUpgradeData.
                    m_nState = XRZUpgrade.sendUpgradeControl(m_nState, m_lsnUpgrade);
                } else if (uuid.equalsIgnoreCase(objEntity.getRead())) {
                    m_nState = XRZUpgrade.sendUpgradeData(m_nState, m_lsnUpgrade);
                }
                break;
        }
    }

    /**
     * 发送控制数据
     *
     * @return
     */
    public void sendControl() {
        Log.e("upgrade_debug","sendControl");
        // In the type-1 path only this step and analyzeData update the state.
        m_nState = MLUpgradeAir.sendUpgradeControl(m_nState, m_arrData, m_lsnUpgrade);
    }

    /**
     * 发送升级数据
     */
    public void sendData() {
        Log.e("upgrade_debug","sendData");
        // Any value this returns is discarded, so the state is left unchanged.
        MLUpgradeAir.sendUpgradeData(m_nState, m_lsnUpgrade);
    }

    /**
     * 解析升级数据
     *
     * @param data
     * @return 始终为true
     */
    public boolean analyzeData(byte[] data) {
        switch (SlmConst.m_nBleCompanyType) {
            case 1:
                // Each reply advances the state through the helper, which also reports to
                // listeners.
                m_nState = MLUpgradeAir.analyzeResp(m_nState, data, m_lsnUpgrade);
                break;
            case 2:
                m_nState = XRZUpgrade.analyzeResp(m_nState, data, m_lsnUpgrade);
                break;
        }

        // Returns true even for an unknown type, where no helper runs.
        return true;
    }
}
