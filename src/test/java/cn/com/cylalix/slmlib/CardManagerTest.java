/*
 * Exercises CardManager's SE frames for band types 1 and 2: power and balance commands, APDU
 * wrapping, queued APDU lists, status-word handling and reply completeness. Each test builds a
 * request, feeds replies to analyzeData and checks the recorded ICardListener calls in order.
 */
package cn.com.cylalix.slmlib;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CardManagerTest extends SlmTestBase {
    private final CardManager card = CardManager.getInstance();

    @Test
    public void cardPower() {
        type(1);
        // Type 1 power frame: F5 5F 02 A0, then 01 for on or 00 for off, then F6 6F.
        assertEquals("f55f02a001f66f", hex(card.setSePower(true)));
        assertEquals("f55f02a000f66f", hex(card.setSePower(false)));
        card.analyzeData(hex("F5 5F 02 A0 01 F6 6F"));
        // An A2 reply reports its byte as hex text, so 15 arrives as "15".
        card.analyzeData(hex("F5 5F 02 A2 15 F6 6F"));
        assertEquals(true, only("onCardStatusChange")[0]);
        assertEquals("15", only("onSeVersion")[0]);

        type(2);
        // Type 2 power uses 5E D1 followed by the same on/off byte.
        assertArrayEquals(xrz(0x5E, 0xD1, 0x01), card.setSePower(true));
        card.analyzeData(xrz(0x5E, 0xD1, 0x00));
        assertEquals(false, all("onCardStatusChange").get(1)[0]);
    }

    @Test
    public void apdu() {
        byte[] apdu = hex("00 A4 04 00");
        type(1);
        // Type 1 wraps an APDU as F1 1F, a length byte (04 here), the APDU itself and F2 2F.
        assertEquals("f11f0400a40400f22f", hex(card.sendSeData(apdu)));
        card.analyzeData(hex("F1 1F 04 6F 00 90 00 F2 2F"));
        // A closing 9000 gives code 1, and the data passed on still ends with the status word.
        assertEquals(1, only("onCardRespData")[0]);
        assertEquals("6f009000", hex(only("onCardRespData")[1]));

        type(2);
        assertArrayEquals(xrz(0x5E, 0xD0, apdu), card.sendSeData(apdu));
        // The type-2 reply puts a 00 byte before the card response, and that byte is not passed
        // on.
        card.analyzeData(xrz(0x5E, 0xD0, 0x00, 0x6F, 0x00, 0x90, 0x00));
        assertEquals(1, all("onCardRespData").get(1)[0]);
        assertEquals("6f009000", hex(all("onCardRespData").get(1)[1]));
    }

    @Test
    public void apduList() {
        type(1);
        card.setApduList(new ArrayList<>(Arrays.asList(hex("00 A4 04 00"), hex("80 5C 00 02 04"))));
        for (int i = 0; i < 3; i++) {
            // Each 9000 reply sends the next queued APDU, so two entries give two continue calls
            // over three replies. Every reply is still reported through onCardRespData.
            card.analyzeData(hex("F1 1F 02 90 00 F2 2F"));
        }
        List<Object[]> next = all("onCardContinueData");
        assertEquals(2, next.size());
        assertEquals("f11f0400a40400f22f", hex(next.get(0)[0]));
        assertEquals("f11f05805c000204f22f", hex(next.get(1)[0]));
        assertEquals(3, all("onCardRespData").size());
    }

    @Test
    public void balance() {
        type(1);
        // For type 1 the balance frames reuse the power layout with A1; here the 0 and null
        // arguments add nothing to the frame.
        assertEquals("f55f02a101f66f", hex(card.showBalance(true, 0, null)));
        assertEquals("f55f02a100f66f", hex(card.closeBalance()));

        type(2);
        // Type 2 carries the on flag, the number and the list's bytes after 5E DC.
        assertArrayEquals(xrz(0x5E, 0xDC, 0x01, 0x02, 0x00, 0x02, 0x12, 0x34),
                card.showBalance(true, 2, Arrays.asList(hex("12 34"))));
        card.analyzeData(xrz(0x5E, 0xDC, 0x00));
        // A 00 reply gives code 0, with the raw byte as the data.
        assertEquals(0, only("onCardRespData")[0]);
        assertEquals("00", hex(only("onCardRespData")[1]));
    }

    @Test
    public void sePacking() {
        List<byte[]> batch = Arrays.asList(hex("00 A4 04 00"), hex("80 CA"));
        byte[] packed = new cn.com.cylalix.slmlib.utils.a1501.MLSePacketReq().packData(3, batch);
        // Batch layout: F7 7F, a two-byte body length (0008 for 1+4+1+2 bytes), each APDU behind
        // its own length byte, then F8 8F.
        assertEquals("f77f000804" + "00a40400" + "02" + "80ca" + "f88f", hex(packed));
        assertArrayEquals(packed, new cn.com.cylalix.slmlib.utils.ml.MLSePacketReq().packData(3, batch));
        // Mode 1 packs one APDU in the same form sendSeData produces for type 1.
        assertEquals("f11f0280caf22f", hex(new cn.com.cylalix.slmlib.utils.ml.MLSePacketReq().packData(1, hex("80 CA"))));
        // the A1501 reader takes two commands in another form
        assertEquals("f11f05c4fe00000cf22f",
                hex(new cn.com.cylalix.slmlib.utils.a1501.MLSePacketReq().packData(1, hex("C4 FE 00 00 00"))));
        // The A1501 packer gives null for mode 2 with a list.
        assertNull(new cn.com.cylalix.slmlib.utils.a1501.MLSePacketReq().packData(2, batch));
    }

    @Test
    public void cardStatusWords() {
        type(1);
        // Type 1 results: 9000 and 9100 give code 1, 6110 gives 2 and 6A82 gives 0; the two type-2
        // replies give 1 and 0 the same way.
        for (String reply : new String[]{"F1 1F 02 90 00 F2 2F", "F1 1F 02 91 00 F2 2F", "F1 1F 02 61 10 F2 2F",
                "F1 1F 02 6A 82 F2 2F"}) {
            card.analyzeData(hex(reply));
        }
        type(2);
        card.analyzeData(xrz(0x5E, 0xD0, 0x00, 0x91, 0x00));
        card.analyzeData(xrz(0x5E, 0xD0, 0x00, 0x6A, 0x82));
        List<Object[]> resp = all("onCardRespData");
        assertEquals(Arrays.asList(1, 1, 2, 0, 1, 0), Arrays.asList(resp.get(0)[0], resp.get(1)[0], resp.get(2)[0],
                resp.get(3)[0], resp.get(4)[0], resp.get(5)[0]));

        // 6Cxx sends the last command again with xx, 61xx asks for xx bytes
        card.sendSeData(hex("00 B0 00 00 00"));
        card.analyzeData(xrz(0x5E, 0xD0, 0x00, 0x6C, 0x10));
        card.analyzeData(xrz(0x5E, 0xD0, 0x00, 0x61, 0x20));
        // The type-1 6110 reply sent no continue data, so the first continue call comes from the
        // 6C retry, as a bare APDU whose last byte becomes 10. The 61 20 reply asks with 00 C0 00
        // 00 20.
        assertEquals("00b0000010", hex(all("onCardContinueData").get(0)[0]));
        assertEquals("00c0000020", hex(all("onCardContinueData").get(1)[0]));
        // In type 2 neither the 6C nor the 61 reply adds an onCardRespData call, so the count
        // stays at six.
        assertEquals(6, all("onCardRespData").size());
    }

    @Test
    public void cardReplyAssembly() {
        type(1);
        // A type-1 frame is complete only with its closing F2 2F, and a batch frame only with F8
        // 8F.
        assertFalse(card.isFinish(hex("F1 1F 04 6F 00 90 00 F2")));
        assertTrue(card.isFinish(hex("F1 1F 04 6F 00 90 00 F2 2F")));
        assertFalse(card.isFinish(hex("F7 7F 00 02 90 00 F8")));
        assertTrue(card.isFinish(hex("F7 7F 00 02 90 00 F8 8F")));
        type(2);
        byte[] reply = xrz(0x5E, 0xD1, 0x01);
        // A type-2 reply missing its last byte makes analyzeData return false and triggers no
        // callback.
        assertFalse(card.analyzeData(Arrays.copyOf(reply, reply.length - 1)));
        assertTrue(calls.isEmpty());
        assertTrue(card.isFinish(reply));
    }
}
