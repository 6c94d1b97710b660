/*
 * Parses frames received from the device and reports their contents through IHealthListener.
 * analyzeResp checks the header, the length field and the status byte, decodes the frame with
 * A1601.decode, and dispatches on the command byte to a handler. Each handler builds entities or
 * values and calls onHealthRespData or onDeviceRespData with an integer code. For paged sport and
 * sleep replies, the handlers ask for the next page through onHealthContinueData with a request
 * built by XRZMsgPacketReq. Sleep pages are joined through the static m_buffCurrSleep, so page 0
 * must be handled before page 1.
 */
package cn.com.cylalix.slmlib.utils.xrz;

import android.util.Log;

import cn.com.cylalix.slmlib.entities.AlarmEntity;
import cn.com.cylalix.slmlib.entities.DeviceInfoEntity;
import cn.com.cylalix.slmlib.entities.HealthInfoEntity;
import cn.com.cylalix.slmlib.entities.NotifySwtichEntity;
import cn.com.cylalix.slmlib.jni.A1601;
import cn.com.cylalix.slmlib.listeners.IHealthListener;
import cn.com.cylalix.slmlib.utils.ConvertUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class XRZMsgPacketResp {
	
	private static final String TAG = "XRZMsgPacketResp";
	/**
	 * Holds a copy of the last sleep page 0 and is shared across calls. addSleepData pairs it with
	 * page 1 or with a filler block.
	 */
	private static byte[] m_buffCurrSleep = null;
	
	/**
	 * Tells whether enough bytes have arrived to hold a whole frame by comparing the big-endian
	 * length at bytes 2 and 3 with data.length. For example, 00 1E needs at least 30 bytes. Fewer
	 * than 4 bytes always gives false.
	 */
	public static boolean isFinish(byte[] data){
		
		boolean bIsFinish = false;
		if(data == null || data.length < 4) return bIsFinish;
		
		int nLen = (0x00FF & data[3]) + ((0x00FF & data[2]) << 8);
		if(data.length>=nLen) bIsFinish = true;
		
		return bIsFinish;
	}
	
	public static void analyzeResp(byte[] data, IHealthListener listener){
		
		//head: 8A FF 
		byte[] buffHead = new byte[]{(byte) 0x8A,(byte) 0xFF};
		if(data == null || data.length < 6 || !Arrays.equals(buffHead, new byte[]{data[0],data[1]})){
			Log.e(TAG, "Data is Error!");
			return;
		}
		
		// This is the same big-endian length as in isFinish. It must be at least 2 and fit in
		// data, because the status byte is read at nLen-2.
		int nLen = (0x00FF & data[3]) + ((0x00FF & data[2]) << 8);
		if(nLen < 2 || nLen > data.length){
			Log.e(TAG, "Data is Error!");
			return;
		}
		
		int nSign = 0x00FF & data[4];	
		// A nonzero status byte only logs the status and delivers nothing to the listener.
		if(data[nLen-2] != 0){
			Log.e(TAG, "state is " + (0x00FF & data[nLen-2]));
		}else{
			
			// The whole buffer is decoded, while the sign and command bytes are read from the raw
			// frame.
			byte[] arrContent  = A1601.decode(data, data.length);
			Log.e(TAG, "data:" + ConvertUtil.bytesToHex(arrContent));
			//是私有协议数据包
			if(nSign==0xC7){
				
				//判断指令码
				int nPacketType = 0x00FF & data[5];
				switch (nPacketType) {
				case 0x0A:
					healthData(arrContent, listener);
					break;

				case 0x17:
					healthDataForHour(arrContent, listener);
					break;
					
				case 0x0B:
					sleepData(arrContent, listener);
					break;
					
				case 0x12:
					notifySwitch(arrContent, listener);
					break;

				// Commands without a payload only report a fixed code: 5 here via
				// onHealthRespData, and 1, 8, 13, 15, 16 and 17 via onDeviceRespData below.
				case 0x08:
					Log.e(TAG, "运动目标成功");
					listener.onHealthRespData(5, null);
					break;
					
				case 0x09:
					//运动目标
					int nTarget = ConvertUtil.toInt(arrContent);
					
					listener.onHealthRespData(6, nTarget);
					break;
					
				case 0x03:
					listener.onDeviceRespData(1, null);
					break;
					
				case 0x04:
					//DeviceInfo
					deviceInfo(arrContent, listener);
					break;
					
				case 0x05:
					//Battery
					batteryData(arrContent, listener);
					break;
					
				case 0x0F:
					//alarm
					alarmData(arrContent, listener);
					break;

				case 0x0E:
					listener.onDeviceRespData(8, null);
					break;
				case 0x11:
					listener.onDeviceRespData(13, null);
					break;
				case 0x13:
					//来电
					Log.e(TAG, "来电！");
					listener.onDeviceRespData(15, null);
					break;
				case 0x14:
					Log.e(TAG, "DUF");
					listener.onDeviceRespData(16, null);
					break;
				case 0x16:
					//呼叫手机
					Log.e(TAG, "呼叫手机");
					listener.onDeviceRespData(17, null);
					break;
				}
			}else{
				Log.e(TAG, "Data is Error!");
			}
			
		}
	}

	/**
	 * Rejects null or short input with a log line. Callers then return without calling the
	 * listener.
	 */
	private static boolean hasLength(byte[] data, int len){
		if(data == null || data.length < len){
			Log.e(TAG, "Data is Error!");
			return false;
		}
		return true;
	}

	private static void deviceInfo(byte[] data, IHealthListener listener){
		
		if(!hasLength(data, 6)) return;
		int nBattery = 0x00FF & data[0];
		// The layout is battery, then three version bytes read as unsigned and joined by dots (1,
		// 2, 10 gives "1.2.10"), then hour and minute joined by a colon with no zero padding.
		String sVersion = (0x00FF & data[1]) + "." + (0x00FF & data[2]) + "." + (0x00FF & data[3]);
		String sTime = (0x00FF & data[4]) + ":" + (0x00FF & data[5]);
		
		DeviceInfoEntity objDeviceInfo = new DeviceInfoEntity();
		objDeviceInfo.setBattery(nBattery);
		objDeviceInfo.setVersion(sVersion);
		objDeviceInfo.setTime(sTime);
		listener.onDeviceRespData(2, objDeviceInfo);
	}

	//电量数据
	private static void batteryData(byte[] data, IHealthListener listener){
		
		if(!hasLength(data, 1)) return;
		int nBattery = 0x00FF & data[0];

		listener.onDeviceRespData(3, nBattery);
	}
	
	/**
	 * Merges two 30-byte blocks into 60: the given data first, then the stored page 0. Bytes past
	 * 30 in either block are dropped. Nothing is sent if either block is shorter or the stored
	 * page is missing.
	 */
	private static void addSleepData(byte[] data, IHealthListener listener){
		if(!hasLength(data, 30) || !hasLength(m_buffCurrSleep, 30)) return;
		byte[] buffSleep = new byte[60];
		System.arraycopy(data, 0, buffSleep, 0, 30);
		System.arraycopy(m_buffCurrSleep, 0, buffSleep, 30, 30);
		
		listener.onHealthRespData(10, buffSleep);
	}
	//睡眠数据
	private static void  sleepData(byte[] data, IHealthListener listener){
		
		if(null != listener && hasLength(data, 2)){
			// The last two bytes are the page number and the page count, read as signed bytes.
			int nPos = data[data.length-2];
			int nTotal = data[data.length-1];
			if(nPos == 1){
				addSleepData(data, listener);
			}else if(nPos == 0){
				// Stores page 0 in full so that a later page 1 can be joined to it.
				m_buffCurrSleep = Arrays.copyOfRange(data, 0, data.length);
				
				if(nTotal>1){
					listener.onHealthContinueData(XRZMsgPacketReq.getSleepData(nPos+1));
				}else{
					// With a single page, a 30-byte block of 0xFF fills the first half in place of
					// page 1. The listener still gets 60 bytes, with page 0 in the second half.
					byte[] buffInit = new byte[30];
					for(int i=0; i<buffInit.length; i++){
						buffInit[i] = (byte) 0xFF;
					}
					addSleepData(buffInit, listener);
				}
			}
		}
		
	}
	
	
	//健康数据
	private static void  healthData(byte[] data, IHealthListener listener){
		
		HealthInfoEntity objHealth = new HealthInfoEntity();
		
		int nStep=0,nDis=0,nCal = 0,nIndex=0,nTotal=0;
		
		int nSleepTime = 0;
		int nWalkTime = 0;
		int nJogTime = 0;
		int nRunTime = 0;
		int nResetTime = 0;
		int nWalk = 0;
		int nJog = 0;
		int nRun = 0;
		String sDate = null;
		
		// Fields are big-endian 16-bit values at offsets 0 to 21. Step, distance, walk, jog and
		// run also take a high 16-bit part from bytes 22 to 31, where the later byte of each pair
		// is the top byte.
		if(data != null && data.length >= 28){
			nStep = (0x00FF & data[1]) + ((0x00FF & data[0]) << 8);
			if(data.length>23){
				// For example, data[0..1] = 00 10 and data[22..23] = 01 00 give 16 + (0x01 << 16)
				// = 65552.
				nStep = nStep + ((0x00FF & data[23]) << 24) + ((0x00FF & data[22]) << 16);
			}
			 
			nDis	= (0x00FF & data[3]) + ((0x00FF & data[2]) << 8);
			if(data.length>24){
				nDis	= nDis + ((0x00FF & data[25]) << 24) + ((0x00FF & data[24]) << 16);
			}
			
			nCal	= (0x00FF & data[5]) + ((0x00FF & data[4]) << 8);
			nSleepTime = (0x00FF & data[7]) + ((0x00FF & data[6]) << 8);
			nWalkTime = (0x00FF & data[9]) + ((0x00FF & data[8]) << 8);
			nJogTime = (0x00FF & data[11]) + ((0x00FF & data[10]) << 8);
			nRunTime = (0x00FF & data[13]) + ((0x00FF & data[12]) << 8);
			nResetTime = (0x00FF & data[15]) + ((0x00FF & data[14]) << 8);
			
			nWalk = (0x00FF & data[17]) + ((0x00FF & data[16]) << 8);
			if(data.length>26){
				nWalk = nWalk + ((0x00FF & data[27]) << 24) + ((0x00FF & data[26]) << 16);
			}
			
			
			nJog = (0x00FF & data[19]) + ((0x00FF & data[18]) << 8);
			if(data.length>28){
				nJog = nJog + ((0x00FF & data[29]) << 24) + ((0x00FF & data[28]) << 16);
			}
			
			nRun = (0x00FF & data[21]) + ((0x00FF & data[20]) << 8);
			if(data.length>30){
				nRun = nRun + ((0x00FF & data[31]) << 24) + ((0x00FF & data[30]) << 16);
			}
			
			// Without the date bytes, the date stays null and index and total stay 0, so no next
			// page is requested.
			if(data.length>37){
				//日期 32,33 年，34 月，35 日，36 当前页，37 总页数
				sDate = String.format("%04d-%02d-%02d", (0x00FF & data[33]) + ((0x00FF & data[32])<<8), (0x00FF & data[34]), (0x00FF & data[35]));
				nIndex = data[36];
				nTotal = data[37];
			}
			Log.v(TAG, sDate+"-----"+ nIndex+"----"+nTotal);
			
			objHealth.setDate(sDate);
			objHealth.setCal(nCal);
			objHealth.setStep(nStep);
			objHealth.setDistance(nDis);
			
			objHealth.setSleepTime(nSleepTime);
			objHealth.setWalkTime(nWalkTime);
			objHealth.setJogTime(nJogTime);
			objHealth.setRunTime(nRunTime);
			objHealth.setResetTime(nResetTime);
			objHealth.setWalk(nWalk);
			objHealth.setJog(nJog);
			objHealth.setRun(nRun);
			objHealth.setIndex(nIndex);
			objHealth.setTotal(nTotal);
			// Asks for the next page while the page number is below the count. For example, index
			// 0 with total 2 requests page 1, and index 2 with total 2 stops.
			if(nIndex<nTotal){
				listener.onHealthContinueData(XRZMsgPacketReq.getSportData(nIndex+1));
			}
		}else{
			objHealth = null;
		}

		
		if(null != listener){
			// Page 0 is reported with code 7, and so is a short buffer that left objHealth null.
			// Later pages are reported with code 8.
			if(nIndex == 0){
				listener.onHealthRespData(7, objHealth);
			}else{
				listener.onHealthRespData(8, objHealth);
			}
		}
	}

	
	//按小时健康数据
		private static void  healthDataForHour(byte[] data, IHealthListener listener){
			
			// Only null is rejected here; an empty array yields an empty list.
			if(!hasLength(data, 0)) return;
			Log.e("healthDataForHour", ConvertUtil.bytesToHex(data));
			List<Integer> lstHealth = new ArrayList<Integer>();
			
			int nRes = 0;
			// Every consecutive byte pair becomes one big-endian value, including the date and
			// page bytes at the end, and an odd trailing byte is ignored. For example, 54 bytes
			// give 27 values. The date and page fields are only logged and are not passed on.
			for(int i=0; i+1<data.length; i+=2){
				
				nRes = (0x00FF & data[i+1]) + ((0x00FF & data[i]) << 8);
				lstHealth.add(nRes);
			}

			//日期 48,49 年，50 月，51 日，52 当前页，53 总页数
			if(data.length > 53){
				String sDate = String.format("%04d-%02d-%02d", (0x00FF & data[49]) + ((0x00FF & data[48])<<8), (0x00FF & data[50]), (0x00FF & data[51]));
				int nIndex = data[52];
				int nTotal = data[53];
				
				Log.v(TAG, sDate+"-----"+ nIndex+"----"+nTotal);
			}
			
			listener.onHealthRespData(9, lstHealth);
		}
	
	
	
	private static void alarmData(byte[] data, IHealthListener listener){
		if(!hasLength(data, 12)) return;
		Log.e("alarmData", "获取到闹钟:" + ConvertUtil.bytesToHex(data));
		// Reads three 4-byte records of status, hour, minute and week byte, at offsets 0, 4 and 8.
		// A status byte other than 0 or 1 leaves that entity's status at its default.
		AlarmEntity[] arrAlarm = new AlarmEntity[3];

		arrAlarm[0] = new AlarmEntity();
		if(data[0] == 0x00){
			arrAlarm[0].setStatus(false);
		}else if(data[0] == 0x01){
			arrAlarm[0].setStatus(true);
		}
		arrAlarm[0].setHour(data[1] & 0x00FF);
		arrAlarm[0].setMinute(data[2] & 0x00FF);
		arrAlarm[0].setWeek(data[3] & 0x00FF);
		
		arrAlarm[1] = new AlarmEntity();
		if(data[4] == 0x00){
			arrAlarm[1].setStatus(false);
		}else if(data[4] == 0x01){
			arrAlarm[1].setStatus(true);
		}
		arrAlarm[1].setHour(data[5] & 0x00FF);
		arrAlarm[1].setMinute(data[6] & 0x00FF);
		arrAlarm[1].setWeek(data[7] & 0x00FF);
		
		arrAlarm[2] = new AlarmEntity();
		if(data[8] == 0x00){
			arrAlarm[2].setStatus(false);
		}else if(data[8] == 0x01){
			arrAlarm[2].setStatus(true);
		}
		arrAlarm[2].setHour(data[9] & 0x00FF);
		arrAlarm[2].setMinute(data[10] & 0x00FF);
		arrAlarm[2].setWeek(data[11] & 0x00FF);
		
		listener.onDeviceRespData(9, arrAlarm);
	}
	
	//消息提示开关
	private static void notifySwitch(byte[] data, IHealthListener listener){
		if(!hasLength(data, 6)) return;
		Log.e("notifySwitch", ConvertUtil.bytesToHex(data));
		NotifySwtichEntity objSwitch = new NotifySwtichEntity();
		// Each flag is true only when its byte is exactly 1, read in the order setNotifySwitch
		// writes them.
		objSwitch.setCallOn(data[0]==0x01);
		objSwitch.setSmsOn(data[1]==0x01);
		objSwitch.setNotifyOn(data[2]==0x01);
		objSwitch.setConnOn(data[3]==0x01);
		objSwitch.setWristOn(data[4]==0x01);
		objSwitch.setKeyMotor(data[5]==0x01);
		
		listener.onDeviceRespData(14, objSwitch);
	}
}
