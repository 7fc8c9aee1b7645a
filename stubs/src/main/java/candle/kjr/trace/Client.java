/*
 * Stand-in for the trace client, which is not available here. In LOCAL mode (system property
 * kjr.trace.mode) initialize opens the file named by kjr.trace.file, writes the kjr.trace.params it
 * runs with, and records every log record of the process there until terminate.
 */
package candle.kjr.trace;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public final class Client {

	private static FileHandler m_handler = null;

	/**
	 * The settings come from the kjr.trace system properties; args is not read.
	 */
	public static void initialize(String[] args) {
		if (!"LOCAL".equals(System.getProperty("kjr.trace.mode"))) {
			return;
		}
		try {
			m_handler = new FileHandler(System.getProperty("kjr.trace.file"));
		} catch (IOException ioe) {
			System.err.println("Trace file not opened: " + ioe);
			return;
		}
		m_handler.setFormatter(new SimpleFormatter());
		m_handler.setLevel(Level.ALL);
		m_handler.publish(new LogRecord(Level.CONFIG, "kjr.trace.params=" + System.getProperty("kjr.trace.params")));
		Logger.getLogger("").addHandler(m_handler);
	}

	public static void terminate() {
		if (m_handler != null) {
			Logger.getLogger("").removeHandler(m_handler);
			m_handler.close();
			m_handler = null;
		}
	}
}
