// Stand-in for the engine's Application: the callbacks a session makes to the program.
package quickfix;

import imix.Message;
import imix.SessionID;

public interface Application {
    void onLogon(SessionID sessionID);

    void onLogout(SessionID sessionID);

    void toAdmin(Message message, SessionID sessionID);

    void fromAdmin(Message message, SessionID sessionID);

    void fromApp(Message message, SessionID sessionID);
}
