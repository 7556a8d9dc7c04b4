// Stand-in for the message layer's field QuoteSetID (302).
package imix.field;

import imix.StringField;

public class QuoteSetID extends StringField {
    public static final int FIELD = 302;

    public QuoteSetID(String data) {
        super(FIELD, data);
    }
}
