// Stand-in for the message layer's field LegSecurityID (602).
package imix.field;

import imix.StringField;

public class LegSecurityID extends StringField {
    public static final int FIELD = 602;

    public LegSecurityID(String data) {
        super(FIELD, data);
    }
}
