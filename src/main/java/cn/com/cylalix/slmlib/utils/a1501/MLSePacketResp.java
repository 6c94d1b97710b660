/*
 * Checks whether a buffered response from the a1501 reader head is complete and parses it for an
 * ICardListener. The frame type comes from a two-byte prefix, and the payload length from byte 2,
 * or bytes 2–3 for batch frames. isFinish compares the buffered length with prefix, length field,
 * payload and two more bytes, so a caller can keep reading until it returns true before calling
 * analyzeResp. analyzeResp only reports normal-card and system frames; batch and upgrade frames
 * are recognised but not reported.
 */
package cn.com.cylalix.slmlib.utils.a1501;

import android.util.Log;

import cn.com.cylalix.slmlib.listeners.ICardListener;
import cn.com.cylalix.slmlib.utils.ConvertUtil;

import java.util.Arrays;

public class MLSePacketResp {

	private static final String TAG = "MLSePacketResp";

	/**
	 * @Description 根据字节数组是否完成响应
	 * @param arrSuc 响应数据
	 * @return 数据是否已接收完整
	 */
	public static boolean isFinish(byte[] arrSuc) {

		boolean bIsFinish = false;
		int nLen = 0;

		int nType = getType(arrSuc);

		// 1:正常IC卡，2:系统命令，3:批量IC卡，4:升级流程
		switch (nType) {
		case 1:
			// Example: a normal frame with length byte 0x04 needs 5 + 4 = 9 bytes. Batch frames
			// use 6 because their length field is two bytes wide.
			nLen = 5 + getDataLen(nType, arrSuc);
			break;
		case 2:
			nLen = 5 + getDataLen(nType, arrSuc);
			break;
		case 3:
			nLen = 6 + getDataLen(nType, arrSuc);
			break;
		case 4:
			nLen = 5 + getDataLen(nType, arrSuc);
			break;
		default:
			break;
		}

		// While fewer bytes are buffered this returns false, so the caller keeps collecting.
		if(arrSuc.length >= nLen) {
			bIsFinish = true;
		}

		return bIsFinish;
	}

	/**
	 * @Description 解析刷卡头响应
	 * @param arrSuc 响应数据
	 */
	public static void analyzeResp(byte[] arrSuc, ICardListener listener) {

		// getType reads the first two bytes before the listener check, so the array must hold at
		// least two bytes.
		int nType = getType(arrSuc);
		if (null == listener) {
			Log.e(TAG, "card listener is null");
			return;
		}
		switch (nType) {

		case 1:
			// 正常IC卡
			normalData(arrSuc, listener);
			break;
		case 2:
			// 系统命令
			systemData(arrSuc, listener);
			break;
		default:
			break;
		}

	}

	/**
	 * @Description 解析系统命令数据
	 * @param arrSuc 响应数据
	 */
	private static void systemData(byte[] arrSuc, ICardListener listener) {

		byte[] arrOpen = new byte[] { (byte) 0xA0, 0x01 };
		byte[] arrClose = new byte[] { (byte) 0xA0, 0x00 };
		byte[] arrVersion = new byte[] { (byte) 0xA2 };

		// The payload starts at index 3, after the prefix and length byte. Open and close must be
		// the whole payload. For a version reply, only the first payload byte is checked, and the
		// one byte after it is reported as hex.
		int nDataLen = getDataLen(2, arrSuc);
		byte[] arrData = Arrays.copyOfRange(arrSuc, 3, 3 + nDataLen);
		byte[] arrVerPre = Arrays.copyOfRange(arrSuc, 3, 4);
		if (Arrays.equals(arrOpen, arrData)) {
			listener.onCardStatusChange(true);
		} else if (Arrays.equals(arrClose, arrData)) {
			listener.onCardStatusChange(false);
		} else if (Arrays.equals(arrVersion, arrVerPre)) {
			byte[] arrVer = Arrays.copyOfRange(arrSuc, 4, 5);
			listener.onSeVersion(ConvertUtil.bytesToHex(arrVer));
		}

	}

	/**
	 * @Description 解析普通IC卡
	 * @param arrSuc 响应数据
	 */
	private static void normalData(byte[] arrSuc, ICardListener listener) {

		byte[] arrRetry = new byte[] { (byte) 0x61 };
		byte[] arrSuccess = new byte[] { (byte) 0x90, 0x00 };
		byte[] arrSuccuss1 = new byte[] { (byte) 0x91, 0x00 };

		int nDataLen = getDataLen(1, arrSuc);
		// The status pair is read from the 4th and 3rd bytes from the end, skipping the final two.
		// Example: F1 1F 04 AA BB 90 00 x y yields payload AA BB 90 00 and pair 90 00, so code 1.
		// A leading 61 gives code 2, anything else code 0.
		byte[] arrLast = Arrays.copyOfRange(arrSuc, arrSuc.length - 4,
				arrSuc.length - 2);
		byte[] arrLast1 = Arrays.copyOfRange(arrSuc, arrSuc.length - 4,
				arrSuc.length - 3);
		byte[] arrData = Arrays.copyOfRange(arrSuc, 3, 3 + nDataLen);
		if (Arrays.equals(arrSuccess, arrLast)
				|| Arrays.equals(arrSuccuss1, arrLast)) {
			listener.onCardRespData(1, arrData);
		} else if (Arrays.equals(arrLast1, arrRetry)) {
			listener.onCardRespData(2, arrData);
		} else {
			listener.onCardRespData(0, arrData);
		}

	}

	/**
	 * @Description 根据数据，判断类型
	 * @param arrData 响应数据
	 * @return 1:正常IC卡，2:系统命令，3:批量IC卡，4:升级流程
	 */
	private static int getType(byte[] arrData) {

		// Any unrecognised prefix falls back to type 1, so it is parsed as a normal card frame.
		int nType = 1;

		byte[] arrPreNormal = new byte[] { (byte) 0xf1, (byte) 0x1f };
		byte[] arrPreSystem = new byte[] { (byte) 0xf5, (byte) 0x5f };
		byte[] arrPreBat = new byte[] { (byte) 0xf7, (byte) 0x7f };
		byte[] arrPreUpgradeSe = new byte[] { (byte) 0xf3, (byte) 0x3f };

		byte[] arrPre = Arrays.copyOfRange(arrData, 0, 2);
		if (Arrays.equals(arrPre, arrPreNormal)) {
			nType = 1;
		} else if (Arrays.equals(arrPre, arrPreSystem)) {
			nType = 2;
		} else if (Arrays.equals(arrPre, arrPreBat)) {
			nType = 3;
		} else if (Arrays.equals(arrPre, arrPreUpgradeSe)) {
			nType = 4;
		}

		return nType;

	}

	/**
	 * @Description 获取数据内容长度
	 * @param arrData 响应数据
	 * @return 数据内容长度
	 */
	private static int getDataLen(int nType, byte[] arrData) {
		int nLen = 0;
		switch (nType) {

		case 1:
			// 正常IC卡
			nLen = ConvertUtil.bytesToInt(Arrays.copyOfRange(arrData, 2, 3));
			break;

		case 2:
			// 系统命令
			nLen = ConvertUtil.bytesToInt(Arrays.copyOfRange(arrData, 2, 3));
			break;

		case 3:
			// 批量IC卡
			nLen = ConvertUtil.bytesToInt(Arrays.copyOfRange(arrData, 2, 4));
			break;

		case 4:
			// 升级流程
			nLen = ConvertUtil.bytesToInt(Arrays.copyOfRange(arrData, 2, 3));
			break;

		default:
			break;
		}

		return nLen;

	}
}
