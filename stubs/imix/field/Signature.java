// Stand-in for the message layer's field Signature (89).
package imix.field;

import imix.StringField;

public class Signature extends StringField {
    public static final int FIELD = 89;

    public Signature(String data) {
        super(FIELD, data);
    }
}
