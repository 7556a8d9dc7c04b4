package queueserver.sub;

import imix.client.core.Utils;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Selects which dated queue files of one queue are loaded. Only names starting with a "yyyy-MM-dd"
 * date and ending in the queue ID plus ".queue" are considered.
 */
public class FileSelector {
	
	public static int DATE_STR_LENGTH = 10;
	private final static Logger log = LoggerFactory.getLogger(FileSelector.class);
	
	/**
	 * Returns the date strings of the days that still hold messages, in walk order, so the last
	 * one pushed is popped first. The walk stops after rollingDays such days, or at the first day
	 * whose length is 0 with a non-zero offset.
	 */
	public static Stack<String> getFileNames(String path, String queueID, int rollingDays, Date date)
	{
		Stack<String> finalStack = new Stack<String>();
		
		List<String> sortedDateNameList = getSortedQFiles(path,queueID,date);
		// if today's queue file exists, it does not count against the rolling days
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String strToday = df.format(date);
		// Element 0 is compared with today, so this relies on the sorted list starting with the
		// latest day. The substring is in range because getSortedQFiles drops shorter names.
		if (!sortedDateNameList.isEmpty() && sortedDateNameList.get(0).substring(0, DATE_STR_LENGTH).equals(strToday)) {
			// rollingDays is a local copy, so the caller's value is unchanged. For example, 5
			// becomes 6 when today's file is present.
			rollingDays++;
		}
		
		
		for (String fileNamepreFix : sortedDateNameList) {
			String offsetFileName = Utils.fileAppendPath(path, fileNamepreFix + ".offset");
			String queueFileName = Utils.fileAppendPath(path, fileNamepreFix + ".queue");
			File queueFile = new File(queueFileName);
			if (!queueFile.exists()) {
				continue;
			}
			
			// check if queue file is an empty file
			if (queueFile.length() == 0) {
				log.debug("Queue file is empty : " + queueFileName);
				continue;
			} 
			
			File offsetFile = new File(offsetFileName);
			if (!offsetFile.exists()) {
				log.error("No offset file: " + offsetFileName);
				continue;
			}
			
			long[] offsetAndLen = null;
			long offset = 0;
			long len = 0;
			try {
				offsetAndLen = getQLength(offsetFileName);
				offset = offsetAndLen[0];
				len = offsetAndLen[1];
			} catch (Exception e) {
				log.error("Get length failed.",e.getMessage());
				// skip this file for this queue and will not count against the rolling days
				continue;
			}
			
			// if len is not zero then continue to count this file against the rolling days
			if (len == 0) {
				// an offset of 0 means the day never held a message; it is skipped and
				// will not count against the rolling days
				if (offset == 0) {
					log.debug("No message this day : " + queueFileName);
					continue;
				}
				// all messages of this day are out, so no older file is needed
				log.debug("Found length 0 in the queue so all messages are out: " + fileNamepreFix);
				break;
			} else {
				// Only the date part is pushed; the caller appends the queue ID again.
				finalStack.push(fileNamepreFix.substring(0, DATE_STR_LENGTH));
				// The check runs after a push, so at least one day is kept even when rollingDays
				// is 0 or less.
				if (finalStack.size() >=rollingDays) {
					break;
				}
				
			}
		}
		
		return finalStack;
	}

	
	/**
	 * 
	 * @return the queue file under the path for this queue and the date is not after @param date
	 */
	static List<String> getSortedQFiles(String path, String changedQID, Date date) {
		List<String> dateNameList = new ArrayList<String>();
		File dir = new File(path);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		for (String fileName : dir.list()) {
			// Shorter names could not hold a date, and the substring below would throw.
			if (fileName.length() < DATE_STR_LENGTH) {
				continue;
			}
			
			Date parse = null;
			try {
				parse = simpleDateFormat.parse(fileName.substring(0, DATE_STR_LENGTH));
				if (parse.after(date)) {
					continue;
				}
			} catch (ParseException e) {
				continue;
			}
			
			
			if (!fileName.endsWith(".queue")) {
				continue;
			}
			
			// For example, a date followed by the queue ID plus ".queue" leaves the date followed
			// by the queue ID.
			String fnPreFix = fileName.substring(0, fileName.lastIndexOf(".queue"));
			if (!fnPreFix.endsWith(changedQID)) {
				continue;
			}
			
			dateNameList.add(fnPreFix);
		}
		
		try {
			// If the sort fails, the list is still returned in whatever order the sort left it.
			Collections.sort(dateNameList, new DateComparator());	
		} catch (IllegalArgumentException e) {
			log.error("IllegalArgumentException <" + changedQID + ">");
		}
		
		return dateNameList;
	}
	
	/**
	 * Returns {offset, length} from the offset file. An empty file, a missing ':' or '|', or a
	 * non-numeric part throws, and the caller skips that day.
	 */
	static long[] getQLength(String fileName) throws Exception {
		RandomAccessFile offsetFile = null;
		try {
			offsetFile = new RandomAccessFile(fileName, "r");
			long msgFileOffset = 0L;
			long queueLength = 0L;
			offsetFile.seek(0L);
			if (offsetFile.length() <= 0L) {
				// Without an offset the queue data can not be trusted, so the
				// caller has to skip this file.
				log.error("Queue file is not null but offset file is null: " + fileName);
				throw new Exception("Offset file is null.");
			}
			
			// the offset file starts with "<offset>:<length>|"
			byte[] bytes = new byte[(int) offsetFile.length()];
			offsetFile.read(bytes);
			String content = new String(bytes, "UTF-8");
			int colonPos = content.indexOf(':');
			int barPos = content.indexOf('|', colonPos + 1);
			// For example, "120:3|" gives {120, 3}. Anything after the first '|' is ignored.
			msgFileOffset = Long.parseLong(content.substring(0, colonPos));
			queueLength = Long.parseLong(content.substring(colonPos + 1, barPos));
			return new long[] {msgFileOffset, queueLength};
		} finally {
			if(offsetFile != null) {
				offsetFile.close();
			}
		}
	}
}
