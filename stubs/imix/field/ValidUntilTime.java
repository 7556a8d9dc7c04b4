// Stand-in for the message layer's field ValidUntilTime (62).
package imix.field;

import imix.StringField;

public class ValidUntilTime extends StringField {
    public static final int FIELD = 62;

    public ValidUntilTime(String data) {
        super(FIELD, data);
    }
}
