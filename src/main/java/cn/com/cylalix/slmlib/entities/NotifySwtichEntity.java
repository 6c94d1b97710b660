/*
 * Six on/off switches for call, SMS, notification, connection, wrist and key-motor alerts. In type
 * 2 they travel as one byte each, 1 for true and 0 for false, in exactly this field order, both
 * when set and when read back.
 */
package cn.com.cylalix.slmlib.entities;

public class NotifySwtichEntity {
    private boolean callOn;
    private boolean smsOn;
    private boolean notifyOn;
    private boolean connOn;
    private boolean wristOn;
    private boolean keyMotor;

    public boolean isCallOn() {
        return callOn;
    }

    public void setCallOn(boolean callOn) {
        this.callOn = callOn;
    }

    public boolean isSmsOn() {
        return smsOn;
    }

    public void setSmsOn(boolean smsOn) {
        this.smsOn = smsOn;
    }

    public boolean isNotifyOn() {
        return notifyOn;
    }

    public void setNotifyOn(boolean notifyOn) {
        this.notifyOn = notifyOn;
    }

    public boolean isConnOn() {
        return connOn;
    }

    public void setConnOn(boolean connOn) {
        this.connOn = connOn;
    }

    public boolean isWristOn() {
        return wristOn;
    }

    public void setWristOn(boolean wristOn) {
        this.wristOn = wristOn;
    }

    public boolean isKeyMotor() {
        return keyMotor;
    }

    public void setKeyMotor(boolean keyMotor) {
        this.keyMotor = keyMotor;
    }
}
