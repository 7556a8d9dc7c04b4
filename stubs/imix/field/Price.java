// Stand-in for the message layer's field Price (44).
package imix.field;

import imix.StringField;

public class Price extends StringField {
    public static final int FIELD = 44;

    public Price(String data) {
        super(FIELD, data);
    }
}
