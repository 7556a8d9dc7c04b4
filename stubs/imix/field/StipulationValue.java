// Stand-in for the message layer's field StipulationValue (234).
package imix.field;

import imix.StringField;

public class StipulationValue extends StringField {
    public static final int FIELD = 234;

    public StipulationValue(String data) {
        super(FIELD, data);
    }
}
