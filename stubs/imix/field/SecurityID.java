// Stand-in for the message layer's field SecurityID (48).
package imix.field;

import imix.StringField;

public class SecurityID extends StringField {
    public static final int FIELD = 48;

    public SecurityID(String data) {
        super(FIELD, data);
    }
}
