package queueserver.sub;

import imix.SystemTime;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import junit.framework.TestCase;

import org.apache.log4j.PropertyConfigurator;

/**
 * Each test runs against the LocalQueue returned by the subclass's getRMIQueue. A test switched
 * off through setTestEnabled returns at once without touching any queue.
 */
public abstract class LocalQueueTest extends TestCase {
	 { PropertyConfigurator.configure(getPath()); }
	private String sessionID = "localQueue";
	private String path;
	protected static int maxCacheCapacity = 5;
	/**
	 * This counter is static and shared by all test instances, so every creatNewQueue call in the
	 * JVM draws an id not issued before.
	 */
	private static AtomicInteger num = new AtomicInteger(1);
	///to specify one special method doesn't execute.
	private boolean testEnabled = true;
	private LocalQueue queue;

	protected String getPath() {
		return getClass().getClassLoader().getResource("imix/server/log4j.xml").getFile();
	}

	@Override
	protected void setUp() throws Exception {
		// This is the queue returned by getQueue, and it is the only one tearDown closes.
		queue = creatNewQueue();
	}

	@Override
	protected void tearDown() throws Exception {
		try{
			if(queue!=null){
				queue.close(SystemTime.getDate());
			}
		}catch(IOException e){
			// An IOException without a message, or a ClosedChannelException, is ignored. Any other
			// failure to close fails the test.
			if(e.getMessage()!=null && !(e instanceof ClosedChannelException)){
				fail("Unexpect Exception: " + e.getMessage());
			}
		}
	}

	protected abstract LocalQueue getRMIQueue(String id) throws Exception ;
	protected abstract Class<?> getRMIQueueClass();

	protected LocalQueue getQueue(){
		return queue;
	}

	protected void setTestEnabled(boolean testEnabled){
		this.testEnabled = testEnabled;
	}

	/**
	 * The counter is incremented before use, so with num starting at 1 the first id issued is
	 * "resource-2".
	 */
	protected LocalQueue creatNewQueue() throws Exception {
		return getRMIQueue("resource-" + num.incrementAndGet());
	}
	///Scenario:test the result is correct after the queue is closed and open again.
	public void testCloseAndOpen() throws Exception {
		if(!testEnabled){
			return;
		}
		LocalQueue queue = creatNewQueue();
		String tempString = new String("不敢云端 this is the first one!");
		queue.offer(tempString.getBytes(),SystemTime.getDate());
		queue.close(SystemTime.getDate());

		queue = getRMIQueue("resource-" + num.get());
		tempString = new String("long 我 is the second one");
		queue.offer(tempString.getBytes(),SystemTime.getDate());
		byte[] msgBytes = queue.peek(SystemTime.getDate());
		tempString = new String(msgBytes, "UTF-8");
		assertEquals("second string is wrong!","不敢云端 this is the first one!",tempString);
		queue.close(SystemTime.getDate());

		queue = getRMIQueue("resource-" + num.get());
		tempString = new String("long is the third one");
		queue.offer(tempString.getBytes(),SystemTime.getDate());
		msgBytes = queue.poll(SystemTime.getDate());
		tempString = new String(msgBytes, "UTF-8");
		assertEquals("second string is wrong!","不敢云端 this is the first one!",tempString);
		queue.close(SystemTime.getDate());
	}
	///Scenario:test the offer and peek method
	public void testOfferAndPeek() throws Exception {
		if(!testEnabled){
			return;
		}
		LocalQueue queue = creatNewQueue();
		String tempString = new String("不敢三云端");
		queue.offer(tempString.getBytes(),SystemTime.getDate());
		byte[] msgBytes = queue.peek(SystemTime.getDate());
		tempString = new String(msgBytes, "UTF-8");
		assertEquals("string is wrong!","不敢三云端",tempString);
		queue.close(SystemTime.getDate());
	}

