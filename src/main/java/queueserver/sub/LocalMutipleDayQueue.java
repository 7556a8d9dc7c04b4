package queueserver.sub;

import imix.FieldConvertError;
import imix.SystemTime;
import imix.client.core.Utils;
import imix.field.converter.LocalMktTimeConverter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One logical queue made of one LocalQueue per day. Reads come from the head of queues, and writes
 * go to currentCachedQueue. The locked "<queueID>.time" file keeps the last operate time and stops
 * a second instance from opening the same queue.
 */
public class LocalMutipleDayQueue {
	
	private static final long serialVersionUID = 1L;

	// Data members
	private Queue<LocalQueue> queues;
	private LocalQueue currentCachedQueue;
	private Calendar operateTime;
	private final String timeFileName;
	private RandomAccessFile timeFile;
	private FileLock timeFileLock;
	private AtomicBoolean isQueueClosed;
	private AtomicInteger queueLength;
	private final Logger log;
	private final String queueID;

	public LocalMutipleDayQueue(String path, String queueID, int maxCacheCapacity, int rollingDays, Date date) throws IOException {
		log = LoggerFactory.getLogger(LocalMutipleDayQueue.class);
		this.queues = new ConcurrentLinkedQueue<LocalQueue>();
		this.timeFileLock = null;
		this.currentCachedQueue = null;
		this.isQueueClosed = new AtomicBoolean(false);
		this.queueLength = new AtomicInteger(0);
		this.queueID = queueID;
		// Epoch time until initiateTime reads the time file or stores this value into a new one.
		this.operateTime = SystemTime.getLocalCalendar(new Date(0));	
		if (path == null) {
			path = ".";
		}
		path = new File(path).getAbsolutePath();
		// replace invalid characters with valid ones for filename from session ID
		queueID = queueID.replaceAll(":", "-");
		queueID = queueID.replaceAll(">", ")");
		queueID = queueID.replaceAll("<", "(");
		String prefix = Utils.fileAppendPath(path, queueID + ".");
		this.timeFileName = prefix + "time";
		try {
			initiateTime();
		} catch (IOException e) {
			log.error("Read or write file exception. Please check the disk.");
			log.debug(e.getMessage(), e);
			if (timeFile != null) {
				timeFile.close();
			}
			throw e;
		}
		
		Stack<String> fileNames = FileSelector.getFileNames(path, queueID, rollingDays, date);
		
		// A day queue that fails to open closes what is already open before the exception goes on.
		try {
			// Days are offered in the reverse of FileSelector's walk order, so the head of queues is
			// the last day the walk found.
			while (!fileNames.empty()) {
				String strDay = fileNames.pop();
				log.debug("Day string:" + strDay);
				LocalQueue queue = new NoCachedQueue(path, strDay + this.queueID, maxCacheCapacity, true);
				queue.setMutipleDayQueue(this); 
				// Null queues are neither counted nor kept.
				if (!queue.isNullQueue()) {
					queueLength.addAndGet(queue.getQueueLength());
					queues.offer(queue);
					currentCachedQueue = queue;
				}
			}

			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String strToday = df.format(date);

			// The current queue must be today's. If the last loaded day is not today, today's queue is
			// added.
			if (currentCachedQueue == null || !currentCachedQueue.getQueueID().substring(0, FileSelector.DATE_STR_LENGTH).equals(strToday)) {
				LocalQueue queue = new NoCachedQueue(path, strToday
						+ this.queueID, maxCacheCapacity, true);
				queue.setMutipleDayQueue(this); 
				// If today's queue is a null queue, offers go to the last loaded day. With no day
				// loaded at all, offer() returns false.
				if (!queue.isNullQueue()) {
					queueLength.addAndGet(queue.getQueueLength());
					queues.offer(queue);
					currentCachedQueue = queue;
				}
			}
		} catch (IOException e) {
			close();
			throw e;
		}

		isQueueClosed.set(false);
		log.info("Multiple queue created: queueID<" + this.queueID + ">"); 
	}

	/**
	 * Init the time.
	 * 
	 * @throws IOException
	 */
	private void initiateTime() throws IOException {
		File directory = new File(this.timeFileName).getParentFile();
		if (!directory.exists()) {
			directory.mkdirs();
		}

		try {
			this.timeFile = new RandomAccessFile(this.timeFileName, "rw");
		} catch (IOException e) {
			log.info("Init time file exception:", e);
			throw e;// if file can not be init, no queue will be created.
		}
		FileChannel timeFilechannel = this.timeFile.getChannel();
		// tryLock returns null when another process holds the lock. The constructor then fails,
		// and no queue is created.
		this.timeFileLock = timeFilechannel.tryLock();
		if (this.timeFileLock == null) {
			throw new IOException("can not lock queue");
		}
		this.timeFile.seek(0);
		if (this.timeFile.length() > 0) {
			// Reads the string written by storeTime with writeUTF.
			String s = this.timeFile.readUTF();
			try {
				this.operateTime = SystemTime.getLocalCalendar(LocalMktTimeConverter.convert(s));
			} catch (FieldConvertError e) {
				throw new IOException(e.getMessage());
			}
		} else {
			storeTime();
		}
	}
	
