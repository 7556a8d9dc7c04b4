/*
 * Keeps a FIFO queue of byte messages on disk in two files: a message file of length-prefixed
 * records and an offset file that holds the read position, count, creation time, peek flag and
 * last offered message. Each offer appends a record, and each poll advances the read position past
 * one record, while peek reads without moving it. After every change the whole state is rewritten
 * to the offset file, so a new instance on the same files resumes where the last one stopped. Both
 * files are held under exclusive file locks from opening until close.
 */
package queueserver.sub;

import imix.FieldConvertError;
import imix.SystemTime;
import imix.client.core.Utils;
import imix.field.converter.LocalMktTimeConverter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NoCachedQueue implements LocalQueue{

	private static final long serialVersionUID = 2929698276423322387L;
	/**
	 * Size of the int length prefix that writeInt puts before each record.
	 */
	public static final int ENTRY_SIZE = 4;
	private final String msgFileName;
	private final String offsetFileName;
	private RandomAccessFile messageFile; //messageFileName's descriptor.
	private RandomAccessFile offsetFile; //offsetFileName's descriptor.

	//position in messageFile where the next unread message starts.
	private AtomicLong msgFileOffset = new AtomicLong(0);
	private AtomicInteger queueLength = new AtomicInteger(0); //number of messages offered and not yet polled.
	private Calendar createTime =  SystemTime.getLocalCalendar(SystemTime.getDate());
	/**
	 * Last offered payload without its flag byte, compared against the next offer and persisted so
	 * duplicate detection survives a restart.
	 */
	private byte[] previousOfferMsgBytes = null;
	private boolean flagPeek = false; //flag for last query is peek.
	
	private FileLock messageFileLock = null;
	private FileLock offsetFileLock = null;

	private final Logger log = LoggerFactory.getLogger(NoCachedQueue.class);
	private final String queueID;
	private boolean isNullDayQueue = false;
	
	private LocalMutipleDayQueue mutipleDayQueue;

	/**
	 * construct a queue stored in a message file and an offset file under the given path.
	 */
	public NoCachedQueue(String path, String queueID, int maxCacheCapacity, boolean endQueue) throws IOException {
		this.queueID = queueID;
		if(path == null){
			path = ".";
		}
		path = new File(path).getAbsolutePath();
		//replace the ":" with "-" in the filename
		queueID = queueID.replaceAll(":", "-");
		//replace the ">" with ")" in the filename
		queueID = queueID.replaceAll(">", ")");  
		//replace the "<" with "(" in the filename
		queueID = queueID.replaceAll("<", "(");  
		String prefix = Utils.fileAppendPath(path, queueID+".");

		this.msgFileName = prefix + "queue";
		this.offsetFileName = prefix + "offset";

		// An IOException here is logged, the files are closed and the exception is rethrown.
		try {
			initiateFile(endQueue);
		} catch (IOException e) {
			log.error("Read or write file exception when initialize CachedQueue's file. Please check the disk. QueueID<"
					+ this.queueID + ">");
			log.error(e.getMessage(), e);
			closeFiles();
			throw e;
		}
		if(!isNullDayQueue){
			log.info("One day queue created: QueueID<" +  this.queueID + ">. Creation time=" + createTime.getTime());
		}
	}

	/**
	 * init file according to endQueue, may return before file initiate
	 * @throws IOException 
	 * */
	private void initiateFile(boolean endQueue) throws IOException {
		File directory = new File(this.msgFileName).getParentFile();
		if(!directory.exists())
			directory.mkdirs();

		// An end queue always opens or creates its files, while any other queue opens only files
		// that already exist.
		if (endQueue) {
			//do nothing here.
		} else {
			//an existing queue is only opened when its message file is present.
			File msgFile = new File(this.msgFileName);
			if (!msgFile.exists()) {
				// The queue is marked null and its files are neither opened nor locked.
				isNullDayQueue = true;
				return;
			}
		}

		try {
			messageFile = new RandomAccessFile(this.msgFileName, "rw");
			offsetFile = new RandomAccessFile(this.offsetFileName, "rw");
		} catch (IOException e) {
			log.info("Init queue file exception:",e);
			throw e;
		}
		FileChannel messageFilechannel = messageFile.getChannel();
		FileChannel offsetFilechannel = offsetFile.getChannel();

		// Get an exclusive lock(FileLock) on the whole file
		messageFileLock = messageFilechannel.tryLock();
		offsetFileLock = offsetFilechannel.tryLock();
		if (messageFileLock == null || offsetFileLock == null) {
			if(messageFileLock != null){
				messageFileLock.release();
			}
			if(offsetFileLock != null){
				offsetFileLock.release();
			}
			throw new IOException("can not lock one day queue");
		} else {
			initializeOffset();
		}
	}

	private void initializeOffset() throws IOException {
		offsetFile.seek(0);
		// The offset file holds "offset:length|createTime|flagPeek|previousBytes", so
		// "12:1|T|false|abc" restores offset 12, length 1, peek flag false, creation time from T
		// and previous bytes "abc". An empty file means a new queue, which starts at offset 0 with
		// the current time.
		if (offsetFile.length() > 0) {
			byte[] content=new byte[(int)offsetFile.length()];
			offsetFile.read(content);
			String text=new String(content,"UTF-8");

			int colonPos = text.indexOf(':');
			int firstBarPos = text.indexOf('|',colonPos+1);
			int secondBarPos = text.indexOf('|',firstBarPos+1);
			int thirdBarPos = text.indexOf('|',secondBarPos+1);

			msgFileOffset.set(Long.parseLong(text.substring(0,colonPos)));
			queueLength.set(Integer.parseInt(text.substring(colonPos+1,firstBarPos)));
			flagPeek = Boolean.parseBoolean(text.substring(secondBarPos+1, thirdBarPos));
			
			// The last offered bytes are stored as an ISO-8859-1 string, so they are turned back
			// into bytes with the same charset.
			previousOfferMsgBytes = text.substring(thirdBarPos+1).getBytes("ISO8859-1");
			try {
				this.createTime = SystemTime.getLocalCalendar(LocalMktTimeConverter.convert(text.substring(firstBarPos+1,secondBarPos)));
			}catch (FieldConvertError e) {
				throw new IOException(e.getMessage());
			}
		} else {
			Date date = SystemTime.getDate();
			this.createTime = SystemTime.getLocalCalendar(date);
		}
	}
	
	@Override
	public void setMutipleDayQueue(LocalMutipleDayQueue mutipleDayQueue){
		this.mutipleDayQueue = mutipleDayQueue;
	}
	
	private void storeMutipleDayQueue() throws IOException{
		if(mutipleDayQueue!=null)
			mutipleDayQueue.storeTime();
	}

	@Override
	public synchronized boolean offer(byte[] msgBytes,Date date) throws IOException{
		// Each record is a 4-byte length followed by the payload and one flag byte. The flag is 1
		// only when the payload equals the previous offer, so offering "sheet" twice writes
		// writeInt(6) plus "sheet" and 0, then the same length and "sheet" with 1, 10 bytes each.
		byte[] msgWithFlagBuffer = new byte[msgBytes.length+1];
		System.arraycopy(msgBytes,0,msgWithFlagBuffer,0,msgBytes.length);
		if(Arrays.equals(previousOfferMsgBytes,msgBytes)){
			msgWithFlagBuffer[msgWithFlagBuffer.length-1]=1;
		}else{
			msgWithFlagBuffer[msgWithFlagBuffer.length-1]=0;
		}
		try {
			// Records are always appended at the end of the file, whatever position an earlier
			// read left behind.
			messageFile.seek(messageFile.length());
			messageFile.writeInt(msgWithFlagBuffer.length);
			messageFile.write(msgWithFlagBuffer);
			
			queueLength.incrementAndGet();
			previousOfferMsgBytes = msgBytes.clone();
			storeOffset();
			storeMutipleDayQueue();
			return true;
		}catch(IOException e){
			log.error("Exception occured when put the message in queue:",e);
			log.error(e.getMessage(),e);
			throw e;
		}
	}

	@Override
	public synchronized byte[] peek(Date date) throws IOException {
		int msgLength = 0;

		//read the next message if the offset has not reached the end of messageFile.
		if (msgFileOffset.get() != this.messageFile.length()) {
			this.messageFile.seek(msgFileOffset.get());
			msgLength = messageFile.readInt();
			byte[] data = new byte[msgLength];
			this.messageFile.read(data);
			if(flagPeek){
				data[data.length-1]=1;
			}
			flagPeek = true;
			storeOffset();
			storeMutipleDayQueue();
			return data;
		} else {
			return null;
		}
	}

	@Override
	public synchronized byte[] poll(Date date) throws IOException {
		int msgLength = 0;
		// The read position equals the file length once every record is consumed, and then null is
		// returned. Otherwise the position moves past the length prefix and record, for example 4
		// + 6 = 10 for "sheet", and the peek flag is cleared.
		if (msgFileOffset.get() != this.messageFile.length()) {
			this.messageFile.seek(msgFileOffset.get());
			msgLength = messageFile.readInt();
			byte[] data = new byte[msgLength];
			this.messageFile.read(data);
			flagPeek = false;
			msgFileOffset.addAndGet(ENTRY_SIZE+data.length);
			queueLength.decrementAndGet();
			storeOffset();
			storeMutipleDayQueue();
			return data;
		} else {
			return null;
		}
	}
	
	private void closeFile(RandomAccessFile file) throws IOException {
		if(file!=null){
			file.close();
		}
	}
	
	public void closeFiles() throws IOException {
		closeFile(messageFile);
		closeFile(offsetFile);
	}

	@Override
	public boolean close(Date date) throws IOException {
		try {
			// Locks are released before their channels are closed by closing the files.
			if(messageFileLock!=null){
				messageFileLock.release();
			}
			if(offsetFileLock!=null){
				offsetFileLock.release();
			}
			closeFiles();
		}catch (IOException e) {
			log.error("Read or write file exception when close files. Please check the disk. QueueID<"
					+ this.queueID + ">");
			log.error(e.getMessage(), e);
			throw e;
		}
		log.info("One day queue is closed: SessionID=" + this.queueID + ". Creation time=" + createTime.getTime());
		return true;
	}

	private void storeOffset() throws IOException {
		try {
			// The file is truncated and the whole state is rewritten, so a shorter record never
			// leaves stale trailing text that the parser would read.
			offsetFile.setLength(0);
			offsetFile.seek(0);
			String preBytes = "";
			if(this.previousOfferMsgBytes!=null)
				preBytes = new String(previousOfferMsgBytes,"ISO8859-1");
			String utfStr = "" + this.msgFileOffset.get() +
					':' + this.queueLength.get() +
					'|' + LocalMktTimeConverter.convert(this.createTime.getTime(),true) +
					'|' + this.flagPeek +
					'|' + preBytes;
			offsetFile.write(utfStr.getBytes("UTF-8"));
		} catch (IOException e) {
			log.info("Can not write in offsetFile. Queue has been stopped.");
			// The original exception is replaced by a new one that keeps only its message.
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public int getQueueLength() throws IOException {
		return this.queueLength.get();
	}

	@Override
	public Calendar getCreateTime() {
		return createTime;
	}

	@Override
	public Date getOperateTime() throws IOException {
		return null;
	}

	@Override
	public boolean isNullQueue() {
		return isNullDayQueue;
	}

	@Override
	public String getQueueID() {
		return queueID;
	}
	
	@Override
	public boolean close(String fromHub, Date date) throws IOException{
		return close(date);
	}
}
