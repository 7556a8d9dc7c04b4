/*
 * Drives a client through six login runs against one market. After initializing the application
 * with a listener and a config file, it builds a fresh session before each run and calls a
 * different start overload each time. It then polls every two seconds until the session is no
 * longer started before moving on, and finally stops the application.
 */
package test.quickfix.acceptance;

import demo.ClientListener;

import imix.ConfigError;
import imix.client.core.ImixApplication;
import imix.client.core.ImixSession;

public class TestClient {
	private static ImixSession imixSession = null;
	public static void main(String[] args) throws ConfigError {
		ClientListener listener = new ClientListener();
		String configfile="";
		// With no arguments the default config path is used; with two or more, configfile stays
		// empty.
		if(args.length==0){
			configfile="test/quickfix/test/acceptance/client-fx.cfg";
		}else if(args.length==1){
			configfile=args[0];
		}
		ImixApplication.initialize(listener, configfile);
		// Every run uses the same empty user name and fixed password.
		startCase("", "43","CFETS-FX");
		imixSession.start();
		// Interrupts are swallowed, so only the session ending lets the program reach the next
		// run.
		while(imixSession.isStarted()){
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				
			}
		}
		startCase("", "43","CFETS-FX");
		imixSession.start(true);
		while(imixSession.isStarted()){
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				
			}
		}
		startCase("", "43","CFETS-FX");
		imixSession.start(20);
		while(imixSession.isStarted()){
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				
			}
		}
		startCase("", "43","CFETS-FX");
		imixSession.start("new");
		while(imixSession.isStarted()){
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				
			}
		}
		startCase("", "43","CFETS-FX");
		imixSession.start(20,true);
		while(imixSession.isStarted()){
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				
			}
		}
		startCase("", "43","CFETS-FX");
		imixSession.start(20,true,"new");
		while(imixSession.isStarted()){
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				
			}
		}
		ImixApplication.stop();
	}
	/**
	 * Replaces the shared static session. Any exception from the constructor prints its trace and
	 * exits with status 1, so on return imixSession always holds a new session.
	 */
	public static void startCase(String userName, String password,String market) throws ConfigError {
		try {
			imixSession = new ImixSession(userName, password, market);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
	
}
