// Small replacement of the kobjects library class org.kobjects.isodate.IsoDate, written for this
// app: reads an ISO 8601 date-time (any fraction of a second, "Z" or a +hh:mm / -hh:mm offset; none
// means UTC), handed on to java.time.
package org.kobjects.isodate;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.Date;

public class IsoDate {
    public static final int DATE_TIME = 3;

    public static Date stringToDate(String text, int type) {
        TemporalAccessor parsed = DateTimeFormatter.ISO_DATE_TIME.parse(text);
        ZoneOffset offset = parsed.isSupported(ChronoField.OFFSET_SECONDS) ? ZoneOffset.from(parsed) : ZoneOffset.UTC;
        return Date.from(LocalDateTime.from(parsed).toInstant(offset));
    }
}
