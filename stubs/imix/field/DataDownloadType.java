// Stand-in for the message layer's field DataDownloadType (10004).
package imix.field;

import imix.StringField;

public class DataDownloadType extends StringField {
    public static final int FIELD = 10004;

    public DataDownloadType(int data) {
        super(FIELD, Integer.toString(data));
    }
}
