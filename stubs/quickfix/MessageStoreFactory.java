// Stand-in for the engine's MessageStoreFactory: makes the store of each session.
package quickfix;

import imix.ConfigError;
import imix.SessionID;

public interface MessageStoreFactory {
    MessageStore create(SessionID sessionID) throws ConfigError;
}
