package imix.client.core;

import imix.ConfigError;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Reads the logout reasons file, lines of code=description.
 */
public class ParseLogoutReason {
    private final Properties reasons = new Properties();

    public ParseLogoutReason(String path) throws ConfigError {
        try (InputStream in = new FileInputStream(path)) {
            reasons.load(new InputStreamReader(in, "UTF-8"));
        } catch (IOException e) {
            ImixApplication.getLogger().error("Can not read the logout reasons file: " + path);
            throw new ConfigError("Can not read the logout reasons file: " + path);
        }
    }

    /**
     * The description of a reason code, or the text itself when it is no listed code.
     */
    public String getReason(String text) {
        return text == null ? null : reasons.getProperty(text, text);
    }
}
