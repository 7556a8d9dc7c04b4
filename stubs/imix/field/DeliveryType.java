// Stand-in for the message layer's field DeliveryType (10005).
package imix.field;

import imix.StringField;

public class DeliveryType extends StringField {
    public static final int FIELD = 10005;

    public DeliveryType(int data) {
        super(FIELD, Integer.toString(data));
    }
}
