package com.quamerix.btlight.data;

import java.util.Calendar;

/**
 * The lamp protocol. Every frame is 'A' 'T' &lt;payload length&gt; &lt;command letter&gt; &lt;payload&gt;,
 * the framing TimerFragment and SleepActivity parse on the way back.
 *
 * <pre>
 * letter  command       payload
 *  'P'    SetPower      1 byte, 0 off, 1 on
 *  'B'    SetBright     1 byte, the brightness
 *  'S'    SetLightRate  1 byte, the speed of mode 3
 *  'M'    SetMode       1 byte, mode 1 to 4
 *  'C'    SetRGB        3 bytes, red, green, blue
 *  'T'    SetClock      7 bytes, year - 2000, month 1-12, day, hour, minute, second, weekday 1-7 (Sunday 1)
 *  'E'    SetAlarm      9 bytes, AlarmData.getBytes()
 *  'F'    SetSleep      2 bytes, the minutes, high byte first
 *  'F'    getSleep      none: the lamp answers with its 'F' report
 *  'Y'    syncTimer     none: the lamp answers with its 'F' and 'E' reports
 * </pre>
 * The lamp's 'F' report carries the set and the remaining minutes, two bytes each, high first;
 * its 'E' report carries the alarm as AlarmData.getBytes() lays it out.
 */
public class Command {

    public static final byte POWER = 'P';
    public static final byte BRIGHT = 'B';
    public static final byte LIGHT_RATE = 'S';
    public static final byte MODE = 'M';
    public static final byte RGB = 'C';
    public static final byte CLOCK = 'T';
    public static final byte ALARM = 'E';
    public static final byte SLEEP = 'F';
    public static final byte SYNC_TIMER = 'Y';

    /**
     * Byte 2 counts only the payload, not the four header bytes. For example, SetPower((byte) 1)
     * gives the five bytes 'A', 'T', 1, 'P', 1.
     */
    public static byte[] frame(byte command, byte... payload) {
        byte[] frame = new byte[payload.length + 4];
        frame[0] = 'A';
        frame[1] = 'T';
        frame[2] = (byte) payload.length;
        frame[3] = command;
        System.arraycopy(payload, 0, frame, 4, payload.length);
        return frame;
    }

    public static byte[] SetPower(byte power) {
        return frame(POWER, power);
    }

    public static byte[] SetBright(byte bright) {
        return frame(BRIGHT, bright);
    }

    public static byte[] SetLightRate(byte rate) {
        return frame(LIGHT_RATE, rate);
    }

    public static byte[] SetMode(byte mode) {
        return frame(MODE, mode);
    }

    public static byte[] SetRGB(int color) {
        // Only the low 24 bits are sent, so the alpha byte of an ARGB color is dropped. For
        // example, 0xFF336699 goes out as 0x33, 0x66, 0x99.
        return frame(RGB, (byte) (color >> 16), (byte) (color >> 8), (byte) color);
    }

    public static byte[] SetClock() {
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1. DAY_OF_WEEK already runs from Sunday 1 to
        // Saturday 7. The year 2024 goes out as 24.
        return frame(CLOCK, (byte) (now.get(Calendar.YEAR) - 2000), (byte) (now.get(Calendar.MONTH) + 1),
                (byte) now.get(Calendar.DAY_OF_MONTH), (byte) now.get(Calendar.HOUR_OF_DAY),
                (byte) now.get(Calendar.MINUTE), (byte) now.get(Calendar.SECOND),
                (byte) now.get(Calendar.DAY_OF_WEEK));
    }

    public static byte[] SetAlarm(AlarmData alarm) {
        return frame(ALARM, alarm.getBytes());
    }

    public static byte[] SetSleep(short minutes) {
        // Sent high byte first, so 300 minutes goes out as 0x01, 0x2C.
        return frame(SLEEP, (byte) (minutes >> 8), (byte) minutes);
    }

    public static byte[] getSleep() {
        // This uses the same letter as SetSleep; the empty payload is what makes it a query.
        return frame(SLEEP);
    }

    public static byte[] syncTimer() {
        return frame(SYNC_TIMER);
    }
}
