/*
 * Persists one queue of byte messages in two files, so its state survives a restart. The message
 * file holds length-prefixed records. The offset file holds the read position, queue length,
 * creation time, peek flag and last offered message. offer appends records to an in-memory write
 * buffer that is flushed to the message file when full, and peek and poll serve from a read list
 * that loadMessages fills from the file, starting at the saved read offset. Only poll advances
 * that offset. Both files stay under exclusive file locks from construction until close, and a
 * non-end queue whose message file is absent opens no files.
 */
package queueserver.sub;

import imix.FieldConvertError;
import imix.SystemTime;
import imix.client.core.Utils;
import imix.field.converter.LocalMktTimeConverter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CacheQueue Implementing LocalQueue Interface
 */
public class CachedQueue implements LocalQueue {
	private static final long serialVersionUID = 2929698276423322387L;
	/**
	 * Size of the int length prefix in front of each record; poll adds it so the offset stays on a
	 * record boundary.
	 */
	public static final int ENTRY_SIZE = 4;
	private final String msgFileName;  //消息文件
	private final String offsetFileName; //消息偏移文件
	private RandomAccessFile messageFile;
	private RandomAccessFile offsetFile;
	/**
	 * File position of the first record not yet polled; loadMessages reads from here and
	 * storeOffset persists it.
	 */
	private AtomicLong msgFileOffset = new AtomicLong(0); //当前消息在消息文件的偏移。
	/**
	 * Offers minus polls, restored from the offset file on restart.
	 */
	private AtomicInteger queueLength = new AtomicInteger(0);
	private Calendar createTime = SystemTime
			.getLocalCalendar(SystemTime.getDate());
	/**
	 * Initial write buffer size and the largest chunk read from the file at once; it doubles when
	 * a single record does not fit.
	 */
	private AtomicInteger maxCacheCapacity = new AtomicInteger(500000);
	/**
	 * Last offered message, compared in offer to mark repeats and stored as ISO8859-1 text at the
	 * end of the offset file.
	 */
	private byte[] previousOfferMsgBytes = null;
	private ByteBuffer msgWriteBuffer;
	private LinkedList<ByteBuffer> messageReadList = new LinkedList<ByteBuffer>();
	/**
	 * True once the head message has been peeked, until it is polled.
	 */
	private boolean flagPeek = false;
	private final Lock writeBufferLock = new ReentrantLock();
	private FileLock messageFileLock = null;
	private FileLock offsetFileLock = null;

	private final Logger log = LoggerFactory.getLogger(CachedQueue.class);
	private final String queueID;
	/**
	 * Set when a non-end queue finds no message file; the file fields then stay null.
	 */
	private boolean isNullDayQueue = false;
	// if all day is null, we do not create file.
	private LocalMutipleDayQueue mutipleDayQueue;

	/**
   * Initialize CachedQueue, Create messageFile,offsetFile, etc.
   */
	public CachedQueue(String path, String queueID, int maxCacheCapacity,
			boolean endQueue) throws IOException {
		this.maxCacheCapacity.set(maxCacheCapacity);
		this.queueID = queueID;
		msgWriteBuffer = ByteBuffer.allocate(maxCacheCapacity);
		if (path == null)
			path = ".";
		path = new File(path).getAbsolutePath();
		// Only the file name is rewritten, and the field keeps the unmodified ID for logging.
		// Example: ID "A:B<1>" under path p gives p/A-B(1).queue and p/A-B(1).offset.
		queueID = queueID.replaceAll(":", "-");
		queueID = queueID.replaceAll(">", ")");
		queueID = queueID.replaceAll("<", "(");
    String prefix = Utils.fileAppendPath(path, queueID + ".");
		msgFileName = prefix + "queue";
		offsetFileName = prefix + "offset";
		try {
			initiateFile(endQueue);
		} catch (IOException e1) {
			log.error("Read or write file exception when initialize CachedQueue's file. Please check the disk. QueueID<"
					+ this.queueID + ">");
			log.error(e1.getMessage(), e1);
			// Closes whichever file was opened before the failure.
			closeFiles();
			throw e1;
		}
		if (!isNullDayQueue)
			log.info("One day queue created: QueueID<" + this.queueID
					+ ">. Creation time=" + createTime.getTime());

	}
  
