/*
 * Polls once a second until the case is marked logged on. It then waits five seconds, sends at
 * most one more scripted reply on the session and exits; an interrupt ends it early.
 */
package test.quickfix.acceptance;

import org.apache.mina.common.IoSession;

/**
 * 首次登陆的时候，验证登陆成功之后，发送其他out消息
 * 
 */
class SendMessageThread implements Runnable {
	private OneCase oneCase;
	private IoSession ioSession;

	public SendMessageThread(final OneCase oneCase, final IoSession ioSession) {
		this.oneCase = oneCase;
		this.ioSession = ioSession;
	}

	public void run() {
		while (true) {
			try {
				if (oneCase.isLogon()) {
					Thread.sleep(5000);
					String msg = oneCase.doNextOut();
					if (msg != null) {
						ioSession.write(msg);
						MockAccetporListener.log.info("Send a message: " + msg);
					}
					break;
				} else {
					Thread.sleep(1000);
				}
			} catch (InterruptedException e) {
				break;
			}
		}
	}

}
