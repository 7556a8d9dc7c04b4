// Stand-in for the message layer's field BenchmarkCurveName (221).
package imix.field;

import imix.StringField;

public class BenchmarkCurveName extends StringField {
    public static final int FIELD = 221;

    public BenchmarkCurveName(String data) {
        super(FIELD, data);
    }
}
