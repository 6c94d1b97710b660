/*
 * Bean of band settings: body figures, step length, vibration and wrist options, the device name,
 * firmware text and an alarm array. In HealthManagerTest a type-1 device-info reply fills height,
 * weight, device_name and hex_ver, and an alarm reply fills alarm. No field is checked or
 * converted here.
 */
package cn.com.cylalix.slmlib.entities;

public class DeviceConfigEntity {
    /**
     * No unit is applied here: the type-1 reply test stores height 170 and weight 65 as the raw
     * byte values it received.
     */
    private int height;
    private int weight;
    private int sex;
    private int step_len;
    private int vibrate;
    private int age;
    private int languge;
    private int liftwrist;
    private int press_vibrate;
    private String device_name;
    private String hex_ver;
    /**
     * The array reference is stored and returned as given, so the caller and every reader share
     * the same entries, and null is allowed.
     */
    private AlarmEntity[] alarm;

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getStep_len() {
        return step_len;
    }

    public void setStep_len(int step_len) {
        this.step_len = step_len;
    }

    public int getVibrate() {
        return vibrate;
    }

    public void setVibrate(int vibrate) {
        this.vibrate = vibrate;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getLanguge() {
        return languge;
    }

    public void setLanguge(int languge) {
        this.languge = languge;
    }

    public int getLiftwrist() {
        return liftwrist;
    }

    public void setLiftwrist(int liftwrist) {
        this.liftwrist = liftwrist;
    }

    public int getPress_vibrate() {
        return press_vibrate;
    }

    public void setPress_vibrate(int press_vibrate) {
        this.press_vibrate = press_vibrate;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getHex_ver() {
        return hex_ver;
    }

    public void setHex_ver(String hex_ver) {
        this.hex_ver = hex_ver;
    }

    public AlarmEntity[] getAlarm() {
        return alarm;
    }

    public void setAlarm(AlarmEntity[] alarm) {
        this.alarm = alarm;
    }
}
