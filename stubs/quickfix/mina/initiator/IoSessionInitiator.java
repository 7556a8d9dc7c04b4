// Stand-in for the engine's connector: opens a session's connection with MINA's SocketConnector.
package quickfix.mina.initiator;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.mina.common.ConnectFuture;
import org.apache.mina.common.IoHandler;
import org.apache.mina.common.IoSession;
import org.apache.mina.common.RuntimeIOException;
import org.apache.mina.common.ThreadModel;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.nio.SocketConnector;
import org.apache.mina.transport.socket.nio.SocketConnectorConfig;

import quickfix.mina.AbstractIoHandler;
import quickfix.mina.message.FIXProtocolCodecFactory;

public class IoSessionInitiator {
    /** The pool of the ExecutorFilter on each connection; a fresh one is made when it has been shut down. */
    public static ExecutorService filterExcutor;

    private static final ThreadFactory DAEMON = new ThreadFactory() {
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "IMIX IO");
            thread.setDaemon(true);
            return thread;
        }
    };

    private final SocketConnector connector = new SocketConnector(1, Executors.newCachedThreadPool(DAEMON));

    public IoSessionInitiator() {
        connector.setWorkerTimeout(1);
        // ImixApplication.stop() shuts the pool down even when nothing connected
        filterExcutor();
    }

    private static synchronized ExecutorService filterExcutor() {
        if (filterExcutor == null || filterExcutor.isShutdown()) {
            // events coming after shutdown() are dropped
            filterExcutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(), DAEMON, new ThreadPoolExecutor.DiscardPolicy());
        }
        return filterExcutor;
    }

    /** Connects within a few seconds, or throws. */
    public IoSession connect(String host, int port, IoHandler handler) throws IOException {
        ExecutorService executor = filterExcutor();
        SocketConnectorConfig config = new SocketConnectorConfig();
        config.setThreadModel(ThreadModel.MANUAL);
        config.setConnectTimeout(3);
        config.getSessionConfig().setReceiveBufferSize(AbstractIoHandler.IMIX_MAXIMUM_CONNECTION_BUFFERSIZE);
        config.getFilterChain().addLast("codec", new ProtocolCodecFilter(new FIXProtocolCodecFactory()));
        config.getFilterChain().addLast("executor", new ExecutorFilter(executor));
        // This stub makes one connection attempt, and a refused or timed-out connect comes back as
        // an IOException. QuickFIX/J's initiator instead keeps retrying on its reconnect interval.
        ConnectFuture future = connector.connect(new InetSocketAddress(host, port), handler, config);
        future.join(5000);
        IoSession ioSession;
        try {
            ioSession = future.getSession();
        } catch (RuntimeIOException e) {
            throw new IOException(String.valueOf(e.getCause()), e);
        }
        if (ioSession == null) {
            throw new IOException("connect timed out");
        }
        return ioSession;
    }
}
