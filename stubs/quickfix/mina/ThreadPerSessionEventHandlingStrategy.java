// Stand-in for the engine's per-session dispatcher: one thread handing received messages to its Session in order.
package quickfix.mina;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.mina.common.IoSession;

import queueserver.sub.LocalMutipleDayQueue;
import queueserver.sub.LocalMutipleDayQueueFactory;
import quickfix.Log;
import quickfix.Session;

public class ThreadPerSessionEventHandlingStrategy {
    /** The capacity of each session's receive queue. */
    public static int IMIX_RECEIVE_QUEUE_SIZE = 10000;

    private final Session session;
    private final LocalMutipleDayQueueFactory queueFactory;
    private final Log log;
    private final AtomicReference<IoSession> closed = new AtomicReference<IoSession>();
    private volatile BlockingQueue<String> queue;
    private volatile LocalMutipleDayQueue dayQueue;
    private volatile boolean running;
    private Thread thread;

    public ThreadPerSessionEventHandlingStrategy(Session session, LocalMutipleDayQueueFactory queueFactory, Log log) {
        this.session = session;
        this.queueFactory = queueFactory;
        this.log = log;
    }

    /** Starts the dispatch thread once. */
    public synchronized void start() {
        if (thread != null) {
            return;
        }
        if (queueFactory != null) {
            dayQueue = queueFactory.getQueue(session.getSessionID().toString());
        } else {
            queue = new LinkedBlockingQueue<String>(IMIX_RECEIVE_QUEUE_SIZE);
        }
        running = true;
        thread = new Thread(new Runnable() {
            public void run() {
                dispatch();
            }
        }, "Dispatcher " + session.getSessionID());
        thread.setDaemon(true);
        thread.start();
    }

    /** Waits while the queue is full. */
    public void onMessage(String text) throws Exception {
        if (dayQueue != null) {
            dayQueue.offer(text);
        } else {
            queue.put(text);
        }
    }

    /** The Session hears of the close after the messages received before it. */
    public void onClosed(IoSession ioSession) {
        closed.set(ioSession);
    }

    public synchronized void stop() {
        running = false;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void dispatch() {
        StringBuffer flag = new StringBuffer();
        while (running) {
            try {
                IoSession closedSession = closed.get();
                String text;
                if (dayQueue != null) {
                    if (dayQueue.isClosed()) {
                        return;
                    }
                    text = (String) dayQueue.peek(flag);
                } else {
                    text = queue.poll(50, TimeUnit.MILLISECONDS);
                }
                if (text != null) {
                    session.next(text, dayQueue != null && flag.toString().equals("1"));
                    if (dayQueue != null) {
                        dayQueue.poll();
                    }
                } else if (closedSession != null) {
                    closed.compareAndSet(closedSession, null);
                    session.connectionClosed(closedSession);
                } else if (dayQueue != null) {
                    Thread.sleep(20);
                }
            } catch (Exception e) {
                if (running && (dayQueue == null || !dayQueue.isClosed())) {
                    log.onEvent("Dispatcher stopped: " + e);
                }
                return;
            }
        }
    }
}