	///Scenario:test when the offer happens ,we betido the system break down ,and then start again,
	///and peek method ,some time the previous offer message will be query
	public void testOfferPeekAndOpen() throws Exception {
		if(!testEnabled){
			return;
		}
		LocalQueue queue = creatNewQueue();
		byte []msgBytes;

		String tempString = new String("不敢数云端");
		queue.offer(tempString.getBytes(),SystemTime.getDate());
		queue.offer(tempString.getBytes(),SystemTime.getDate());
		byte[] headBytes = queue.peek(SystemTime.getDate());
		byte[] polledBytes = queue.poll(SystemTime.getDate());

		// This reopens the id issued by the last creatNewQueue call without closing the earlier
		// instance, as in a restart after the process broke down.
		queue = getRMIQueue("resource-" + num.get());
		tempString = new String("long is the third one");

		queue.offer(tempString.getBytes(),SystemTime.getDate());
		queue.peek(SystemTime.getDate());
		headBytes = queue.poll(SystemTime.getDate());
		tempString = new String("long is the third one");
		queue.offer(tempString.getBytes(),SystemTime.getDate());

		queue=getRMIQueue("resource-" + num.get());
		tempString = new String("long is the fourth one");
		queue.offer(tempString.getBytes(),SystemTime.getDate());
		msgBytes=queue.peek(SystemTime.getDate());
		tempString = new String(msgBytes, "UTF-8");
		assertEquals("four string is wrong!",tempString,"long is the third one");

		queue=getRMIQueue("resource-" + num.get());
		msgBytes=queue.poll(SystemTime.getDate());
		tempString = new String(msgBytes, "UTF-8");
		assertEquals("five string is wrong!",tempString,"long is the third one");

		queue=getRMIQueue("resource-" + num.get());
		msgBytes=queue.peek(SystemTime.getDate());
		tempString = new String(msgBytes, "UTF-8");
		assertEquals("six string is wrong!",tempString,"long is the fourth one");

	}

	///Scenario:test the offer method with status(status information will fill the offer byte information's las byte with 1)
	public void testOfferWithFlag() throws Exception {
		if(!testEnabled){
			return;
		}
		LocalQueue localQueue = getQueue();
		byte []msgBytes;
		String tempString = new String("sheet");
		///inquire length's operation should be set first ,because it is a flag informing whether:the offset has been store the trade and the queue length information.
		assertEquals(0, localQueue.getQueueLength());
		localQueue.offer(tempString.getBytes(),SystemTime.getDate());
		localQueue.offer(tempString.getBytes(),SystemTime.getDate());
		msgBytes = localQueue.poll(SystemTime.getDate());
		tempString = new String(msgBytes, "UTF-8");
		assertEquals("two string is wrong!","sheet",tempString);
    	// Two offers minus one poll leave the duplicate "sheet" queued, so the length is 1.
    	assertEquals(1, localQueue.getQueueLength());

		tempString = new String("sheet1");
		localQueue.offer(tempString.getBytes(),SystemTime.getDate());
		localQueue.offer(tempString.getBytes(),SystemTime.getDate());

		msgBytes = localQueue.poll(SystemTime.getDate());
		tempString = new String(msgBytes, "UTF-8");
		// The second "sheet" from the first pair is still at the head, ahead of both "sheet1"
		// entries.
		assertEquals("four string is wrong!","sheet",tempString);
    	assertEquals(2, localQueue.getQueueLength());
		msgBytes = localQueue.poll(SystemTime.getDate());
		tempString = new String(msgBytes, "UTF-8");
		assertEquals("five string is wrong!","sheet1",tempString);
		assertEquals(1, localQueue.getQueueLength());
	}

