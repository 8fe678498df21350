package com.talvafen;

import java.io.File;
import java.io.FileInputStream;
import java.net.Socket;
import java.util.Properties;

/**
 * Starts the replacement server of stubs/server once for the test JVM, as its own process on the
 * ports that res/raw/config names, and stops it when the JVM ends.
 */
public class TestServer {

	public static void start() throws Exception {
		if (System.getProperty("paysrv.started") != null) return;
		Properties config = new Properties();
		try (FileInputStream in = new FileInputStream("src/main/res/raw/config")) {
			config.load(in);
		}
		if (listening(config)) throw new IllegalStateException("the server's port is taken: another server still runs");
		final Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("server.classpath"), "paysrv.PayServer")
				.redirectErrorStream(true).redirectOutput(new File("target/paysrv.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		for (int i = 0; i < 100 && server.isAlive(); i++) {
			if (listening(config)) {
				System.setProperty("paysrv.started", "1");
				return;
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("the replacement server did not start: see target/paysrv.log");
	}

	private static boolean listening(Properties config) {
		try (Socket probe = new Socket(config.getProperty("socket_ip"), Integer.parseInt(config.getProperty("socket_port")))) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
