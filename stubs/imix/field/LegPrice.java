// Stand-in for the message layer's field LegPrice (566).
package imix.field;

import imix.StringField;

public class LegPrice extends StringField {
    public static final int FIELD = 566;

    public LegPrice(String data) {
        super(FIELD, data);
    }
}
