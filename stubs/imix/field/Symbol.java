// Stand-in for the message layer's field Symbol (55).
package imix.field;

import imix.StringField;

public class Symbol extends StringField {
    public static final int FIELD = 55;

    public Symbol(String data) {
        super(FIELD, data);
    }
}
