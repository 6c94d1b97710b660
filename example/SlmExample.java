/*
 * Runs one battery round trip for the A1601 band. It fixes the band type, registers a listener
 * that prints every callback, and prints the request frame from getBattery. It then builds the
 * band's reply with A1601.encode and hands it to analyzeData, which reports the result through the
 * listener.
 */
import cn.com.cylalix.slmlib.BleManager;
import cn.com.cylalix.slmlib.HealthManager;
import cn.com.cylalix.slmlib.jni.A1601;
import cn.com.cylalix.slmlib.listeners.IHealthListener;
import cn.com.cylalix.slmlib.utils.ConvertUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What an app does: picks the A1601 band, asks for the battery level and hands the band's reply
 * back to the library. Robolectric only hosts android.util.Log here. Run it with
 * mvn -q test -Dtest=SlmExample
 */
@RunWith(RobolectricTestRunner.class)
public class SlmExample {

    @Test
    public void battery() {
        // Set the type before building any request: HealthManagerTest shows that the same
        // HealthManager calls produce different frames for types 1 and 2.
        BleManager.getInstance().setBleType(2);
        HealthManager health = HealthManager.getInstance();
        health.addListener(new IHealthListener() {
            public void onHealthContinueData(byte[] data) {
                System.out.println("onHealthContinueData(" + ConvertUtil.bytesToHex(data) + ")");
            }

            public void onDeviceRespData(int code, Object data) {
                System.out.println("onDeviceRespData(" + code + ", " + data + ")");
            }

            public void onHealthRespData(int code, Object data) {
                System.out.println("onHealthRespData(" + code + ", " + data + ")");
            }

            public void onFindMobile() {
                System.out.println("onFindMobile()");
            }
        });

        System.out.println("battery request: " + ConvertUtil.bytesToHex(health.getBattery()));

        // The band answers C7 05 with its level, 0x57 = 87 %.
        byte[] reply = A1601.encode(new byte[]{(byte) 0xC7, 0x05}, 2, new byte[]{87}, 1);
        System.out.println("band reply: " + ConvertUtil.bytesToHex(reply));
        // The battery case in HealthManagerTest shows this reply reported as onDeviceRespData(3,
        // 87).
        health.analyzeData(reply);
    }
}
