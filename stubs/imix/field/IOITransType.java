// Stand-in for the message layer's field IOITransType (28).
package imix.field;

import imix.StringField;

public class IOITransType extends StringField {
    public static final int FIELD = 28;

    public IOITransType(char data) {
        super(FIELD, String.valueOf(data));
    }
}
