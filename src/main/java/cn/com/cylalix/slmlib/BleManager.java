/*
 * Picks the BLE service and characteristic UUIDs for the active device type and routes incoming
 * notifications. The type lives in the static SlmConst.m_nBleCompanyType, written by setBleType
 * and read by every manager in this package. setBleType and setBleMode both rebuild the queue of
 * channels that enableChara hands out one at a time. onDataChange forwards data from the SE read
 * characteristic to CardManager and stores the finish flag in the DataInfoEntity that
 * HealthManager.reqPacket resets. getUpgradeChara supplies the DFU service, with the write and
 * read roles swapped between types 1 and 2.
 */
package cn.com.cylalix.slmlib;

import cn.com.cylalix.slmlib.consts.SlmConst;
import cn.com.cylalix.slmlib.entities.DataInfoEntity;
import cn.com.cylalix.slmlib.entities.ServicePropEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙管理类
 *
 */
public class BleManager {

    // a1501
    private final static String A1501_SE_SVR = "0000ffe0-0000-1000-8000-00805f9b34fb";
    private final static String A1501_SE_WRI = "0000ffe1-0000-1000-8000-00805f9b34fb";
    private final static String A1501_SE_READ = "0000ffe2-0000-1000-8000-00805f9b34fb";

    // a1601
    private final static String A1601_HEALTH_SVR = "00008FFF-1212-EFDE-1523-785FEABCD123";
    private final static String A1601_HEALTH_WRI = "00008FFA-1212-EFDE-1523-785FEABCD123";
    private final static String A1601_HEALTH_READ = "00008FFB-1212-EFDE-1523-785FEABCD123";

    // dfu
    private final static String DFU_SVR = "00001530-1212-efde-1523-785feabcd123";
    private final static String DFU_CONTROL = "00001531-1212-efde-1523-785feabcd123";
    private final static String DFU_PACKET = "00001532-1212-efde-1523-785feabcd123";

    /**
     * Lazily created singleton; free() sets it back to null, so the next getInstance builds a
     * fresh manager with a new DataInfoEntity and mode 1.
     */
    private static BleManager m_mgBle = null;

    /**
     * Result holder shared with HealthManager.reqPacket, which clears it before each request, and
     * with onDataChange, which stores the finish flag.
     */
    private DataInfoEntity m_objDataInfo = new DataInfoEntity();
    /**
     * Channels still to enable, taken from the front by enableChara; null until the first
     * setBleType or setBleMode call.
     */
    private List<ServicePropEntity> m_lstProp = null;
    /**
     * Mode 1 is the only mode for which initProp queues a channel.
     */
    private int m_nBleMode = 1;

    /**
     * 获取管理对象
     *
     * @return
     */
    public static BleManager getInstance() {
        if (null == m_mgBle) {
            m_mgBle = new BleManager();
        }

        return m_mgBle;
    }

    /**
     * 选择分区
     *
     * @param type
     *            1:1501 2:1601
     */
    public void setBleType(int type) {
        // Process-wide static state: CardManager, HealthManager and UpgradeManager switch on it in
        // every call to choose their protocol.
        SlmConst.m_nBleCompanyType = type;
        // Works through the static instance rather than this, so getInstance must have run and
        // free must not have been called since.
        m_mgBle.initProp();
    }

    /**
     * 选择蓝牙模式
     *
     * @param type
     *            1: air se 2: se op
     */
    public void setBleMode(int type) {
        // Only stored here; it takes effect through initProp, which rebuilds the channel queue for
        // the type already set.
        m_nBleMode = type;
        m_mgBle.initProp();
    }

    /**
     * 设置蓝牙参数
     */
    private void initProp() {

        // Rebuilt on every type or mode change. Mode 1 with type 1 or 2 queues the type's SE channel
        // (the health channel for type 2). Any other combination leaves the list empty, so
        // enableChara returns null.
        if (null == m_lstProp) {
            m_lstProp = new ArrayList<ServicePropEntity>();
        } else {
            m_lstProp.clear();
        }

        if (1 == m_nBleMode && (SlmConst.m_nBleCompanyType == 1 || SlmConst.m_nBleCompanyType == 2)) {
            // 添加se通道
            m_lstProp.add(getSeChara());
        }
    }

    /**
     * Clears the queue and drops the singleton; the static device type in SlmConst keeps its
     * value.
     */
    public void free() {
        if(null != m_lstProp) {
            m_lstProp.clear();
        }
        m_mgBle = null;
    }

    /**
     * 获取数据信息
     *
     * @return
     */
    public DataInfoEntity getDataInfo() {
        return m_objDataInfo;
    }

    /**
     * 数据改变回调
     *
     * @param uuid
     * @param data
     */
    public boolean onDataChange(String uuid, byte[] data) {
        // Matching below ignores case, so the upper-case 1601 UUIDs still match a lower-case uuid
        // string.
        ServicePropEntity objPropSe = getSeChara();

        boolean isFinish = false;
        if (uuid.equalsIgnoreCase(objPropSe.getRead())) {
            isFinish = CardManager.getInstance().analyzeData(data);
        }

        // Stored even when false, so a notification from any other characteristic clears the flag.
        m_objDataInfo.setIs_finish(isFinish);
        return isFinish;
    }

    /**
     * 获取se通道
     *
     * @return
     */
    public ServicePropEntity getSeChara() {
        ServicePropEntity objEntity = new ServicePropEntity();

        // Type 1 gets the ffe0 family and type 2 the 1601 health family; any other type returns an
        // entity on which no setter was called.
        switch (SlmConst.m_nBleCompanyType) {
            case 1:
                objEntity.setSrv(A1501_SE_SVR);
                objEntity.setWri(A1501_SE_WRI);
                objEntity.setRead(A1501_SE_READ);
                break;
            case 2:
                objEntity.setSrv(A1601_HEALTH_SVR);
                objEntity.setWri(A1601_HEALTH_WRI);
                objEntity.setRead(A1601_HEALTH_READ);
                break;
            default:
                break;
        }

        return objEntity;
    }

    /**
     * 获取升级通道
     *
     * @return 1501写数据包、读控制点；1601写控制点、读数据包；其他类型为null
     */
    public ServicePropEntity getUpgradeChara() {
        ServicePropEntity objEntity = new ServicePropEntity();
        // Both types share this service UUID; only the roles of the control and packet
        // characteristics differ.
        objEntity.setSrv(DFU_SVR);

        switch (SlmConst.m_nBleCompanyType) {
            case 1:
                objEntity.setWri(DFU_PACKET);
                objEntity.setRead(DFU_CONTROL);
                break;
            case 2:
                objEntity.setWri(DFU_CONTROL);
                objEntity.setRead(DFU_PACKET);
                break;
            default:
                // Returning null makes UpgradeManager.onDataChange ignore every notification for
                // an unknown type.
                return null;
        }

        return objEntity;
    }

    /**
     * 按优先级开启通知通道
     *
     * @return
     */
    public ServicePropEntity enableChara() {
        ServicePropEntity objProp = null;
        // Example: after setBleType(1) in mode 1 the queue holds one SE entity; the first call
        // returns and removes it, the second returns null.
        if (null != m_lstProp && m_lstProp.size() > 0) {
            objProp = m_lstProp.get(0);
            m_lstProp.remove(0);
        }

        return objProp;
    }
}