	///Scenario:test the peek method with status(status information will fill the offer byte information's las byte with 1)
	public void testPeekWithFlag() throws Exception {
		if(!testEnabled){
			return;
		}
		LocalQueue localQueue = getQueue();
		byte []msgBytes;
		String tempString = new String("sheet");

		assertEquals(0, localQueue.getQueueLength());
		localQueue.offer(tempString.getBytes(),SystemTime.getDate());
		localQueue.offer(tempString.getBytes(),SystemTime.getDate());

		msgBytes = localQueue.peek(SystemTime.getDate());
		tempString = new String(msgBytes, "UTF-8");
		assertEquals("two string is wrong!","sheet",tempString);
    	// peek never removes an entry, so the length stays at 2 however often it is called.
    	assertEquals(2, localQueue.getQueueLength());

		msgBytes = localQueue.peek(SystemTime.getDate());
		tempString = new String(msgBytes, "UTF-8");
		assertEquals("three string is wrong!","sheet",tempString);
    	assertEquals(2, localQueue.getQueueLength());

		tempString = new String("sheet1");
		localQueue.offer(tempString.getBytes(),SystemTime.getDate());
		localQueue.offer(tempString.getBytes(),SystemTime.getDate());

		msgBytes = localQueue.peek(SystemTime.getDate());
		tempString = new String(msgBytes, "UTF-8");
		assertEquals("four string is wrong!","sheet",tempString);
    	assertEquals(4, localQueue.getQueueLength());
		msgBytes = localQueue.poll(SystemTime.getDate());
		tempString = new String(msgBytes, "UTF-8");
		assertEquals("five string is wrong!","sheet",tempString);
    	assertEquals(3, localQueue.getQueueLength());
		msgBytes = localQueue.peek(SystemTime.getDate());
		tempString = new String(msgBytes, "UTF-8");
		// The second "sheet" of the first pair is now at the head, ahead of both "sheet1" entries.
		assertEquals("six string is wrong!","sheet",tempString);
    	assertEquals(3, localQueue.getQueueLength());
	}




	///Scenario:test the queue does not support persistence when the cache is not full
	public void testCacheFull() throws Exception {
		if(!testEnabled){
			return;
		}
		LocalQueue queue = creatNewQueue();

		// 4 messages stay below maxCacheCapacity (5).
		int cacheCapacity = 4;
		for(int i = 0; i < cacheCapacity; i++){//outpour the cacheCapacity
			String tempString = new String(new Integer(i). toString());
			queue.offer(tempString.getBytes(),SystemTime.getDate());
		}
		// This is the same id as the creatNewQueue call above, since num has not moved in between.
		queue = getRMIQueue("resource-" + num.get());
		for(int i = 0; i < cacheCapacity; i++){
			///query whether the query 'length' difference with cache capacity exist in dish
			String tempString = new String("4"+" is invailed");
			// The default text is kept when poll returns null, so an empty queue fails the
			// comparison with a message rather than a NullPointerException.
			byte[] msgBytes =  queue.poll(SystemTime.getDate());
			if(msgBytes !=null){
				tempString = new String(msgBytes, "UTF-8");
			}

			assertEquals("this is invailed",tempString,new Integer(i).toString());
		}
	}

	///Scenario:test the queue does support persistence when the cache is not full
	public void testCacheNotFull() throws Exception {
		if(!testEnabled){
			return;
		}
		LocalQueue queue = creatNewQueue();

		// A single message is well under maxCacheCapacity (5).
		int cacheCapacity = 1;
		for(int i = 0; i < cacheCapacity; i++){//outpour the cacheCapacity
			String tempString = new String(new Integer(i). toString());
			queue.offer(tempString.getBytes(),SystemTime.getDate());
		}
		queue=getRMIQueue("resource-" + num.get());
		for(int i = 0; i < cacheCapacity; i++){

			String tempString = new String("1"+" is invailed");
			byte[] msgBytes =  queue.peek(SystemTime.getDate());
			if(msgBytes!=null){
				tempString = new String(msgBytes, "UTF-8");
			}

			assertEquals("this is invailed",new Integer(i).toString(),tempString);
		}
	}

