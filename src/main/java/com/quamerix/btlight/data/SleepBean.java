/*
 * Mutable holder for a sleep setting: a time string that defaults to "00:00", an on/off switch, a
 * first-time flag that starts true, and a lock flag.
 */
package com.quamerix.btlight.data;

public class SleepBean {

    private String sleep = "00:00";
    private boolean switcher;
    private boolean isFirstTime = true;
    private boolean isLock;

    public String getSleep() {
        return sleep;
    }

    /**
     * Any string is accepted, with no check on its time format.
     */
    public void setSleep(String sleep) {
        this.sleep = sleep;
    }

    public boolean isSwitcher() {
        return switcher;
    }

    public void setSwitcher(boolean switcher) {
        this.switcher = switcher;
    }

    public boolean isFirstTime() {
        return isFirstTime;
    }

    public void setFirstTime(boolean firstTime) {
        isFirstTime = firstTime;
    }

    public boolean isLock() {
        return isLock;
    }

    public void setLock(boolean lock) {
        isLock = lock;
    }
}
