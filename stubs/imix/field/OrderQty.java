// Stand-in for the message layer's field OrderQty (38).
package imix.field;

import imix.StringField;

public class OrderQty extends StringField {
    public static final int FIELD = 38;

    public OrderQty(String data) {
        super(FIELD, data);
    }
}
