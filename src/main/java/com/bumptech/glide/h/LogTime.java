package com.bumptech.glide.h;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.SystemClock;

/**
 * Time helper that keeps the code backwards compatible.
 * It will return {@link SystemClock#elapsedRealtimeNanos()} if the API level supports it and the
 * uptime in milliseconds otherwise.
 */
public final class LogTime {

    /**
     * Converts a raw difference to milliseconds. On API 17 and up it is in nanoseconds, so
     * 2,500,000 becomes 2.5; below that it is already in milliseconds.
     */
    private static final double TO_MILLIS_MULTIPLIER = Build.VERSION_CODES.JELLY_BEAN_MR1 <=
            Build.VERSION.SDK_INT
            ? 1d / Math.pow(10, 6) : 1;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static long getLogTime() {
        // Values from this method are only comparable with each other, never with other clocks.
        long jb = Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT
                ? SystemClock.elapsedRealtimeNanos()
                : SystemClock.uptimeMillis();

        return jb;
    }

    public static double getElapsedMillis(long logTime) {
        return (getLogTime() - logTime) * TO_MILLIS_MULTIPLIER;
    }
}
