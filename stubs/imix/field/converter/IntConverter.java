// Stand-in for the message layer's converter of integers.
package imix.field.converter;

import imix.FieldConvertError;

public class IntConverter {
    public static int convert(String value) throws FieldConvertError {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new FieldConvertError("invalid integral value: " + value);
        }
    }
}
