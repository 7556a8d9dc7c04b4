package queueserver.sub;

import imix.ConfigError;
import imix.SystemTime;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import quickfix.SessionSettings;

/**
 * It contains a set of queues.
 * 
 * 
 */
public class LocalMutipleDayQueueFactory {
	
	private static final long serialVersionUID = 1L;
	public static final String SETTING_QUEUE_FILE_PATH = "QueueFilePath";
	public static final String MAX_CACHE_CAPACITY = "MaxQueueCacheCapacity";
	public static final String ROLLING_DAY = "RollingDays";
	// Data members
	private String queueFilePath;
	/**
	 * The no-argument constructor overrides this with 200000.
	 */
	private int maxCacheCapacity = 500000;
	private final Logger log = LoggerFactory.getLogger(LocalMutipleDayQueueFactory.class);
	private int rollingDays = 5;
	/**
	 * These are static, so they are shared by every factory. Each factory's timer rolls only the
	 * queues it created, with its own path and settings.
	 */
	private static ConcurrentHashMap<String, LocalMutipleDayQueue> queueMap = new ConcurrentHashMap<String, LocalMutipleDayQueue>();
	private static final ReentrantReadWriteLock queueMaplock = new ReentrantReadWriteLock();
	private final Set<LocalMutipleDayQueue> createdQueues = Collections.newSetFromMap(new ConcurrentHashMap<LocalMutipleDayQueue, Boolean>());
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day.
	 */
	private final long Interval = 24 * 60 * 60 * 1000;
	private Timer fileRollingTimer = null;
	
	/**
	 * Set all the parameters, start timer for days rolling
	 */
	public LocalMutipleDayQueueFactory() {
		queueFilePath = "data/queue";
		queueFilePath = new File(queueFilePath).getAbsolutePath();
		maxCacheCapacity = 200000;
		rollingDays = 5;
		startDayRollingTimer(queueFilePath, maxCacheCapacity, rollingDays);
	}
	
	/**
	 * The default properties must define QueueFilePath, or a ConfigError is thrown. Non-numeric
	 * capacity or rolling values throw NumberFormatException.
	 */
	public LocalMutipleDayQueueFactory(SessionSettings settings) throws ConfigError {
		if (settings.getDefaultProperties().containsKey(SETTING_QUEUE_FILE_PATH)) {
			queueFilePath = (String) settings.getDefaultProperties().get(SETTING_QUEUE_FILE_PATH);
			if (queueFilePath == null) {
				queueFilePath = ".";
			}
			queueFilePath = new File(queueFilePath).getAbsolutePath();
		} else {
			throw new ConfigError("File path must be defined.");
		}
		if (settings.getDefaultProperties().containsKey(MAX_CACHE_CAPACITY)) {
			maxCacheCapacity = Integer.parseInt((String) settings.getDefaultProperties().get(MAX_CACHE_CAPACITY));
		}
		
		if (settings.getDefaultProperties().containsKey(ROLLING_DAY)) {
			rollingDays = Integer.parseInt((String) settings.getDefaultProperties().get(ROLLING_DAY));
		}
		
		startDayRollingTimer(queueFilePath, maxCacheCapacity, rollingDays);
	}
	
	/**
	 * get a queue according to queueID, if no file then create one
	 * @return the queue which is an instance of LocalMutipleDayQueue
	 */
	public LocalMutipleDayQueue getQueue(String subQId) {
		
		try {
			
			// The write lock makes the check and the creation atomic, so the same ID is never
			// opened twice. A second open would fail on the time file lock.
			queueMaplock.writeLock().lock();

			if (queueMap.containsKey(subQId)) {
				log.debug("MutipleDayQueueFactory contains this queueID<" + subQId + ">.");
				return queueMap.get(subQId);
			}

			Date date = new Date();
			LocalMutipleDayQueue queue = new LocalMutipleDayQueue(queueFilePath, subQId, maxCacheCapacity, rollingDays, date);
			// The key is always absent at this point, because containsKey was checked under the
			// same lock.
			queueMap.putIfAbsent(subQId, queue);
			createdQueues.add(queue);
			return queue;
		} catch (IOException e) {
			log.error(e.getMessage());
			// In this situation, we consider the application should stop
			// running.
			throw new RuntimeException(e);
		} finally {
			queueMaplock.writeLock().unlock();
		}
	}
	
