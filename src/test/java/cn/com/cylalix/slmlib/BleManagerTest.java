/*
 * Checks BleManager's channel tables and notification routing for both band types, reusing the
 * singleton across type switches. channels covers the SE and DFU UUIDs and the one-shot
 * enableChara queue. notifyRoute covers which notifications get parsed and what onDataChange
 * returns.
 */
package cn.com.cylalix.slmlib;

import cn.com.cylalix.slmlib.entities.ServicePropEntity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BleManagerTest extends SlmTestBase {
    /**
     * Type-1 SE read characteristic: a notification must arrive on it to be parsed.
     */
    private static final String SE_READ_1501 = "0000ffe2-0000-1000-8000-00805f9b34fb";

    @Test
    public void channels() {
        BleManager ble = BleManager.getInstance();
        type(1);
        ServicePropEntity se = ble.getSeChara();
        assertEquals("0000ffe0-0000-1000-8000-00805f9b34fb", se.getSrv());
        assertEquals("0000ffe1-0000-1000-8000-00805f9b34fb", se.getWri());
        assertEquals(SE_READ_1501, se.getRead());
        ServicePropEntity dfu = ble.getUpgradeChara();
        assertEquals("00001530-1212-efde-1523-785feabcd123", dfu.getSrv());
        assertEquals("00001532-1212-efde-1523-785feabcd123", dfu.getWri());
        assertEquals("00001531-1212-efde-1523-785feabcd123", dfu.getRead());
        // the type's SE channel is queued once, and only in mode 1
        assertEquals(SE_READ_1501, ble.enableChara().getRead());
        assertNull(ble.enableChara());
        ble.setBleMode(2);
        assertNull(ble.enableChara());
        // Mode 1 is restored so that the type-2 switch below queues its SE channel again.
        ble.setBleMode(1);

        type(2);
        se = ble.getSeChara();
        assertEquals("00008FFF-1212-EFDE-1523-785FEABCD123", se.getSrv());
        assertEquals("00008FFA-1212-EFDE-1523-785FEABCD123", se.getWri());
        assertEquals("00008FFB-1212-EFDE-1523-785FEABCD123", se.getRead());
        dfu = ble.getUpgradeChara();
        // Type 2 swaps the DFU pair: 1531 is written and 1532 read, the reverse of type 1.
        assertEquals("00001531-1212-efde-1523-785feabcd123", dfu.getWri());
        assertEquals("00001532-1212-efde-1523-785feabcd123", dfu.getRead());
        // Switching type queues the new type's SE channel, even though the type-1 channel was
        // already taken.
        assertEquals("00008FFB-1212-EFDE-1523-785FEABCD123", ble.enableChara().getRead());
        assertNull(ble.enableChara());

        // free drops the singleton, so the next getInstance builds a new manager.
        ble.free();
        assertNotSame(ble, BleManager.getInstance());
    }

    @Test
    public void notifyRoute() {
        BleManager ble = BleManager.getInstance();
        type(1);
        // A complete power reply on the read channel returns true and sets the finish flag.
        assertTrue(ble.onDataChange(SE_READ_1501, hex("F5 5F 02 A0 01 F6 6F")));
        assertTrue(ble.getDataInfo().isIs_finish());
        assertEquals(true, only("onCardStatusChange")[0]);

        // an incomplete reply, and a reply on another channel, are not parsed
        assertFalse(ble.onDataChange(SE_READ_1501, hex("F1 1F 04 90")));
        // The unfinished frame clears the finish flag left set by the previous reply.
        assertFalse(ble.getDataInfo().isIs_finish());
        // The same complete frame on the write characteristic returns false and triggers no
        // callback.
        assertFalse(ble.onDataChange("0000ffe1-0000-1000-8000-00805f9b34fb", hex("F5 5F 02 A0 00 F6 6F")));
        assertEquals(1, calls.size());

        // A1601 read UUIDs are matched ignoring case
        type(2);
        assertTrue(ble.onDataChange("00008ffb-1212-efde-1523-785feabcd123", xrz(0x5E, 0xD1, 0x00)));
        assertEquals(false, all("onCardStatusChange").get(1)[0]);
    }
}
