package test.quickfix.acceptance;

import imix.ConfigError;
import imix.DataDictionary;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

import org.apache.mina.common.IoAcceptor;
import org.slf4j.Logger;

/**
 * 模拟server，用于测试
 * 
 */
public class MockAcceptorMina {

	private static final int SERVER_PORT = 9875;
	public static ExecutorService filterExecutor;

	IoAcceptor ioAcceptor;
	private DataDictionary dataDictionary;
	Logger log;

	public MockAcceptorMina(String dataDict) throws ConfigError {
		throw new Error("Unresolved compilation problems: \n\tThe import org.apache.log4j cannot be resolved\n\tPropertyConfigurator cannot be resolved\n");
	}

	public void start() throws IOException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void stop() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public static void main(String[] argv) throws IOException, ConfigError {
		throw new Error("Unresolved compilation problem: \n\tPropertyConfigurator cannot be resolved\n");
	}

}
