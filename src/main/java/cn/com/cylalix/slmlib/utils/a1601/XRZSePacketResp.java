/*
 * Checks completeness of and dispatches responses from the a1601 reader head. A frame must start
 * 8A FF, and bytes 2–3 hold its total length with byte 2 as the high byte. Byte 4 must be 0x5E,
 * and byte 5 selects the handler, which receives the body from Julink.decode of the whole frame.
 * Card responses are classified by status word. 6Cxx and 61xx build a follow-up command through
 * onCardContinueData, which relies on SlmConst.m_arrSendData holding the last command sent.
 * m_arrSendData is cleared after each card response.
 */
package cn.com.cylalix.slmlib.utils.a1601;

import android.util.Log;

import cn.com.cylalix.slmlib.consts.SlmConst;
import cn.com.cylalix.slmlib.jni.Julink;
import cn.com.cylalix.slmlib.listeners.ICardListener;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class XRZSePacketResp {

	private static final String TAG = "XRZSePacketResp";

	/**
	 * @Description 根据字节数组是否完成响应
	 * @param arrData 响应数据
	 * @return 数据是否已接收完整
	 */
	public static boolean isFinish(byte[] arrData) {

		boolean bIsFinish = false;

		// Example: bytes 2 and 3 of 00 0A give 10, so the frame counts as complete once 10 bytes
		// are buffered.
		int nLen = (arrData[3] & 0xff) + ((arrData[2] & 0xff) << 8);

		if (arrData.length >= nLen) {
			bIsFinish = true;
		}

		return bIsFinish;
	}

	/**
	 * @Description 解析刷卡头响应
	 * @param arrSuc 响应数据
	 */
	public static void analyzeResp(byte[] arrSuc, ICardListener listener) {

		byte[] buffHead = new byte[] { (byte) 0x8A, (byte) 0xFF };
		byte[] arrResp = new byte[] { arrSuc[0], arrSuc[1] };
		if (!Arrays.equals(buffHead, arrResp)) {
			Log.e(TAG, "Data is Error!");
			return;
		}

		int nLen = (arrSuc[3] & 0xff) + ((arrSuc[2] & 0xff) << 8);
		int nSign = arrSuc[4] & 0xff;

		// Byte 5 selects the handler: 0xD0 goes to card data, 0xD1 to power status, and 0xDC
		// passes the decoded body with code 0. Any other value is ignored.
		if (nSign == 0x5E) {
			byte[] arrContent = Julink.decode(arrSuc, arrSuc.length);
			int nPacketType = arrSuc[5] & 0xff;
			switch (nPacketType) {
			case 0xD0:
				cardResp(arrContent, listener);
				break;
			case 0xD1:
				cardStatus(arrContent, listener);
				break;
			case 0xDC:
				listener.onCardRespData(0, arrContent);
				break;

			default:
				break;
			}

		} else {
			Log.e(TAG, "Data is Error!");
		}

	}

	/**
	 * 设备状态上报
	 * 
	 * @param arrContent
	 * @param listener
	 */
	public static void cardStatus(byte[] arrContent, ICardListener listener) {
		// A null or empty body is reported as closed. Otherwise only a first byte of 0x01 means
		// open.
		if (null == arrContent || arrContent.length == 0) {
			listener.onCardStatusChange(false);
			return;
		}

		if (arrContent[0] == 0x01) {
			listener.onCardStatusChange(true);
		} else {
			listener.onCardStatusChange(false);
		}

	}

	/**
	 * @Description 解析普通IC卡
	 * @param arrSuc 响应数据
	 */
	private static void cardResp(byte[] arrSuc, ICardListener listener) {

		byte[] arrRetry = new byte[] { (byte) 0x6C };
		byte[] arrAgain = new byte[] { (byte) 0x61 };
		byte[] arrSuccess = new byte[] { (byte) 0x90, 0x00 };
		byte[] arrSuccuss1 = new byte[] { (byte) 0x91, 0x00 };

		// The first decoded byte is a status. 0 means an APDU response follows. 0x01 passes the
		// whole body with code 0. Any other value reports nothing.
		int nStatus = arrSuc[0] & 0xff;
		if (nStatus == 0) {
			byte[] arrResp = Arrays.copyOfRange(arrSuc, 1, arrSuc.length);
			// The last two response bytes form the status word. For 90 00 or 91 00, the whole
			// response, status word included, goes out with code 1.
			byte[] arrLast = Arrays.copyOfRange(arrResp, arrResp.length - 2,
					arrResp.length);
			byte[] arrLast1 = Arrays.copyOfRange(arrResp, arrResp.length - 2,
					arrResp.length - 1);
			if (Arrays.equals(arrSuccess, arrLast)
					|| Arrays.equals(arrSuccuss1, arrLast)) {
				listener.onCardRespData(1, arrResp);
			} else if (Arrays.equals(arrLast1, arrRetry)) {
				// 6Cxx：用返回的长度重发上一条命令
				byte[] arrLen = Arrays.copyOfRange(arrResp, arrResp.length - 1,
						arrResp.length);
				// SlmConst.m_arrSendData must hold the last sent command. Its final byte is replaced
				// by xx. For example, 00 B0 00 00 00 with 6C 10 becomes 00 B0 00 00 10.
				byte[] arrCmd = Arrays.copyOfRange(SlmConst.m_arrSendData, 0,
						SlmConst.m_arrSendData.length - 1);
				ByteBuffer buff = ByteBuffer.allocate(arrCmd.length + 1);
				buff.put(arrCmd);
				buff.put(arrLen);
				listener.onCardContinueData(buff.array());
			} else if (Arrays.equals(arrLast1, arrAgain)) {
				// 61xx：发送取响应命令
				byte[] arrLen = Arrays.copyOfRange(arrResp, arrResp.length - 1,
						arrResp.length);
				// Example: 61 1A produces 00 C0 00 00 1A, asking the card for the 0x1A waiting
				// bytes.
				byte[] arrGetResponse = new byte[] { 0x00, (byte) 0xC0, 0x00, 0x00 };
				ByteBuffer buff = ByteBuffer.allocate(arrGetResponse.length + 1);
				buff.put(arrGetResponse);
				buff.put(arrLen);
				listener.onCardContinueData(buff.array());
			} else {
				listener.onCardRespData(0, arrResp);
			}
		} else if (arrSuc[0] == 0x01) {
			listener.onCardRespData(0, arrSuc);
		}
		// This is cleared on every path, including a non-zero status, so the stored command is
		// only ever used for the response being handled.
		SlmConst.m_arrSendData = null;
	}

}
