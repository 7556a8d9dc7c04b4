package demo;

import imix.Message;
import imix.client.core.ImixSession;
import imix.client.core.Listener;

/**
 * Prints each callback on standard output.
 */
public class ClientListener implements Listener {
	public void onLogon(ImixSession session) {
		System.out.println("onLogon");
	}

	public void onLogout(ImixSession session, String reason) {
		System.out.println("onLogout: " + reason);
	}

	public void onMessage(ImixSession session, Message message) {
		System.out.println("onMessage: " + message.toString().replace('\u0001', '|'));
	}

	public void onError(ImixSession session, int type) {
		System.out.println("onError: " + (type == 1 ? "connection failure" : String.valueOf(type)));
	}
}
