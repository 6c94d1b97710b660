/*
 * Parses frames received from the device and passes the results to an IHealthListener. analyzeResp
 * checks the frame length and the listener, reads the frame type at byte 8 and dispatches. Most
 * handlers then read a subtype at byte 9 and the payload from byte 10 onward. After each health
 * record a handler builds the next request with MLMsgPacketReq and hands it back through
 * onHealthContinueData, so the device is pulled one record at a time. Sleep data arrives in three
 * 120-byte parts, which the static m_buffSleep keeps between calls.
 */
package cn.com.cylalix.slmlib.utils.ml;

import android.util.Log;

import cn.com.cylalix.slmlib.entities.AlarmEntity;
import cn.com.cylalix.slmlib.entities.DeviceConfigEntity;
import cn.com.cylalix.slmlib.entities.HealthInfoEntity;
import cn.com.cylalix.slmlib.listeners.IHealthListener;
import cn.com.cylalix.slmlib.utils.ConvertUtil;

import com.milink.air.ble.Parser;

import java.nio.ByteBuffer;

public class MLMsgPacketResp {
    private final static String TAG = "MsgPacketResp";

    /**
     * Collects the three sleep parts across analyzeResp calls. It is created at the first part 1
     * and reused at every later part 1. Being static, it is shared by all callers.
     */
    private static ByteBuffer m_buffSleep = null;

    /**
     * Requests the next record with normalData type 0; does nothing when the listener is null.
     */
    private static void continueData(IHealthListener listener) {
        if (null != listener) {
            listener.onHealthContinueData(MLMsgPacketReq.normalData((byte) 0));
        }
    }

    /**
     * pos is cut to its low byte for the position field.
     */
    private static void continueSleepData(int pos, IHealthListener listener) {
        if (null != listener) {
            listener.onHealthContinueData(MLMsgPacketReq.sleepData((byte) (pos & 0xff)));
        }
    }

    /**
     * Only bytes 6 and 7 are read, big-endian, as the expected frame length. Example: 0x00 0x28
     * gives 40, so the frame counts as finished once data holds at least 40 bytes. Fewer than 8
     * bytes always returns false.
     */
    public static boolean isFinish(byte[] data) {
        boolean bIsFinish = false;

        if (data.length < 8) {
            return bIsFinish;
        }

        int nLen = ((data[6] & 0xff) << 8) + (data[7] & 0xff);

        if (data.length >= nLen) {
            bIsFinish = true;
        }

        return bIsFinish;
    }


    /**
     * Frames under 10 bytes are dropped because the handlers read byte 9 without checking. Type
     * 0x04 is reported as response 1 with no payload and is followed by a data request. 0x08 goes
     * to the health handler, 0x9e to the config handler and 0x90 to the notify handler; other
     * types are ignored.
     */
    public static void analyzeResp(byte[] data, IHealthListener listener) {
        if (null == data || data.length < 10) {
            Log.e(TAG, "packet is too short");
            return;
        }

        int nPacketType = data[8] & 0xff;

        // Checked before dispatch, so every handler below can rely on a non-null listener even
        // where it does not check.
        if (null == listener) {
            Log.e(TAG, "health listener is null");
            return;
        }

        // Logs the whole frame as hex at error level on every call.
        Log.e("analyzeResp","data="+ConvertUtil.bytesToHex(data));
        switch (nPacketType) {
            case 0x04:
                if (null != listener) {
                    listener.onDeviceRespData(1, null);

                    continueData(listener);
                }
                break;
            case 0x08:
                healthPacket(data, listener);
                break;
            case 0x9e:
                configPacket(data, listener);
                break;
            case 0x90:
                notifyPacket(data, listener);
                break;
            default:
                break;
        }
    }

