// Stand-in for the message layer's field QuoteType (537).
package imix.field;

import imix.StringField;

public class QuoteType extends StringField {
    public static final int FIELD = 537;

    public QuoteType(int data) {
        super(FIELD, Integer.toString(data));
    }
}
