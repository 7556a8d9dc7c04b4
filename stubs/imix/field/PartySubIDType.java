// Stand-in for the message layer's field PartySubIDType (803).
package imix.field;

import imix.StringField;

public class PartySubIDType extends StringField {
    public static final int FIELD = 803;

    public PartySubIDType(int data) {
        super(FIELD, Integer.toString(data));
    }
}
