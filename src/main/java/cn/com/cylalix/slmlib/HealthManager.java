/*
 * Builds band command packets for device type 1 or 2 and parses band replies for registered health
 * listeners. Most requests first call reqPacket, which clears the DataInfoEntity shared with
 * BleManager, then switch on the static SlmConst.m_nBleCompanyType to pick the ML builders for
 * type 1 or the XRZ builders and A1601 native calls for type 2. Each returns raw bytes for the
 * caller to write over BLE, or null when the current type has no such command. Replies come back
 * through analyzeData, which checks completeness with the matching Resp class before passing the
 * packet and the proxy listener to that class's parser.
 */
package cn.com.cylalix.slmlib;

import cn.com.cylalix.slmlib.consts.SlmConst;
import cn.com.cylalix.slmlib.entities.AlarmEntity;
import cn.com.cylalix.slmlib.entities.DataInfoEntity;
import cn.com.cylalix.slmlib.entities.NotifySwtichEntity;
import cn.com.cylalix.slmlib.jni.A1601;
import cn.com.cylalix.slmlib.listeners.IHealthListener;
import cn.com.cylalix.slmlib.listeners.ListenerProxy;
import cn.com.cylalix.slmlib.utils.ConvertUtil;
import cn.com.cylalix.slmlib.utils.ml.MLMsgPacketReq;
import cn.com.cylalix.slmlib.utils.ml.MLMsgPacketResp;
import cn.com.cylalix.slmlib.utils.xrz.XRZMsgPacketReq;
import cn.com.cylalix.slmlib.utils.xrz.XRZMsgPacketResp;

import java.util.Calendar;
import java.util.Date;

/**
 * 健康手环管理类
 *
 */
public class HealthManager {

    private static final String TAG = HealthManager.class.getSimpleName();
    /**
     * Lazily created singleton; nothing in this class resets it.
     */
    private static HealthManager m_mgHealth = null;
    private ListenerProxy<IHealthListener> m_objListenerProxy = new ListenerProxy<IHealthListener>(IHealthListener.class);
    /**
     * Callback target handed to the reply parsers; built once from the proxy that addListener and
     * removeListener update.
     */
    private IHealthListener m_lsnHealth = m_objListenerProxy.createProxyListener();

    /**
     * 获取管理对象
     *
     * @return
     */
    public static HealthManager getInstance() {
        if (null == m_mgHealth) {
            m_mgHealth = new HealthManager();
        }

        return m_mgHealth;
    }

    /**
     * 添加监听器
     *
     * @param listener
     */
    public void addListener(IHealthListener listener) {
        m_objListenerProxy.add(listener);
    }

    /**
     * 移除监听器
     *
     * @param listener
     */
    public void removeListener(IHealthListener listener) {
        m_objListenerProxy.remove(listener);
    }

    // 通用接口

    /**
     * 请求数据
     *
     * @return
     */
    public Object reqPacket() {
        // Shared with BleManager, so this reset also clears the finish flag that
        // BleManager.onDataChange sets.
        DataInfoEntity objEntity = BleManager.getInstance().getDataInfo();
        objEntity.setIs_finish(false);
        objEntity.setData(null);
        // The callers in this class ignore the returned holder and call this only for the reset.
        return objEntity;
    }

    /**
     * 设备确认连接
     *
     * @return
     */
    public byte[] connConfirm() {
        // No type switch: the XRZ confirmation packet is built even for type 1.
        reqPacket();
        return XRZMsgPacketReq.connConfirm();
    }

    /**
     * 同步时间
     *
     * @return
     */
    public byte[] sysTime() {
        reqPacket();
        byte[] arrData = null;

        switch (SlmConst.m_nBleCompanyType) {
            case 1:
                // Type 1 builds from a Calendar of the current moment; type 2 formats the current
                // date with ConvertUtil.dtToStr and passes that string with its length to the
                // native call.
                arrData = MLMsgPacketReq.synTime(Calendar.getInstance());
                break;
            case 2:
                String sDate = ConvertUtil.dtToStr(new Date());
                arrData = A1601.sycTime(sDate, sDate.length());
                break;
            default:
                break;
        }

        return arrData;
    }

