// Stand-in for the message layer's checked FieldConvertError; the real library is not served by any registry.
package imix;

public class FieldConvertError extends Exception {
    private static final long serialVersionUID = 1L;

    public FieldConvertError(String message) {
        super(message);
    }
}