    /**
     * Subtype 0 confirms a setting command; subtype 1 carries the settings that config() asked
     * for.
     */
    private static void configPacket(byte[] data, IHealthListener listener) {
        int nType = data[9] & 0xff;
        switch (nType) {
            case 0:
                settingResp(data, listener);
                break;
            case 1:
                DeviceConfigEntity objConfig = getConfig(data);

                if (null != listener) {
                    listener.onDeviceRespData(2, objConfig);
                }

                break;
            default:
                break;
        }
    }

    private static void healthPacket(byte[] data, IHealthListener listener) {
        int nType = data[9] & 0xff;
        // A frame that Parser.checkPacket rejects is logged and dropped before any subtype handler
        // runs.
        boolean bIsOK = Parser.checkPacket(data);

        if (!bIsOK) {
            Log.e(TAG, "packet is error!");
            return;
        }

        switch (nType) {
            case 0x1:
                historyData(data, listener);
                break;
            case 0x2:
                rawSpData(data, listener);
                break;
            case 0x3:
                currData(data, listener);
                break;
            case 0x04:
                sleepData(data, listener);
                break;
            case 0x05:
                advSpData(data, listener);
                break;
            default:
                break;
        }
    }

    /**
     * Acts only when byte 9 is 0x01, byte 10 is 0x90 and byte 11 is 0x04, which calls
     * onFindMobile; every other frame is ignored.
     */
    private static void notifyPacket(byte[] data, IHealthListener listener) {
        if (data.length < 12) {
            return;
        }

        if ((data[9] & 0xff) == 0x01) {
            if ((data[10] & 0xff) == 0x90) {
                switch (data[11]) {
                    case 0x04:
                        listener.onFindMobile();
                        break;
                }
            }
        }
    }

    /**
     * Byte 11 names the confirmed setting: 4 is reported as 6, 0x05 as 7, 0x07 as 8, 0x0d as 10,
     * 0x25 as 11 and anything else as 12, each with a null payload.
     */
    private static void settingResp(byte[] data, IHealthListener listener) {
        if (data.length < 12) {
            return;
        }

        int nControl = data[11] & 0xff;
        switch (nControl) {
            case 4:
                listener.onDeviceRespData(6, null);
                break;
            case 0x05:
                listener.onDeviceRespData(7, null);
                break;
            case 0x07:
                listener.onDeviceRespData(8, null);
                break;
            case 0x0d:
                listener.onDeviceRespData(10, null);
                break;
            case 0x25:
                listener.onDeviceRespData(11, null);
                break;
            default:
                listener.onDeviceRespData(12, null);
                break;
        }
    }

