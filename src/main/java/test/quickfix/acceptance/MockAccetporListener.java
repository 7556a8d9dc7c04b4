/*
 * Handles each message the mock acceptor receives by parsing it with the data dictionary. The
 * first message whose header field 35 passes the test in messageReceived creates a OneCase named
 * by field 553. That case's reply, if any, is written back, and a SendMessageThread is started to
 * push the next scripted output. Before a case exists, any other message raises
 * CaseFailedException. After that, every message is checked against the case and any reply it
 * returns is written to the session.
 */
package test.quickfix.acceptance;

import imix.DataDictionary;
import imix.Message;

import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 处理ioAcceptor接收到的消息
 * 
 */
public class MockAccetporListener extends IoHandlerAdapter {
	protected static final Logger	log = LoggerFactory.getLogger("MockAccetporListener");
	private final DataDictionary dataDictionary;
	/**
	 * Created by the first matching message and never reset, so one case lasts for the listener's
	 * lifetime; sessionClosed leaves it in place.
	 */
	OneCase oneCase = null;//实例化后的用例

	public MockAccetporListener(DataDictionary dataDictionary) {
		this.dataDictionary = dataDictionary;
	}

	public void exceptionCaught(IoSession ioSession, Throwable cause)
			throws Exception {
		// Only prints the trace and leaves the session open, including for a CaseFailedException
		// thrown from messageReceived.
		cause.printStackTrace();
	}

	@Override
	public void sessionCreated(IoSession ioSession) throws Exception {
		super.sessionCreated(ioSession);
	}

	public void sessionClosed(IoSession ioSession) throws Exception {
	}

	public void messageReceived(IoSession ioSession, Object message)
			throws Exception {
		String messageString = (String) message;
		log.info("Receive msg: " + messageString);
		Message imixMessage = new Message(messageString, dataDictionary);
		Message.Header header = imixMessage.getHeader();
		// The null check comes first, so once a case exists every message goes to the last branch
		// whatever its field 35 holds.
		if (oneCase == null && header.getString(35).equals("")) {//Logon消息，匹配到具体测试用例，否则任务客户端登录
			oneCase = new OneCase(imixMessage.getString(553));
			String response = oneCase.inMessage(messageString);// inMessage返回为空则不写套接字
			if (response != null) {
				ioSession.write(response);
				log.info("Send a message: " + response);
			}
			// Marked as logged on before the sender thread starts, so the thread's first poll sees
			// true and it waits five seconds before sending.
			oneCase.setLogon(true);
			Thread thread = new Thread(new SendMessageThread(oneCase,
					ioSession));
			thread.start();
		} else if (oneCase == null) {
			// 尚未匹配到测试用例
			throw new CaseFailedException("", messageString, 0);
		} else {// inMessage返回为空则不写套接字
			String response = oneCase.inMessage(messageString);
			if (response != null) {
				ioSession.write(response);
				log.info("Send a message: " + response);
			}
		}
	}
}
