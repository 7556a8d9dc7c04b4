/*
 * Checked exception that records which test case failed, the message received at that point and
 * the step reached, and prints all three on separate lines.
 */
package test.quickfix.acceptance;

/**
 * 测试用例失败时抛出的异常
 */
public class CaseFailedException extends Exception {
	private static final long serialVersionUID = 1L;
	private String caseid = "";
	private String lastMsg = "";
	private int step = 0;

	/**
	 * 
	 * @param caseid
	 *            测试用例id号
	 * @param msg
	 *            出错时接收到的消息
	 * @param step
	 *            测试用例的第几步
	 */
	public CaseFailedException(final String caseid, final String msg,
			final int step) {
		this.caseid = caseid;
		this.lastMsg = msg;
		this.step = step;
	}

	/**
	 * Replaces Throwable's default text, so printed traces show the three fields. The implicit
	 * super() passes no detail message, so getMessage returns null.
	 */
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append("caseid = ").append(caseid).append("\n").append("lastMsg = ")
				.append(lastMsg).append("\n").append("step = ").append(step)
				.append("\n");

		return s.toString();
	}

}
