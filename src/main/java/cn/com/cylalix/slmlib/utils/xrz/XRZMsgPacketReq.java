/*
 * Builds request frames for the device. Each method writes a two-byte command code into buffPri
 * and, if needed, a payload, then passes both with their lengths to A1601.encode and returns what
 * it produces. Most commands share the first byte 0xC7 and differ in the second. Requests with
 * nothing to add pass a null payload and length 0. Several second bytes (0x0A, 0x17, 0x0B, 0x12,
 * 0x13, 0x14) are also command bytes that XRZMsgPacketResp switches on, and its paging handlers
 * call getSportData and getSleepData to request the next page.
 */
package cn.com.cylalix.slmlib.utils.xrz;

import cn.com.cylalix.slmlib.entities.NotifySwtichEntity;
import cn.com.cylalix.slmlib.jni.A1601;
import cn.com.cylalix.slmlib.utils.ConvertUtil;

import java.nio.ByteBuffer;

public class XRZMsgPacketReq {
	
	//发送链路请求
	public static byte[] connConfirm(){
		// Uses its own code pair FC C3 instead of the 0xC7 prefix, and sends no payload.
		ByteBuffer buffPri = ByteBuffer.allocate(2);
		buffPri.put((byte) 0xFC);
		buffPri.put((byte) 0xC3);
		
		return A1601.encode(buffPri.array(), buffPri.array().length, null, 0);
	}
	
	//触摸提示开关设置
	public static byte[] setVibrateSwitch(boolean sw){
		ByteBuffer buffPri = ByteBuffer.allocate(2);
		buffPri.put((byte) 0xC7);
		buffPri.put((byte) 0x18);
		
		
		// The payload is a single flag byte: 1 when sw is true, 0 otherwise.
		ByteBuffer buff = ByteBuffer.allocate(1);
		if(sw){
			buff.put((byte) 1);
		}else{
			buff.put((byte) 0);
		}
		
		return A1601.encode(buffPri.array(), buffPri.array().length, buff.array(), buff.array().length);
	}
	
	//消息提示开关设置
	public static byte[] setNotifySwitch(NotifySwtichEntity objEntity){
		ByteBuffer buffPri = ByteBuffer.allocate(2);
		buffPri.put((byte) 0xC7);
		buffPri.put((byte) 0x11);
		
		// Six flag bytes, one per switch, in a fixed order: call, SMS, notify, connection, wrist,
		// key motor. notifySwitch in XRZMsgPacketResp reads a reply back in this same order.
		ByteBuffer buff = ByteBuffer.allocate(6);
		if(objEntity.isCallOn()){
			buff.put((byte) 1);
		}else{
			buff.put((byte) 0);
		}
		if(objEntity.isSmsOn()){
			buff.put((byte) 1);
		}else{
			buff.put((byte) 0);
		}
		if(objEntity.isNotifyOn()){
			buff.put((byte) 1);
		}else{
			buff.put((byte) 0);
		}
		if(objEntity.isConnOn()){
			buff.put((byte) 1);
		}else{
			buff.put((byte) 0);
		}
		if(objEntity.isWristOn()){
			buff.put((byte) 1);
		}else{
			buff.put((byte) 0);
		}
		if(objEntity.isKeyMotor()){
			buff.put((byte) 1);
		}else{
			buff.put((byte) 0);
		}
		
		return A1601.encode(buffPri.array(), buffPri.array().length, buff.array(), buff.array().length);
	}
	
	//获取消息提示开关设置
	public static byte[] getNotifySwith(){
		ByteBuffer buffPri = ByteBuffer.allocate(2);
		buffPri.put((byte) 0xC7);
		buffPri.put((byte) 0x12);
		
		return A1601.encode(buffPri.array(), buffPri.array().length, null, 0);
	}
	
	//获取运动数据
	public static byte[] getSportData(int index){
		ByteBuffer buffPri = ByteBuffer.allocate(2);
		buffPri.put((byte) 0xC7);
		buffPri.put((byte) 0x0A);
		
		ByteBuffer buff = ByteBuffer.allocate(1);
		// Only the low 8 bits of index are sent, so 256 goes out as 0 and 257 as 1. healthData in
		// XRZMsgPacketResp passes the received page number plus one here to fetch the next page.
		buff.put((byte) (index & 0xFF));
		
		return A1601.encode(buffPri.array(), buffPri.array().length, buff.array(), buff.array().length);
	}
	
