package imix.client.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A loopback peer that a test drives: takes connections on 127.0.0.1, queues each message it
 * receives and writes what the test sends to the latest connection.
 */
public class TestPeer implements AutoCloseable {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final Pattern END = Pattern.compile("\u000110=\\d{3}\u0001");
    private final ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
    private final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
    private volatile Socket socket;

    public TestPeer() throws IOException {
        Thread acceptor = new Thread() {
            public void run() {
                try {
                    while (true) {
                        socket = server.accept();
                        read(socket.getInputStream());
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void read(InputStream in) {
        StringBuilder buffer = new StringBuilder();
        byte[] chunk = new byte[4096];
        try {
            for (int n = in.read(chunk); n > 0; n = in.read(chunk)) {
                buffer.append(new String(chunk, 0, n, LATIN1));
                for (Matcher m = END.matcher(buffer); m.find(); m = END.matcher(buffer)) {
                    received.add(new String(buffer.substring(0, m.end()).getBytes(LATIN1), UTF8));
                    buffer.delete(0, m.end());
                }
            }
        } catch (IOException e) {
            // connection closed
        }
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The next message received, waiting up to 10 s; null when none came. */
    public String next() throws InterruptedException {
        return received.poll(10, TimeUnit.SECONDS);
    }

    public void send(String text) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write(text.getBytes(UTF8));
        out.flush();
    }

    public void close() throws IOException {
        server.close();
        if (socket != null) {
            socket.close();
        }
    }
}
