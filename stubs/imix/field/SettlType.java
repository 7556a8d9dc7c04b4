// Stand-in for the message layer's field SettlType (63).
package imix.field;

import imix.StringField;

public class SettlType extends StringField {
    public static final int FIELD = 63;

    public SettlType(String data) {
        super(FIELD, data);
    }
}
