package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import imix.client.core.ImixApplication;
import imix.client.core.TestPeer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DemoTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Fields of the wire form equal to field, or starting with it when it ends with '='. */
	private static int count(String message, String field) {
		int n = 0;
		for (String f : message.split("\u0001")) {
			if (field.endsWith("=") ? f.startsWith(field) : f.equals(field)) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void builtMessagesCarryTheirGroups() {
		String snapshot = Client.msg3().toString();
		assertEquals(snapshot, FXClient.msg4().toString());
		assertEquals(1, count(snapshot, "146=8"));
		assertEquals(8, count(snapshot, "268=1"));
		assertEquals(8, count(snapshot, "270=2.3041"));

		String benchmarks = FXClient.msg3().toString();
		assertEquals(1, count(benchmarks, "10016=2"));
		assertEquals(2, count(benchmarks, "221=0.1"));
		assertEquals(1, count(benchmarks, "268=8"));
		assertEquals(8, count(benchmarks, "269="));

		String quote = FXClient.msg5().toString();
		assertEquals(1, count(quote, "35=i"));
		assertEquals(1, count(quote, "296=2"));
		assertEquals(1, count(quote, "302=200700010"));
		assertEquals(1, count(quote, "302=200700011"));
		assertEquals(2, count(quote, "523=农业银行"));
		assertEquals(2, count(quote, "295=8"));
		assertEquals(16, count(quote, "555=2"));
		assertEquals(32, count(quote, "602="));

		String ioi = ValidityClient.generateMsg().toString();
		assertEquals(1, count(ioi, "453=2"));
		assertEquals(2, count(ioi, "802=2"));
		assertEquals(4, count(ioi, "523="));
		assertEquals(1, count(ioi, "555=2"));
		assertEquals(1, count(ioi, "20000=777777777777777777"));
	}

	@Test(timeout = 30000)
	public void validityClientLogsOnSendsItsOrderAndStops() throws Exception {
		TestPeer peer = new TestPeer();
		File cfg = tmp.newFile("client.cfg");
		String store = tmp.newFolder("store").getPath().replace('\\', '/');
		Files.write(cfg.toPath(), ("[DEFAULT]\nBeginString=IMIX.1.0\nSocketConnectHost=127.0.0.1\n"
				+ "SocketConnectPort=" + peer.getPort() + "\nHeartBtInt=30\nFileStorePath=" + store
				+ "\nDataDictionary=cfg/IMIX10.dict\nLogoutReasonFilePath=cfg/logoutReasons-cstp.cfg\n"
				+ "[SESSION]\nSenderCompID=CLIENT-FX\nTargetCompID=CFETS-FX\n").getBytes(StandardCharsets.UTF_8));
		InputStream in = System.in;
		System.setIn(new ByteArrayInputStream("\n".getBytes()));
		final Throwable[] failure = new Throwable[1];
		final String[] args = { cfg.getPath() };
		Thread client = new Thread() {
			public void run() {
				try {
					ValidityClient.main(args);
				} catch (Throwable t) {
					failure[0] = t;
				}
			}
		};
		try {
			client.setDaemon(true);
			client.start();
			String logon = peer.next();
			assertTrue(logon, logon.contains("\u000135=A\u0001") && logon.contains("\u0001553=demo_user\u0001"));
			imix.imix10.Message answer = new imix.imix10.Message();
			answer.getHeader().setString(35, "A");
			answer.getHeader().setString(49, "CFETS-FX");
			answer.getHeader().setString(56, "CLIENT-FX");
			answer.getHeader().setString(34, "1");
			peer.send(answer.toString());
			String order = peer.next();
			assertTrue(order, order.contains("\u000135=D\u0001") && order.contains("\u000120000=77777777777777\u0001"));
			assertTrue(peer.next().contains("\u000135=5\u0001"));
			client.join(10000);
			assertFalse(client.isAlive());
			assertNull(failure[0]);
		} finally {
			System.setIn(in);
			ImixApplication.stop();
			peer.close();
		}
	}
}
