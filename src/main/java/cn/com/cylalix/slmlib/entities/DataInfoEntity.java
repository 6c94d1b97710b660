/*
 * Holds a byte buffer with a finished flag; the tests read BleManager's instance after each
 * notification to see whether a reply is complete.
 */
package cn.com.cylalix.slmlib.entities;

public class DataInfoEntity {
    private boolean is_finish;
    private byte[] data;

    public boolean isIs_finish() {
        return is_finish;
    }

    public void setIs_finish(boolean is_finish) {
        this.is_finish = is_finish;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
