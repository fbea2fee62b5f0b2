package com.teldelor.hatimiraq;

/** Formats a position in milliseconds as "m:ss". */
final class TimeFormatter {
    private TimeFormatter() {}

    static String format(int msec) {
        int seconds = msec / 1000;
        return String.format(java.util.Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
