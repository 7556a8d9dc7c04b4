// Stand-in for the message layer's field TradeCashAmt (10012).
package imix.field;

import imix.StringField;

public class TradeCashAmt extends StringField {
    public static final int FIELD = 10012;

    public TradeCashAmt(String data) {
        super(FIELD, data);
    }
}
