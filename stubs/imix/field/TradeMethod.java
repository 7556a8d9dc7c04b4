// Stand-in for the message layer's field TradeMethod (10014).
package imix.field;

import imix.StringField;

public class TradeMethod extends StringField {
    public static final int FIELD = 10014;

    public TradeMethod(int data) {
        super(FIELD, Integer.toString(data));
    }
}
