/*
 * Builds request frames for the a1601 reader head. Each method forms a two-byte prefix, 0x5E
 * followed by a command code (0xD1 power, 0xD0 card data, 0xDC balance display), and passes it
 * with a body to Julink.encode. The class holds no state.
 */
package cn.com.cylalix.slmlib.utils.a1601;

import android.util.Log;

import cn.com.cylalix.slmlib.jni.Julink;
import cn.com.cylalix.slmlib.utils.ConvertUtil;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class XRZSePacketReq {

	/**
	 * @Description 打包刷卡头激活/下电
	 * @param bFlag
	 *            true:打开刷卡头，false:关闭刷卡头
	 * @return 上传数据包
	 */
	public static byte[] setSePower(boolean bFlag) {

		ByteBuffer buffPri = ByteBuffer.allocate(2);
		buffPri.put((byte) 0x5E);
		buffPri.put((byte) 0xD1);

		// The power body is a single byte, 0x01 to open and 0x00 to close.
		ByteBuffer buff = ByteBuffer.allocate(1);
		if (bFlag) {
			buff.put((byte) 0x01);
		} else {
			buff.put((byte) 0x00);
		}

		return Julink.encode(buffPri.array(), buffPri.array().length,
				buff.array(), buff.array().length);

	}

	/**
	 * @Description 打包IC卡数据传输
	 * @param arrData
	 *            字节数组
	 * @return 打包后字节数组
	 */
	public static byte[] setSeData(byte[] arrData) {

		ByteBuffer buffPri = ByteBuffer.allocate(2);
		buffPri.put((byte) 0x5E);
		buffPri.put((byte) 0xD0);

		// These are the same substitutions as the a1501 packer: only an exact match of either
		// five-byte command has its final byte replaced before encoding.
		byte[] arrTmp1 = new byte[] { (byte) 0xC4, (byte) 0xFE, 0x00, 0x00,
				0x00 };
		byte[] arrTmp2 = new byte[] { (byte) 0xC4, (byte) 0xFB, 0x00, 0x02,
				0x00 };
		byte[] arrUpdateTmp1 = new byte[] { (byte) 0xC4, (byte) 0xFE, 0x00, 0x00, 0x0c };

		byte[] arrUpdateTmp2 = new byte[] { (byte) 0xC4, (byte) 0xFB, 0x00, 0x02, 0x04 };

		// 以上两条命令改用对应的替换命令打包
		if (Arrays.equals(arrTmp1, arrData)) {
			return Julink.encode(buffPri.array(), buffPri.array().length,
					arrUpdateTmp1, arrUpdateTmp1.length);
		} else if (Arrays.equals(arrTmp2, arrData)) {
			return Julink.encode(buffPri.array(), buffPri.array().length,
					arrUpdateTmp2, arrUpdateTmp2.length);
		} else {
			return Julink.encode(buffPri.array(), buffPri.array().length,
					arrData, arrData.length);
		}

	}

	/**
	 * 打包余额显示
	 * 
	 * @param bFlag
	 *            开关标志
	 * @param nType
	 *            类型
	 * @param listData
	 *            显示数据列表，可为null
	 * @return 上传数据包
	 */
	public static byte[] showBalance(boolean bFlag, int nType,
			List<byte[]> listData) {

		ByteBuffer buffPri = ByteBuffer.allocate(2);
		buffPri.put((byte) 0x5E);
		buffPri.put((byte) 0xDC);

		// The body is one flag byte, one type byte, then a two-byte length plus the bytes of each
		// entry. Example: entries of 3 and 5 bytes give 2 + 2*2 + 8 = 14. A null list gives just
		// the 2 bytes.
		int nTotal = 2;
		if (null != listData) {
			nTotal += listData.size() * 2;
			for (int i = 0; i < listData.size(); i++) {
				nTotal += listData.get(i).length;
			}
		}

		ByteBuffer buff = ByteBuffer.allocate(nTotal);

		if (bFlag) {
			buff.put((byte) 0x01);
		} else {
			buff.put((byte) 0x00);
		}

		// Only the low 8 bits of nType are sent.
		buff.put((byte) (nType & 0xff));

		if (null != listData) {
			for (int i = 0; i < listData.size(); i++) {
				// The allocation above counts two bytes per length field, so intToBytes must
				// return exactly 2 bytes here or the buffer overflows.
				buff.put(ConvertUtil.intToBytes(listData.get(i).length, 2));
				buff.put(listData.get(i));
			}
		}

		Log.e("showBalance", ConvertUtil.bytesToHex(buff.array()));

		return Julink.encode(buffPri.array(), buffPri.array().length,
				buff.array(), buff.array().length);
	}

}
