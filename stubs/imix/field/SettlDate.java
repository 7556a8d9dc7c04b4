// Stand-in for the message layer's field SettlDate (64).
package imix.field;

import imix.StringField;

public class SettlDate extends StringField {
    public static final int FIELD = 64;

    public SettlDate(String data) {
        super(FIELD, data);
    }
}
