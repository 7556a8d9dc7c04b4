// Stand-in for the message layer's field MarketIndicator (10010).
package imix.field;

import imix.StringField;

public class MarketIndicator extends StringField {
    public static final int FIELD = 10010;

    public MarketIndicator(String data) {
        super(FIELD, data);
    }
}
