package cn.com.cylalix.slmlib;

import cn.com.cylalix.slmlib.entities.BleProfileEntity;
import cn.com.cylalix.slmlib.utils.ConvertUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 扫描数据类
 */
public class ScanManager {

    private static final String TAG = ScanManager.class.getSimpleName();

    /**
     * 切割AD数据
     *
     * @param data 扫描数据
     * @return
     */
    private List<byte[]> spliteScanData(byte[] data) {
        List<byte[]> lstAD = new ArrayList<byte[]>();
        int nStart = 0;
        int nEnd = 0;
        int nLen = 0;
        // Walks BLE advertising structures: a length byte, then that many bytes of type and
        // payload. For example, 02 01 06 03 ... yields [01 06] and continues at index 3. A zero
        // length ends the scan. A length past the end is padded with zeros by copyOfRange.
        for (int nPos = 0; nPos < data.length; nPos = nEnd) {
            nLen = data[nPos] & 0xFF;
            if (0 == nLen) {
                break;
            }

            nStart = nPos + 1;
            nEnd = nStart + nLen;
            lstAD.add(Arrays.copyOfRange(data, nStart, nEnd));
        }

        return lstAD;
    }

    /**
     * 分析AD数据
     *
     * @param data 扫描数据
     * @return
     */
    public BleProfileEntity analyzeData(byte[] data) {
        BleProfileEntity objBleProfile = new BleProfileEntity();
        // Null or empty input gives null. Otherwise an entity is returned even if no field was
        // found.
        if (null == data || 0 == data.length) {
            return null;
        }
        List<byte[]> lstAD = spliteScanData(data);

        for (byte[] arrAD : lstAD) {
            // Entries are never empty because a zero length stops the split.
            int nValue = arrAD[0] & 0xFF;
            switch (nValue) {
                case 0x08:
                case 0x09:
                    // The first byte is the AD type (0x08 or 0x09); the name after it is UTF-8.
                    String sDeviceName = new String(arrAD, 1, arrAD.length - 1, StandardCharsets.UTF_8);

                    objBleProfile.setName(sDeviceName);
                    break;
                case 0xFF:
                    // 厂商数据不足6字节时无法取出MAC
                    if (arrAD.length < 7) {
                        break;
                    }
                    // The MAC is taken from the last six bytes and joined with colons in byte
                    // order. The length check counts the type byte before them.
                    byte[] arrMac = Arrays.copyOfRange(arrAD, arrAD.length - 6, arrAD.length);
                    String sMac = null;
                    for (int nPos = 0; nPos < arrMac.length; nPos++) {
                        if (null == sMac)
                            sMac = ConvertUtil.bytesToHex(ConvertUtil.intToBytes(arrMac[nPos] & 0xFF)).toUpperCase();
                        else
                            sMac += ":" + ConvertUtil.bytesToHex(ConvertUtil.intToBytes(arrMac[nPos] & 0xFF)).toUpperCase();
                    }

                    objBleProfile.setAddr(sMac);
                    break;
                default:
                    break;
            }
        }
        return objBleProfile;
    }
}
