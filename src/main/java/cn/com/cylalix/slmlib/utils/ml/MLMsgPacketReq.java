/*
 * Builds the request frames sent to the device as byte arrays. Every builder allocates a
 * ByteBuffer of fixed size nLen and writes four constant bytes. It then writes the frame length
 * through ConvertUtil.intToBytes(nLen, 4), then a command body, and leaves the last two bytes
 * unwritten before calling Crc.encrypt. Each nLen is the body size plus those two trailing bytes.
 * Adding a put without raising nLen throws BufferOverflowException, and dropping one leaves an
 * extra zero byte inside the frame. The methods share no state, and MLMsgPacketResp calls
 * normalData and sleepData to ask the device for its next record.
 */
package cn.com.cylalix.slmlib.utils.ml;

import cn.com.cylalix.slmlib.utils.ConvertUtil;
import cn.com.cylalix.slmlib.utils.Crc;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Calendar;

public class MLMsgPacketReq {
    /**
     * Asks for the device settings. After the header and the 0x9e 0x01 pair it lists fourteen
     * 0x9e/code pairs, one per setting: 4 + 4 + 2 + 28 = 38 written bytes plus the two trailing
     * ones gives nLen 40. MLMsgPacketResp.getConfig handles some of these codes by their decimal
     * values (0x0d is 13, 0x14 is 20, 0x16 is 22, 0x25 is 37).
     */
    public static byte[] config() {
        int nLen = 40;
        ByteBuffer buff = ByteBuffer.allocate(nLen);
        buff.put((byte) 0xa7).put((byte) 0xb8).put((byte) 0x00).put((byte) 0x01)
                .put(ConvertUtil.intToBytes(nLen, 4)).put((byte) 0x9e).put((byte) 0x01)

                .put((byte) 0x9e).put((byte) 0x01) //get height
                .put((byte) 0x9e).put((byte) 0x02) //get weight
                .put((byte) 0x9e).put((byte) 0x03) //get sex
                .put((byte) 0x9e).put((byte) 0x04) //get step length
                .put((byte) 0x9e).put((byte) 0x05)
                .put((byte) 0x9e).put((byte) 0x07) //get alarm
                .put((byte) 0x9e).put((byte) 0x09)
                .put((byte) 0x9e).put((byte) 0x0d) //get language and lift
                .put((byte) 0x9e).put((byte) 0x10)
                .put((byte) 0x9e).put((byte) 0x13)
                .put((byte) 0x9e).put((byte) 0x14)
                .put((byte) 0x9e).put((byte) 0x15)
                .put((byte) 0x9e).put((byte) 0x16)
                .put((byte) 0x9e).put((byte) 0x25)
        //get vibration function switch
        ;

        // Crc.encrypt gets the whole backing array and nLen - 2, the count of bytes written; the
        // two bytes after them are still zero at this point.
        byte arrResult[] = buff.array();
        Crc.encrypt(arrResult, nLen - 2);
        // clear only resets position and limit, so the returned backing array keeps every byte
        // written above.
        buff.clear();
        buff = null;
        return arrResult;
    }

    /**
     * The body is the year through intToBytes(..., 2), then month, day, hour, minute, a constant
     * zero byte and second. Calendar.MONTH counts from 0, hence the + 1. That makes 18 written
     * bytes plus the trailing two, so nLen is 20.
     */
    public static byte[] synTime(Calendar c) {
        int nLen = 20;
        ByteBuffer buff = ByteBuffer.allocate(nLen);
        buff.put((byte) 0xa7).put((byte) 0xb8).put((byte) 0x00).put((byte) 0x01)
                .put(ConvertUtil.intToBytes(nLen, 4))
                .put((byte) 0x04)
                .put((byte) 0x00)
                .put(ConvertUtil.intToBytes(c.get(Calendar.YEAR), 2))
                .put((byte) (c.get(Calendar.MONTH) + 1))
                .put((byte) (c.get(Calendar.DAY_OF_MONTH)))
                .put((byte) c.get(Calendar.HOUR_OF_DAY))
                .put((byte) c.get(Calendar.MINUTE))
                .put((byte) 0x00)
                .put((byte) c.get(Calendar.SECOND))
        ;
        byte arrResult[] = buff.array();

        Crc.encrypt(arrResult, nLen - 2);
        buff.clear();
        buff = null;
        return arrResult;
    }