	/**
	 * @return the time of the last operation on the queue.
	 * @throws RemoteException
	 */
	public Date getOperateTime() throws RemoteException {
		return operateTime.getTime();
	}

	public int getQueueLength() throws RemoteException {
		return queueLength.get();
	}

	/**
	 * Append an entry to the current day queue.
	 * 
	 * @return if the entry is stored
	 * @throws IOException
	 */
	public synchronized boolean offer(Object msg) throws IOException {
		Date date = new Date();
		byte[] msgBytes = objectToByte(msg);
		if (queues.isEmpty()) {
			log.error("No cachedQueue in the queues");
			return false;
		}
		// When the day queue refuses the message, the length and operate time stay unchanged.
		if (!currentCachedQueue.offer(msgBytes, date)) {
			return false;
		}
		queueLength.incrementAndGet();
		operateTime = SystemTime.getLocalCalendar(date);
		return true;
	}

	/**
	 * Peek out a entry( a entry is a serialized Object).
	 * 
	 * 
	 * @return the entry(serialized Object).
	 * @throws IOException
	 */
	public synchronized Object peek(StringBuffer peekFlag) throws IOException {
		Date date = new Date();
		if (queues.isEmpty()) {
			// We can not find the cachedQueue in the queue. This
			// situation is impossible.
			log.error("Error occurs. No cachedQueue in the queues.");
			throw new IOException("Queue is not available now.");
		}

		LocalQueue cachedQueue = queues.peek();		
		byte[] msgBytesWithFlag = cachedQueue.peek(date);
		// Exhausted day queues are closed and dropped from the head, but the last one is always
		// kept, because offers still go there.
		while (msgBytesWithFlag == null) {
			if(queues.size() ==1) {
				break;
			}
			// The oldest day queue is exhausted: close it and move on to the next day.
			cachedQueue.close(date);
			queues.poll();
			cachedQueue = queues.peek();
			msgBytesWithFlag = cachedQueue.peek(date);
		}

		if (msgBytesWithFlag == null) {
			return null;
		}
		operateTime = SystemTime.getLocalCalendar(date);
		// the last byte is the resend flag, 0 is written as '0'
		byte flag = msgBytesWithFlag[msgBytesWithFlag.length - 1];
		// The buffer is cleared first, so the caller sees only this message's flag. Any non-zero
		// byte is reported as '1'.
		peekFlag.setLength(0);
		peekFlag.trimToSize();
		if (flag == 0) {
			peekFlag.append('0');
		} else {
			peekFlag.append('1');
		}
		byte[] msgBytes = new byte[msgBytesWithFlag.length - 1];
		System.arraycopy(msgBytesWithFlag, 0, msgBytes, 0,
				msgBytesWithFlag.length - 1);
		return byteToObject(msgBytes);
	}

	/**
	 * Poll out an Object from the queue.
	 * 
	 * @return the serialized Object.
	 * @throws IOException
	 */
	public synchronized Object poll() throws IOException {
		Date date = new Date();

		if (queues.isEmpty()) {
			// We can not find the cachedQueue in the queue. This
			// situation is impossible.
			log.error("Error occurs. No cachedQueue in the queues.");
			throw new IOException("Queue is not available now.");
		}

		LocalQueue cachedQueue = queues.peek();
		byte[] msgBytes = cachedQueue.poll(date);
		while (msgBytes == null) {
			if(queues.size() == 1) {
				// This cancels the decrement below, so an empty poll leaves the length unchanged.
				// For example, 0 becomes 1 and then 0 again.
				queueLength.incrementAndGet();
				break;
			} 
			
			// The oldest day queue is exhausted: close it and move on to the next day.
			cachedQueue.close(date);
			queues.poll();
			cachedQueue = queues.peek();
			msgBytes = cachedQueue.poll(date);
		}
		queueLength.decrementAndGet();
		// This is updated even when nothing was polled.
		operateTime = SystemTime.getLocalCalendar(date);
		if (msgBytes == null) {
			return null;
		} else {
			return byteToObject(msgBytes);
		}
	}

	/**
	 * Record the operate time to the time file.
	 * 
	 * @throws IOException
	 */
	void storeTime() throws IOException {
		// writeUTF writes a 2-byte length prefix. If a shorter string is written over a longer
		// one, the leftover bytes are ignored by readUTF.
		timeFile.seek(0);
		timeFile.writeUTF(LocalMktTimeConverter.convert(operateTime.getTime(), true));
	}


