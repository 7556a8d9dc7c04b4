// Stand-in for the message layer's converter of UTC timestamps, yyyyMMdd-HH:mm:ss[.SSS].
package imix.field.converter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class UtcTimestampConverter {
    public static String convert(Date date, boolean includeMilliseconds) {
        SimpleDateFormat format = new SimpleDateFormat(includeMilliseconds ? "yyyyMMdd-HH:mm:ss.SSS" : "yyyyMMdd-HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
