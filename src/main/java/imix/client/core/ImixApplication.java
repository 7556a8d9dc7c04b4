/*
 * Loads a session settings file, applies traffic limits from its default section, picks a
 * logout-reason file and builds a threaded socket initiator from file stores, an optional message
 * queue, SLF4J logging and an adapter around the caller's listener. All state is static, so
 * initialize must run first: stop, isOpenMsgQueue, update and the package getters read the
 * settings and initiator it sets. It also starts a daemon thread that reports enabled but
 * unstarted sessions to the listener. It registers a ClientStopper shutdown hook that calls stop.
 */
package imix.client.core;

import imix.ConfigError;
import imix.DefaultMessageFactory;
import imix.FieldConvertError;
import imix.MessageFactory;
import imix.SessionID;
import imix.field.converter.BooleanConverter;
import imix.field.converter.IntConverter;
import imix.imixclientapi.version.Version;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import queueserver.sub.LocalMutipleDayQueueFactory;

import quickfix.FileStoreFactory;
import quickfix.LogFactory;
import quickfix.MessageStoreFactory;
import quickfix.SLF4JLogFactory;
import quickfix.SessionSettings;
import quickfix.ThreadedSocketInitiator;
import quickfix.mina.AbstractIoHandler;
import quickfix.mina.ThreadPerSessionEventHandlingStrategy;
import quickfix.mina.initiator.AbstractSocketInitiator;
import quickfix.mina.initiator.IoSessionInitiator;

public final class ImixApplication {
    /**
     * Set by initialize and null until then, so calling stop earlier throws NullPointerException.
     */
    private static AbstractSocketInitiator initiator = null;
    private static SessionSettings settings = null;
    private static Listener listner = null;
    private static Thread monitorThread = null;
    private static final int MONITOR_DELAY_TIME = 2000;

    private static final Logger log = LoggerFactory.getLogger("Client"); // $NON-NLS-1$

    public final static Logger getLogger() {
        return log;
    }

    private static ParseLogoutReason parseReason = null;

    public static ParseLogoutReason getParser() {
        return parseReason;
    }

    /**
     * Private and never notified in this class, so each monitor wait ends only by timeout,
     * interrupt or spurious wakeup.
     */
    private static Object waitLock = new Object();

    private ImixApplication() {
    }

