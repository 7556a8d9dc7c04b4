// Stand-in for the message layer's field PartySubID (523).
package imix.field;

import imix.StringField;

public class PartySubID extends StringField {
    public static final int FIELD = 523;

    public PartySubID(String data) {
        super(FIELD, data);
    }
}
