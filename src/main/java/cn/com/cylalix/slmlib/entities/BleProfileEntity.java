/*
 * Plain holder that pairs a device name with its address string, with no checks on either value.
 */
package cn.com.cylalix.slmlib.entities;

public class BleProfileEntity {
    private String name;
    private String addr;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }
}