    /**
     * Each entry starts with 0x9e, then a code at i+1, a count at i+2 and data from i+3. The scan
     * ends at the smaller of the header length (bytes 6 and 7) and the array length, and moves one
     * byte at a time instead of jumping over entry data. Code 7 fills the two alarms and code 35
     * completes them; the alarm array is set on the result even when its slots stay null.
     */
    private static DeviceConfigEntity getConfig(byte[] data) {
        DeviceConfigEntity objEntity = new DeviceConfigEntity();

        int nLen = Math.min((data[7] & 0xff) + ((data[6] & 0xff) << 8), data.length);
        AlarmEntity arrAlarm[] = new AlarmEntity[2];

        for (int i = 10; i < nLen; i++) {
            if ((data[i] & 0xff) == 0x9e) {
                // This break leaves the whole loop, while the bounds breaks inside the switch only
                // skip that one entry.
                if (i + 3 >= data.length) {
                    break;
                }

                int nContol = data[i + 1] & 0xff;
                int nData = data[i + 3] & 0xff;

                switch (nContol) {
                    case 1:
                        objEntity.setHeight(nData);
                        break;
                    case 2:
                        objEntity.setWeight(nData);
                        break;
                    case 3:
                        objEntity.setSex(nData);
                        break;
                    case 4:
                        objEntity.setStep_len(nData);
                        break;
                    case 5:
                        objEntity.setVibrate(nData);
                        break;
                    case 7:
                        // The layout matches setAlarm: flag, hour and minute for each alarm, where
                        // a flag of exactly 1 means on.
                        if (i + 8 >= data.length) {
                            break;
                        }

                        arrAlarm[0] = new AlarmEntity();
                        arrAlarm[0].setIndex(1);
                        arrAlarm[0].setStatus((data[i + 3] & 0xff) == 1);
                        arrAlarm[0].setHour(data[i + 4] & 0xff);
                        arrAlarm[0].setMinute(data[i + 5] & 0xff);

                        arrAlarm[1] = new AlarmEntity();
                        arrAlarm[1].setIndex(2);
                        arrAlarm[1].setStatus((data[i + 6] & 0xff) == 1);
                        arrAlarm[1].setHour(data[i + 7] & 0xff);
                        arrAlarm[1].setMinute(data[i + 8] & 0xff);
                        break;
                    case 8:
                        objEntity.setAge(nData);
                        break;
                    case 13:
                        if (i + 5 >= data.length) {
                            break;
                        }

                        // Offset i+3 is skipped, and the two values are read at i+4 and i+5,
                        // matching airDisplayData.
                        objEntity.setLanguge(data[i + 4] & 0xff);
                        objEntity.setLiftwrist(data[i + 5] & 0xff);
                        break;
                    case 20:
                        String sDeviceName = "";
                        // Reads up to count bytes as single-byte chars and stops at a zero byte or
                        // at the array end. The count is the signed data[i+2], so a count of 0x80
                        // or more reads nothing.
                        for (int j = 0; j < data[i + 2] && i + 3 + j < data.length; j++) {
                            if (data[i + 3 + j] == 0) {
                                break;
                            }

                            sDeviceName += (char) data[i + 3 + j];
                        }

                        objEntity.setDevice_name(sDeviceName);
                        break;
                    case 22:
                        String sHexVer = "";
                        // Read the same way as the name entry.
                        for (int j = 0; j < data[i + 2] && i + 3 + j < data.length; j++) {
                            if (data[i + 3 + j] == 0) {
                                break;
                            }

                            sHexVer += (char) data[i + 3 + j];
                        }

                        objEntity.setHex_ver(sHexVer);
                        break;
                    case 35:
                        // Week bytes are applied only when the alarm entry (7) came earlier in the
                        // same frame. They follow the count byte: alarm 1 at i+3, alarm 2 at i+4.
                        if (null == arrAlarm[0] || null == arrAlarm[1] || i + 4 >= data.length) {
                            break;
                        }

                        arrAlarm[0].setWeek(data[i + 3] & 0xff);
                        arrAlarm[1].setWeek(data[i + 4] & 0xff);
                        break;
                    case 37:
                        objEntity.setPress_vibrate(nData);
                        break;
                }
            }
        }

        objEntity.setAlarm(arrAlarm);
        return objEntity;
    }

    /**
     * The values come from the external Parser. Battery is reported as response 3 and the totals
     * as health 7, then the next record is requested.
     */
    private static void currData(byte[] data, IHealthListener listener) {
        int nCal = Parser.getCurrentCal(data);
        int nStep = Parser.getCurrentStep(data);
        int nDis = Parser.getCurrentDis(data);

        if (null != listener) {
            HealthInfoEntity objHealth = new HealthInfoEntity();
            objHealth.setCal(nCal);
            objHealth.setStep(nStep);
            objHealth.setDistance(nDis);

            listener.onDeviceRespData(3, Parser.getCurrentBat(data));
            listener.onHealthRespData(7, objHealth);

            //下一条
            continueData(listener);
        }
    }

