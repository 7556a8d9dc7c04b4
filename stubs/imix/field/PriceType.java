// Stand-in for the message layer's field PriceType (423).
package imix.field;

import imix.StringField;

public class PriceType extends StringField {
    public static final int FIELD = 423;

    public PriceType(int data) {
        super(FIELD, Integer.toString(data));
    }
}
