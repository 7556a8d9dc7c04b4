/*
 * Tests the disk-backed queues. LocalMutipleDayQueueFactory hands out named queues under
 * QueueFilePath and closes them on stop. A peek reports through a flag whether the head was handed
 * out before. CachedQueue and NoCachedQueue return each message with a trailing flag byte.
 * FileSelector picks which day files a queue still reads. Each test works in its own temporary
 * folder, so queue files from other tests never mix in.
 */
package queueserver.sub;

import static org.junit.Assert.*;

import imix.ConfigError;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import quickfix.SessionSettings;

public class QueueTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Holds the last factory built by factory(), so the After method stops it even when an
	 * assertion fails midway.
	 */
	private LocalMutipleDayQueueFactory factory;

	@After
	public void stop() throws Exception {
		if (factory != null)
			factory.stop();
	}

	private LocalMutipleDayQueueFactory newFactory(String cfg) throws Exception {
		return new LocalMutipleDayQueueFactory(new SessionSettings(new ByteArrayInputStream(cfg.getBytes("UTF-8"))));
	}

	private LocalMutipleDayQueueFactory factory() throws Exception {
		return factory = newFactory("[DEFAULT]\nQueueFilePath=" + dir() + "\n");
	}

	private String dir() {
		return tmp.getRoot().getPath();
	}

	@Test
	public void offerPeekPoll() throws Exception {
		LocalMutipleDayQueue q = factory().getQueue("q1");
		assertSame(q, factory.getQueue("q1"));
		assertNull(q.poll());
		assertTrue(q.offer("a"));
		q.offer("b");
		q.offer("b");
		// peek writes its resend flag into this buffer: "0" the first time a head is shown, "1"
		// when the same head is peeked again.
		StringBuffer flag = new StringBuffer();
		assertEquals("a", q.peek(flag));
		assertEquals("0", flag.toString());
		assertEquals("a", q.peek(flag));
		assertEquals("1", flag.toString());
		assertEquals("a", q.poll());
		assertEquals("b", q.peek(flag));
		assertEquals("0", flag.toString());
		assertEquals("b", q.poll());
		// the same message offered again is flagged as a resend
		assertEquals("b", q.peek(flag));
		assertEquals("1", flag.toString());
		// Of the three offers, a and one b were polled, so a single b remains.
		assertEquals(1, q.getQueueLength());
	}

	@Test
	public void reopenKeepsUnreadMessages() throws Exception {
		LocalMutipleDayQueueFactory first = factory();
		LocalMutipleDayQueue q = first.getQueue("q2");
		q.offer("a");
		q.offer("b");
		q.offer("c");
		assertEquals("a", q.poll());
		// Peeking b before the stop marks it as handed out; after the reopen that mark survives,
		// and b's next peek reports "1".
		q.peek(new StringBuffer());
		first.stop();
		assertTrue(q.isClosed());
		q = factory().getQueue("q2");
		assertEquals(2, q.getQueueLength());
		StringBuffer flag = new StringBuffer();
		assertEquals("b", q.peek(flag));
		assertEquals("1", flag.toString());
		assertEquals("b", q.poll());
		assertEquals("c", q.poll());
		assertNull(q.poll());
	}

	@Test
	public void earlierDayIsReadFirst() throws Exception {
		// A queue file for the day before today, written directly so that the factory's queue
		// finds an older day to read from.
		Date yesterday = new Date(System.currentTimeMillis() - 24L * 3600 * 1000);
		LocalMutipleDayQueue old = new LocalMutipleDayQueue(dir(), "q3", 100, 5, yesterday);
		old.offer("a");
		old.close();
		LocalMutipleDayQueue q = factory().getQueue("q3");
		q.offer("b");
		// The older day's message comes out before the message offered today.
		assertEquals("a", q.poll());
		assertEquals("b", q.poll());
		assertNull(q.poll());
	}

	@Test
	public void stopClosesOnlyItsOwnQueues() throws Exception {
		// Each factory gets its own directory, so stopping one factory is expected to leave the
		// other's queues open.
		LocalMutipleDayQueueFactory other = newFactory("[DEFAULT]\nQueueFilePath=" + tmp.newFolder() + "\n");
		LocalMutipleDayQueue q = other.getQueue("q4");
		factory().getQueue("q5");
		factory.stop();
		assertFalse(q.isClosed());
		other.stop();
	}

	@Test(expected = ConfigError.class)
	public void factoryNeedsQueueFilePath() throws Exception {
		// A configuration without QueueFilePath is refused with ConfigError, even when other queue
		// settings are present.
		newFactory("[DEFAULT]\nRollingDays=2\n");
	}

	@Test
	public void cachedQueueKeepsUnreadAfterReopen() throws Exception {
		Date d = new Date();
		CachedQueue q = new CachedQueue(dir(), "c", 8, true);
		for (String s : new String[] {"a", "b", "c"})
			q.offer(s.getBytes(), d);
		// The returned array is the message followed by the flag byte, 0 on the first peek and 1
		// on the repeat.
		assertArrayEquals(new byte[] {'a', 0}, q.peek(d));
		assertArrayEquals(new byte[] {'a', 1}, q.peek(d));
		assertEquals('a', q.poll(d)[0]);
		q.close(d);
		q = new CachedQueue(dir(), "c", 8, true);
		assertEquals(2, q.getQueueLength());
		assertArrayEquals(new byte[] {'b', 0}, q.poll(d));
		assertArrayEquals(new byte[] {'c', 0}, q.poll(d));
		assertNull(q.poll(d));
		q.close(d);
	}

	@Test
	public void cachedQueueReopenLoadsMessageAsLongAsCapacity() throws Exception {
		Date d = new Date();
		CachedQueue q = new CachedQueue(dir(), "big", 8, true);
		// A 7-byte message under a capacity of 8 must still load back after the reopen.
		q.offer(new byte[7], d);
		q.close(d);
		q = new CachedQueue(dir(), "big", 8, true);
		assertNotNull(q.peek(d));
		q.close(d);
	}

	/**
	 * One thread offers 3000 numbered messages while this thread polls in a busy loop. Each poll
	 * must return them in order, with the trailing flag byte stripped before comparing.
	 */
	private static void offerWhilePolling(final LocalQueue q) throws Exception {
		final Date d = new Date();
		Thread producer = new Thread() {
			public void run() {
				try {
					for (int i = 0; i < 3000; i++)
						q.offer(("m" + i).getBytes(), d);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		};
		producer.start();
		for (int i = 0; i < 3000;) {
			byte[] b = q.poll(d);
			if (b != null)
				assertEquals("m" + i++, new String(b, 0, b.length - 1));
		}
		producer.join();
		q.close(d);
	}

	@Test(timeout = 30000)
	public void offerWhilePollingFromAnotherThread() throws Exception {
		offerWhilePolling(new CachedQueue(dir(), "c", 64, true));
		offerWhilePolling(new NoCachedQueue(dir(), "n", 64, true));
	}

	@Test
	public void unreadableOffsetFileFailsTheQueue() throws Exception {
		// Offset files whose fields cannot be parsed must make both queue kinds fail at
		// construction with IOException.
		day("c", "", "0:0|bad|false|");
		day("n", "", "0:0|bad|false|");
		try {
			new CachedQueue(dir(), "c", 8, true);
			fail();
		} catch (IOException e) {
		}
		try {
			new NoCachedQueue(dir(), "n", 8, true);
			fail();
		} catch (IOException e) {
		}
	}

	private void day(String name, String queue, String offset) throws Exception {
		Files.write(new File(dir(), name + ".queue").toPath(), queue.getBytes());
		Files.write(new File(dir(), name + ".offset").toPath(), offset.getBytes());
	}

	/**
	 * The reference day is fixed, so the expected lists do not depend on when the test runs.
	 */
	private List<String> select(int rollingDays) throws Exception {
		return FileSelector.getFileNames(dir(), "q", rollingDays, new SimpleDateFormat("yyyy-MM-dd").parse("2024-01-10"));
	}

	@Test
	public void fileSelectorKeepsRollingDaysPlusToday() throws Exception {
		// Of five day files, the one after the reference day is left out. The result is the
		// reference day and the two days before it, newest first.
		for (String d : new String[] {"2024-01-11", "2024-01-10", "2024-01-09", "2024-01-08", "2024-01-07"})
			day(d + "q", "x", "4:1|");
		assertEquals(Arrays.asList("2024-01-10", "2024-01-09", "2024-01-08"), select(2));
	}

	@Test
	public void fileSelectorSkipsEmptyDaysAndStopsAtExhaustedDay() throws Exception {
		// With five rolling days allowed, only the day with unread messages is listed. The other
		// queue's file, the empty file and the day with no messages are skipped, and the fully
		// read day ends the scan, so the oldest day is not reached.
		day("2024-01-10x", "x", "4:1|"); // another queue
		day("2024-01-09q", "", ""); // empty queue file
		day("2024-01-08q", "x", "0:0|"); // no message that day
		day("2024-01-07q", "x", "4:1|");
		day("2024-01-06q", "x", "9:0|"); // all read
		day("2024-01-05q", "x", "4:1|");
		assertEquals(Arrays.asList("2024-01-07"), select(5));
	}

	@Test(expected = IllegalArgumentException.class)
	public void dateComparatorRejectsWrongFormat() {
		// A string that does not parse as a date makes the comparator throw
		// IllegalArgumentException instead of ordering it.
		new DateComparator().compare("2008-01-01", "not-a-date");
	}
}
