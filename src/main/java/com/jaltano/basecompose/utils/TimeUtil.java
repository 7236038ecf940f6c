package com.jaltano.basecompose.utils;

/**
 * Unix times of the device clock. unixTime and unixTimeString are in seconds, as the server
 * expects; unixDetailsTimeString is in milliseconds and never repeats, so it can tell apart
 * queue keys made in the same second.
 */
public class TimeUtil {

    /**
     * The last value handed out by unixDetailsTimeString.
     */
    private static long lastDetailsTime = 0L;

    /**
     * 当前时间戳（秒）
     */
    public static long unixTime() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * 当前时间戳（秒）的文本
     */
    public static String unixTimeString() {
        return String.valueOf(unixTime());
    }

    /**
     * 当前时间戳（毫秒）的文本，每次调用都不相同
     * <p>
     * Two calls in the same millisecond, or a clock set back, would give the same or a smaller
     * value, so the result is then the last one plus 1. The values only ever grow within a run.
     */
    public static synchronized String unixDetailsTimeString() {
        long time = System.currentTimeMillis();
        if (time <= lastDetailsTime) {
            time = lastDetailsTime + 1;
        }
        lastDetailsTime = time;
        return String.valueOf(time);
    }
}
