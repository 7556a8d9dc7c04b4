// Stand-in for the message layer's field PartyRole (452).
package imix.field;

import imix.StringField;

public class PartyRole extends StringField {
    public static final int FIELD = 452;

    public PartyRole(int data) {
        super(FIELD, Integer.toString(data));
    }
}