	/**
	 * Close all day queues, store the operate time and release the time file.
	 * 
	 * @return if the queue is closed successfully.
	 * @throws IOException
	 */
	public synchronized boolean close() throws IOException {
		final Date date = new Date();
		// A repeated close returns true and does nothing else.
		if (isQueueClosed.get()) {
			log.debug("The queue has been closed <" + this.queueID + ">");
			return true;
		}
		
		log.debug("Closing queue <" + this.queueID + ">"); 

		Iterator<LocalQueue> itr = queues.iterator();
		while (itr.hasNext()) {
			LocalQueue queue = itr.next();
			try {
				// A failure in one day queue is only logged, so the remaining day queues are still
				// closed.
				queue.close(date);
			} catch (Exception e) {
				log.error(queue.getQueueID()+ e.getMessage());
			}
			
		}

		try {
			storeTime();
			if (timeFileLock != null) {
				timeFileLock.release();
			}
			if (timeFile != null) {
				timeFile.close();
			}
			
		} catch (IOException e) {
			log.error("Read or write file exception when close queue<"
					+ queueID + ">. Please check the disk.");
			log.debug(e.getMessage(), e);
			throw new IOException("Queue is not available now.");
		}
		
		// This is set only after the time file is closed. If that step throws, the queue stays
		// open and stays in the factory map.
		isQueueClosed.set(true);
		
		// This takes the factory write lock. Because the lock is reentrant, this works when called
		// from the factory's stop(), which already holds it.
		LocalMutipleDayQueueFactory.removeQueueFromMap(queueID);
		log.info("MultipleDay queue closed: SessionID<" + queueID + ">");
		return true;
	}

	public boolean isClosed() {
		return isQueueClosed.get();
	}


	/** called when rolling a day should happen */
	public synchronized void rollDayFile(String queuePath, int maxCacheCapacity, int rollingDays) {
		log.debug("call at " + new Date());
		final Calendar currentTime = SystemTime.getLocalCalendar(SystemTime
				.getDate());
		// Get date string part of filename
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String strDay = df.format(currentTime.getTime());
		// Repeated timer runs on the same day return here without creating a second file.
		if (this.currentCachedQueue.getQueueID().equals(strDay + this.queueID)) {
			log.info("CachedQueue has been created: " + strDay + this.queueID + ". Do not create again.");
			return;
		}
		// Create a new cached date queue if the cachedQueue is not the date
		// queue. Move to new date queue.
		LocalQueue queue = null;

		try {
			queue = new NoCachedQueue(queuePath, strDay + this.queueID, maxCacheCapacity, true);
		} catch (IOException e) {
			// Offers stay on the current day queue until a later roll succeeds.
			log.error("Exception occured when creating one day queue: ", e);
			return;
		}
		queue.setMutipleDayQueue(this); 
		try {
			// An existing file for today may already hold messages, so its length is added.
			queueLength.addAndGet(queue.getQueueLength());
		} catch (IOException e) {
			// Can not be here.
		}
		queues.offer(queue);
		currentCachedQueue = queue;

		// Once more than rollingDays day queues are held, the oldest one is closed and removed.
		if (queues.size() >= rollingDays + 1) { 
			// For example, with rollingDays 5 the sixth day queue closes the oldest one. Only one
			// queue is removed per call.
			LocalQueue firstQueue = queues.peek();
			int firstLength = 0;
			try {
				firstLength = firstQueue.getQueueLength();
			} catch (IOException e) {
				// Can not be here.
			}
			// The dropped day's remaining messages leave the total, even if closing that day fails
			// below.
			queueLength.addAndGet(-firstLength);
			try {
				Date date = SystemTime.getDate();
				firstQueue.close(date);
			} catch (Exception e) {
				log.error("Exception occured when closeing one day queue: ", e);
			}
			queues.poll();
		}

		log.info("Day rolls, create a new file: QueueID=" + this.queueID);
	}
	
	public String getQueueID() {
		return queueID;
	}

	/**
	 * Convert the bytes to the Object
	 * 
	 * @param bytes
	 * @return
	 * @throws IOException
	 */
	private Object byteToObject(byte[] bytes) throws IOException {
		Object obj = null;
		ByteArrayInputStream byteIn = new ByteArrayInputStream(bytes);
		ObjectInputStream objIn = new ObjectInputStream(byteIn);
		try {
			obj = objIn.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException("byteToObject(): ClassNotFoundException"
					+ e.getMessage());
		} finally {
			byteIn.close();
			objIn.close();
		}
		return obj;
	}

	/**
	 * Convert the object to bytes.
	 * 
	 * @param obj
	 * @return
	 * @throws IOException
	 */
	private byte[] objectToByte(Object obj) throws IOException {
		byte[] bytes = null;
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		ObjectOutputStream objOut = new ObjectOutputStream(byteOut);
		objOut.writeObject(obj);
		bytes = byteOut.toByteArray();
		byteOut.close();
		objOut.close();
		return bytes;
	}

}
