// Stand-in for the message layer's field OrdType (40).
package imix.field;

import imix.StringField;

public class OrdType extends StringField {
    public static final int FIELD = 40;

    public OrdType(char data) {
        super(FIELD, String.valueOf(data));
    }
}
