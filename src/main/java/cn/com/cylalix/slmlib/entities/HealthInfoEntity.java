/*
 * Daily sport record passed to onHealthRespData. It holds a date string, calories, steps,
 * distance, several activity times and counts, and a page index and total. HealthManager fills it
 * from type-1 records, where steps, calories and distance are four-byte big-endian fields, and
 * from type-2 sport pages, where steps take two bytes. Nothing here checks ranges or links index
 * to total.
 */
package cn.com.cylalix.slmlib.entities;

public class HealthInfoEntity {
    /**
     * Kept as text, "yyyy-MM-dd" in the tests, rather than as a Date.
     */
    private String date;
    /**
     * In type-1 sub-05 records this value arrives scaled: HealthManagerTest sends 7 and reads back
     * 700.
     */
    private int cal;
    private int step;
    /**
     * Type-1 sub-05 records do not carry this field; HealthManagerTest still expects 18000 for
     * 3000 steps.
     */
    private int distance;
    private int sleepTime;
    private int walkTime;
    private int jogTime;
    private int runTime;
    private int resetTime;
    private int walk;
    private int jog;
    private int run;
    private int index;
    private int total;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getCal() {
        return cal;
    }

    public void setCal(int cal) {
        this.cal = cal;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    public int getWalkTime() {
        return walkTime;
    }

    public void setWalkTime(int walkTime) {
        this.walkTime = walkTime;
    }

    public int getJogTime() {
        return jogTime;
    }

    public void setJogTime(int jogTime) {
        this.jogTime = jogTime;
    }

    public int getRunTime() {
        return runTime;
    }

    public void setRunTime(int runTime) {
        this.runTime = runTime;
    }

    public int getResetTime() {
        return resetTime;
    }

    public void setResetTime(int resetTime) {
        this.resetTime = resetTime;
    }

    public int getWalk() {
        return walk;
    }

    public void setWalk(int walk) {
        this.walk = walk;
    }

    public int getJog() {
        return jog;
    }

    public void setJog(int jog) {
        this.jog = jog;
    }

    public int getRun() {
        return run;
    }

    public void setRun(int run) {
        this.run = run;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