    private static void historyData(byte[] data, IHealthListener listener) {
        // The date bytes reach index 13, so shorter frames are dropped.
        if (data.length < 14) {
            return;
        }

        int index = 10;
        // The year is 2000 plus byte 11, the month is byte 12 and the day is byte 13, formatted
        // zero-padded as yyyy-MM-dd.
        String sDate = String.format("%04d-%02d-%02d", 2000 + (data[1 + index] & 0xff),
                data[2 + index] & 0xff, data[3 + index] & 0xff);

        int nCal = Parser.getCurrentCal(data);
        int nStep = Parser.getCurrentStep(data);
        int nDis = Parser.getCurrentDis(data);

        if (null != listener) {
            HealthInfoEntity objHealth = new HealthInfoEntity();
            objHealth.setDate(sDate);
            objHealth.setCal(nCal);
            objHealth.setStep(nStep);
            objHealth.setDistance(nDis);

            listener.onHealthRespData(8, objHealth);

            //下一条
            continueData(listener);
        }
    }

    private static void rawSpData(byte[] data, IHealthListener listener) {
        // The length from Parser.getDetailCode must fit within the bytes after offset 10; a
        // negative or too-large value drops the frame before the copy.
        int nLen = Parser.getDetailCode(data);

        if (nLen < 0 || nLen > data.length - 10) {
            return;
        }

        byte[] arrRaw = new byte[nLen];
        System.arraycopy(data, 10, arrRaw, 0, nLen);

        if (null != listener) {
            listener.onHealthRespData(9, arrRaw);

            //下一条
            continueData(listener);
        }
    }

    /**
     * Each part carries a position at byte 10 and 120 bytes from byte 11, so frames under 131
     * bytes are dropped. Position 1 starts or resets the 360-byte buffer and asks for 2. Position
     * 2 appends and asks for 3. Position 3 or above appends and reports the buffer. Example: parts
     * 1, 2 and 3 fill bytes 0-119, 120-239 and 240-359.
     */
    private static void sleepData(byte[] data, IHealthListener listener) {
        int nLen = 120;
        byte[] arrSleep = new byte[nLen];

        if (data.length < 11 + nLen) {
            return;
        }

        System.arraycopy(data, 11, arrSleep, 0, nLen);

        if (null != listener) {
            // data[10] is signed, so a byte of 0x80 or more becomes negative and falls to the
            // append branch.
            int nPos = data[10];

            // A part other than 1 with no buffer, or with fewer than 120 bytes free, is dropped; a
            // repeated part 3 is therefore ignored until a new part 1 arrives.
            if (nPos != 1 && (null == m_buffSleep || m_buffSleep.remaining() < nLen)) {
                return;
            }

            if (nPos >= 3) {
                m_buffSleep.put(arrSleep);

                // The backing array itself is passed on, and it is overwritten after the next part
                // 1.
                listener.onHealthRespData(10, m_buffSleep.array());
            } else if (nPos == 1) {
                if (null == m_buffSleep) {
                    m_buffSleep = ByteBuffer.allocate(360);
                } else {
                    m_buffSleep.clear();
                }

                m_buffSleep.put(arrSleep);
                continueSleepData(nPos + 1, listener);
            }
            else {
                m_buffSleep.put(arrSleep);
                //下一条
                continueSleepData(nPos + 1, listener);
            }
        }
    }

    private static void advSpData(byte[] data, IHealthListener listener) {
        if (data.length < 18) {
            return;
        }

        // Step and calories are big-endian four-byte values at bytes 10-13 and 14-17, hence the
        // 18-byte minimum.
        int nStep = ((data[10] & 0xff) << 24) + ((data[11] & 0xff) << 16) + ((data[12] & 0xff) << 8) + (data[13] & 0xff);
        int nCal = ((data[14] & 0xff) << 24) + ((data[15] & 0xff) << 16) + ((data[16] & 0xff) << 8) + (data[17] & 0xff);

        if (null != listener) {
            HealthInfoEntity objHealth = new HealthInfoEntity();
            // Calories are multiplied by 100 and distance is steps times 6, so 1000 steps give
            // distance 6000. The totals are reported as health 7, as in currData.
            objHealth.setCal(nCal * 100);
            objHealth.setStep(nStep);
            objHealth.setDistance(nStep * 6);

            listener.onHealthRespData(7, objHealth);

            //下一条
            continueData(listener);
        }
    }



}
