// Stand-in for the message layer's field PartyID (448).
package imix.field;

import imix.StringField;

public class PartyID extends StringField {
    public static final int FIELD = 448;

    public PartyID(String data) {
        super(FIELD, data);
    }
}
