/*
 * Holds one alarm's settings with defaults of 07:00, AM, the switch off, sound 0 and no weekdays
 * chosen. Getters and setters pass values straight through.
 */
package com.quamerix.btlight.data;

public class AlarmBean {

    /**
     * One flag a weekday, in the order of the timer tab's seven check boxes.
     */
    private boolean[] week = new boolean[7];
    /**
     * "hh:mm" in 12-hour form; isAm tells the half of the day.
     */
    private String time = "07:00";
    /**
     * Off by default.
     */
    private boolean switcher;
    private int sound;
    /**
     * Together with the default time this means 7:00 in the morning.
     */
    private boolean isAm = true;
    /**
     * True until something calls setFirstTime(false).
     */
    private boolean isFirstTime = true;
    private int mode;
    private int color;

    /**
     * Returns the array itself, so changing its flags changes this bean.
     */
    public boolean[] getWeek() {
        return week;
    }

    public void setWeek(boolean[] week) {
        // Stores the caller's array reference rather than a copy of its flags.
        this.week = week;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isSwitcher() {
        return switcher;
    }

    public void setSwitcher(boolean switcher) {
        this.switcher = switcher;
    }

    public int getSound() {
        return sound;
    }

    public void setSound(int sound) {
        this.sound = sound;
    }

    public boolean isAm() {
        return isAm;
    }

    public void setAm(boolean am) {
        isAm = am;
    }

    public boolean isFirstTime() {
        return isFirstTime;
    }

    public void setFirstTime(boolean firstTime) {
        isFirstTime = firstTime;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
