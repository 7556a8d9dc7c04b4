// Stand-in for the message layer's field Side (54).
package imix.field;

import imix.StringField;

public class Side extends StringField {
    public static final int FIELD = 54;

    public Side(char data) {
        super(FIELD, String.valueOf(data));
    }
}
