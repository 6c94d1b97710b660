/*
 * Gives the manager tests one dynamic proxy that implements all three listener interfaces and
 * records every callback; it is registered before each test and removed after. The managers are
 * singletons, so reset also clears the APDU list, frees BleManager and zeroes the SlmConst
 * statics, and no test sees another's state. The helpers let tests look up recorded calls by
 * method name and build byte input: hex strings, mixed byte lists, and A1601 and A1501 frames with
 * their checks filled in.
 */
package cn.com.cylalix.slmlib;

import cn.com.cylalix.slmlib.consts.SlmConst;
import cn.com.cylalix.slmlib.listeners.ICardListener;
import cn.com.cylalix.slmlib.listeners.IHealthListener;
import cn.com.cylalix.slmlib.listeners.IUpgradeListener;
import cn.com.cylalix.slmlib.utils.ConvertUtil;
import cn.com.cylalix.slmlib.utils.Crc;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Adds one recording listener to every manager, resets the shared state after each test, and
 * makes the band's frames in the layout the library's parsers read.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SlmTestBase {

    /** Every listener call, as the method name followed by its arguments. */
    protected final List<Object[]> calls = new ArrayList<>();

    /**
     * Object methods are answered here and not recorded: equals is identity and hashCode is the
     * identity hash, so the proxy can be compared and kept in collections. Returning null for them
     * would throw on unboxing. Listener calls are recorded with their name first, handed to
     * onCall, and answered with null.
     */
    protected final Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{ICardListener.class, IHealthListener.class, IUpgradeListener.class},
            (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) {
                    switch (method.getName()) {
                        case "equals":
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        default:
                            return "recording listener";
                    }
                }
                // args is null for a method with no parameters, so the record is then just the
                // name.
                Object[] call = new Object[1 + (null == args ? 0 : args.length)];
                call[0] = method.getName();
                if (null != args) {
                    System.arraycopy(args, 0, call, 1, args.length);
                }
                calls.add(call);
                // This runs after the record is added, so a test's onCall already finds the call
                // in calls.
                onCall(method.getName(), args);
                return null;
            });

    /** Lets a test answer a callback as the app would. */
    protected void onCall(String name, Object[] args) {
    }

    @Before
    public void addListener() {
        CardManager.getInstance().addListener((ICardListener) listener);
        HealthManager.getInstance().addListener((IHealthListener) listener);
        UpgradeManager.getInstance().addListener((IUpgradeListener) listener);
    }

    @After
    public void reset() {
        CardManager.getInstance().removeListener((ICardListener) listener);
        HealthManager.getInstance().removeListener((IHealthListener) listener);
        UpgradeManager.getInstance().removeListener((IUpgradeListener) listener);
        // These statics outlive a test. Without clearing them, a later test would start with this
        // test's APDU list, connection and company type.
        CardManager.getInstance().setApduList(null);
        BleManager.getInstance().free();
        SlmConst.m_nBleCompanyType = 0;
        SlmConst.m_arrSendData = null;
    }

    /**
     * Tests call this before starting a flow; reset puts SlmConst.m_nBleCompanyType back to 0
     * afterward.
     */
    protected static void type(int type) {
        BleManager.getInstance().setBleType(type);
    }

    /** The arguments of each call of the named method. */
    protected List<Object[]> all(String name) {
        // Calls stay in recorded order, and each result drops the leading name, so index 0 is the
        // first argument. The result is an empty list, not null, when the method was never called.
        List<Object[]> lstArgs = new ArrayList<>();
        for (Object[] call : calls) {
            if (call[0].equals(name)) {
                Object[] args = new Object[call.length - 1];
                System.arraycopy(call, 1, args, 0, args.length);
                lstArgs.add(args);
            }
        }
        return lstArgs;
    }

    /** The arguments of the only call of the named method. */
    protected Object[] only(String name) {
        List<Object[]> lstArgs = all(name);
        // Fails with "calls of <name>" when the method ran zero times or more than once.
        assertEquals("calls of " + name, 1, lstArgs.size());
        return lstArgs.get(0);
    }

    /** The bytes of hex digits, spaces allowed. */
    protected static byte[] hex(String digits) {
        // For example, "10 04 01" becomes the three bytes 10 04 01.
        return ConvertUtil.strToBytes(digits.replace(" ", ""));
    }

    protected static String hex(Object data) {
        // null passes through as null; anything other than a byte array throws ClassCastException.
        return null == data ? null : ConvertUtil.bytesToHex((byte[]) data);
    }

    /** Integers as single bytes and byte arrays as they are, joined. */
    protected static byte[] bytes(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : parts) {
            // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so 0xFF, a length
            // shifted right and a char such as 'B' each add one byte. A part that is not a byte[],
            // Character or Integer throws ClassCastException.
            if (part instanceof byte[]) {
                out.write((byte[]) part, 0, ((byte[]) part).length);
            } else if (part instanceof Character) {
                out.write((Character) part);
            } else {
                out.write((Integer) part);
            }
        }
        return out.toByteArray();
    }

    /** An A1601 frame: 8A FF, length, the command, payload, status, XOR check. */
    protected static byte[] xrzStatus(int status, int cmd1, int cmd2, Object... payload) {
        byte[] arrPayload = bytes(payload);
        // Two header bytes, two length bytes, two command bytes, the status and the check make 8.
        // With an empty payload the frame is 8A FF 00 08 cmd1 cmd2 status check.
        int nLen = 8 + arrPayload.length;
        byte[] arrFrame = bytes(0x8A, 0xFF, nLen >> 8, nLen & 0xFF, cmd1, cmd2, arrPayload, status, 0);
        // The check slot starts at 0, so XORing every earlier byte into it leaves the XOR of bytes
        // 0 to nLen-2.
        for (int i = 0; i < nLen - 1; i++) {
            arrFrame[nLen - 1] ^= arrFrame[i];
        }
        return arrFrame;
    }

    protected static byte[] xrz(int cmd1, int cmd2, Object... payload) {
        return xrzStatus(0, cmd1, cmd2, payload);
    }

    /** An A1501 health frame: A7 B8 00 01, the length in 4 bytes, the body, the CRC. */
    protected static byte[] ml(Object... body) {
        byte[] arrBody = bytes(body);
        // Four header bytes, four length bytes and two CRC bytes make 10, so a 3-byte body gives a
        // 13-byte frame whose length field holds 13.
        int nLen = 10 + arrBody.length;
        // The two trailing zeros reserve the CRC's place, and Crc.encrypt is given the count of
        // bytes before them.
        byte[] arrFrame = bytes(0xA7, 0xB8, 0x00, 0x01, ConvertUtil.intToBytes(nLen, 4), arrBody, 0, 0);
        Crc.encrypt(arrFrame, nLen - 2);
        return arrFrame;
    }
}
