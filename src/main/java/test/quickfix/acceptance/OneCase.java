/*
 * Scripts one test case as two queues, expected inbound messages and outbound replies, each
 * consumed from the front. inMessage checks an incoming message against the next expected entry
 * and, on a match, returns the next reply. SendMessageThread also calls doNextOut, so both callers
 * draw from the same reply queue. step counts progress for failure reports.
 */
package test.quickfix.acceptance;

import java.util.ArrayList;
import java.util.List;

import util.CompareMessage;

/**
 * 测试用例所对应的类。包括对用例的预期输入和输出
 */
class OneCase {
	
	private List<String> in = new ArrayList<String>();
	{
		in.add("");
		in.add("");
	}

	private List<String> out = new ArrayList<String>();
	{
		out.add("");
		out.add("");
	}

	String caseid = "";
	int step = 0; //表示测试用例中的第几步
	/**
	 * volatile so the sender thread's polling sees a value set on the I/O thread.
	 */
	private volatile boolean isLogon = false;

	public OneCase(final String caseid) {
		this.caseid = caseid;
	}
	/**
	 * 将参数和预期值比较，不同则抛出异常，相同就做下一个out
	 */
	public String inMessage(final String msg) throws CaseFailedException {
		// Both a mismatch and an exhausted queue fail with the step reached so far; each queue
		// starts with two entries.
		if (in.size() >= 1) {
			String exceptedMsg = in.get(0);
			in.remove(0);
			CompareMessage cm = new CompareMessage(exceptedMsg, msg);
			if (cm.isSame()) {
				// step advances here and again in doNextOut when a reply is left. Example: a first
				// matching message moves step from 0 to 2.
				step++;
				return doNextOut();
			} else {
				throw new CaseFailedException(caseid, msg, step);
			}
		} else {
			throw new CaseFailedException(caseid, msg, step);
		}

	}

	public void outMessage() {
		step++;
	}

	/**
	 * synchronized because inMessage on the I/O thread and SendMessageThread both take entries
	 * from out.
	 */
	public synchronized String doNextOut() {
		if (out.size() >= 1) {
			String msg = out.get(0);
			out.remove(0);
			step++;
			return msg;
		} else {
			return null;
		}

	}

	public boolean isLogon() {
		return isLogon;
	}

	public void setLogon(boolean isLogon) {
		this.isLogon = isLogon;
	}

}
