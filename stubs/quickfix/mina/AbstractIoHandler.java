// Stand-in for the engine's MINA handler: hands received messages and the close of a connection to the dispatcher.
package quickfix.mina;

import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;

import quickfix.Log;

public class AbstractIoHandler extends IoHandlerAdapter {
    /** The receive buffer size of each connection. */
    public static int IMIX_MAXIMUM_CONNECTION_BUFFERSIZE = 1024 * 1024;

    private final ThreadPerSessionEventHandlingStrategy strategy;
    private final Log log;

    public AbstractIoHandler(ThreadPerSessionEventHandlingStrategy strategy, Log log) {
        this.strategy = strategy;
        this.log = log;
    }

    @Override
    public void messageReceived(IoSession ioSession, Object message) throws Exception {
        strategy.onMessage((String) message);
    }

    @Override
    public void sessionClosed(IoSession ioSession) {
        strategy.onClosed(ioSession);
    }

    @Override
    public void exceptionCaught(IoSession ioSession, Throwable cause) {
        log.onEvent("Connection error: " + cause);
        ioSession.close();
    }
}
