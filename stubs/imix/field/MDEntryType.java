// Stand-in for the message layer's field MDEntryType (269).
package imix.field;

import imix.StringField;

public class MDEntryType extends StringField {
    public static final int FIELD = 269;

    public MDEntryType(char data) {
        super(FIELD, String.valueOf(data));
    }
}
