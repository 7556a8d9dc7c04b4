// Stand-in for the message layer's field ClOrdID (11).
package imix.field;

import imix.StringField;

public class ClOrdID extends StringField {
    public static final int FIELD = 11;

    public ClOrdID(String data) {
        super(FIELD, data);
    }
}
