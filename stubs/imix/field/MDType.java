// Stand-in for the message layer's field MDType (10011).
package imix.field;

import imix.StringField;

public class MDType extends StringField {
    public static final int FIELD = 10011;

    public MDType(char data) {
        super(FIELD, String.valueOf(data));
    }
}
