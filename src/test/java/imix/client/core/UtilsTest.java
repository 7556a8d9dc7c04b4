/*
 * Checks what the Utils helpers are expected to do: four-byte big-endian int conversion, unsigned
 * three-byte reads, path joining with a single separator, stack and call trace text, and
 * reachability of a host and port.
 */
package imix.client.core;

import static org.junit.Assert.*;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

public class UtilsTest {
	@Test
	public void intBytesRoundTrip() throws Exception {
		// 511 is 0x000001FF, so the high-order bytes come first and the low byte 0xFF shows up as
		// -1.
		assertArrayEquals(new byte[] {0, 0, 1, -1}, Utils.intToByteArray(511));
		byte[] buf = {9, -1, -1, -1, -2};
		// Reading starts at offset 1, so the leading 9 is skipped and the bytes FF FF FF FE give
		// -2.
		assertEquals(-2, Utils.byteToInt(buf, 1));
		assertArrayEquals(new byte[] {-1, -1, -1, -2}, Utils.intToByteArray(-2));
	}

	@Test
	public void threeBytesAreUnsigned() throws Exception {
		byte[] b = {-1, 0, -128};
		// Each byte counts as unsigned, so -1 and -128 add 0xFF and 0x80 rather than
		// sign-extending.
		assertEquals(0xFF0080, Utils.fByteToInt(b));
		assertEquals(0xFF0080, Utils.byteToInt(b));
		assertEquals(66051, Utils.byteToInt(new byte[] {1, 2, 3}));
	}

	@Test
	public void fileAppendPathAddsOneSeparator() {
		String s = File.separator;
		assertEquals("a" + s + "b", Utils.fileAppendPath("a", "b"));
		assertEquals("a" + s + "b", Utils.fileAppendPath("a" + s, "b"));
	}

	@Test
	public void traceStrings() {
		assertTrue(Utils.getStackTraceStr(new Exception("boom")).contains("boom"));
		assertTrue(Utils.getCallTrace().startsWith("CallBackTrace:\r\n\timix.client.core.UtilsTest.traceStrings"));
	}

	@Test
	public void testRemoteOnLoopback() throws Exception {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = server.getLocalPort();
		try {
			assertTrue(Utils.testRemote("127.0.0.1", port));
		} finally {
			server.close();
		}
		// refused: the host answered, so it counts as reachable
		assertTrue(Utils.testRemote("127.0.0.1", port));
		// A null host is expected to count as unreachable rather than throw.
		assertFalse(Utils.testRemote(null, port));
	}
}
