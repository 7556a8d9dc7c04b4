// Stand-in for the trading gateway: answers Logon, TestRequest and Logout, and prints every message it receives.
package gateway;

import imix.DataDictionary;
import imix.FieldNotFound;
import imix.Message;
import imix.field.converter.UtcTimestampConverter;

import java.net.InetSocketAddress;
import java.util.Date;

import org.apache.mina.common.IoFutureListener;
import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;
import org.apache.mina.common.ThreadModel;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.SocketAcceptor;
import org.apache.mina.transport.socket.nio.SocketAcceptorConfig;

import quickfix.mina.message.FIXProtocolCodecFactory;

public class Gateway extends IoHandlerAdapter {
    private final DataDictionary dataDictionary;

    public Gateway(DataDictionary dataDictionary) {
        this.dataDictionary = dataDictionary;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9876;
        DataDictionary dataDictionary = new DataDictionary(args.length > 1 ? args[1] : "cfg/IMIX10.dict");
        SocketAcceptor acceptor = new SocketAcceptor();
        SocketAcceptorConfig config = acceptor.getDefaultConfig();
        config.setReuseAddress(true);
        config.setThreadModel(ThreadModel.MANUAL);
        config.getFilterChain().addLast("codec", new ProtocolCodecFilter(new FIXProtocolCodecFactory()));
        acceptor.bind(new InetSocketAddress(port), new Gateway(dataDictionary));
        System.out.println("Gateway listening on port " + port);
    }

    @Override
    public void sessionOpened(IoSession session) {
        session.setAttribute("seq", 1);
        System.out.println("Connected: " + session.getRemoteAddress());
    }

    @Override
    public void sessionClosed(IoSession session) {
        System.out.println("Closed: " + session.getRemoteAddress());
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) {
        System.out.println("Error: " + cause);
        session.close();
    }

    @Override
    public void messageReceived(IoSession session, Object text) throws FieldNotFound {
        System.out.println(text.toString().replace('\u0001', '|'));
        Message message = new Message(text.toString(), dataDictionary);
        String msgType = message.getHeader().getString(35);
        if (msgType.equals("A")) {
            if (isBlank(message, 553) || isBlank(message, 554)) {
                Message logout = answer(session, message, "5");
                logout.setString(58, "1001");
                session.write(logout);
                return;
            }
            Message logon = answer(session, message, "A");
            logon.setString(98, "0");
            if (message.isSetField(108)) {
                logon.setString(108, message.getString(108));
            }
            session.write(logon);
        } else if (msgType.equals("1")) {
            Message heartbeat = answer(session, message, "0");
            if (message.isSetField(112)) {
                heartbeat.setString(112, message.getString(112));
            }
            session.write(heartbeat);
        } else if (msgType.equals("5")) {
            session.write(answer(session, message, "5")).addListener(IoFutureListener.CLOSE);
        }
    }

    private static boolean isBlank(Message message, int field) throws FieldNotFound {
        return !message.isSetField(field) || message.getString(field).trim().isEmpty();
    }

    /** A message back to the sender: CompIDs swapped, this connection's own MsgSeqNum. */
    private static Message answer(IoSession session, Message received, String msgType) throws FieldNotFound {
        int seq = (Integer) session.getAttribute("seq");
        session.setAttribute("seq", seq + 1);
        Message message = new Message();
        message.getHeader().setString(8, received.getHeader().getString(8));
        message.getHeader().setString(35, msgType);
        message.getHeader().setString(49, received.getHeader().getString(56));
        message.getHeader().setString(56, received.getHeader().getString(49));
        message.getHeader().setString(34, String.valueOf(seq));
        message.getHeader().setString(52, UtcTimestampConverter.convert(new Date(), true));
        return message;
    }
}