  /**
   * Initiate messageFile and offsetFile with RandomAccessFile
   */
  private void initiateFile(boolean endQueue) throws IOException {

		File directory = new File(msgFileName).getParentFile();
		if (!directory.exists()) {
			directory.mkdirs();
		}
		// A non-end queue is only reopened, never created: without an existing message file it is
		// marked empty and skips both files and the locks.
		if (!endQueue) {
			File msgFile = new File(msgFileName);
			if (!msgFile.exists()) {
				isNullDayQueue = true;
				return;
			}
		}
		try {
			messageFile = new RandomAccessFile(msgFileName, "rw");
			offsetFile = new RandomAccessFile(offsetFileName, "rw");
		} catch (IOException e) {
			log.info("Init queue file exception:", e);
			throw e;
		}
		FileChannel messageFilechannel = messageFile.getChannel();
		FileChannel offsetFilechannel = offsetFile.getChannel();
		// tryLock returns null when another process holds the file. Both locks are needed; a
		// partial lock is released. The constructor closes both files and rethrows the exception.
		messageFileLock = messageFilechannel.tryLock();
		offsetFileLock = offsetFilechannel.tryLock();
		if (messageFileLock != null && offsetFileLock != null) {
			initializeOffset();
			// Fills the read list from the restored offset; loadMessages does not use the null
			// date.
			loadMessages(null);
    }
		else {
			if (messageFileLock != null)
				messageFileLock.release();
			if (offsetFileLock != null)
				offsetFileLock.release();
			throw new IOException("can not lock one day queue");
		}
	}
  
  /**
   * Restore queue status when Process restart.
   */
  private void initializeOffset() throws IOException {
		offsetFile.seek(0);
		if (offsetFile.length() > 0) {
			byte[] offsetBytes = new byte[(int) offsetFile.length()];
			offsetFile.read(offsetBytes);
			// The record format is offset:length|time|peek|previous, so "120:3|<time>|false|abc"
			// restores offset 120, length 3, peek false and previous bytes "abc". The previous
			// message is everything after the third bar, so bars inside it are kept.
			String s = new String(offsetBytes, "UTF-8");
      int colonPos = s.indexOf(':');
      int firstBarPos = s.indexOf('|', colonPos + 1);
      int secondBarPos = s.indexOf('|', firstBarPos + 1);
      int thirdBarPos = s.indexOf('|', secondBarPos + 1);
			msgFileOffset.set(Long.parseLong(s.substring(0, colonPos))); //消息偏移
      queueLength.set(Integer.parseInt(s.substring(colonPos + 1, firstBarPos))); //队列长度
			flagPeek = Boolean.parseBoolean(s.substring(secondBarPos + 1, thirdBarPos)); //Peek标记
      // storeOffset turned each byte into one ISO8859-1 character before UTF-8 encoding, so
      // decoding UTF-8 and re-encoding as ISO8859-1 gives back the original bytes.
      previousOfferMsgBytes = s.substring(thirdBarPos + 1).getBytes("ISO8859-1"); //取得上一次发送消息
			try {
				createTime = SystemTime.getLocalCalendar(LocalMktTimeConverter
						.convert(s.substring(firstBarPos + 1, secondBarPos))); //创建时间
			} catch (FieldConvertError e) {
				throw new IOException(e.getMessage());
			}
		} else {
			// An empty offset file means a new queue, so the creation time is now.
			Date date = SystemTime.getDate();
			createTime = SystemTime.getLocalCalendar(date);
		}
	}
  
