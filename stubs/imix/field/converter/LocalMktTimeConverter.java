// Stand-in for the message layer's converter of local times, yyyyMMdd-HH:mm:ss[.SSS].
package imix.field.converter;

import imix.FieldConvertError;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class LocalMktTimeConverter {
    public static String convert(Date date, boolean includeMilliseconds) {
        return new SimpleDateFormat(includeMilliseconds ? "yyyyMMdd-HH:mm:ss.SSS" : "yyyyMMdd-HH:mm:ss").format(date);
    }

    public static Date convert(String value) throws FieldConvertError {
        String pattern = value.length() > 17 ? "yyyyMMdd-HH:mm:ss.SSS" : "yyyyMMdd-HH:mm:ss";
        return parse(pattern, TimeZone.getDefault(), value);
    }

    /** Parses the whole text strictly, or gives FieldConvertError. */
    static Date parse(String pattern, TimeZone zone, String value) throws FieldConvertError {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(zone);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(value, position);
        if (date == null || position.getIndex() != value.length()) {
            throw new FieldConvertError("invalid time value: " + value);
        }
        return date;
    }
}