    /**
     * Writes both alarms in one frame: 0x9e 0x07 with count 6, then a flag, hour and minute for
     * each alarm, followed by 0x9e 0x23 and the two week bytes. Every int keeps only its low 8
     * bits. getConfig reads back the same order. That is 23 written bytes, so nLen is 25.
     */
    public static byte[] setAlarm(int alarm1,
                           int h1, int m1, int alarm2, int h2, int m2,
                           int week1, int week2
                           ) {
        int nLen = 25;
        ByteBuffer buff = ByteBuffer.allocate(nLen);
        buff.put((byte) 0xa7).put((byte) 0xb8).put((byte) 0x00).put((byte) 0x01)
                .put(ConvertUtil.intToBytes(nLen, 4))
                .put((byte) 0x9e).put((byte) 0x00)
                .put((byte) 0x9e).put((byte) 0x07) //set alarm
                .put((byte) 0x06)
                .put((byte) (alarm1 & 0xff))
                .put((byte) (h1 & 0xff)).put((byte) (m1 & 0xff))
                .put((byte) (alarm2 & 0xff))
                .put((byte) (h2 & 0xff)).put((byte) (m2 & 0xff))
                .put((byte) 0x9e).put((byte) 0x23) //set alarm repeat
                .put((byte) (week1 & 0xff)).put((byte) (week2 & 0xff))
        ;
        byte arrResult[] = buff.array();

        Crc.encrypt(arrResult, nLen - 2);
        buff.clear();
        buff = null;
        return arrResult;
    }


    /**
     * Repeats the synTime body using the current default-zone time, then appends 0x9e 0x22 with
     * step and cal as four-byte fields. One frame thus carries both the clock and the sport
     * totals: 18 + 2 + 8 = 28 written, nLen 30.
     */
    public static byte[] restoreSport(int step, int cal) {
        Calendar c = Calendar.getInstance();
        int nLen = 30;
        ByteBuffer buff = ByteBuffer.allocate(nLen);
        buff.put((byte) 0xa7).put((byte) 0xb8).put((byte) 0x00).put((byte) 0x01)
                .put(ConvertUtil.intToBytes(nLen, 4))
                .put((byte) 0x04)
                .put((byte) 0x00)
                .put(ConvertUtil.intToBytes(c.get(Calendar.YEAR), 2))
                .put((byte) (c.get(Calendar.MONTH) + 1))
                .put((byte) (c.get(Calendar.DAY_OF_MONTH)))
                .put((byte) c.get(Calendar.HOUR_OF_DAY))
                .put((byte) c.get(Calendar.MINUTE))
                .put((byte) 0x00)
                .put((byte) c.get(Calendar.SECOND))
                .put((byte) 0x9e).put((byte) 0x22) //set sport data
                .put(ConvertUtil.intToBytes(step, 4))
                .put(ConvertUtil.intToBytes(cal, 4))
        ;
        byte arrResult[] = buff.array();

        Crc.encrypt(arrResult, nLen - 2);
        buff.clear();
        buff = null;
        return arrResult;
    }


    /**
     * Command 0x08 plus one type byte: 10 written, nLen 12. MLMsgPacketResp sends it with type 0
     * after each health record to pull the next one.
     */
    public static byte[] normalData(byte type) {
        int nLen = 12;
        ByteBuffer buff = ByteBuffer.allocate(nLen);
        buff.put((byte) 0xa7).put((byte) 0xb8).put((byte) 0x00).put((byte) 0x01)
                .put(ConvertUtil.intToBytes(nLen, 4))
                .put((byte) 0x08)
                .put(type)
        ;
        byte arrResult[] = buff.array();

        Crc.encrypt(arrResult, nLen - 2);
        buff.clear();
        buff = null;
        return arrResult;
    }