    /**
     * 获取设备信息
     *
     * @return
     */
    public byte[] getDeviceInfo() {
        reqPacket();
        byte[] arrData = null;

        switch (SlmConst.m_nBleCompanyType) {
            case 1:
                arrData = MLMsgPacketReq.config();
                break;
            case 2:
                arrData = A1601.getDeviceInfo();
                break;
            default:
                break;
        }

        return arrData;
    }

    /**
     * 获取电量
     *
     * @return
     */
    public byte[] getBattery() {
        // The switch has no default, so any type other than 1 or 2 returns null without a reset.
        byte[] arrData = null;

        switch (SlmConst.m_nBleCompanyType) {
            case 1:
                // Type 1 has no separate battery request and sends the time sync packet instead;
                // sysTime runs reqPacket itself.
                arrData = sysTime();
                break;
            case 2:
                reqPacket();
                arrData = A1601.getDeviceBattery();
                break;
        }

        return arrData;
    }

    /**
     * 寻找设备
     *
     * @return
     */
    public byte[] findDevice() {
        byte[] arrData = null;
        switch (SlmConst.m_nBleCompanyType) {
            case 2:
                // Only type 2 has this command, and reqPacket is not called, so the result holder
                // keeps its previous state.
                arrData = XRZMsgPacketReq.setFindDevice();
                break;
        }
        return arrData;
    }

    /**
     * 设置通知开关
     *
     * @param objEntity
     * @return
     */
    public byte[] setNotifySwitch(NotifySwtichEntity objEntity) {
        byte[] arrData = null;
        switch (SlmConst.m_nBleCompanyType) {
            case 2:
                // reqPacket runs only for type 2; other types return null without clearing the
                // holder.
                reqPacket();
                arrData = XRZMsgPacketReq.setNotifySwitch(objEntity);
                break;
        }

        return arrData;
    }

    /**
     * 获取通知开关
     *
     * @return
     */
    public byte[] getNotifySwitch() {
        byte[] arrData = null;
        switch (SlmConst.m_nBleCompanyType) {
            case 2:
                reqPacket();
                arrData = XRZMsgPacketReq.getNotifySwith();
                break;
        }

        return arrData;
    }


    /**
     * 设置闹钟
     *
     * @param alarm 闹钟实体类对象
     * @return
     */
    public byte[] setAlarm(AlarmEntity[] alarm) {
        byte[] arrData = null;
        // reqPacket runs before the type check, so even an unsupported type clears the holder.
        reqPacket();
        int nStatus1 = 0;
        int nWeek1 = 0;
        int nHour1 = 0;
        int nMinute1 = 0;
        int nStatus2 = 0;
        int nWeek2 = 0;
        int nHour2 = 0;
        int nMinute2 = 0;
        int nIndex = 0;

        switch (SlmConst.m_nBleCompanyType) {
            case 1:
                // Type 1 needs at least two entries and reads exactly the first two into one
                // packet; later entries are ignored.
                if (alarm.length < 2) {
                    return null;
                }
                nStatus1 = alarm[0].isStatus() ? 1 : 0;
                nWeek1 = alarm[0].getWeek();
                nHour1 = alarm[0].getHour();
                nMinute1 = alarm[0].getMinute();
                nStatus2 = alarm[1].isStatus() ? 1 : 0;
                nWeek2 = alarm[1].getWeek();
                nHour2 = alarm[1].getHour();
                nMinute2 = alarm[1].getMinute();

                // Argument order differs from the fields above: both status, hour and minute sets
                // come first and the two week values last.
                arrData = MLMsgPacketReq.setAlarm(nStatus1, nHour1, nMinute1, nStatus2, nHour2, nMinute2, nWeek1, nWeek2);
                break;
            case 2:
                // Each entry's own index and fields go to A1601.setAlarm in array order; an empty
                // array leaves the result null.
                for (int i = 0; i < alarm.length; i++) {
                    nIndex = alarm[i].getIndex();
                    nStatus1 = alarm[i].isStatus() ? 1 : 0;
                    nWeek1 = alarm[i].getWeek();
                    nHour1 = alarm[i].getHour();
                    nMinute1 = alarm[i].getMinute();

                    arrData = A1601.setAlarm(nIndex, nStatus1, nWeek1, nHour1, nMinute1);
                }
                break;
            default:
                break;
        }

        return arrData;
    }

