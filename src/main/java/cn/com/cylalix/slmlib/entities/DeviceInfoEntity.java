/*
 * Result of a type-2 device-info reply: battery as an int, with version and time as text, for
 * example 80, "1.2.3" and "10:30" in HealthManagerTest.
 */
package cn.com.cylalix.slmlib.entities;

public class DeviceInfoEntity {
    private int battery;
    private String version;
    private String time;

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
