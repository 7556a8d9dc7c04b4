// Stand-in for the message layer's field TransactTime (60).
package imix.field;

import imix.StringField;
import imix.field.converter.UtcTimestampConverter;

import java.util.Date;

public class TransactTime extends StringField {
    public static final int FIELD = 60;

    /** Now. */
    public TransactTime() {
        this(new Date());
    }

    public TransactTime(String data) {
        super(FIELD, data);
    }

    public TransactTime(Date data) {
        super(FIELD, UtcTimestampConverter.convert(data, true));
    }
}
