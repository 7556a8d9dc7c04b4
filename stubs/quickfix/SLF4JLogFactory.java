// Stand-in for the engine's SLF4JLogFactory: each session's log lines go to SLF4J.
package quickfix;

import imix.SessionID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SLF4JLogFactory implements LogFactory {
    private static final Logger incoming = LoggerFactory.getLogger("quickfix.msg.incoming");
    private static final Logger outgoing = LoggerFactory.getLogger("quickfix.msg.outgoing");
    private static final Logger event = LoggerFactory.getLogger("quickfix.event");

    public SLF4JLogFactory(SessionSettings settings) {
    }

    public Log create(final SessionID sessionID) {
        return new Log() {
            public void onIncoming(String message) {
                incoming.info(sessionID + ": " + message.replace('\u0001', '|'));
            }

            public void onOutgoing(String message) {
                outgoing.info(sessionID + ": " + message.replace('\u0001', '|'));
            }

            public void onEvent(String text) {
                event.info(sessionID + ": " + text);
            }
        };
    }
}
