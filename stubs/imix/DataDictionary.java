// Stand-in for the message layer's DataDictionary: a plain text file naming the header and trailer tags.
package imix;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Reads a properties file of comma-separated header and trailer tags, where the library's
 * dictionary loads an XML message specification.
 */
public class DataDictionary {
    private final Set<Integer> headerFields = new HashSet<Integer>();
    private final Set<Integer> trailerFields = new HashSet<Integer>();

    public DataDictionary(String fileName) throws ConfigError {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(fileName)) {
            properties.load(in);
        } catch (IOException e) {
            throw new ConfigError("Can not read data dictionary " + fileName + ": " + e.getMessage());
        }
        for (String tag : properties.getProperty("header", "").split(",")) {
            headerFields.add(Integer.valueOf(tag.trim()));
        }
        for (String tag : properties.getProperty("trailer", "").split(",")) {
            trailerFields.add(Integer.valueOf(tag.trim()));
        }
    }

    public boolean isHeaderField(int field) {
        return headerFields.contains(field);
    }

    public boolean isTrailerField(int field) {
        return trailerFields.contains(field);
    }
}
