// Stand-in for the message layer's field AccruedInterestAmt (159).
package imix.field;

import imix.StringField;

public class AccruedInterestAmt extends StringField {
    public static final int FIELD = 159;

    public AccruedInterestAmt(String data) {
        super(FIELD, data);
    }
}