  /**
   * tell CachedQueue it's parent factory.
   */
  @Override
  public void setMutipleDayQueue(LocalMutipleDayQueue mutipleDayQueue) {
    this.mutipleDayQueue = mutipleDayQueue;
  }
  
  /**
   * Store the MutipleDayQueue time information
   */
  private void storeMutipleDayQueue() throws IOException {
    if (mutipleDayQueue != null)
      mutipleDayQueue.storeTime();
  }

  /**
   * Offer one message to CachedQueue 
   */
  @Override
  public synchronized boolean offer(byte[] msgBytes, Date date) throws IOException {
    // Each stored message carries one extra trailing byte: 1 when it equals the previous offer,
    // else 0. The first offer compares against null and gets 0. Example: offering "ab" twice
    // stores "ab",0 and then "ab",1.
    byte msgWithFlagBuffer[] = new byte[msgBytes.length + 1];
    System.arraycopy(msgBytes, 0, msgWithFlagBuffer, 0, msgBytes.length);
    if (Arrays.equals(previousOfferMsgBytes, msgBytes))
      msgWithFlagBuffer[msgWithFlagBuffer.length - 1] = 1;
    else
      msgWithFlagBuffer[msgWithFlagBuffer.length - 1] = 0;
    
    writeBufferLock.lock();
    try {
      // If there is no room for the 4-byte prefix plus the payload, buffered records are flushed
      // to disk and the offset file is saved.
      if (msgWriteBuffer.limit() - msgWriteBuffer.position() < ENTRY_SIZE + msgWithFlagBuffer.length) {
        storeWriteBuffer();
        storeOffset(); //缓冲区满，存储消息
      }
      if (msgWriteBuffer.limit() - msgWriteBuffer.position() < ENTRY_SIZE
					+ msgWithFlagBuffer.length) {
				// Still too small after flushing means the record is larger than the whole buffer.
				// Capacity doubles until it fits, for example from 16 to 32 for a 25-byte record,
				// and a larger buffer replaces the old one. The zero check ends the loop, since
				// doubling zero stays zero.
				while (maxCacheCapacity.get() < ENTRY_SIZE
						+ msgWithFlagBuffer.length
						&& maxCacheCapacity.get() != 0)
					maxCacheCapacity.set(maxCacheCapacity.get() * 2);
				msgWriteBuffer = ByteBuffer.allocate(maxCacheCapacity.get());
			}
			// The stored length includes the flag byte, so loadMessages returns payload and flag
			// together.
			msgWriteBuffer.putInt(msgWithFlagBuffer.length); //把消息长度先存入缓冲区
			msgWriteBuffer.put(msgWithFlagBuffer);
			queueLength.incrementAndGet();
		} catch (IOException e) {
      log.error("Exception occured when put the message in queue:", e);
      log.error(e.getMessage(), e);
      throw e;
		} catch (BufferOverflowException e) {
			log.error("buffer is not enough.");
      log.error("limit:" + msgWriteBuffer.limit() + " pos:" + msgWriteBuffer.position()
					+ " size:" + msgWithFlagBuffer.length );
      log.error(e.getMessage(), e);
			throw e;
		} finally {
			writeBufferLock.unlock();
		}
		// Updated only after the record was buffered, so a failed offer leaves the repeat check
		// unchanged.
		previousOfferMsgBytes = msgBytes.clone();
		return true;
	}

  /**
   * Peek one message from CachedQueue but not remove it.
   */
	@Override
	public synchronized byte[] peek(Date date) throws IOException {
		// 检查消息读取的缓冲区是否有可用的消息
		ByteBuffer oneMsgBuffer = messageReadList.peek();
		if (oneMsgBuffer == null) {
			try {
				loadMessages(date);
			} catch (IOException e) {
				log.error("Read or write file exception when peek messages. Please check the disk. QueueID<"
						+ queueID + ">");
        log.error(e.getMessage(), e);
				throw e;
			}
			// 从文件加载后再次读取.
			oneMsgBuffer = messageReadList.peek();
		}
		if (oneMsgBuffer == null) // 没有可以读的消息
			return null;
		// Returns the queued entry's own array, so the flag set below stays on the entry and poll
		// later returns it too.
		byte[] msgBytes = oneMsgBuffer.array();
		// The first peek of a head message leaves its flag as stored; any later peek before poll
		// sets it to 1, marking a repeat delivery.
		if (flagPeek)
			msgBytes[msgBytes.length - 1] = 1;
		flagPeek = true;
		return msgBytes;
	}

