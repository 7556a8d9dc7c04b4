// Stand-in for the message layer's field GroupID (10007).
package imix.field;

import imix.StringField;

public class GroupID extends StringField {
    public static final int FIELD = 10007;

    public GroupID(String data) {
        super(FIELD, data);
    }
}
