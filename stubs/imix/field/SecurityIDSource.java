// Stand-in for the message layer's field SecurityIDSource (22).
package imix.field;

import imix.StringField;

public class SecurityIDSource extends StringField {
    public static final int FIELD = 22;

    public SecurityIDSource(String data) {
        super(FIELD, data);
    }
}
