// Stand-in for the message layer's field SignatureLength (93).
package imix.field;

import imix.StringField;

public class SignatureLength extends StringField {
    public static final int FIELD = 93;

    public SignatureLength(int data) {
        super(FIELD, Integer.toString(data));
    }
}
