// Stand-in for the message layer's converter of booleans, Y or N.
package imix.field.converter;

import imix.FieldConvertError;

public class BooleanConverter {
    public static boolean convert(String value) throws FieldConvertError {
        if ("Y".equals(value)) {
            return true;
        } else if ("N".equals(value)) {
            return false;
        }
        throw new FieldConvertError("invalid boolean value: " + value);
    }
}
