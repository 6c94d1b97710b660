/*
 * Holds one alarm slot: its index, an on/off status, hour, minute and a week value. The tests fill
 * the week with masks such as 0x1F and 0x7F and read the same fields back from parsed replies.
 */
package cn.com.cylalix.slmlib.entities;

public class AlarmEntity {
    private int index;
    private boolean status;
    private int hour;
    private int minute;
    private int week;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }
}
