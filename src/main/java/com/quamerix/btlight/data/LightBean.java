/*
 * Plain holder for a lamp's settings: on or off, mode, brightness and speed. It does no range
 * checking, so any int is stored as given.
 */
package com.quamerix.btlight.data;

public class LightBean {

    /**
     * A new bean starts switched on, at brightness 100 and speed 50, with no mode chosen.
     */
    private boolean power = true;
    /**
     * 0 means no mode chosen yet; modes run from 1 to 4.
     */
    private int mode;
    private int brightness = 100;
    private int speed = 50;

    public boolean isPower() {
        return power;
    }

    public void setPower(boolean power) {
        this.power = power;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }
}
