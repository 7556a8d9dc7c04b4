// Stand-in for the message layer's field SettlCurrAmt (119).
package imix.field;

import imix.StringField;

public class SettlCurrAmt extends StringField {
    public static final int FIELD = 119;

    public SettlCurrAmt(String data) {
        super(FIELD, data);
    }
}
