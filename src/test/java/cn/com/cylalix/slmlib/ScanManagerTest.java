/*
 * Checks that ScanManager.analyzeData reads a BLE scan record as length-prefixed AD structures,
 * taking the name and an address from the maker data, and gives null for null or empty input.
 */
package cn.com.cylalix.slmlib;

import cn.com.cylalix.slmlib.entities.BleProfileEntity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ScanManagerTest extends SlmTestBase {

    @Test
    public void scanRecord() {
        ScanManager scan = new ScanManager();
        // There are three structures here: length 2 covers type 01 and value 06, length 5 covers
        // type 09 and "Band", and length 9 covers type FF and 8 bytes, whose last six become the
        // address.
        BleProfileEntity profile = scan.analyzeData(bytes(0x02, 0x01, 0x06, 0x05, 0x09, 'B', 'a', 'n', 'd',
                0x09, 0xFF, 0x01, 0x02, 0xAA, 0xBB, 0xCC, 0x0A, 0x0B, 0x0C));
        assertEquals("Band", profile.getName());
        assertEquals("AA:BB:CC:0A:0B:0C", profile.getAddr());
        assertNull(scan.analyzeData(null));
        assertNull(scan.analyzeData(new byte[0]));
    }

    @Test
    public void scanRecordStopsAtZeroLengthAndSkipsShortMakerData() {
        ScanManager scan = new ScanManager();
        // Maker data of only four bytes gives no address, and the zero length ends parsing before
        // the name record is reached.
        BleProfileEntity profile = scan.analyzeData(bytes(0x05, 0xFF, 0x01, 0x02, 0x03, 0x04,
                0x00, 0x05, 0x09, 'B', 'a', 'n', 'd'));
        assertNull(profile.getAddr());
        assertNull(profile.getName());
    }
}
