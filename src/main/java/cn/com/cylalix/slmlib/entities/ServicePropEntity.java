/*
 * Holds one Bluetooth service UUID with its write and read characteristic UUIDs. BleManager
 * returns one for the SE channel and one for the upgrade channel.
 */
package cn.com.cylalix.slmlib.entities;

public class ServicePropEntity {
    private String srv;
    private String wri;
    private String read;

    public String getSrv() {
        return srv;
    }

    public void setSrv(String srv) {
        this.srv = srv;
    }

    public String getWri() {
        return wri;
    }

    public void setWri(String wri) {
        this.wri = wri;
    }

    public String getRead() {
        return read;
    }

    public void setRead(String read) {
        this.read = read;
    }
}
