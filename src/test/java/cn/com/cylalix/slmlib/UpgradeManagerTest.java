/*
 * Drives UpgradeManager through its three image transfers against a simulated band: the air
 * upgrade and OTA over the DFU control and packet characteristics, and the SE upgrade over the SE
 * channel. The recording listener's onCall queues each write the library asks the app to make.
 * playDfu then completes those writes one by one and feeds back the band's answers, which lead the
 * library to queue further writes. Each test checks the image the band received byte for byte, the
 * exact control sequence or packets, and the final progress report, including the failure codes
 * when the band refuses.
 */
package cn.com.cylalix.slmlib;

import cn.com.cylalix.slmlib.consts.SlmConst;
import cn.com.cylalix.slmlib.entities.ServicePropEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UpgradeManagerTest extends SlmTestBase {
    /**
     * This is the singleton shared with the other tests; SlmTestBase.reset removes its listener
     * after each test.
     */
    private final UpgradeManager upgrade = UpgradeManager.getInstance();
    /** A 300-byte image: three blocks of 128, 128 and 44 bytes. Its CRC is FD 19, its byte sum ends in E2. */
    private final byte[] image = new byte[300];
    /** Writes waiting to finish, in order, each with true for the control point. */
    private final Deque<Object[]> writes = new ArrayDeque<>();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Fills image before writing it, so image holds the expected bytes only after this call, and
     * each test calls it first. Byte i is i*7+3 truncated to 8 bits, giving 03, 0A, 11 and so on.
     */
    private String imageFile() throws IOException {
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 7 + 3);
        }
        File file = folder.newFile("image.bin");
        Files.write(file.toPath(), image);
        return file.getPath();
    }

    @Override
    protected void onCall(String name, Object[] args) {
        // Only writes are queued here; every other callback is just recorded. The first element
        // marks whether the data goes to the control point.
        if (name.equals("onUpgradeContinueControl") || name.equals("onUpgradeContinueData")) {
            writes.add(new Object[]{name.equals("onUpgradeContinueControl"), args[0]});
        }
    }

    /**
     * Plays the app and the band through a DFU: each write finishes in turn and reaches
     * onDataChange, then the band answers what it got. The band takes the length, then the CRC,
     * then, after 03, the image, with a receipt each 128 bytes; 04 is validated or refused.
     *
     * @return the image as the band received it
     */
    private byte[] playDfu(boolean validates) {
        ServicePropEntity dfu = BleManager.getInstance().getUpgradeChara();
        // Which DFU characteristic is the control point depends on the company type. For type 1 it
        // is the read one, otherwise the write one, and the packet characteristic is the other.
        String control = 1 == SlmConst.m_nBleCompanyType ? dfu.getRead() : dfu.getWri();
        String packet = 1 == SlmConst.m_nBleCompanyType ? dfu.getWri() : dfu.getRead();
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // Phase 0 waits for the length, 1 for the CRC, 2 for the 03 command, and 3 collects image
        // data.
        int phase = 0;
        while (!writes.isEmpty()) {
            Object[] write = writes.poll();
            byte[] data = (byte[]) write[1];
            // The write's completion is reported before the band's answer, the order in which a
            // real link would deliver them.
            upgrade.onDataChange((Boolean) write[0] ? control : packet);
            if ((Boolean) write[0]) {
                if (2 == phase && Arrays.equals(hex("03"), data)) {
                    phase = 3;
                } else if (Arrays.equals(hex("04"), data)) {
                    // 10 04 01 accepts the image and 10 04 05 refuses it; upgradeFailures uses the
                    // refusal.
                    upgrade.analyzeData(hex(validates ? "10 04 01" : "10 04 05"));
                }
            } else if (0 == phase) {
                // 0000012c is 300, the image length, in 4 bytes.
                assertEquals("0000012c", hex(data));
                phase = 1;
                upgrade.analyzeData(hex("10 01 01"));
            } else if (1 == phase) {
                assertEquals("fd19", hex(data));
                phase = 2;
                upgrade.analyzeData(hex("10 02 01"));
            } else if (3 == phase) {
                received.write(data, 0, data.length);
                // A receipt goes back each time the count reaches a multiple of 128 or the full
                // 300, which gives receipts at 128, 256 and 300. Only at 300 does 10 03 01 report
                // the transfer complete.
                if (0 == received.size() % 128 || image.length == received.size()) {
                    upgrade.analyzeData(hex("11 00 00 00 00"));
                }
                if (image.length == received.size()) {
                    upgrade.analyzeData(hex("10 03 01"));
                }
            }
        }
        return received.toByteArray();
    }

    private void assertProgressEndsDone() {
        List<Object[]> progress = all("onUpgradeProgress");
        for (Object[] args : progress) {
            // No report may exceed 100, and the last must be 0, 100.
            assertTrue((Integer) args[1] <= 100);
        }
        assertArrayEquals(new Object[]{0, 100}, progress.get(progress.size() - 1));
    }

    @Test
    public void airUpgrade() throws IOException {
        type(1);
        upgrade.initUpgradeAir(imageFile());
        upgrade.upgradeAir();
        // The upgrade begins with control command 01 before any band answer.
        assertEquals("01", hex(all("onUpgradeContinueControl").get(0)[0]));
        assertArrayEquals(image, playDfu(true));
        assertProgressEndsDone();
        // each control command goes out once
        StringBuilder controls = new StringBuilder();
        for (Object[] args : all("onUpgradeContinueControl")) {
            controls.append(hex(args[0])).append(' ');
        }
        // Matching the exact string also proves that no command is repeated and none is sent after
        // 05.
        assertEquals("01 02 03 080800 04 05 ", controls.toString());
    }

    @Test
    public void ota() throws IOException {
        // Type 2 makes the control point the write characteristic, the reverse of airUpgrade.
        type(2);
        upgrade.initOta(imageFile());
        upgrade.upgradeOta();
        assertArrayEquals(image, playDfu(true));
        assertProgressEndsDone();
    }

    /** Hands the band's SE reply content to the library as the SE channel's notification. */
    private void seReply(String content) {
        // F3 3F 02 frames the two-byte content, which is delivered as a notification on the SE
        // characteristic's read side.
        BleManager.getInstance().onDataChange(BleManager.getInstance().getSeChara().getRead(),
                hex("F3 3F 02" + content + "F4 4F"));
    }

    @Test
    public void seUpgrade() throws IOException {
        type(1);
        upgrade.upgradeSe(imageFile());
        // After these four replies the test expects five packets: an opening one, three data
        // packets and a closing one.
        seReply("01 61");
        for (int i = 0; i < 3; i++) {
            seReply("00 66");
        }
        List<Object[]> packets = all("onUpgradeContinueSe");
        assertEquals(5, packets.size());
        assertEquals("f33f030001 73f44f".replace(" ", ""), hex(packets.get(0)[0]));
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        for (int i = 1; i <= 3; i++) {
            byte[] packet = (byte[]) packets.get(i)[0];
            assertEquals("f33f", hex(Arrays.copyOf(packet, 2)));
            // Each data packet has F3 3F and two more bytes before the data and F4 4F after it.
            // The image part therefore starts at 4 and is 6 bytes shorter than the packet, and the
            // three parts together must equal the image.
            received.write(packet, 4, packet.length - 6);
        }
        assertArrayEquals(image, received.toByteArray());
        // E2 here is the low byte of the image's byte sum, as noted on the image field.
        assertEquals("f33f04000131e2f44f", hex(packets.get(4)[0]));

        // These replies follow the closing packet; the test expects a report of 2, 100 just before
        // the final 0, 100.
        seReply("01 34");
        seReply("00 65");
        List<Object[]> progress = all("onUpgradeProgress");
        assertArrayEquals(new Object[]{2, 100}, progress.get(progress.size() - 2));
        assertProgressEndsDone();
    }

    @Test
    public void upgradeFailures() throws IOException {
        type(1);
        upgrade.initUpgradeAir(imageFile());
        upgrade.upgradeAir();
        // playDfu(false) answers 04 with a refusal, after which the last progress report must be
        // -1, 1001.
        playDfu(false);
        List<Object[]> progress = all("onUpgradeProgress");
        assertArrayEquals(new Object[]{-1, 1001}, progress.get(progress.size() - 1));

        // Reuses the file imageFile wrote earlier in this test, on the same manager, right after
        // the refused DFU.
        upgrade.upgradeSe(folder.getRoot() + "/image.bin");
        seReply("01 61");
        for (int i = 0; i < 3; i++) {
            seReply("00 66");
        }
        // A 01 33 reply after the data, in place of the 01 34 that seUpgrade sends, must end with
        // -1, 2002.
        seReply("01 33");
        progress = all("onUpgradeProgress");
        assertArrayEquals(new Object[]{-1, 2002}, progress.get(progress.size() - 1));
    }
}
