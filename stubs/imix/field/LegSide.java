// Stand-in for the message layer's field LegSide (624).
package imix.field;

import imix.StringField;

public class LegSide extends StringField {
    public static final int FIELD = 624;

    public LegSide(char data) {
        super(FIELD, String.valueOf(data));
    }
}