	/**
   * Poll one message from CachedQueue and remove it.
   */
	@Override
	public synchronized byte[] poll(Date date) throws IOException {
		ByteBuffer oneMsgBuffer = messageReadList.poll();
		if (oneMsgBuffer == null) {
			try {
				loadMessages(date);
			} catch (IOException e) {
				log.error("Read or write file exception when poll messages. Please check the disk. QueueID<"
						+ queueID + ">");
        log.error(e.getMessage(), e);
				throw e;
			}
			// 从文件加载后再次读取.
			oneMsgBuffer = messageReadList.poll();
		}
		if (oneMsgBuffer == null) // 没有可以读的消息
			return null;
		flagPeek = false;
		// The wrapped array holds payload and flag, so adding the prefix size moves past exactly
		// one record: a 10-byte entry advances the offset by 14.
		msgFileOffset.addAndGet(ENTRY_SIZE + oneMsgBuffer.capacity());
		queueLength.decrementAndGet();
		return oneMsgBuffer.array();
	}

	private void closeFile(RandomAccessFile file) throws IOException {
		if (file != null)
			file.close();
	}

	/**
	 * Close file
	 */
	public void closeFiles() throws IOException {
		closeFile(messageFile);
		closeFile(offsetFile);
	}

	/**
	 * roll buffer to disk
	 */
	private void rollFile(Date date) throws IOException {
		try {
			writeBufferLock.lock();
			// Flushes under the write lock so offer cannot touch the buffer meanwhile; the date is
			// not used.
			storeWriteBuffer();
		} finally {
			writeBufferLock.unlock();
		}
		storeOffset(); // 存储消息
	}

	/**
	 * Release FileLock and close file
	 */
	@Override
	public boolean close(Date date) throws IOException {
		try {
			rollFile(date);
			// Flushes first so buffered records and the offset reach disk before the locks are
			// released.
			if (messageFileLock != null)
				messageFileLock.release();
			if (offsetFileLock != null)
				offsetFileLock.release();
			closeFiles();
		} catch (IOException e) {
			log.error("Read or write file exception when close files. Please check the disk. QueueID<"
					+ queueID + ">");
      log.error(e.getMessage(), e);
			// Closing the files also releases their locks when the flush above fails.
			closeFiles();
			throw e;
		}
		log.info("One day queue is closed: SessionID=" + queueID
				+ ". Creation time=" + createTime.getTime());
		return true;
	}