    /**
     * 获取闹钟
     *
     * @return
     */
    public byte[] getAlarm() {
        byte[] arrData = null;
        reqPacket();
        switch (SlmConst.m_nBleCompanyType) {
            case 1:
                // Type 1 reads alarms with the same config request that getDeviceInfo sends.
                arrData = MLMsgPacketReq.config();
                break;
            case 2:
                arrData = A1601.getAlarm();
                break;
            default:
                break;
        }

        return arrData;
    }

    /**
     * 获取运动目标
     *
     * @return
     */
    public byte[] getSportTarget() {
        byte[] arrData = null;
        reqPacket();
        switch (SlmConst.m_nBleCompanyType) {
            case 2:
                // Only type 2 has sport targets; other types get null after the holder reset.
                arrData = A1601.getSportTarget();
                break;
            default:
                break;
        }

        return arrData;
    }

    /**
     * 设置运动目标
     *
     * @param target 目标步数
     * @return
     */
    public byte[] setSportTarget(int target) {
        byte[] arrData = null;
        reqPacket();
        switch (SlmConst.m_nBleCompanyType) {
            case 2:
                arrData = A1601.setSportTarget(target);
                break;
            default:
                break;
        }

        return arrData;
    }

    /**
     * 获取运动数据
     *
     * @param offset 偏移
     * @return
     */
    public byte[] getSportData(int offset) {
        byte[] arrData = null;
        reqPacket();
        switch (SlmConst.m_nBleCompanyType) {
            case 1:
                // Type 1 ignores offset and sends normalData with 0, the same packet
                // getSportDetailData sends.
                arrData = MLMsgPacketReq.normalData((byte) 0);
                break;
            case 2:
                arrData = XRZMsgPacketReq.getSportData(offset);
                break;
            default:
                break;
        }

        return arrData;
    }

    /**
     * 获取运动小时数据
     *
     * @param offset 偏移
     * @return
     */
    public byte[] getSportDetailData(int offset) {
        byte[] arrData = null;
        reqPacket();
        switch (SlmConst.m_nBleCompanyType) {
            case 1:
                // Identical to the type-1 request in getSportData; only type 2 asks for hourly
                // data with the offset.
                arrData = MLMsgPacketReq.normalData((byte) 0);
                break;
            case 2:
                arrData = XRZMsgPacketReq.getSportDataForHour(offset);
                break;
            default:
                break;
        }

        return arrData;
    }

    /**
     * 获取睡眠数据
     *
     * @param offset 偏移
     * @return
     */
    public byte[] getSleepData(int offset) {
        reqPacket();
        byte[] arrData = null;

        switch (SlmConst.m_nBleCompanyType) {
            case 1:
                // Type 1 ignores offset and requests sleep data with a fixed 1.
                arrData = MLMsgPacketReq.sleepData((byte) 1);
                break;
            case 2:
                arrData = XRZMsgPacketReq.getSleepData(offset);
                break;
            default:
                break;
        }
        return arrData;
    }

    /**
     * 设置空气显示
     *
     * @param language
     * @param hangup
     * @return
     */
    public byte[] setAirDisplay(int language, int hangup) {
        reqPacket();
        // No type switch: always the ML builder.
        return MLMsgPacketReq.airDisplayData(language, hangup);
    }

    /**
     * 设置震动开关
     *
     * @param isOn true:开 false:关
     * @return
     */
    public byte[] setVibrateSwitch(boolean isOn) {
        reqPacket();
        byte[] arrData = null;
        switch (SlmConst.m_nBleCompanyType) {
            case 1:
                arrData = MLMsgPacketReq.setVibrateSwitch(isOn);
                break;
            case 2:
                arrData = XRZMsgPacketReq.setVibrateSwitch(isOn);
                break;
            default:
                break;
        }

        return arrData;
    }

