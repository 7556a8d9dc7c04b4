// Stand-in for the engine's LogFactory: makes the log of each session.
package quickfix;

import imix.SessionID;

public interface LogFactory {
    Log create(SessionID sessionID);
}
