// Stand-in for the message layer's field LegBenchmarkTenor (10009).
package imix.field;

import imix.StringField;

public class LegBenchmarkTenor extends StringField {
    public static final int FIELD = 10009;

    public LegBenchmarkTenor(String data) {
        super(FIELD, data);
    }
}
