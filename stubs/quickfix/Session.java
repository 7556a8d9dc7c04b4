// Stand-in for the engine's Session: logs on over one connection, sends and dispatches messages; no resend.
package quickfix;

import imix.DataDictionary;
import imix.FieldNotFound;
import imix.Message;
import imix.MessageFactory;
import imix.SessionID;
import imix.field.converter.UtcTimestampConverter;

import java.io.IOException;
import java.util.Date;
import java.util.Properties;

import org.apache.mina.common.IoSession;

import queueserver.sub.LocalMutipleDayQueueFactory;
import quickfix.mina.AbstractIoHandler;
import quickfix.mina.ThreadPerSessionEventHandlingStrategy;
import quickfix.mina.initiator.IoSessionInitiator;

public class Session {
    private final SessionID sessionID;
    private final SessionSettings settings;
    private final Application application;
    private final MessageStore store;
    private final Log log;
    private final MessageFactory messageFactory;
    private final DataDictionary dataDictionary;
    private final IoSessionInitiator ioSessionInitiator;
    private final ThreadPerSessionEventHandlingStrategy strategy;
    private volatile IoSession ioSession;
    private volatile boolean loggedOn;
    private volatile boolean logoutSent;

    public Session(SessionID sessionID, SessionSettings settings, Application application, MessageStore store,
            Log log, MessageFactory messageFactory, DataDictionary dataDictionary,
            IoSessionInitiator ioSessionInitiator, LocalMutipleDayQueueFactory queueFactory) {
        this.sessionID = sessionID;
        this.settings = settings;
        this.application = application;
        this.store = store;
        this.log = log;
        this.messageFactory = messageFactory;
        this.dataDictionary = dataDictionary;
        this.ioSessionInitiator = ioSessionInitiator;
        this.strategy = new ThreadPerSessionEventHandlingStrategy(this, queueFactory, log);
    }

    public SessionID getSessionID() {
        return sessionID;
    }

    public boolean isLoggedOn() {
        return loggedOn;
    }

    /** Connects to SocketConnectHost:SocketConnectPort as they are now and sends Logon; does not wait for the answer. */
    public void logon(boolean resetSeqNum) {
        if (ioSession != null) {
            log.onEvent("Already connected");
            return;
        }
        strategy.start();
        String address = null;
        Properties properties;
        try {
            properties = settings.getSessionProperties(sessionID);
            address = properties.getProperty("SocketConnectHost") + ":" + properties.getProperty("SocketConnectPort");
            ioSession = ioSessionInitiator.connect(properties.getProperty("SocketConnectHost"),
                    Integer.parseInt(properties.getProperty("SocketConnectPort")), new AbstractIoHandler(strategy, log));
        } catch (Exception e) {
            log.onEvent("Connection to " + address + " failed: " + e);
            return;
        }
        log.onEvent("Connected to " + address);
        logoutSent = false;
        Message logon = messageFactory.create(sessionID.getBeginString(), "A");
        logon.setString(98, "0");
        logon.setString(108, properties.getProperty("HeartBtInt"));
        if (resetSeqNum) {
            logon.setString(141, "Y");
            setNextSeqNum(1);
        }
        send(logon, true);
    }

    /** False when not logged on. */
    public boolean send(Message message) {
        return loggedOn && send(message, false);
    }

    /** Closes the connection without Logout; ends a logon with onLogout. */
    public void disconnect() {
        if (close()) {
            application.onLogout(sessionID);
        }
    }

    /** Sends Logout when logged on; the answer ends the logon. */
    public void logout() {
        if (loggedOn) {
            sendLogout();
        }
    }

    /** Stops the dispatch thread. */
    public void stopDispatcher() {
        strategy.stop();
    }

    /** Called by the dispatcher with each received message text in order. */
    public void next(String text, boolean possDup) {
        try {
            log.onIncoming(text);
            int start = text.indexOf("\u000135=") + 4;
            String msgType = text.substring(start, text.indexOf('\u0001', start));
            Message message = messageFactory.create(sessionID.getBeginString(), msgType);
            message.fromString(text, dataDictionary);
            if (possDup) {
                message.getHeader().setString(43, "Y");
            }
            if (!isAdmin(msgType)) {
                application.fromApp(message, sessionID);
                return;
            }
            if (ioSession == null) {
                log.onEvent("Ignored, not connected: " + msgType);
                return;
            }
            application.fromAdmin(message, sessionID);
            if (msgType.equals("A") && !loggedOn) {
                loggedOn = true;
                log.onEvent("Logged on");
                application.onLogon(sessionID);
            } else if (msgType.equals("1")) {
                Message heartbeat = messageFactory.create(sessionID.getBeginString(), "0");
                if (message.isSetField(112)) {
                    heartbeat.setString(112, message.getString(112));
                }
                send(heartbeat, true);
            } else if (msgType.equals("5")) {
                if (!logoutSent) {
                    sendLogout();
                }
                close();
                application.onLogout(sessionID);
            }
        } catch (RuntimeException | FieldNotFound e) {
            log.onEvent("Error handling message: " + e);
        }
    }

    /** Called by the dispatcher after the messages received before the connection closed. */
    public void connectionClosed(IoSession closed) {
        if (closed == ioSession) {
            log.onEvent("Connection closed by peer");
            disconnect();
        }
    }

    private boolean close() {
        IoSession io;
        boolean wasLoggedOn;
        synchronized (this) {
            io = ioSession;
            ioSession = null;
            wasLoggedOn = loggedOn;
            loggedOn = false;
        }
        if (io != null) {
            io.close().join(2000);
            log.onEvent("Disconnected");
        }
        return wasLoggedOn;
    }

    private void sendLogout() {
        logoutSent = true;
        send(messageFactory.create(sessionID.getBeginString(), "5"), true);
    }

    private boolean send(Message message, boolean admin) {
        Message.Header header = message.getHeader();
        header.setString(8, sessionID.getBeginString());
        header.setString(49, sessionID.getSenderCompID());
        header.setString(56, sessionID.getTargetCompID());
        if (admin) {
            application.toAdmin(message, sessionID);
        }
        synchronized (this) {
            IoSession io = ioSession;
            if (io == null) {
                return false;
            }
            int seqNum = store.getNextSenderMsgSeqNum();
            header.setString(34, String.valueOf(seqNum));
            header.setString(52, UtcTimestampConverter.convert(new Date(), true));
            String text = message.toString();
            io.write(text);
            log.onOutgoing(text);
            setNextSeqNum(seqNum + 1);
            return true;
        }
    }

    private void setNextSeqNum(int next) {
        try {
            store.setNextSenderMsgSeqNum(next);
        } catch (IOException e) {
            log.onEvent("Can not store MsgSeqNum: " + e);
        }
    }

    private static boolean isAdmin(String msgType) {
        return msgType.equals("A") || msgType.equals("5") || msgType.equals("0") || msgType.equals("1");
    }
}
