package test.quickfix.acceptance;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import imix.client.core.ImixApplication;
import imix.client.core.ImixSession;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import demo.ClientListener;

public class MockAcceptorMinaTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 30000)
	public void logonFailsItsCaseAndStopFreesThePort() throws Exception {
		File cfg = tmp.newFile("client-fx.cfg");
		String store = tmp.newFolder("store").getPath().replace('\\', '/');
		Files.write(cfg.toPath(), ("[DEFAULT]\nBeginString=IMIX.1.0\nSocketConnectHost=127.0.0.1\n"
				+ "SocketConnectPort=9875\nHeartBtInt=30\nFileStorePath=" + store
				+ "\nDataDictionary=cfg/IMIX10.dict\nLogoutReasonFilePath=cfg/logoutReasons-cstp.cfg\n"
				+ "[SESSION]\nSenderCompID=CLIENT-FX\nTargetCompID=CFETS-FX\n").getBytes(StandardCharsets.UTF_8));
		MockAcceptorMina acceptor = new MockAcceptorMina("cfg/IMIX10.dict");
		ImixApplication.initialize(new ClientListener(), cfg.getPath());
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setErr(new PrintStream(captured, true, "UTF-8"));
		try {
			acceptor.start();
			assertFalse(new ImixSession("user", "pw", "CFETS-FX").start(2));
			for (int i = 0; i < 50 && !captured.toString("UTF-8").contains("step = 0"); i++) {
				Thread.sleep(100);
			}
			String report = captured.toString("UTF-8");
			assertTrue(report, report.contains("lastMsg = 8=IMIX.1.0\u0001") && report.contains("\u000135=A\u0001")
					&& report.contains("step = 0"));
		} finally {
			System.setErr(err);
			ImixApplication.stop();
			acceptor.stop();
		}
		boolean free = false;
		for (int i = 0; i < 100 && !free; i++) {
			try {
				new ServerSocket(9875, 1, InetAddress.getByName("127.0.0.1")).close();
				free = true;
			} catch (BindException e) {
				Thread.sleep(20); // MINA closes the listening socket at its worker's next select
			}
		}
		assertTrue(free);
	}
}
