// Stand-in for the message layer's unchecked FieldException; the real library is not served by any registry.
package imix;

public class FieldException extends RuntimeException {
    private static final long serialVersionUID = 1L;
}
