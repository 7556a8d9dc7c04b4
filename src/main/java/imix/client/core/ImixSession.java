package imix.client.core;

import imix.Message;
import imix.SessionID;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import quickfix.Session;

/**
 * One user's session with the gateway, bound to the [SESSION] of its market. ImixApplication must
 * be initialized first.
 */
public class ImixSession {
    private static final int DEFAULT_TIMEOUT = 10;
    // Copy on write, so the monitor thread can iterate while sessions register.
    private static final List<ImixSession> sessions = new CopyOnWriteArrayList<ImixSession>();

    private final String userName;
    private final String password;
    private final SessionID sessionID;
    private volatile String newPassword = null;
    private volatile boolean enabled = false;
    private volatile boolean loggedOut = false;
    private volatile boolean connectionFailureSent = false;

    public ImixSession(String userName, String password) throws ImixSessionExistingException {
        this(userName, password, null);
    }

    /**
     * Binds to the [SESSION] whose TargetCompID is the market, the first one when market is null.
     */
    public ImixSession(String userName, String password, String market) throws ImixSessionExistingException {
        this.userName = userName;
        this.password = password;
        SessionID found = null;
        Iterator<SessionID> i = ImixApplication.getSessionSettings().sectionIterator();
        while (found == null && i.hasNext()) {
            SessionID id = i.next();
            if (market == null || market.equals(id.getTargetCompID())) {
                found = id;
            }
        }
        this.sessionID = found;
        synchronized (sessions) {
            for (ImixSession s : sessions) {
                if (s.sessionID.equals(sessionID) && s.isStarted()) {
                    throw new ImixSessionExistingException("The session is started already: " + sessionID);
                }
            }
            sessions.add(this);
        }
    }

    public boolean start() {
        return start(DEFAULT_TIMEOUT, false, null);
    }

    public boolean start(boolean resetSeqNum) {
        return start(DEFAULT_TIMEOUT, resetSeqNum, null);
    }

    public boolean start(int timeoutSeconds) {
        return start(timeoutSeconds, false, null);
    }

    public boolean start(String newPassword) {
        return start(DEFAULT_TIMEOUT, false, newPassword);
    }

    public boolean start(int timeoutSeconds, boolean resetSeqNum) {
        return start(timeoutSeconds, resetSeqNum, null);
    }

    /**
     * Logs on and waits up to the timeout; the connection is closed when it runs out. The session
     * is enabled once the wait is over, unless a Logout ended it.
     */
    public boolean start(int timeoutSeconds, boolean resetSeqNum, String newPassword) {
        this.newPassword = newPassword;
        connectionFailureSent = false;
        enabled = false;
        loggedOut = false;
        Session session = getSession();
        session.logon(resetSeqNum);
        long end = System.currentTimeMillis() + timeoutSeconds * 1000L;
        while (!loggedOut && !isStarted() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        if (!isStarted()) {
            session.disconnect();
        }
        enabled = !loggedOut;
        return isStarted();
    }

    public boolean send(Message message) {
        return getSession().send(message);
    }

    public boolean isStarted() {
        Session session = getSession();
        return session != null && session.isLoggedOn();
    }

    /**
     * Started and not logged out since.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public boolean isConnectionFailureSent() {
        return connectionFailureSent;
    }

    public void setConnectionFailureSent(boolean connectionFailureSent) {
        this.connectionFailureSent = connectionFailureSent;
    }

    public static List<ImixSession> getIMIXSessions() {
        return sessions;
    }

    public static void unregisterSessions() {
        sessions.clear();
    }

    /**
     * The newest registered session of the SessionID, or null.
     */
    static ImixSession lookup(SessionID sessionID) {
        ImixSession found = null;
        for (ImixSession s : sessions) {
            if (s.sessionID.equals(sessionID)) {
                found = s;
            }
        }
        return found;
    }

    void loggedOut() {
        loggedOut = true;
        enabled = false;
    }

    void addLogonFields(Message logon) {
        logon.setString(553, userName);
        logon.setString(554, password);
        if (newPassword != null) {
            logon.setString(925, newPassword);
        }
    }

    private Session getSession() {
        return ImixApplication.getInitiator().getSession(sessionID);
    }
}
