package net.meldanix.utils;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats timestamps and durations, and parses durations such as 30s, 10m, 1h, 7d, 2w or 1h30m.
 */
public class TimeUtil {

    // Sorts in time order as text (HistoryGUI sorts the formatted lines).
    private static final DateTimeFormatter FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());

    // One or more number+unit parts; at most 9 digits each, so the sum stays within a long.
    private static final Pattern DURATION = Pattern.compile("(?:\\d{1,9}[smhdw])+");
    private static final Pattern PART = Pattern.compile("(\\d{1,9})([smhdw])");

    private static final long SECOND = 1000L;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    /**
     * WEEK = 604,800,000 ms.
     */
    private static final long WEEK = 7 * DAY;

    /** A point in time (epoch ms) as "yyyy-MM-dd HH:mm:ss" in the server's time zone. */
    public static String formatTimestamp(long timestamp) {
        // The zone is read once, when the class loads.
        return FORMAT.format(Instant.ofEpochMilli(timestamp));
    }

    /** A length of time as e.g. "1d 2h 3m 4s" (zero units left out); negative means permanent. */
    public static String formatDuration(long ms) {
        if (ms < 0) return "Permanent";
        // Each unit takes what the larger ones leave: 93,784,000 ms gives 1 day with 7,384,000
        // left, so 2h, then 3m and 4s. Milliseconds under a second are dropped.
        long days = ms / DAY;
        long hours = ms % DAY / HOUR;
        long minutes = ms % HOUR / MINUTE;
        long seconds = ms % MINUTE / SECOND;
        StringBuilder sb = new StringBuilder();
        if (days > 0) sb.append(days).append("d ");
        if (hours > 0) sb.append(hours).append("h ");
        if (minutes > 0) sb.append(minutes).append("m ");
        // Adds "0s" when nothing else was added, so 0 to 999 ms give "0s" rather than empty text.
        if (seconds > 0 || sb.length() == 0) sb.append(seconds).append("s ");
        return sb.toString().trim();
    }

    /** Milliseconds for text like 30s, 10m, 1h, 7d, 2w or 1h30m; -1 when the text is no duration. */
    public static long parseDuration(String text) {
        if (text == null) return -1;
        // Lower-cased first, so "1H30M" also parses.
        String s = text.toLowerCase();
        // The whole text must match: "10" or "1h 30m" return -1.
        if (!DURATION.matcher(s).matches()) return -1;
        long total = 0;
        Matcher m = PART.matcher(s);
        // Parts are added in order, so a repeated unit counts twice: "1h1h" is 2 hours.
        while (m.find()) {
            long n = Long.parseLong(m.group(1));
            total += switch (m.group(2).charAt(0)) {
                case 's' -> n * SECOND;
                case 'm' -> n * MINUTE;
                case 'h' -> n * HOUR;
                case 'd' -> n * DAY;
                // Only w can reach here, since the pattern allows no other unit.
                default -> n * WEEK;
            };
        }
        return total;
    }

    /** The expiry time (epoch ms) for a duration starting now; -1 (never) for a negative duration. */
    public static long expiryFromDuration(long duration) {
        if (duration < 0) return -1;
        return System.currentTimeMillis() + duration;
    }
}
