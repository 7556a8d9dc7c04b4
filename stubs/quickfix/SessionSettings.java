// Stand-in for the engine's SessionSettings: [DEFAULT] and [SESSION] sections of key=value lines.
package quickfix;

import imix.ConfigError;
import imix.SessionID;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class SessionSettings {
    private final Properties defaults = new Properties();
    private final List<Properties> sessions = new ArrayList<Properties>();

    public SessionSettings(InputStream in) throws ConfigError {
        BufferedReader reader;
        try {
            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            Properties section = null;
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                line = line.trim();
                int eq = line.indexOf('=');
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                } else if (line.equals("[DEFAULT]")) {
                    section = defaults;
                } else if (line.equals("[SESSION]")) {
                    section = new Properties(defaults);
                    sessions.add(section);
                } else if (section != null && eq > 0) {
                    // Values are stored exactly as written. This stub does no ${name}
                    // substitution, unlike QuickFIX/J's SessionSettings, which fills such
                    // references from system properties.
                    section.setProperty(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                } else {
                    throw new ConfigError("Invalid settings line: " + line);
                }
            }
        } catch (IOException e) {
            throw new ConfigError(e.getMessage());
        }
    }

    /** The live defaults. */
    public Properties getDefaultProperties() {
        return defaults;
    }

    /** The SessionID of each [SESSION], in file order. */
    public Iterator<SessionID> sectionIterator() {
        List<SessionID> ids = new ArrayList<SessionID>();
        for (Properties session : sessions) {
            ids.add(sessionID(session));
        }
        return ids.iterator();
    }

    /** That session's own live properties, with the defaults behind them. */
    public Properties getSessionProperties(SessionID sessionID) throws ConfigError {
        for (Properties session : sessions) {
            if (sessionID(session).equals(sessionID)) {
                return session;
            }
        }
        throw new ConfigError("Session not found: " + sessionID);
    }

    private static SessionID sessionID(Properties session) {
        return new SessionID(session.getProperty("BeginString"), session.getProperty("SenderCompID"),
                session.getProperty("TargetCompID"));
    }
}