    /**
     * Same as normalData with type 0x04 plus a position byte. MLMsgPacketResp asks for positions 2
     * and 3 this way while it assembles the three sleep parts.
     */
    public static byte[] sleepData(byte pos) {
        int nLen = 13;
        ByteBuffer buff = ByteBuffer.allocate(nLen);
        buff.put((byte) 0xa7).put((byte) 0xb8).put((byte) 0x00).put((byte) 0x01)
                .put(ConvertUtil.intToBytes(nLen, 4))
                .put((byte) 0x08)
                .put((byte) 0x04)
                .put(pos) //position
        ;
        byte arrResult[] = buff.array();

        Crc.encrypt(arrResult, nLen - 2);
        buff.clear();
        buff = null;
        return arrResult;
    }

    /**
     * Writes 0x9e 0x0d with count byte 3, a constant 0x01, then language and hangup at their low 8
     * bits. getConfig reads these two values back at offsets 4 and 5 of the same entry. That is 16
     * written bytes, nLen 18.
     */
    public static byte[] airDisplayData(int language, int hangup) {
        int nLen = 18;
        ByteBuffer buff = ByteBuffer.allocate(nLen);
        buff.put((byte) 0xa7).put((byte) 0xb8).put((byte) 0x00).put((byte) 0x01)
                .put(ConvertUtil.intToBytes(nLen, 4))
                .put((byte) 0x9e).put((byte) 0x00)
                .put((byte) 0x9e).put((byte) 0x0d) //language and lift...
                .put((byte) 0x03)
                .put((byte) 0x01)
                .put((byte) (language & 0xff))
                .put((byte) (hangup & 0xff)) //auto hangup
        ;
        byte arrResult[] = buff.array();

        Crc.encrypt(arrResult, nLen - 2);
        buff.clear();
        buff = null;
        return arrResult;
    }

    /**
     * Count byte 1 followed by 0x01 for on or 0x00 for off: 14 written, nLen 16.
     */
    public static byte[] setVibrateSwitch(boolean isOn) {
        int nLen = 16;
        ByteBuffer buff = ByteBuffer.allocate(nLen);
        buff.put((byte) 0xa7).put((byte) 0xb8).put((byte) 0x00).put((byte) 0x01)
                .put(ConvertUtil.intToBytes(nLen, 4))
                .put((byte) 0x9e).put((byte) 0x00)
                .put((byte) 0x9e).put((byte) 0x25) //vibration switch
                .put((byte) 0x01)
                ;
        if(isOn)
            buff.put((byte)0x01);
        else
            buff.put((byte)0x00);
        byte arrResult[] = buff.array();

        Crc.encrypt(arrResult, nLen - 2);
        buff.clear();
        buff = null;
        return arrResult;
    }

    /**
     * The length grows with the number: 13 fixed bytes, one byte per char, plus the trailing two,
     * so "12345" gives nLen 20. Each char is cast to byte and keeps only its low 8 bits, so only
     * single-byte characters such as digits arrive unchanged. number must not be null, because
     * number.length() is read first.
     */
    public static byte[] sendCallOfNumber(String number) {
        int nLen = 15 + number.length();
        ByteBuffer buff = ByteBuffer.allocate(nLen);
        buff.put((byte) 0xa7).put((byte) 0xb8).put((byte) 0x00).put((byte) 0x01)
                .put(ConvertUtil.intToBytes(nLen, 4))
                .put((byte) 0x90).put((byte) 0x00)
                .put((byte) 0x90).put((byte) 0x02)
                .put((byte) (number.length() & 0xff))
        ;

        for(int i = 0; i < number.length(); i++)
            buff.put((byte) number.charAt(i));

        byte arrResult[] = buff.array();

        Crc.encrypt(arrResult, nLen - 2);
        buff.clear();
        buff = null;
        return arrResult;
    }

    /**
     * Fixed frame: 0x90 0x03 with count 1 and value 0, nLen 16.
     */
    public static byte[] setCallEnd() {
        int nLen = 16;
        ByteBuffer buff = ByteBuffer.allocate(nLen);
        buff.put((byte) 0xa7).put((byte) 0xb8).put((byte) 0x00).put((byte) 0x01)
                .put(ConvertUtil.intToBytes(nLen, 4))
                .put((byte) 0x90).put((byte) 0x00)
                .put((byte) 0x90).put((byte) 0x03)
                .put((byte) 0x01)
                .put((byte) 0x00)
        ;

        byte arrResult[] = buff.array();

        Crc.encrypt(arrResult, nLen - 2);
        buff.clear();
        buff = null;
        return arrResult;
    }

