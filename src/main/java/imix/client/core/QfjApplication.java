/*
 * Relays the engine's callbacks to the Listener, passing for each SessionID the newest ImixSession
 * registered for it, or null when none is. Outgoing Logon messages get the user's credentials
 * added in toAdmin. A Logout's Text is captured in fromAdmin and kept per session until onLogout
 * consumes it. onLogout then hands the Listener the description of that text as a reason.
 */
package imix.client.core;

import imix.FieldNotFound;
import imix.Message;
import imix.SessionID;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Passes the engine's callbacks on to the Listener, with the ImixSession of each SessionID.
 */
public class QfjApplication implements quickfix.Application {
    private final Listener listener;
    // Text of the last Logout received per session, the reason code given to onLogout.
    private final Map<SessionID, String> logoutTexts = new ConcurrentHashMap<SessionID, String>();

    public QfjApplication(Listener listener) {
        this.listener = listener;
    }

    public void onLogon(SessionID sessionID) {
        listener.onLogon(ImixSession.lookup(sessionID));
    }

    public void onLogout(SessionID sessionID) {
        // Marking the session logged out stops the wait loop in ImixSession.start and clears its
        // enabled flag before the Listener hears of the logout.
        ImixSession imixSession = ImixSession.lookup(sessionID);
        if (imixSession != null) {
            imixSession.loggedOut();
        }
        // Removing the text, rather than reading it, keeps one Logout's reason from being reported
        // for a later Logout that has no Text; with no text the reason passed on is null.
        String text = logoutTexts.remove(sessionID);
        listener.onLogout(imixSession, ImixApplication.getParser().getReason(text));
    }

    /**
     * Adds the user's logon fields to an outgoing Logon.
     */
    public void toAdmin(Message message, SessionID sessionID) {
        ImixSession imixSession = ImixSession.lookup(sessionID);
        // Only a Logon (MsgType A) gets the user name and password; heartbeats and other admin
        // messages pass through unchanged.
        if (imixSession != null && "A".equals(msgType(message))) {
            imixSession.addLogonFields(message);
        }
    }

    public void fromAdmin(Message message, SessionID sessionID) {
        // Only a Logout that carries Text (tag 58) is recorded, and the isSetField check means
        // getString is not expected to fail here.
        if ("5".equals(msgType(message)) && message.isSetField(58)) {
            try {
                logoutTexts.put(sessionID, message.getString(58));
            } catch (FieldNotFound e) {
            }
        }
    }

    public void fromApp(Message message, SessionID sessionID) {
        listener.onMessage(ImixSession.lookup(sessionID), message);
    }

    /**
     * Returning null for a header without MsgType makes the callers' "A" and "5" comparisons false
     * instead of throwing.
     */
    private static String msgType(Message message) {
        try {
            return message.getHeader().getString(35);
        } catch (FieldNotFound e) {
            return null;
        }
    }
}
