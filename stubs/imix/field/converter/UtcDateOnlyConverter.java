// Stand-in for the message layer's converter of UTC dates, yyyyMMdd.
package imix.field.converter;

import imix.FieldConvertError;

import java.util.Date;
import java.util.TimeZone;

public class UtcDateOnlyConverter {
    public static Date convert(String value) throws FieldConvertError {
        return LocalMktTimeConverter.parse("yyyyMMdd", TimeZone.getTimeZone("UTC"), value);
    }
}