    /**
     * Sends title and message as UTF-16 code units without the leading order mark, capped at 32
     * and 120 bytes (16 and 60 units). When callIn is true it also appends a 0x90 0x01 pair.
     * Returns null when the title yields fewer than two bytes or the charset name is not
     * supported.
     */
    public static byte[] setReceivedNotify(String title, String msg, boolean callIn) {
        try {
            // Line breaks are removed from the message before encoding; any exception thrown here
            // is swallowed.
            msg = msg.replace("\n", "");
            msg = msg.replace("\r", "");
        }
        catch (Exception e) {

        }

        // Reserves room for the 0x90 0x01 pair that is appended last when callIn is true.
        int nLenCall = callIn ? 2 : 0;

        try {
            byte buffTitle[] = title.getBytes("unicode");
            byte buffMsg[] = msg.getBytes("unicode");
            if(buffMsg.length < 2) {
                // An empty text gives no bytes, not even the mark, so two zero bytes stand for it.
                buffMsg = new byte[2];
            }

            // A title that gives fewer than two bytes has nothing after the order mark, so no
            // frame is built.
            if(null != buffTitle && buffTitle.length >= 2) {
                // FF FE marks little-endian order. Swapping every byte pair turns the mark into FE
                // FF and each code unit into big-endian; arrays that start any other way are left
                // as they are.
                if(0xff == (buffTitle[0] & 0xff) && 0xfe == (buffTitle[1] & 0xff)) {
                    //to big endian
                    for(int i = 0; i < buffTitle.length; i += 2) {
                        byte x = buffTitle[i];
                        buffTitle[i] = buffTitle[i + 1];
                        buffTitle[i + 1] = x;
                    }
                }
            }
            else {
                return null;
            }

            if(0xff == (buffMsg[0] & 0xff) && 0xfe == (buffMsg[1] & 0xff)) {
                //to big endian
                for(int i = 0; i < buffMsg.length; i += 2) {
                    byte x = buffMsg[i];
                    buffMsg[i] = buffMsg[i + 1];
                    buffMsg[i + 1] = x;
                }
            }

            int nLenTitle = buffTitle.length - 2;
            int nLenMsg = buffMsg.length - 2;

            // Both caps are even, so a cut never splits a single two-byte code unit.
            nLenTitle = nLenTitle > 32 ? 32 : nLenTitle;
            nLenMsg = nLenMsg > 120 ? 120 : nLenMsg;

            byte buffSendTitle[] = new byte[nLenTitle];
            byte buffSendMsg[] = new byte[nLenMsg];

            System.arraycopy(buffTitle, 2, buffSendTitle, 0, nLenTitle);
            System.arraycopy(buffMsg, 2, buffSendMsg, 0, nLenMsg);

            // There are 16 fixed bytes around the two texts plus the trailing two. Example: title
            // "Hi" and message "OK" each encode to 6 bytes, 4 after the mark, so nLen = 18 + 4 + 4
            // = 26, or 28 with callIn.
            int nLen = 18 + nLenTitle + nLenMsg + nLenCall;
            ByteBuffer buff = ByteBuffer.allocate(nLen);
            buff.put((byte) 0xa7).put((byte) 0xb8).put((byte) 0x00).put((byte) 0x01)
                    .put(ConvertUtil.intToBytes(nLen, 4))
                    .put((byte) 0x91).put((byte) 0x00)
                    .put((byte) 0x90).put((byte) 0x10)
                    .put((byte) (nLenTitle & 0xff)).put(buffSendTitle)
                    .put((byte) 0x90).put((byte) 0x11)
                    .put((byte) (nLenMsg & 0xff)).put(buffSendMsg);

            if(callIn) {
                buff.put((byte) 0x90).put((byte) 0x01);
            }

            byte arrResult[] = buff.array();

            Crc.encrypt(arrResult, nLen - 2);
            buff.clear();
            buff = null;
            return arrResult;

        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
