// Stand-in for the message layer's field DirtyPrice (10006).
package imix.field;

import imix.StringField;

public class DirtyPrice extends StringField {
    public static final int FIELD = 10006;

    public DirtyPrice(String data) {
        super(FIELD, data);
    }
}
