// Stand-in for the message layer's checked FieldNotFound; the real library is not served by any registry.
package imix;

public class FieldNotFound extends Exception {
    private static final long serialVersionUID = 1L;

    public FieldNotFound(String message) {
        super(message);
    }
}