	public void stop() throws IOException{
		try {
			// write lock: closing a queue removes it from queueMap, which takes
			// the write lock again and can not do so while a read lock is held
			queueMaplock.writeLock().lock();
			
			// A roll that is already running holds the read lock, so it has finished before this
			// point. Cancelling prevents any later roll.
			stopTimer();
			
			// Catch the exception but only records it;
			boolean isExceptionHappened = false;	
			// only the queues this factory created are closed; another factory's stay open
			List<LocalMutipleDayQueue> queues = new ArrayList<LocalMutipleDayQueue>();
			Iterator<LocalMutipleDayQueue> itr = createdQueues.iterator();
			while(itr.hasNext()) {
				queues.add(itr.next());
			}
			
			for (int i = 0; i < queues.size(); ++i) { 
				LocalMutipleDayQueue queue = queues.get(i);
				try {
					queue.close();
				}catch (IOException e) {
					log.error(queue.getQueueID() + e.getMessage());
					isExceptionHappened = true;
				}

				log.debug("Stop: "  + queue.getQueueID());
			}
			
			if(isExceptionHappened) {
				throw new IOException("Exceptions happen during closing.");
			}
		} finally {
			queueMaplock.writeLock().unlock();
		}
	}

	public static void removeQueueFromMap(String qId) {
		try {
			queueMaplock.writeLock().lock();
			queueMap.remove(qId);
		} finally {
			queueMaplock.writeLock().unlock();
		}
	}
	
	private void startDayRollingTimer(String path, int maxCacheCapacity, int rollingDays) {
		this.fileRollingTimer = new Timer("FileRolling", true);
		// The task runs immediately and then every 5 seconds on a daemon thread, which does not
		// keep the JVM alive. Rolling happens only when a full day has passed.
		this.fileRollingTimer.schedule(new FileRollingTask(path, maxCacheCapacity, rollingDays), 0, 5*1000);
	}

	private void stopTimer() {
		if (this.fileRollingTimer != null) {
			this.fileRollingTimer.cancel();
		}
	}
	
	private class FileRollingTask extends TimerTask {
		private final String queuePath;
		private final int maxCacheCapacity;
		private final int rollingDays;

		private Calendar lastExecuteDate;

		public FileRollingTask(String path, int maxCacheCapacity, int rollingDays) {
			this.queuePath = path;
			this.maxCacheCapacity = maxCacheCapacity;
			this.rollingDays = rollingDays;
			this.lastExecuteDate = SystemTime.getLocalCalendar();
			// The baseline is 01:00:00 today, so the first roll happens at the first check at or
			// after 01:00 the next day. For example, creation at 15:00 leads to a roll around
			// 01:00 the next day.
			lastExecuteDate.set(Calendar.HOUR_OF_DAY, 1);
			lastExecuteDate.set(Calendar.MINUTE, 0);
			lastExecuteDate.set(Calendar.SECOND, 0);
		}

		@Override
		public void run() {
			Calendar now = SystemTime.getLocalCalendar();
			long timeSpan = now.getTimeInMillis()
					- lastExecuteDate.getTimeInMillis();
			// roll every queue to a new day file once a day has passed
			if (timeSpan >= Interval) {
				try {
					log.info("FileRollingTask Thread is started to rolling file. Time:"
							+ now.getTime().toString());
					// The read lock keeps getQueue, stop and removals out while the queues roll.
					queueMaplock.readLock().lock();
					for (LocalMutipleDayQueue queue : queueMap.values()) {
						if (createdQueues.contains(queue))
							queue.rollDayFile(this.queuePath, this.maxCacheCapacity, this.rollingDays);
					}
					
					log.info("FileRollingTask Thread rolls file successfully.");
				} finally {
					queueMaplock.readLock().unlock();
				}
				// Later rolls count from this run, so each one can drift by up to the 5-second
				// check period.
				lastExecuteDate = now;
			}
		}
	}
}
