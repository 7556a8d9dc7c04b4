// Stand-in for the message layer's field MDEntryPx (270).
package imix.field;

import imix.StringField;

public class MDEntryPx extends StringField {
    public static final int FIELD = 270;

    public MDEntryPx(String data) {
        super(FIELD, data);
    }
}