    public static void initialize(Listener lis, String configFilePath)
            throws ConfigError {
        log.info("Client API Version is: " + Version.VERSION);
        initSessionSettings(configFilePath);
        // Throttling runs before the listener check, so the static limits it writes stay changed
        // even when a null listener is then rejected.
        initiateTrafficThrottling(settings);

        if (lis == null) {
            getLogger().error(
                    "During Client initializing: The specified listener can't be null!");
            throw new ConfigError("The specified listener can't be null!");
        } else {
            listner = lis;
            // Without a LogoutReasonFilePath default property, the relative path
            // cfg/logoutReasons-cstp.cfg is used.
            String logoutFilePath = "";
            if (settings.getDefaultProperties().containsKey(
                    "LogoutReasonFilePath")) {
                logoutFilePath = (String) settings.getDefaultProperties()
                        .get("LogoutReasonFilePath");
                parseReason = new ParseLogoutReason(logoutFilePath);
            } else {
                parseReason = new ParseLogoutReason("cfg/logoutReasons-cstp.cfg");
            }
        }

        MessageStoreFactory messageStoreFactory = new FileStoreFactory(settings);
        // Stays null unless OpenMsgQueue is true, and in that case the initiator receives null.
        LocalMutipleDayQueueFactory queueFactory = null;

        if (isOpenMsgQueue()) {
            queueFactory = new LocalMutipleDayQueueFactory(settings);
        }

        LogFactory logFactory = new SLF4JLogFactory(settings);
        MessageFactory messageFactory = new DefaultMessageFactory();

        QfjApplication application = new QfjApplication(lis);

        try {
            initiator = new ThreadedSocketInitiator(application,
                    messageStoreFactory, queueFactory, settings, logFactory,
                    messageFactory);
        } catch (ConfigError e) {
            getLogger()
                    .error("ConfigError happens:" + e.getMessage());
            throw e;
        }

        // Periodically reports enabled sessions that failed to connect, once per session
        monitorThread = new Thread() {
            public void run() {
                // Loops for the life of the JVM; because it is a daemon, it does not keep the
                // process alive.
                while (true) {
                    Iterator<ImixSession> iterator = ImixSession.getIMIXSessions()
                            .iterator();

                    if (iterator != null) {
                        while (iterator.hasNext()) {
                            ImixSession imixSession = iterator.next();
                            // The failure flag limits each session to one report even though the
                            // scan repeats every two seconds; nothing here clears it, so later
                            // failures of the same session go unreported.
                            if (imixSession.isEnabled()
                                    && !imixSession.isStarted()
                                    && !imixSession.isConnectionFailureSent()) {
                                // error type 1: connection failure
                                listner.onError(imixSession, 1);
                                imixSession.setConnectionFailureSent(true);
                            }
                        }
                    }

                    synchronized (waitLock) {
                        try {
                            // An interrupt is swallowed and only cuts this pause short, starting
                            // the next scan early.
                            waitLock.wait(MONITOR_DELAY_TIME);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
        };

        monitorThread.setDaemon(true);
        // Each initialize call starts another monitor and adds another hook; the hook's static
        // flag keeps stop to one run.
        monitorThread.start();
        // An interrupted client still logs out.
        Runtime.getRuntime().addShutdownHook(new ClientStopper());
        getLogger().info("Client application initialized.");
    }

    /**
     * A missing file becomes ConfigError; the stream is closed in finally, and a close failure
     * throws a new ConfigError that replaces any exception already leaving the try block.
     */
    private static void initSessionSettings(String configFilePath) throws ConfigError {
        InputStream inputStream = null;

        try {
            inputStream = new FileInputStream(configFilePath);
            settings = new SessionSettings(inputStream);
        } catch (FileNotFoundException e) {
            getLogger().error("The config file does not exist!");
            throw new ConfigError("The config file does not exist!");
        } catch (ConfigError e) {
            getLogger().error(
                    "ConfigError happens:" + e.getMessage());
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                getLogger()
                        .error("Error happens during close the config file!");
                throw new ConfigError(
                        "Error happens during close the config file!");
            }
        }
    }

    /**
     * Writes static fields in two other classes, shared JVM-wide, each only when its key is in the
     * default section. For example, ImixReceiveQueueSize=500 sets IMIX_RECEIVE_QUEUE_SIZE to 500,
     * while 5x00 becomes a ConfigError.
     */
    private static void initiateTrafficThrottling(SessionSettings settings)
            throws ConfigError {
        if (settings.getDefaultProperties().containsKey(
                "ImixReceiveQueueSize")) {
            try {
                ThreadPerSessionEventHandlingStrategy.IMIX_RECEIVE_QUEUE_SIZE = IntConverter
                        .convert(settings.getDefaultProperties().getProperty(
                                "ImixReceiveQueueSize"));
            } catch (FieldConvertError e) {
                getLogger().error(
                        "ConfigError happens:" + e.getMessage());
                throw new ConfigError(e.getMessage());
            }
        }

        if (settings.getDefaultProperties().containsKey(
                "ImixMaximumConnectionBufferSize")) {
            try {
                AbstractIoHandler.IMIX_MAXIMUM_CONNECTION_BUFFERSIZE = IntConverter
                        .convert(settings
                                .getDefaultProperties()
                                .getProperty(
                                        "ImixMaximumConnectionBufferSize"));
            } catch (FieldConvertError e) {
                getLogger().error(
                        "ConfigError happens:" + e.getMessage());
                throw new ConfigError(e.getMessage());
            }
        }
    }

    /**
     * Reads OpenMsgQueue from the default section: an absent key gives false, and an unconvertible
     * value gives ConfigError. Needs the settings that initialize loads.
     */
    public static boolean isOpenMsgQueue() throws ConfigError {
        if (settings.getDefaultProperties().containsKey(
                "OpenMsgQueue")) {
            try {
                return BooleanConverter.convert(settings
                        .getDefaultProperties().getProperty(
                                "OpenMsgQueue"));
            } catch (FieldConvertError e) {
                getLogger().error(
                        "ConfigError happens:" + e.getMessage());
                throw new ConfigError(e.getMessage());
            }
        }

        return false;
    }

    /**
     * Stops the initiator, then drops the registered sessions, then shuts down the shared filter
     * executor; the shutdown hook calls it, and it relies on initialize having set the initiator.
     */
    public static void stop() {
        initiator.stop();
        ImixSession.unregisterSessions();
        IoSessionInitiator.filterExcutor.shutdown();
        getLogger().info(
                "Client application stopped.\tAll ImixSessions are stopped.");
    }

    static AbstractSocketInitiator getInitiator() {
        return ImixApplication.initiator;
    }

    static SessionSettings getSessionSettings() {
        return ImixApplication.settings;
    }

    /**
     * Adds the entries of value to every session section whose properties equal all entries of
     * key, ignoring case. For example, key {SenderCompID=ABC} selects a section with
     * SenderCompID=abc, and value {HeartBtInt=30} is then put into its properties. An empty key
     * selects every section.
     */
    public static void update(Properties key, Properties value) {

        Iterator<SessionID> i = settings.sectionIterator();

        sections:
        while (i.hasNext()) {

            SessionID sessionID = i.next();
            try {
                // A section whose properties cannot be read throws ConfigError, which is ignored,
                // so that section is skipped.
                Properties p = settings.getSessionProperties(sessionID);

                // only sessions whose properties match every key entry are updated
                Iterator j = key.keySet().iterator();
                while (j.hasNext()) {
                    String t = (String) j.next();
                    // A key entry whose value is not a String reads as null and excludes every
                    // section; a section lacking the property also fails, since
                    // equalsIgnoreCase(null) is false.
                    if (key.getProperty(t) == null
                            || !key.getProperty(t).equalsIgnoreCase(
                                    p.getProperty(t))) {
                        continue sections;
                    }
                }

                p.putAll(value);
            } catch (ConfigError e) {

            }
        }
    }
}