	///Scenario:test the offer and poll in intersect turn,the correctness of the result is returned
	public void testOfferAndPollIntersect() throws Exception {
		if(!testEnabled){
			return;
		}
		LocalQueue queue = creatNewQueue();
		// Each round offers one message and polls it straight back, so the queue should be empty
		// when the next round begins.
		for(int i = 0; i < 12; i++){
			String tempString = null;
			byte[] msgBytes =  queue.poll(SystemTime.getDate());
			if(msgBytes!=null){
				tempString = new String("this " + new String(msgBytes, "UTF-8") + " is invailed");
			}
			tempString = new String("this " + tempString + " is invailed");
			assertEquals("this is invailed","this null is invailed",tempString);

			tempString = new String(new Integer(i). toString());
			queue.offer(tempString.getBytes(),SystemTime.getDate());

			msgBytes =  queue.poll(SystemTime.getDate());
			if(msgBytes!=null){
				tempString = new String(msgBytes, "UTF-8");
			}
			assertEquals("this is invailed",new Integer(i). toString(),tempString);
		}
		queue.close(SystemTime.getDate());
	}



	///Scenario:test the cache will release space automatically after the query is finished
	public void testReadWriteWithClose() throws Exception {
		if(!testEnabled){
			return;
		}
		LocalQueue queue = creatNewQueue();

		// 40 entries is eight times maxCacheCapacity (5).
		int cacheCapacity = 40;
		for(int i = 0; i < cacheCapacity; i++){//outpour the cacheCapacity
			String tempString = new String("long is " + i);
			queue.offer(tempString.getBytes(),SystemTime.getDate());
		}
		queue = getRMIQueue("resource-" + num.get());
		for(int i = 0; i < cacheCapacity; i++){

			String tempString = new String(" is invailed");
			byte [] msgBytes =  queue.poll(SystemTime.getDate());
			if(msgBytes!=null){
				tempString = new String(msgBytes, "UTF-8");
			}

			assertEquals("this is invailed","long is " + i,tempString);
			// Reopening after every poll checks that the read position stored by poll carries over
			// to a new instance.
			queue = getRMIQueue("resource-" + num.get());
		}
	}

	/*
	 * add test for one execute association to one read and write operation.
	 * the value of previous execute ,will be influence the current execute when initialization the CachedQueue.
	 */
	public void testBigMessageExBuffer() throws Exception {
		if(!testEnabled){
			return;
		}
		LocalQueue queue = creatNewQueue();

		String bigMessage = getBigMessage();
		byte[] actual,expected;

		// Both sides are encoded as UTF-8, so the byte comparison does not depend on the platform
		// default charset.
		queue.offer(bigMessage.getBytes("UTF-8"),SystemTime.getDate());
		expected = bigMessage.getBytes("UTF-8");
		actual = queue.poll(SystemTime.getDate());
		assertTrue(Arrays.equals(actual, expected));
		//now for the small message
		bigMessage = getSamllMessage();

		queue.offer(bigMessage.getBytes("UTF-8"),SystemTime.getDate());
		expected = bigMessage.getBytes("UTF-8");
		actual = queue.peek(SystemTime.getDate());
		assertTrue(Arrays.equals(actual, expected));
		queue.close(SystemTime.getDate());
	}

	/*
	 * add test for many message being stored on the HttpQueue in disk and test the correctness of the result with \
	 * the general BigMessage
	 */
	public void testManyBigMessage() throws Exception {
		if(!testEnabled){
			return;
		}
		LocalQueue queue = creatNewQueue();

		for(int j = 0; j < 10; j++){
			String bigMessage = getBigMessage();

			queue.offer(bigMessage.getBytes("UTF-8"),SystemTime.getDate());
		}
		queue = getRMIQueue("resource-" + num.get());
		String bigMessage = getBigMessage();
		byte[] actual,expected;
		for(int i = 0; i < 10; i++){
			bigMessage = getBigMessage();
			expected = bigMessage.getBytes("UTF-8");
			actual = queue.poll(SystemTime.getDate());
			assertTrue(Arrays.equals(actual, expected));
		}
	}


