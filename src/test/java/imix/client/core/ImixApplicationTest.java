package imix.client.core;

import static org.junit.Assert.*;

import imix.ConfigError;
import imix.DefaultMessageFactory;
import imix.Group;
import imix.Message;
import imix.imix10.NewOrderSingle;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImixApplicationTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private TestPeer peer;
    private Recorder rec = new Recorder();
    private boolean initialized;
    private String logonText;
    private int peerSeq = 1;

    static class Recorder implements Listener {
        final BlockingQueue<String> logouts = new LinkedBlockingQueue<String>();
        final BlockingQueue<Message> messages = new LinkedBlockingQueue<Message>();
        final List<Integer> errors = Collections.synchronizedList(new ArrayList<Integer>());
        volatile CountDownLatch hold; // onMessage waits for it when set

        public void onLogon(ImixSession session) {
        }

        public void onLogout(ImixSession session, String reason) {
            logouts.add(String.valueOf(reason));
        }

        public void onMessage(ImixSession session, Message message) {
            messages.add(message);
            try {
                if (hold != null) {
                    hold.await(10, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
            }
        }

        public void onError(ImixSession session, int type) {
            errors.add(type);
        }
    }

    @Before
    public void setUp() throws Exception {
        peer = new TestPeer();
    }

    @After
    public void tearDown() throws Exception {
        peer.close();
        if (initialized) {
            ImixApplication.stop();
        }
    }

    private String config(int port, String extra) throws Exception {
        String dir = tmp.getRoot().getPath();
        File file = tmp.newFile();
        Files.write(file.toPath(), ("[DEFAULT]\nBeginString=IMIX.1.0\nSocketConnectHost=127.0.0.1\nSocketConnectPort="
                + port + "\nHeartBtInt=30\nFileStorePath=" + dir + "/store\nDataDictionary=cfg/IMIX10.dict\n"
                + "LogoutReasonFilePath=cfg/logoutReasons-cstp.cfg\n" + extra
                + "\n[SESSION]\nSenderCompID=CLIENT\nTargetCompID=CFETS\n").getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    private String init(int port, String extra) throws Exception {
        String path = config(port, extra);
        ImixApplication.initialize(rec, path);
        initialized = true;
        return path;
    }

    /** Starts a new session while the peer answers its Logon. */
    private ImixSession logon() throws Exception {
        final ImixSession session = new ImixSession("user", "pw");
        FutureTask<Boolean> start = new FutureTask<Boolean>(() -> session.start(5, true, "newpw"));
        new Thread(start).start();
        do {
            logonText = peer.next();
        } while (logonText != null && !logonText.contains("\u000135=A\u0001"));
        reply(new DefaultMessageFactory().create("IMIX.1.0", "A"));
        assertTrue(start.get(8, TimeUnit.SECONDS));
        return session;
    }

    private void reply(Message message) throws Exception {
        message.getHeader().setString(49, "CFETS");
        message.getHeader().setString(56, "CLIENT");
        message.getHeader().setString(34, String.valueOf(peerSeq++));
        message.getHeader().setString(52, "20240102-03:04:05.678");
        peer.send(message.toString());
    }

    private static int freePort() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        server.close();
        return server.getLocalPort();
    }

    /** BodyLength and CheckSum count UTF-8 bytes; each part is a whole field run. */
    private static void assertFrame(String text, String... parts) {
        assertNotNull(text);
        int length = text.indexOf("\u00019=") + 3;
        int body = text.indexOf('\u0001', length) + 1;
        int trailer = text.lastIndexOf("\u000110=") + 1;
        assertEquals(Integer.parseInt(text.substring(length, body - 1)),
                text.substring(body, trailer).getBytes(StandardCharsets.UTF_8).length);
        int sum = 0;
        for (byte b : text.substring(0, trailer).getBytes(StandardCharsets.UTF_8)) {
            sum += b & 0xFF;
        }
        assertEquals(String.format("10=%03d\u0001", sum % 256), text.substring(trailer));
        for (String part : parts) {
            assertTrue(text, text.contains("\u0001" + part + "\u0001"));
        }
    }

    @Test
    public void logonAndSentMessageAreFramed() throws Exception {
        init(peer.getPort(), "");
        ImixSession session = logon();
        assertFrame(logonText, "35=A", "98=0", "108=30", "141=Y", "553=user", "554=pw", "925=newpw");
        NewOrderSingle order = new NewOrderSingle();
        order.setString(58, "买入债券");
        Group first = new Group(453);
        first.setString(448, "A");
        Group sub = new Group(802);
        sub.setString(523, "交易员");
        first.addGroup(sub);
        Group second = new Group(453);
        second.setString(448, "B");
        order.addGroup(first);
        order.addGroup(second);
        assertTrue(session.send(order));
        assertFrame(peer.next(), "35=D", "49=CLIENT", "56=CFETS", "34=2", "58=买入债券",
                "453=2\u0001448=A\u0001802=1\u0001523=交易员\u0001448=B");
    }

    @Test
    public void failedConnectionIsReportedOnce() throws Exception {
        init(freePort(), "");
        assertFalse(new ImixSession("user", "pw").start(1));
        Thread.sleep(4500); // the monitor scans every 2 s
        assertEquals(Collections.singletonList(1), rec.errors);
    }

    @Test
    public void logoutReasonCodeIsDescribed() throws Exception {
        init(peer.getPort(), "");
        logon();
        Message logout = new DefaultMessageFactory().create("IMIX.1.0", "5");
        logout.setString(58, "1001");
        reply(logout);
        assertEquals("Username or password is empty", rec.logouts.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void receivedMessageIsTyped() throws Exception {
        init(peer.getPort(), "");
        logon();
        NewOrderSingle order = new NewOrderSingle();
        order.setString(11, "O-1");
        reply(order);
        Message received = rec.messages.poll(5, TimeUnit.SECONDS);
        assertTrue(received instanceof NewOrderSingle);
        assertEquals("O-1", received.getString(11));
    }

    @Test
    public void updateChangesPortOfNextStart() throws Exception {
        init(freePort(), "");
        Properties key = new Properties();
        key.setProperty("TargetCompID", "cfets");
        Properties value = new Properties();
        value.setProperty("SocketConnectPort", String.valueOf(peer.getPort()));
        ImixApplication.update(key, value);
        logon();
    }

    @Test
    public void unhandledMessageIsDeliveredAfterRestart() throws Exception {
        String path = init(peer.getPort(), "OpenMsgQueue=Y\nQueueFilePath=" + tmp.getRoot().getPath() + "/queue");
        rec.hold = new CountDownLatch(1);
        logon();
        NewOrderSingle order = new NewOrderSingle();
        order.setString(11, "Q-1");
        reply(order);
        assertNotNull(rec.messages.poll(5, TimeUnit.SECONDS));
        ImixApplication.stop(); // while onMessage still blocks
        rec.hold.countDown();
        rec = new Recorder();
        ImixApplication.initialize(rec, path);
        logon();
        Message again = rec.messages.poll(5, TimeUnit.SECONDS);
        assertEquals("Q-1", again.getString(11));
        assertEquals("Y", again.getHeader().getString(43));
    }

    @Test
    public void initializeRejectsBadConfig() throws Exception {
        assertConfigError(rec, new File(tmp.getRoot(), "none.cfg").getPath());
        assertConfigError(null, config(peer.getPort(), ""));
        assertConfigError(rec, config(peer.getPort(), "ImixReceiveQueueSize=many"));
        assertConfigError(rec, config(peer.getPort(), "OpenMsgQueue=maybe"));
    }

    private static void assertConfigError(Listener listener, String path) {
        try {
            ImixApplication.initialize(listener, path);
            fail(path);
        } catch (ConfigError e) {
        }
    }

    @Test(expected = ImixSessionExistingException.class)
    public void secondSessionOfStartedSessionIsRefused() throws Exception {
        init(peer.getPort(), "");
        logon();
        new ImixSession("other", "pw");
    }
}
