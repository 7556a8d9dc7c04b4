// Stand-in for the message layer's field IOIQty (27).
package imix.field;

import imix.StringField;

public class IOIQty extends StringField {
    public static final int FIELD = 27;

    public IOIQty(String data) {
        super(FIELD, data);
    }
}
