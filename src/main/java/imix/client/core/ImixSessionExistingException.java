package imix.client.core;

/**
 * Thrown when a session of the same SessionID is already started.
 */
public class ImixSessionExistingException extends Exception {
    private static final long serialVersionUID = 1L;

    public ImixSessionExistingException(String message) {
        super(message);
    }
}