	/*
	 * add test for many message being stored on the HttpQueue in disk and test the correctness of the result with \
	 * the general BigMessage and SmallMessage
	 */
	public void testBigAndSmallMessage() throws Exception {
		if(!testEnabled){
			return;
		}
		LocalQueue queue = creatNewQueue();
		String bigMessage = getBigMessage();
		byte[] actual,expected;
		for(int j = 0; j < 1; j++){
			bigMessage = getBigMessage();
			queue.offer(bigMessage.getBytes("UTF-8"),SystemTime.getDate());
			bigMessage = getSamllMessage();
			queue.offer(bigMessage.getBytes("UTF-8"),SystemTime.getDate());
		}
		queue = getRMIQueue("resource-" + num.get());
		byte[] resultBigMessage;
		for(int i = 0; i < 1; i++){
			bigMessage = getBigMessage();

			resultBigMessage = queue.poll(SystemTime.getDate());
			expected = bigMessage.getBytes("UTF-8");

			if(!Arrays.equals(resultBigMessage, expected)){
                 // Lengths and contents are printed only on a mismatch, to locate the difference
                 // before the assertion fails.
                 System.out.println("len1:" + resultBigMessage.length);
                 System.out.println("len2:" + expected.length);
                 System.out.println("dev:resultBigMessage:"+new String(resultBigMessage));
				 System.out.println("dev:expected:"+new String(expected));
			}

			assertTrue(Arrays.equals(resultBigMessage, expected));

			bigMessage = getSamllMessage();

			resultBigMessage = queue.poll(SystemTime.getDate());
			expected = bigMessage.getBytes("UTF-8");
			assertTrue(Arrays.equals(resultBigMessage, expected));
		}
	}


	/*
	 * add test for many message being stored on the HttpQueue in disk and test the correctness of reading result.
	 */
	public void testManyMessage() throws Exception {
		if(!testEnabled){
			return;
		}
		LocalQueue queue = creatNewQueue();

		// 33 entries is more than six times maxCacheCapacity (5).
		int cacheCapacity = 33;
		for(int i = 0; i < cacheCapacity; i++){//outpour the cacheCapacity
			byte[] msgBytes = ("long is " + i).getBytes("UTF-8");
			queue.offer(msgBytes,SystemTime.getDate());
		}
		queue = getRMIQueue("resource-" + num.get());
		for(int i = 0; i < cacheCapacity; i++){
			byte[] result = queue.poll(SystemTime.getDate());
			byte[] expected = ("long is " + i).getBytes("UTF-8");
			assertTrue("this is invailed",Arrays.equals(result, expected));
			queue = getRMIQueue("resource-" + num.get());
		}
	}

	/**
	 * The result is 8 characters followed by 1024 copies of one fixed ASCII chunk. It is identical
	 * on every call, so a fresh call serves as the expected value, and its UTF-8 byte length
	 * equals its character count.
	 */
	public static String getBigMessage() {
		StringBuffer bigMessageBuf = new StringBuffer();
		bigMessageBuf.append("12345678");
		for(int i=0;i<1024;i++){
			bigMessageBuf.append(
					"01234567789abcdefghijklmnooooooooooooooooooooooooooooooooooooop" +
					"ppppppppppppppppppppppppppppppppppppppppppppppppppppppppppppppppp" +
					"qqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqwwwwwwwww" +
					"rrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrEEEEEEEEEEESEEEEEEE" +
					"tttttttttttttttttttttttttttttttttttttttttttttttSTTTTTTTTTTTTTTTTD" +
					"YYYYYYYYYYYYYYYYYYYYYYYYYYYYSsssssssssssyy");
		}
		return bigMessageBuf.toString();
	}

	public static String getSamllMessage() {
		StringBuffer bigMessageBuf = new StringBuffer();
		bigMessageBuf.append("~!@#$%^&*(())))))----------++++++++++++CV");

		return bigMessageBuf.toString();
	}
}
