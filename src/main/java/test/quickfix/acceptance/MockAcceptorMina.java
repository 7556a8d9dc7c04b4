/*
 * Runs a mock server on MINA for client tests. The constructor loads a data dictionary and creates
 * a thread pool. start binds a socket acceptor on a fixed port: its filter chain decodes frames
 * with the FIX codec, then hands events to that pool, then to a MockAccetporListener that holds
 * the dictionary. stop unbinds and shuts the pool down. main uses the first argument as the
 * dictionary path, or a default path under cfg.
 */
package test.quickfix.acceptance;

import imix.ConfigError;
import imix.DataDictionary;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.mina.common.IoAcceptor;
import org.apache.mina.common.ThreadModel;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.nio.SocketAcceptor;
import org.apache.mina.transport.socket.nio.SocketAcceptorConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import quickfix.mina.message.FIXProtocolCodecFactory;

/**
 * 模拟server，用于测试
 * 
 */
public class MockAcceptorMina {

	private static final int SERVER_PORT = 9875;
	/**
	 * Static: each constructor assigns a new pool here, and stop shuts down whichever pool was
	 * assigned last.
	 */
	public static ExecutorService filterExecutor;

	IoAcceptor ioAcceptor;
	private DataDictionary dataDictionary;
	Logger log;

	public MockAcceptorMina(String dataDict) throws ConfigError {
		log = LoggerFactory.getLogger(MockAcceptorMina.class);
		dataDictionary = new DataDictionary(dataDict);
		filterExecutor = Executors.newCachedThreadPool();
		ioAcceptor = new SocketAcceptor();
	}

	public void start() throws IOException {
		SocketAcceptorConfig config = new SocketAcceptorConfig();
		// The MANUAL thread model leaves threading to the explicit executor filter added below,
		// instead of having MINA insert its own.
		config.setThreadModel(ThreadModel.MANUAL);
		// Order matters: the codec runs first, so the executor and the listener receive decoded
		// messages, which messageReceived casts to String.
		config.getFilterChain().addLast("codec",
				new ProtocolCodecFilter(new FIXProtocolCodecFactory()));
		config.getFilterChain().addLast("executor",
				new ExecutorFilter(filterExecutor));
		// A single listener instance is passed here, so it serves every connection and all of them
		// share its test-case state.
		ioAcceptor.bind(new InetSocketAddress(SERVER_PORT),
				new MockAccetporListener(dataDictionary), config);
		log.info("MockAcceptorMina is listening on port " + SERVER_PORT);
	}

	public void stop() {
		ioAcceptor.unbindAll();
		filterExecutor.shutdown();
	}

	public static void main(String[] argv) throws IOException, ConfigError {
		new MockAcceptorMina(argv.length > 0 ? argv[0] : "cfg/IMIX10.dict").start();
	}

}
