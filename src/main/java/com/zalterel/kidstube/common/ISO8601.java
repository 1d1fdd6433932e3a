package com.zalterel.kidstube.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Reads the ISO 8601 date-times the YouTube API gives (such as "2017-03-04T10:15:30.000Z",
 * "2017-03-04T10:15:30Z" or with a "+01:00" offset) as epoch milliseconds.
 */
public class ISO8601 {

    /**
     * Returns the instant of the given ISO 8601 date-time in epoch milliseconds.
     *
     * @throws ParseException when the text is not such a date-time
     */
    public static Long toEpochMillis(String iso8601) throws ParseException {
        if (iso8601 == null) {
            throw new ParseException("null date", 0);
        }
        String s = iso8601.trim()
                .replaceFirst("\\.\\d+", "")                  // fractional seconds
                .replaceFirst("Z$", "+0000")                   // UTC designator
                .replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2"); // +hh:mm to +hhmm
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setLenient(false);
        return format.parse(s).getTime();
    }
}
