// Stand-in for the message layer's field ActualMaturityDate (10002).
package imix.field;

import imix.StringField;

public class ActualMaturityDate extends StringField {
    public static final int FIELD = 10002;

    public ActualMaturityDate() {
        super(FIELD);
    }

    public ActualMaturityDate(String data) {
        super(FIELD, data);
    }
}