	/**
	 * store offset information to disk
	 */
	private void storeOffset() throws IOException {
		try {
			// The offset file is truncated and fully rewritten each time, so it always holds a
			// single record.
			offsetFile.setLength(0);
			offsetFile.seek(0);
			String preBytes = "";
			if (previousOfferMsgBytes != null) {
				preBytes = new String(previousOfferMsgBytes, "ISO8859-1");
			}
      String utfStr = new StringBuilder().append(msgFileOffset.get()).append(':').
          append(queueLength.get()).append('|').
          append(LocalMktTimeConverter.convert(createTime.getTime(), true)).append('|').
          append(flagPeek).append('|').
          append(preBytes).toString();
      offsetFile.write(utfStr.getBytes("UTF-8"));
		} catch (IOException e) {
			log.info("Can not write in offsetFile. Queue has been stopped.");
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Store write cache to disk
	 */
	private void storeWriteBuffer() throws IOException {
		try {
			// Appends only the filled part of the buffer, from 0 to position, at the end of the
			// file. It then records the change time through the parent multi-day queue when one is
			// set.
			messageFile.seek(messageFile.length());
			messageFile.write(msgWriteBuffer.array(), 0, msgWriteBuffer
					.position());
		} catch (IOException e) {
			log.info("Can not write in messageFile. Queue has been stopped.");
			throw new IOException(e.getMessage());
		} finally {
			// The buffer is reset whether or not the write succeeded.
			msgWriteBuffer.clear();
		}
		storeMutipleDayQueue(); //写时间戳，保存文件最后变更时间戳
	}

	/**
	 * Load messages to read cache
	 */
	private void loadMessages(Date date) throws IOException {
		// Saves the current offset before reading so a restart resumes after the last polled
		// record.
		storeOffset();
		// When the reader has consumed everything on disk, pending writes are flushed so messages
		// still in the write buffer become readable.
		if (messageFile.length() - msgFileOffset.get() == 0) {
			// 如果读文件追到写缓冲时，先写
			try {
				writeBufferLock.lock();
				storeWriteBuffer();
			} finally {
				writeBufferLock.unlock();
			}
		}
		int toAllocateBufferSize = 0;
		long leftSize = messageFile.length() - msgFileOffset.get();
		if (leftSize <= 0) {
			return;
		}
		// Reads the whole remainder if it fits in one chunk. Otherwise it reads one chunk of
		// maxCacheCapacity bytes, enlarged to hold at least the first record. Example: capacity
		// 100, 500 bytes left and a 150-byte first record give a 154-byte read.
		if (leftSize > 0 && leftSize <= maxCacheCapacity.get()) {
			// 消息长度完全小于缓存最大值
			toAllocateBufferSize = (int) leftSize;
		} else {
			toAllocateBufferSize = maxCacheCapacity.get();
			messageFile.seek(msgFileOffset.get());
			int firstMsgLen = messageFile.readInt();
			if (toAllocateBufferSize < ENTRY_SIZE + firstMsgLen) {
				toAllocateBufferSize = ENTRY_SIZE + firstMsgLen;
				while (maxCacheCapacity.get() < firstMsgLen
						&& maxCacheCapacity.get() != 0)
					maxCacheCapacity.set(maxCacheCapacity.get() * 2);
			}
		}
		ByteBuffer msgReadBuffer = ByteBuffer.allocate(toAllocateBufferSize);
		byte[] cache = new byte[toAllocateBufferSize];
		messageFile.seek(msgFileOffset.get());
		messageFile.readFully(cache);
		msgReadBuffer.put(cache);
		msgReadBuffer.rewind();
		int msgLength = 0;
		try {
			// Splits the chunk into records until it runs out. A record cut off at the chunk end
			// is dropped here and read again on the next load, since the offset advances only
			// through poll.
			while (true) {
				msgLength = msgReadBuffer.getInt();
				byte[] data = new byte[msgLength];
				msgReadBuffer.get(data);
				messageReadList.offer(ByteBuffer.wrap(data));
			}
		} catch (BufferUnderflowException e) {
			return;
		}
	}

	/**
	 * @return current queue length
	 */
	@Override
	public int getQueueLength() throws IOException {
		return queueLength.get();
	}

	/**
	 * getCreateTime
	 */
	@Override
	public Calendar getCreateTime() {
		return createTime;
	}

  @Override
  public Date getOperateTime() throws IOException {
    return null;
  }

  /**
	 * If no data in the queue
	 * 
	 * return true, else return false
	 */
	@Override
	public boolean isNullQueue() {
		return isNullDayQueue;
	}

	/**
	 * getQueueID
	 */
	@Override
	public String getQueueID() {
		return queueID;
	}

  @Override
	public boolean close(String fromHub, Date date) throws IOException {
		// fromHub is ignored.
		return close(date);
	}
}
