/*
 * Shutdown hook thread that stops the client application once, logging to standard error and the
 * client logger before and after.
 */
package imix.client.core;

public class ClientStopper extends Thread {
    private static Object lock = new Object();
    private static boolean executed = false;

    public void run() {
        synchronized (lock) {
            if (executed) return;
            System.err.println("===================start stopping........");
            ImixApplication.getLogger().error("===================start stopping........");
            ImixApplication.stop();
            System.err.println("===================stopped........");
            ImixApplication.getLogger().error("===================stopped........");
            // Set only after stop returns, so a stop that throws can be retried.
            executed = true;
        }
    }
}
