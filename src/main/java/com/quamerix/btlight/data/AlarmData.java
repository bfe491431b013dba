/*
 * Holds one alarm's settings as single-byte fields, and getBytes packs them into a nine-byte
 * array.
 */
package com.quamerix.btlight.data;

public class AlarmData {

    public byte index;
    public byte mode;
    public byte hour;
    public byte minute;
    public byte reserved;
    public byte power;
    public byte repeat;
    public byte sound;
    public byte color;

    @Override
    public String toString() {
        // No zero padding is applied, so hour 7 and minute 5 give "7:5".
        String time = hour + ":" + minute;
        String mpower = power==0x00?"OFF":"ON";
        return time +"\n"+ mpower;
    }

    public byte[] getBytes() {
        // The order differs from the field declarations: power comes second and mode eighth.
        return new byte[]{index, power, hour, minute, repeat, reserved, sound, mode, color};
    }
}
