// Stand-in for the message layer's field GroupRole (10008).
package imix.field;

import imix.StringField;

public class GroupRole extends StringField {
    public static final int FIELD = 10008;

    public GroupRole(String data) {
        super(FIELD, data);
    }
}
