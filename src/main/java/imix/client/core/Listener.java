package imix.client.core;

import imix.Message;

/**
 * Callbacks of the client application. onError type 1 is a connection failure.
 */
public interface Listener {
    public void onLogon(ImixSession session);

    public void onLogout(ImixSession session, String reason);

    public void onMessage(ImixSession session, Message message);

    public void onError(ImixSession session, int type);
}
