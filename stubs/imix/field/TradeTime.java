// Stand-in for the message layer's field TradeTime (10015).
package imix.field;

import imix.StringField;

public class TradeTime extends StringField {
    public static final int FIELD = 10015;

    public TradeTime(String data) {
        super(FIELD, data);
    }
}
