// Stand-in for the message layer's checked ConfigError; the real library is not served by any registry.
package imix;

public class ConfigError extends Exception {
    private static final long serialVersionUID = 1L;

    public ConfigError(String message) {
        super(message);
    }
}
