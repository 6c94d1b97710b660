/*
 * Builds requests under the 0x5E command byte, each encoded by A1601.encode: one switches power,
 * one passes raw data through, and one is a display request whose payload carries two header bytes
 * and length-prefixed items.
 */
package cn.com.cylalix.slmlib.utils.xrz;

import android.util.Log;

import cn.com.cylalix.slmlib.jni.A1601;
import cn.com.cylalix.slmlib.utils.ConvertUtil;

import java.nio.ByteBuffer;
import java.util.List;

public class XRZSePacketReq {

	//SE电源控制
	public static byte[] setSePower(boolean on){

		ByteBuffer buffPri = ByteBuffer.allocate(2);
		buffPri.put((byte) 0x5E);
		buffPri.put((byte) 0xD1);

		ByteBuffer buff = ByteBuffer.allocate(1);
		if(on){
			buff.put((byte) 1);
		}else{
			buff.put((byte) 0);
		}

		return A1601.encode(buffPri.array(), buffPri.array().length, buff.array(), buff.array().length);
	}

	//透传SE数据
	public static byte[] setSeData(byte[] data){

		ByteBuffer buffPri = ByteBuffer.allocate(2);
		buffPri.put((byte) 0x5E);
		buffPri.put((byte) 0xD0);

		// data is forwarded unchanged as the payload. A null array throws before encoding, because
		// its length is read first.
		return A1601.encode(buffPri.array(), buffPri.array().length, data, data.length);
	}
	
	//显示金额
	public static byte[] showBalance(boolean pause, int voice, List<byte[]> list){

		ByteBuffer buffPri = ByteBuffer.allocate(2);
		buffPri.put((byte) 0x5E);
		buffPri.put((byte) 0xDC);
		
		// The size is two header bytes plus, for each item, a 2-byte length and the item's bytes.
		// For example, items of 3 and 5 bytes give 2 + 4 + 8 = 14.
		int nLen = 2;
		if(null != list){
			nLen += list.size()*2;
			for(int i=0; i<list.size(); i++){
				nLen += list.get(i).length;
			}
		}
		
		
		ByteBuffer buff = ByteBuffer.allocate(nLen);
		if(pause){
			buff.put((byte) 1);
		}else{
			buff.put((byte) 0);
		}
		buff.put((byte) (voice&0xFF));
		
		if(null != list){
			for(int i=0; i<list.size(); i++){
				
				int len = list.get(i).length;
				buff.put(ConvertUtil.intToBytes(len, 2));
				buff.put(list.get(i));
			}
		}

		Log.e("showBalance", ConvertUtil.bytesToHex(buff.array()));
		return A1601.encode(buffPri.array(), buffPri.array().length, buff.array(), buff.array().length);
	}
}
