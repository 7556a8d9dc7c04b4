// Stand-in for the message layer's field AnonymousIndicator (10003).
package imix.field;

import imix.StringField;

public class AnonymousIndicator extends StringField {
    public static final int FIELD = 10003;

    public AnonymousIndicator(boolean data) {
        super(FIELD, data ? "Y" : "N");
    }
}
