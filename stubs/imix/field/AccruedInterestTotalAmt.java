// Stand-in for the message layer's field AccruedInterestTotalAmt (10001).
package imix.field;

import imix.StringField;

public class AccruedInterestTotalAmt extends StringField {
    public static final int FIELD = 10001;

    public AccruedInterestTotalAmt(String data) {
        super(FIELD, data);
    }
}
