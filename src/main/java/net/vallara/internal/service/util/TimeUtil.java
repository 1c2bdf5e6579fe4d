package net.vallara.internal.service.util;

public final class TimeUtil {

    /** The current wall-clock time in milliseconds since the epoch. */
    public static long now() {
        // Wall-clock time, which jumps when the device clock changes. Not suited to measuring
        // intervals.
        return System.currentTimeMillis();
    }
}
