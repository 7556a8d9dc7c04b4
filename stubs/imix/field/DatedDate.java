// Stand-in for the message layer's field DatedDate (873).
package imix.field;

import imix.StringField;

public class DatedDate extends StringField {
    public static final int FIELD = 873;

    public DatedDate(String data) {
        super(FIELD, data);
    }
}
