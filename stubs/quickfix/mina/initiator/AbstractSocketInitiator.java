// Stand-in for the engine's socket initiator: holds the sessions; stop() logs them out and disconnects them.
package quickfix.mina.initiator;

import imix.ConfigError;
import imix.DataDictionary;
import imix.MessageFactory;
import imix.SessionID;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.LoggerFactory;

import queueserver.sub.LocalMutipleDayQueueFactory;
import quickfix.Application;
import quickfix.LogFactory;
import quickfix.MessageStoreFactory;
import quickfix.Session;
import quickfix.SessionSettings;

public abstract class AbstractSocketInitiator {
    private static final String[] REQUIRED = { "BeginString", "SenderCompID", "TargetCompID", "SocketConnectHost",
            "SocketConnectPort", "HeartBtInt", "FileStorePath", "DataDictionary" };

    private final Map<SessionID, Session> sessions = new LinkedHashMap<SessionID, Session>();
    private final LocalMutipleDayQueueFactory queueFactory;
    private boolean stopped;

    protected AbstractSocketInitiator(Application application, MessageStoreFactory messageStoreFactory,
            LocalMutipleDayQueueFactory queueFactory, SessionSettings settings, LogFactory logFactory,
            MessageFactory messageFactory) throws ConfigError {
        this.queueFactory = queueFactory;
        IoSessionInitiator ioSessionInitiator = new IoSessionInitiator();
        for (Iterator<SessionID> i = settings.sectionIterator(); i.hasNext();) {
            SessionID sessionID = i.next();
            Properties properties = settings.getSessionProperties(sessionID);
            for (String key : REQUIRED) {
                if (properties.getProperty(key) == null) {
                    throw new ConfigError(key + " is missing for session " + sessionID);
                }
            }
            // Unlike QuickFIX/J, where sessions are created when the initiator is started, this
            // stub builds every session in the constructor and has no start method.
            sessions.put(sessionID, new Session(sessionID, settings, application,
                    messageStoreFactory.create(sessionID), logFactory.create(sessionID), messageFactory,
                    new DataDictionary(properties.getProperty("DataDictionary")), ioSessionInitiator, queueFactory));
        }
    }

    /** Null when unknown. */
    public Session getSession(SessionID sessionID) {
        return sessions.get(sessionID);
    }

    /** Logs out each logged-on session (waiting up to 2 s for the answers), disconnects, stops the dispatchers. */
    public synchronized void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        for (Session session : sessions.values()) {
            session.logout();
        }
        long end = System.currentTimeMillis() + 2000;
        for (Session session : sessions.values()) {
            while (session.isLoggedOn() && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            session.disconnect();
            session.stopDispatcher();
        }
        if (queueFactory != null) {
            try {
                queueFactory.stop();
            } catch (IOException e) {
                LoggerFactory.getLogger(AbstractSocketInitiator.class).error("Can not stop the queues: " + e);
            }
        }
    }
}