	//按小时获取运动数据
	public static byte[] getSportDataForHour(int index){
		ByteBuffer buffPri = ByteBuffer.allocate(2);
		buffPri.put((byte) 0xC7);
		buffPri.put((byte) 0x17);
		
		ByteBuffer buff = ByteBuffer.allocate(1);
		// Uses the same single-byte index as getSportData, cut to its low 8 bits, under command
		// 0x17.
		buff.put((byte) (index & 0xFF));
		
		return A1601.encode(buffPri.array(), buffPri.array().length, buff.array(), buff.array().length);
	}
	
	//获取睡眠数据
	public static byte[] getSleepData(int index){
		ByteBuffer buffPri = ByteBuffer.allocate(2);
		buffPri.put((byte) 0xC7);
		buffPri.put((byte) 0x0B);
		
		ByteBuffer buff = ByteBuffer.allocate(1);
		// sleepData in XRZMsgPacketResp issues getSleepData(1) after page 0 when the reply reports
		// more than one page.
		buff.put((byte) (index & 0xFF));
		
		return A1601.encode(buffPri.array(), buffPri.array().length, buff.array(), buff.array().length);
	}

	//设置呼入，呼出状态
	public static byte[] setCallState(String number, String state){
		ByteBuffer buffPri = ByteBuffer.allocate(2);
		buffPri.put((byte) 0xC7);
		buffPri.put((byte) 0x13);
		
		byte[] buffContent = null;
		int type = 0;
		// Only an exact match of the state text gives type 1. Every other value, including other
		// call states, sends type 0 with no number.
		if(state.equals("来电呼入")) type = 1;
		if(type == 1){
			
			byte[] buffReqName = ConvertUtil.strToBytes(ConvertUtil.toUnicode(number));
			// The converted number is cut to at most 24 bytes, which keeps the length byte and
			// payload bounded. For example, 30 bytes become 24, giving a 26-byte payload of type,
			// length and data.
			int nLenName = buffReqName.length>24?24:buffReqName.length;

			ByteBuffer buff = ByteBuffer.allocate(nLenName+2);
			buff.put((byte) (type & 0xFF));

			buff.put((byte) (nLenName & 0xFF));
			buff.put(buffReqName, 0, nLenName);

			buffContent = buff.array();
		}else{
			ByteBuffer buff = ByteBuffer.allocate(1);
			buff.put((byte) (type & 0xFF));

			buffContent = buff.array();
		}
		return A1601.encode(buffPri.array(), buffPri.array().length, buffContent, buffContent.length);
	}
	
	//发送消息提醒内容
	public static byte[] setReceivedNotify(String notify){
		ByteBuffer buffPri = ByteBuffer.allocate(2);
		buffPri.put((byte) 0xC7);
		buffPri.put((byte) 0x18);
		
		// Uses the same layout as the incoming-call branch of setCallState: a leading 1, a length
		// byte, then at most 24 bytes of the converted text.
		byte[] buffReqMsg = ConvertUtil.strToBytes(ConvertUtil.toUnicode(notify));
		int nLenMsg = buffReqMsg.length>24?24:buffReqMsg.length;
		byte[] buffSendMsg = new byte[nLenMsg];
		System.arraycopy(buffReqMsg, 0, buffSendMsg, 0, nLenMsg);
		
		ByteBuffer buff = ByteBuffer.allocate(nLenMsg+2);
		buff.put((byte) 1);

		buff.put((byte) (nLenMsg & 0xFF));
		buff.put(buffSendMsg);
		
		return A1601.encode(buffPri.array(), buffPri.array().length, buff.array(), buff.array().length);	
	}

	//查找设备
	public static byte[] setFindDevice(){
		ByteBuffer buffPri = ByteBuffer.allocate(2);
		buffPri.put((byte) 0xC7);
		buffPri.put((byte) 0x15);
		
		return A1601.encode(buffPri.array(), buffPri.array().length, null, 0);
	}
	
	//重启设备
	public static byte[] reset(){
		ByteBuffer buffPri = ByteBuffer.allocate(2);
		buffPri.put((byte) 0xC7);
		buffPri.put((byte) 0x19);
		
		return A1601.encode(buffPri.array(), buffPri.array().length, null, 0);
	}
	
	//升级准备
	public static byte[] await(){
		ByteBuffer buffPri = ByteBuffer.allocate(2);
		buffPri.put((byte) 0xC7);
		buffPri.put((byte) 0x25);
		
		return A1601.encode(buffPri.array(), buffPri.array().length, null, 0);
	}
	
	//升级结束
	public static byte[] setDuf(){
		ByteBuffer buffPri = ByteBuffer.allocate(2);
		buffPri.put((byte) 0xC7);
		buffPri.put((byte) 0x14);
		
		return A1601.encode(buffPri.array(), buffPri.array().length, null, 0);
	}

}
