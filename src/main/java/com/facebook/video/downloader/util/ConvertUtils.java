package com.facebook.video.downloader.util;

public class ConvertUtils {
    private static final long[] UNIT_MILLIS = {86400000L, 3600000L, 60000L, 1000L};
    private static final String[] UNIT_NAMES = {"d", "h", "m", "s"};

    /**
     * A short time span such as "1h 2m 3s", using at most precision units from days down to
     * seconds, largest first. Zero units are left out, so 3600000 ms gives "1h". Anything under
     * one second, and a precision below 1, gives "0s".
     */
    public static String millis2FitTimeSpanWith(long millis, int precision) {
        StringBuilder sb = new StringBuilder();
        int used = 0;
        for (int i = 0; i < UNIT_MILLIS.length && used < precision; i++) {
            long value = millis / UNIT_MILLIS[i];
            if (value > 0) {
                millis -= value * UNIT_MILLIS[i];
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(value).append(UNIT_NAMES[i]);
                used++;
            }
        }
        return sb.length() == 0 ? "0s" : sb.toString();
    }
}
