// Stand-in for the message layer's field StipulationType (233).
package imix.field;

import imix.StringField;

public class StipulationType extends StringField {
    public static final int FIELD = 233;

    public StipulationType(String data) {
        super(FIELD, data);
    }
}
