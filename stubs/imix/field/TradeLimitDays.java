// Stand-in for the message layer's field TradeLimitDays (10013).
package imix.field;

import imix.StringField;

public class TradeLimitDays extends StringField {
    public static final int FIELD = 10013;

    public TradeLimitDays(String data) {
        super(FIELD, data);
    }
}