    /**
     * 拨号
     *
     * @param number 电话号码
     * @return
     */
    public byte[] sendCallOfNumber(String number) {
        reqPacket();
        // No type switch: always the ML builder, whatever type is set.
        return MLMsgPacketReq.sendCallOfNumber(number);
    }

    /**
     * 来电通知
     *
     * @param title
     * @param phone
     * @return
     */
    public byte[] setCallInComming(String title, String phone) {
        reqPacket();
        byte[] arrData = null;
        switch (SlmConst.m_nBleCompanyType) {
            case 1:
                // The third argument true marks a call; setReceivedSms uses the same builder with
                // false.
                arrData = MLMsgPacketReq.setReceivedNotify(title, phone, true);
                break;
            case 2:
                // Type 2 sends the phone with a fixed status string; title is unused.
                arrData = XRZMsgPacketReq.setCallState(phone, "来电呼入");
                break;
            default:
                break;
        }

        return arrData;
    }

    /**
     * 来电结束
     *
     * @return
     */
    public byte[] setCallEnd() {
        reqPacket();
        byte[] arrData = null;
        switch (SlmConst.m_nBleCompanyType) {
            case 1:
                arrData = MLMsgPacketReq.setCallEnd();
                break;
            case 2:
                // Type 2 ends a call by sending empty phone and status strings to the builder used
                // for incoming calls.
                arrData = XRZMsgPacketReq.setCallState("", "");
                break;
            default:
                break;
        }

        return arrData;
    }

    /**
     * 推送文本消息
     *
     * @param title
     * @param content
     * @return
     */
    public byte[] setReceivedSms(String title, String content) {
        reqPacket();
        byte[] arrData = null;
        switch (SlmConst.m_nBleCompanyType) {
            case 1:
                arrData = MLMsgPacketReq.setReceivedNotify(title, content, false);
                break;
            case 2:
                // Type 2 sends only the content; title is dropped.
                arrData = XRZMsgPacketReq.setReceivedNotify(content);
                break;
            default:
                break;
        }

        return arrData;
    }


    /**
     * 恢复步数卡路里
     *
     * @param nSteps
     * @param nCalorie
     * @return
     */
    public byte[] restoreSport(int nSteps, int nCalorie) {
        reqPacket();
        // No type switch: always the ML builder.
        return MLMsgPacketReq.restoreSport(nSteps, nCalorie);
    }


    /**
     * 复位
     *
     * @return
     */
    public byte[] reset() {
        reqPacket();
        // No type switch: always the XRZ builder.
        return XRZMsgPacketReq.reset();
    }

    /**
     * 发送广播升级请求
     *
     * @return
     */
    public byte[] setDuf() {
        reqPacket();
        // No type switch: always the XRZ builder.
        return XRZMsgPacketReq.setDuf();
    }

    /**
     * await to se data
     *
     * @return
     */
    public byte[] await() {
        reqPacket();
        // No type switch: always the XRZ builder.
        return XRZMsgPacketReq.await();
    }

    /**
     * 判断数据包是否完整
     *
     * @param data 数据
     * @return true:完整 false:不完整
     */
    public boolean isFinish(byte[] data) {
        // Unknown types give false, so analyzeData never reaches a parser for them.
        boolean bResult = false;
        switch (SlmConst.m_nBleCompanyType) {
            case 1:
                bResult = MLMsgPacketResp.isFinish(data);
                break;
            case 2:
                bResult = XRZMsgPacketResp.isFinish(data);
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
        // Incomplete data returns false without calling listeners; the caller keeps feeding
        // notifications until true comes back.
        boolean bIsFinish = isFinish(data);
        if (bIsFinish) {
            // Notify App
            switch (SlmConst.m_nBleCompanyType) {
                case 1:
                    MLMsgPacketResp.analyzeResp(data, m_lsnHealth);
                    break;
                case 2:
                    XRZMsgPacketResp.analyzeResp(data, m_lsnHealth);
                    break;
                default:
                    break;
            }
        }

        return bIsFinish;
    }
}
