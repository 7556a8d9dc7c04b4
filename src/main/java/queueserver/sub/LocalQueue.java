/*
 * Contract for one day's queue of byte messages, which LocalMutipleDayQueue chains: offer appends,
 * peek reads and poll removes the head, each stamped with the call's Date.
 */
package queueserver.sub;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public interface LocalQueue {
	
	public boolean offer(byte[] msg, Date date) throws IOException;
	
	/**
	 * A null result is read by LocalMutipleDayQueue as this day being exhausted, so it moves on to
	 * the next day.
	 */
	public byte[] peek(Date date) throws IOException;
	
	public byte[] poll(Date date) throws IOException;
	
	public boolean close(Date date) throws IOException;
	
	public int getQueueLength() throws IOException;
	
	public Calendar getCreateTime();
	
	public Date getOperateTime() throws IOException;
	
	public boolean isNullQueue();
	
	public String getQueueID();
	
	public boolean close(String queueID, Date date) throws IOException;
	
	public void setMutipleDayQueue(LocalMutipleDayQueue localMutipleQueue);
}
