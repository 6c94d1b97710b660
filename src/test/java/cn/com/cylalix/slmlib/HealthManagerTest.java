/*
 * Drives HealthManager through each request and reply for band types 1 and 2, checking both the
 * exact frames and the listener calls. In the type-1 request frames asserted here, byte 7 equals
 * the whole frame length: 0x14 for 20 bytes, 0x28 for 40, 0x12 for 18 and 0x1e for 30. Replies go
 * through analyzeData. The codes and objects given to onDeviceRespData, onHealthRespData and
 * onHealthContinueData, and any onFindMobile call, are checked in the order they happen.
 */
package cn.com.cylalix.slmlib;

import cn.com.cylalix.slmlib.entities.AlarmEntity;
import cn.com.cylalix.slmlib.entities.DeviceConfigEntity;
import cn.com.cylalix.slmlib.entities.DeviceInfoEntity;
import cn.com.cylalix.slmlib.entities.HealthInfoEntity;
import cn.com.cylalix.slmlib.entities.NotifySwtichEntity;
import cn.com.cylalix.slmlib.utils.ConvertUtil;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HealthManagerTest extends SlmTestBase {
    private final HealthManager health = HealthManager.getInstance();

    private static byte[] be4(int value) {
        // Four bytes big-endian, the form type-1 records use for steps, calories and distance.
        return ConvertUtil.intToBytes(value, 4);
    }

    /**
     * A block of len equal bytes, used as recognizable page contents when checking how pages are
     * joined.
     */
    private static byte[] fill(int len, int value) {
        byte[] arrData = new byte[len];
        Arrays.fill(arrData, (byte) value);
        return arrData;
    }

    /** A type-1 history (1) or current (3) record of 2024-12-16. */
    private static byte[] record(int sub, int steps, int cal, int dis, int battery) {
        // After 08 and the sub-code come a 00 byte and three date bytes. Then steps, calories and
        // distance follow as four bytes each, and last a battery byte.
        return ml(0x08, sub, 0x00, 24, 12, 16, be4(steps), be4(cal), be4(dis), battery);
    }

    private static AlarmEntity alarm(int index, boolean on, int hour, int minute, int week) {
        AlarmEntity objAlarm = new AlarmEntity();
        objAlarm.setIndex(index);
        objAlarm.setStatus(on);
        objAlarm.setHour(hour);
        objAlarm.setMinute(minute);
        objAlarm.setWeek(week);
        return objAlarm;
    }

    /** The code of each onDeviceRespData call. */
    private List<Object> deviceCodes() {
        return all("onDeviceRespData").stream().map(args -> args[0]).collect(Collectors.toList());
    }

    @Test
    public void link() {
        // connConfirm is checked without setting a type first.
        assertArrayEquals(xrz(0xFC, 0xC3), health.connConfirm());
    }

    @Test
    public void time() {
        type(1);
        byte[] req = health.sysTime();
        assertEquals(20, req.length);
        // Bytes 8-9 are 04 00, and bytes 10-11 hold the current year big-endian.
        assertEquals("a7b80001000000140400", hex(Arrays.copyOf(req, 10)));
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), ((req[10] & 0xFF) << 8) + (req[11] & 0xFF));
        health.analyzeData(ml(0x04, 0x00));
        assertArrayEquals(new Object[]{1, null}, only("onDeviceRespData"));
        // The continue request equals the type-1 getSportData(0) frame, so acknowledging the time
        // starts the sport-data fetch.
        assertArrayEquals(ml(0x08, 0x00), (byte[]) only("onHealthContinueData")[0]);

        type(2);
        req = health.sysTime();
        // Type 2 puts the command in bytes 4-5 and writes the time as ASCII text between it and
        // the last two bytes.
        assertEquals("c703", hex(Arrays.copyOfRange(req, 4, 6)));
        assertTrue(new String(Arrays.copyOfRange(req, 6, req.length - 2)).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        health.analyzeData(xrz(0xC7, 0x03));
        // The type-2 time acknowledgment is reported with the same code 1.
        assertEquals(Arrays.asList(1, 1), deviceCodes());
    }

    @Test
    public void deviceInfo() {
        type(1);
        byte[] req = health.getDeviceInfo();
        assertEquals(40, req.length);
        // The type-1 request opens with 9e 01 9e 01 at bytes 8-11.
        assertEquals("a7b80001000000289e019e01", hex(Arrays.copyOf(req, 12)));
        // The reply is a run of fields, each a two-byte tag, a length byte and that many value
        // bytes. For example, 9E 01 with value 170 becomes the height, and 9E 14 with four letters
        // becomes the device name.
        health.analyzeData(ml(0x9E, 0x01, 0x9E, 0x01, 0x01, 170, 0x9E, 0x02, 0x01, 65,
                0x9E, 0x14, 0x04, 'B', 'a', 'n', 'd', 0x9E, 0x16, 0x03, '1', '.', '2'));
        DeviceConfigEntity config = (DeviceConfigEntity) only("onDeviceRespData")[1];
        assertEquals(2, only("onDeviceRespData")[0]);
        assertEquals(170, config.getHeight());
        assertEquals(65, config.getWeight());
        assertEquals("Band", config.getDevice_name());
        assertEquals("1.2", config.getHex_ver());

        type(2);
        assertArrayEquals(xrz(0xC7, 0x04), health.getDeviceInfo());
        // Type 2 reads a battery byte, then three version bytes joined with dots, then two time
        // bytes shown as hour:minute.
        health.analyzeData(xrz(0xC7, 0x04, 80, 1, 2, 3, 10, 30));
        assertEquals(2, all("onDeviceRespData").get(1)[0]);
        DeviceInfoEntity info = (DeviceInfoEntity) all("onDeviceRespData").get(1)[1];
        assertEquals(80, info.getBattery());
        assertEquals("1.2.3", info.getVersion());
        assertEquals("10:30", info.getTime());
    }

    @Test
    public void battery() {
        // type 1 asks with the time packet; the current record that follows carries the level
        type(1);
        assertEquals("0400", hex(Arrays.copyOfRange(health.getBattery(), 8, 10)));
        health.analyzeData(record(0x03, 1000, 50, 800, 90));
        // The record's battery byte 90 is reported as device code 3, with 90 as the data.
        assertArrayEquals(new Object[]{3, 90}, only("onDeviceRespData"));

        type(2);
        assertArrayEquals(xrz(0xC7, 0x05), health.getBattery());
        health.analyzeData(xrz(0xC7, 0x05, 87));
        assertArrayEquals(new Object[]{3, 87}, all("onDeviceRespData").get(1));
    }

    @Test
    public void find() {
        type(1);
        // Type 1 builds no find request and returns null.
        assertNull(health.findDevice());
        health.analyzeData(ml(0x90, 0x01, 0x90, 0x04));
        // The reply 90 01 90 04 triggers onFindMobile, which has no arguments.
        assertEquals(0, only("onFindMobile").length);

        type(2);
        assertArrayEquals(xrz(0xC7, 0x15), health.findDevice());
        health.analyzeData(xrz(0xC7, 0x16));
        // C7 16 from the band is reported as device code 17.
        assertEquals(Arrays.asList(17), deviceCodes());
    }

    @Test
    public void notifySwitches() {
        type(2);
        NotifySwtichEntity on = new NotifySwtichEntity();
        on.setCallOn(true);
        on.setNotifyOn(true);
        on.setKeyMotor(true);
        assertArrayEquals(xrz(0xC7, 0x11, 1, 0, 1, 0, 0, 1), health.setNotifySwitch(on));
        health.analyzeData(xrz(0xC7, 0x11));
        assertArrayEquals(xrz(0xC7, 0x12), health.getNotifySwitch());
        health.analyzeData(xrz(0xC7, 0x12, 0, 1, 0, 1, 1, 0));
        // The set acknowledgment is code 13, and the read-back is code 14 with its bytes mapped in
        // the same order as they are sent.
        assertEquals(Arrays.asList(13, 14), deviceCodes());
        NotifySwtichEntity got = (NotifySwtichEntity) all("onDeviceRespData").get(1)[1];
        assertEquals(Arrays.asList(false, true, false, true, true, false), Arrays.asList(got.isCallOn(), got.isSmsOn(),
                got.isNotifyOn(), got.isConnOn(), got.isWristOn(), got.isKeyMotor()));
    }

    @Test
    public void alarms() {
        type(1);
        AlarmEntity[] two = {alarm(1, true, 7, 30, 0x1F), alarm(2, false, 8, 0, 0x60)};
        // Each alarm is sent as status, hour and minute under 9E 07, with length 6 for two alarms;
        // the index is not sent. The week masks follow 9E 23 directly, without a length byte.
        assertArrayEquals(ml(0x9E, 0x00, 0x9E, 0x07, 0x06, 1, 7, 30, 0, 8, 0, 0x9E, 0x23, 0x1F, 0x60), health.setAlarm(two));
        health.analyzeData(ml(0x9E, 0x00, 0x9E, 0x07));
        // In type 1 getAlarm sends the same request as getDeviceInfo; the alarms come back inside
        // the device configuration.
        assertArrayEquals(health.getDeviceInfo(), health.getAlarm());
        // In this reply the 9E 23 field carries its length, 02, before the two masks.
        health.analyzeData(ml(0x9E, 0x01, 0x9E, 0x07, 0x06, 1, 7, 30, 0, 8, 0, 0x9E, 0x23, 0x02, 0x1F, 0x60));
        // The set acknowledgment is code 8, and the configuration reply is code 2 with the alarms
        // filled in.
        assertEquals(Arrays.asList(8, 2), deviceCodes());
        AlarmEntity[] got = ((DeviceConfigEntity) all("onDeviceRespData").get(1)[1]).getAlarm();
        assertEquals(Arrays.asList(true, 7, 30, 0x1F), Arrays.asList(got[0].isStatus(), got[0].getHour(),
                got[0].getMinute(), got[0].getWeek()));
        assertEquals(Arrays.asList(false, 8, 0, 0x60), Arrays.asList(got[1].isStatus(), got[1].getHour(),
                got[1].getMinute(), got[1].getWeek()));

        type(2);
        // The single type-2 alarm is sent as 1, 1, 6, 45, 0x7F after C7 0E.
        assertArrayEquals(xrz(0xC7, 0x0E, 1, 1, 6, 45, 0x7F), health.setAlarm(new AlarmEntity[]{alarm(1, true, 6, 45, 0x7F)}));
        health.analyzeData(xrz(0xC7, 0x0E));
        assertArrayEquals(xrz(0xC7, 0x0F), health.getAlarm());
        // The first four reply bytes, 1 6 45 7F, become an enabled 6:45 alarm with mask 0x7F. The
        // whole reply arrives as code 9 with an AlarmEntity array.
        health.analyzeData(xrz(0xC7, 0x0F, 1, 6, 45, 0x7F, 0, 7, 0, 0, 0, 0, 0, 0));
        assertEquals(Arrays.asList(8, 2, 8, 9), deviceCodes());
        AlarmEntity first = ((AlarmEntity[]) all("onDeviceRespData").get(3)[1])[0];
        assertEquals(Arrays.asList(true, 6, 45, 0x7F), Arrays.asList(first.isStatus(), first.getHour(),
                first.getMinute(), first.getWeek()));
    }

    @Test
    public void sportTarget() {
        type(2);
        // 8000 is sent as four big-endian bytes: 0x1F40 becomes 00 00 1F 40.
        assertArrayEquals(xrz(0xC7, 0x08, 0x00, 0x00, 0x1F, 0x40), health.setSportTarget(8000));
        health.analyzeData(xrz(0xC7, 0x08));
        assertArrayEquals(xrz(0xC7, 0x09), health.getSportTarget());
        health.analyzeData(xrz(0xC7, 0x09, 0x00, 0x00, 0x1F, 0x40));
        // Target replies go to onHealthRespData: the set acknowledgment as code 5 with null, and
        // the value read back as code 6.
        assertArrayEquals(new Object[]{5, null}, all("onHealthRespData").get(0));
        assertArrayEquals(new Object[]{6, 8000}, all("onHealthRespData").get(1));
    }

    @Test
    public void sportDataType1() {
        type(1);
        assertArrayEquals(ml(0x08, 0x00), health.getSportData(0));
        // Sub-code 01 (history) gives code 8, 02 passes its raw bytes as code 9, 03 gives code 7
        // and 05 gives code 7. The same sub-03 record also yields battery code 3, as in battery().
        health.analyzeData(record(0x01, 1000, 50, 800, 90));
        health.analyzeData(ml(0x08, 0x02, 1, 2, 3, 4, 5));
        health.analyzeData(record(0x03, 2000, 60, 900, 80));
        health.analyzeData(ml(0x08, 0x05, be4(3000), be4(7)));
        List<Object[]> resp = all("onHealthRespData");
        assertEquals(Arrays.asList(8, 9, 7, 7), Arrays.asList(resp.get(0)[0], resp.get(1)[0], resp.get(2)[0], resp.get(3)[0]));
        HealthInfoEntity history = (HealthInfoEntity) resp.get(0)[1];
        assertEquals(Arrays.asList("2024-12-16", 1000, 50, 800), Arrays.asList(history.getDate(), history.getStep(),
                history.getCal(), history.getDistance()));
        assertEquals("0102030405", hex(resp.get(1)[1]));
        assertEquals(2000, ((HealthInfoEntity) resp.get(2)[1]).getStep());
        HealthInfoEntity adv = (HealthInfoEntity) resp.get(3)[1];
        // From be4(3000) and be4(7) the entity holds steps 3000, calories 700 and distance 18000,
        // though the frame carries no distance.
        assertEquals(Arrays.asList(3000, 700, 18000), Arrays.asList(adv.getStep(), adv.getCal(), adv.getDistance()));
        // each record asks for the next one
        assertEquals(4, all("onHealthContinueData").size());
    }

    /** A type-2 sport page of 2024-12-16. */
    private static byte[] sportPage(int steps, int index, int total) {
        // The 38-byte page holds steps in bytes 0-1 big-endian and the date in bytes 32-35, with a
        // two-byte year. Byte 36 is the page index and byte 37 the page count.
        byte[] page = new byte[38];
        page[0] = (byte) (steps >> 8);
        page[1] = (byte) steps;
        page[32] = 0x07;
        page[33] = (byte) 0xE8;
        page[34] = 12;
        page[35] = 16;
        page[36] = (byte) index;
        page[37] = (byte) total;
        return xrz(0xC7, 0x0A, page);
    }

    @Test
    public void sportDataType2() {
        type(2);
        assertArrayEquals(xrz(0xC7, 0x0A, 0), health.getSportData(0));
        health.analyzeData(sportPage(1000, 0, 1));
        health.analyzeData(sportPage(2000, 1, 1));
        List<Object[]> resp = all("onHealthRespData");
        // Page 0 is reported as code 7 and later pages as code 8, just as current and history
        // records are in type 1.
        assertEquals(7, resp.get(0)[0]);
        assertEquals("2024-12-16", ((HealthInfoEntity) resp.get(0)[1]).getDate());
        assertEquals(1000, ((HealthInfoEntity) resp.get(0)[1]).getStep());
        assertEquals(8, resp.get(1)[0]);
        assertEquals(2000, ((HealthInfoEntity) resp.get(1)[1]).getStep());
        // page 0 asks for page 1; the last page asks for nothing
        assertArrayEquals(xrz(0xC7, 0x0A, 1), (byte[]) only("onHealthContinueData")[0]);

        assertArrayEquals(xrz(0xC7, 0x17, 0), health.getSportDetailData(0));
        // Detail replies hold two-byte big-endian values: 00 0A is 10 and 01 00 is 256, delivered
        // as a list with code 9.
        health.analyzeData(xrz(0xC7, 0x17, 0x00, 0x0A, 0x01, 0x00));
        assertArrayEquals(new Object[]{9, Arrays.asList(10, 256)}, all("onHealthRespData").get(2));
    }

    @Test
    public void sleep() {
        type(1);
        // Type-1 sleep pages are numbered from 1, so getSleepData(0) asks for page 1.
        assertArrayEquals(ml(0x08, 0x04, 0x01), health.getSleepData(0));
        for (int pos = 1; pos <= 3; pos++) {
            // Each 120-byte page is filled with its own number, so the order of the joined result
            // can be checked.
            health.analyzeData(ml(0x08, 0x04, pos, fill(120, pos)));
        }
        assertArrayEquals(ml(0x08, 0x04, 0x02), (byte[]) all("onHealthContinueData").get(0)[0]);
        assertArrayEquals(ml(0x08, 0x04, 0x03), (byte[]) all("onHealthContinueData").get(1)[0]);
        // After page 3, the three pages arrive once, joined in page order.
        assertArrayEquals(bytes(fill(120, 1), fill(120, 2), fill(120, 3)), (byte[]) only("onHealthRespData")[1]);

        type(2);
        assertArrayEquals(xrz(0xC7, 0x0B, 0), health.getSleepData(0));
        health.analyzeData(xrz(0xC7, 0x0B, fill(30, 0x11), 0, 2));
        // Each type-2 page carries 30 bytes followed by its index and the page count; index 0 of 2
        // asks for index 1.
        health.analyzeData(xrz(0xC7, 0x0B, fill(30, 0x22), 1, 2));
        assertArrayEquals(xrz(0xC7, 0x0B, 1), (byte[]) all("onHealthContinueData").get(2)[0]);
        assertEquals(10, all("onHealthRespData").get(1)[0]);
        // Code 10 returns the pages in reverse: page 1's bytes first, then page 0's.
        assertArrayEquals(bytes(fill(30, 0x22), fill(30, 0x11)), (byte[]) all("onHealthRespData").get(1)[1]);
    }

    @Test
    public void sleepSinglePageAsksForNoMore() {
        type(2);
        // Index 0 of 1 asks for nothing here, unlike sport pages, where index 0 of 1 still asked
        // for index 1. The missing half is filled with 30 bytes of 0xFF ahead of page 0.
        health.analyzeData(xrz(0xC7, 0x0B, fill(30, 0x11), 0, 1));
        assertTrue(all("onHealthContinueData").isEmpty());
        assertArrayEquals(bytes(fill(30, 0xFF), fill(30, 0x11)), (byte[]) only("onHealthRespData")[1]);
    }

    @Test
    public void display() {
        type(1);
        // The 18-byte display frame (length byte 0x12) carries field 9E 0D with three value bytes,
        // 01 01 05, for the arguments 1 and 5.
        assertEquals("a7b80001000000129e009e0d03010105c2e2", hex(health.setAirDisplay(1, 5)));
        health.analyzeData(ml(0x9E, 0x00, 0x9E, 0x0D));
        // Acknowledged as device code 10.
        assertEquals(Arrays.asList(10), deviceCodes());
    }

    @Test
    public void vibrate() {
        type(1);
        // Field 9E 25 holds one byte, 01 for on; its acknowledgment is code 11.
        assertArrayEquals(ml(0x9E, 0x00, 0x9E, 0x25, 0x01, 0x01), health.setVibrateSwitch(true));
        health.analyzeData(ml(0x9E, 0x00, 0x9E, 0x25));
        assertEquals(Arrays.asList(11), deviceCodes());
        type(2);
        // Type 2 uses C7 18 with 0 for off; setReceivedSms uses the same command with a leading 1.
        assertArrayEquals(xrz(0xC7, 0x18, 0), health.setVibrateSwitch(false));
    }

    @Test
    public void dial() {
        // The number is sent as ASCII after its length byte, 5 for "10086".
        assertArrayEquals(ml(0x90, 0x00, 0x90, 0x02, 5, '1', '0', '0', '8', '6'), health.sendCallOfNumber("10086"));
    }

    @Test
    public void calls() {
        type(1);
        // The name and the number each travel as UTF-16BE, under 90 10 and 90 11 with length 6 for
        // three characters, followed by 90 01.
        assertArrayEquals(ml(0x91, 0x00, 0x90, 0x10, 6, 0, 'A', 0, 'n', 0, 'n', 0x90, 0x11, 6, 0, '1', 0, '3', 0, '8',
                0x90, 0x01), health.setCallInComming("Ann", "138"));
        assertArrayEquals(ml(0x90, 0x00, 0x90, 0x03, 0x01, 0x00), health.setCallEnd());

        type(2);
        // Type 2 sends only the number: 11 characters become 22 bytes of UTF-16BE after C7 13 1,
        // and the name is left out.
        assertArrayEquals(xrz(0xC7, 0x13, 1, 22, hex("0031 0033 0038 0030 0030 0031 0033 0038 0030 0030 0030")),
                health.setCallInComming("Ann", "13800138000"));
        // Ending the call sends C7 13 with 0; its acknowledgment is code 15.
        assertArrayEquals(xrz(0xC7, 0x13, 0), health.setCallEnd());
        health.analyzeData(xrz(0xC7, 0x13));
        assertEquals(Arrays.asList(15), deviceCodes());
    }

    @Test
    public void message() {
        type(1);
        // Title and text are sent as UTF-16BE, so "中K" becomes 4E 2D 00 4B with length 4.
        assertArrayEquals(ml(0x91, 0x00, 0x90, 0x10, 4, 0, 'H', 0, 'i', 0x90, 0x11, 4, 0x4E, 0x2D, 0, 'K'),
                health.setReceivedSms("Hi", "中K"));
        // An empty text still sends the 90 11 field, with length 0.
        assertArrayEquals(ml(0x91, 0x00, 0x90, 0x10, 4, 0, 'H', 0, 'i', 0x90, 0x11, 0), health.setReceivedSms("Hi", ""));
        type(2);
        // Type 2 sends only the text, after C7 18 1 and its length.
        assertArrayEquals(xrz(0xC7, 0x18, 1, 4, 0x4E, 0x2D, 0, 'K'), health.setReceivedSms("Hi", "中K"));
    }

    @Test
    public void restore() {
        byte[] req = health.restoreSport(1000, 50);
        assertEquals(30, req.length);
        assertEquals("a7b800010000001e0400", hex(Arrays.copyOf(req, 10)));
        // The 30-byte type-1 frame reuses the 04 00 command of sysTime. Field 9E 22 holds 1000 (03
        // e8) and 50 (32) as four-byte big-endian ints.
        assertEquals("9e22000003e800000032", hex(Arrays.copyOfRange(req, 18, 28)));
    }

    @Test
    public void resetAndDfu() {
        type(2);
        assertArrayEquals(xrz(0xC7, 0x19), health.reset());
        assertArrayEquals(xrz(0xC7, 0x14), health.setDuf());
        assertArrayEquals(xrz(0xC7, 0x25), health.await());
        // Only the C7 14 acknowledgment is fed back, and it is reported as code 16.
        health.analyzeData(xrz(0xC7, 0x14));
        assertEquals(Arrays.asList(16), deviceCodes());
    }

    @Test
    public void replyAssembly() {
        type(1);
        byte[] reply = ml(0x04, 0x00);
        // Eleven bytes of a type-1 reply are not enough: analyzeData returns false and calls no
        // listener.
        assertFalse(health.analyzeData(Arrays.copyOf(reply, 11)));
        assertTrue(calls.isEmpty());
        assertTrue(health.analyzeData(reply));
        type(2);
        reply = xrz(0xC7, 0x05, 87);
        // Type-2 completeness is judged from the bytes given, so the first three or eight bytes of
        // the reply do not count as finished.
        assertFalse(health.isFinish(Arrays.copyOf(reply, 3)));
        assertFalse(health.analyzeData(Arrays.copyOf(reply, 8)));
        assertTrue(health.analyzeData(reply));
        // Both full replies are still parsed after the partial ones were refused.
        assertEquals(Arrays.asList(1, 3), deviceCodes());
    }

    @Test
    public void repliesRefused() {
        type(2);
        byte[] wrongHead = xrz(0xC7, 0x05, 87);
        wrongHead[0] = (byte) 0x8B;
        health.analyzeData(wrongHead);
        // A frame with a wrong first byte, a frame from xrzStatus(1, ...) and the short 8A frame
        // are all dropped.
        health.analyzeData(xrzStatus(1, 0xC7, 0x05, 87));
        health.analyzeData(hex("8A FF 00 04"));
        type(1);
        byte[] badCrc = record(0x01, 1000, 50, 800, 90);
        badCrc[badCrc.length - 1] ^= 1;
        // A type-1 record with its last byte flipped is dropped too, and so is a bare eight-byte
        // header whose length byte says 08; no listener is called at all.
        health.analyzeData(badCrc);
        health.analyzeData(hex("A7 B8 00 01 00 00 00 08"));
        assertTrue(calls.isEmpty());
    }
}
