/*
 * Command-line check that a server accepts a user's credentials and reports a compatible version.
 * main creates an instance and calls run, which loads messages and has init parse the arguments,
 * set up logging and build the server URLs. run then reads credentials from standard input when
 * neither -U nor -P was given, and calls validateTepsUserCredentials, which in turn calls
 * validateServerVersion. Failures travel as IllegalArgumentException or TepsLoginException back to
 * main, which prints them and exits with a return code. The logger, messages, base URL, logging
 * directory, user and return code are static so that main can use them after run ends.
 */
package com.ibm.tivoli.itm.login;

import candle.fw.model.RequestContext;
import candle.fw.model.RequestException;
import candle.fw.model.User;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.SecurityKey;
import candle.fw.util.TepDataProvider;
import candle.kjr.trace.Client;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public final class TepsLogin {

	public static final String RESBUNDLE_TEPSLOGIN = "com/ibm/tivoli/itm/login/TepsLoginMessages";
	public static final String CLASSNAME = "TepsLogin";
	public static final String HTTP_PATH_DEFAULT = "///cnp/kdh/lib/classes/";

	/**
	 * Process exit codes; along the paths in this class, main exits with 0, 4, 6, 7, 11 or 99.
	 */
	public static final int RC_SUCCESS = 0;
	public static final int RC_SYNTAXERROR_OR_HELP = 1;
	public static final int RC_NO_PERMISSION = 2;
	public static final int RC_VERSION_MISMATCH = 3;
	public static final int RC_COMM_ERROR = 4;
	public static final int RC_TIMEOUT = 5;
	public static final int RC_INPUT_ERROR = 6;
	public static final int RC_SERVER_EXCEPTION = 7; // server exception has
														// occurred
	public static final int RC_COMMAND_ERROR = 8;
	public static final int RC_INVALID_OBJECT = 9;
	public static final int RC_DUPLICATE_OBJECT = 10;
	public static final int RC_INVALID_PASSWORD = 11;
	public static final int RC_UNKNOWN = 99; // Unknown or unhandled exception

	public static final String CLI_ARG_SERVER = "-S";
	public static final String CLI_ARG_TEPS_USERNAME = "-U";
	public static final String CLI_ARG_TEPS_PASSWORD = "-P";
	public static final String CLI_ARG_CANDLEHOME = "-C";
	public static final String CLI_ARG_TRACE_LEVEL = "-L";

	public static final String CLI_ARG_TRACE_LEVEL_LOW = "MIN";
	public static final String CLI_ARG_TRACE_LEVEL_MED = "MID";
	public static final String CLI_ARG_TRACE_LEVEL_HIGH = "MAX";

	private String m_hostArg = "localhost";
	private String m_portArg = "1920";
	private String m_protocolArg = "http";

	/**
	 * Stays null unless -P or standard input supplies it; an empty string is used where no
	 * password is given.
	 */
	private String m_tepsPasswordArg = null;

	private boolean m_serverIsLocal = true;

	private String m_serverHttpUrl = null;
	private String m_serverDatabaseUrl = null;

	private String m_candleHomeDir = "";
	/**
	 * Null when -L is absent, which leaves the logger inheriting its parent's level and skips the
	 * extra trace setup.
	 */
	private Level m_loggingLevel = null;
	private boolean m_displayOutput = true;

	private static String m_loggingDir = "";
	private static int m_returnCode = RC_SUCCESS;
	private static String m_tepsUserArg = null;
	private static ResourceBundle m_messages = null;
	private static String m_baseServerURL = null;

	private static Logger m_logger = null;

	public static void main(String[] args) {

		TepsLogin instance = new TepsLogin();

		try {
			instance.run(args);
		} catch (IllegalArgumentException iae) {

			// Reached for bad -S, -C, -U or -L values, or when credentials are missing from
			// standard input.
			m_returnCode = RC_INPUT_ERROR;

			if (m_logger != null) {
				m_logger.log(Level.SEVERE, "Invalid command line input entered", iae);
			} else {
				iae.printStackTrace();
			}

			// Relies on run having loaded m_messages first; the message points the user to the
			// logging directory.
			String sysErr = MessageFormat.format(m_messages.getString("unexpected_error"), m_loggingDir);
			System.err.println(sysErr);
		} catch (TepsLoginException tle) {
			Throwable cause = tle.getCause();
			if (cause != null) {
				m_logger.log(Level.SEVERE, "Exception caught:", cause);
			}

			m_logger.log(Level.SEVERE, tle.getMessage());

			System.err.println(" " + tle.getMessage());

			String explanation = tle.getExplanation();
			if (explanation != null) {
				System.err.println("\n " + explanation);
			}

			String operatorResponse = tle.getOperatorResponse();
			if (operatorResponse != null) {
				System.err.println("\n " + operatorResponse);
			}

			// The exception carries the code chosen where it was thrown, such as RC_COMM_ERROR or
			// RC_INVALID_PASSWORD.
			m_returnCode = tle.getReturnCode();
		}

		if (m_logger != null) {
			m_logger.info("m_returnCode=" + m_returnCode);
		}

		System.exit(m_returnCode);
	}

	private void run(String[] args) throws IllegalArgumentException, TepsLoginException {
		try {
			// Loaded before anything else because every error message, including those main
			// prints, is formatted from this bundle.
			m_messages = PropertyResourceBundle.getBundle(RESBUNDLE_TEPSLOGIN, Locale.getDefault());

			init(args);

			// Standard input is read only when neither -U nor -P was given. A single token leaves
			// the password empty, and a line with no tokens, or no line at all, is rejected.
			if ((m_tepsPasswordArg == null) && (m_tepsUserArg == null)) {
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
				// entry should be in one of the following formats:
				// - userid|password
				// - userid|
				// - userid
				// - |password
				String input = in.readLine();
				// A null line (end of input) becomes an empty string, so it yields no tokens.
				// StringTokenizer skips empty fields, so "admin|pw" gives user "admin" and
				// password "pw", while "|pw" gives user "pw" and an empty password.
				StringTokenizer st = new StringTokenizer(input == null ? "" : input, "|");
				if (st.hasMoreTokens()) {
					m_tepsUserArg = st.nextToken().trim();
				}
				if (st.hasMoreTokens()) {
					m_tepsPasswordArg = st.nextToken().trim();
				}

				if (m_tepsUserArg == null) {
					throw new IllegalArgumentException("Missing credentials arguments ");
				} else if (m_tepsPasswordArg == null) {
					m_tepsPasswordArg = "";
				}
			}

			if (m_displayOutput) {
				System.out.println(" " + m_messages.getString("user_validation"));
			}

			validateTepsUserCredentials();

			m_logger.exiting(CLASSNAME, "main");
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (TepsLoginException tle) {
			throw tle;
		} catch (Throwable e) {
			m_logger.log(Level.SEVERE, "Unhandled exception caught", e);
			throw new TepsLoginException(m_messages, "unexpected_error", new Object[] { m_loggingDir }, RC_UNKNOWN);
		} finally {
			// Matches initLogging, which starts the trace client only for INFO and FINEST; these
			// are the only levels at or below INFO that parseLoggingArg returns.
			if (m_loggingLevel != null && m_loggingLevel.intValue() <= Level.INFO.intValue()) {
				Client.terminate();
			}
		}
	}

	private void init(String[] args) throws Exception {
		// Order matters: logging needs the home directory and level from the arguments, and the
		// URLs must exist before the DataBus property is stored and SecurityKey.init runs. An
		// IOException from SecurityKey.init is reported as a connection failure with
		// RC_COMM_ERROR.
		parseArgs(args);
		initLogging(null);
		m_logger.info("classpath = [" + System.getProperty("java.class.path") + "]");

		constructNamedDirectoryPaths();

		CNPGlobalAppContext.putProperty("cnp.http.url.DataBus", m_serverDatabaseUrl);

		try {
			SecurityKey.init(new RequestContext());
		} catch (IOException ioe) {
			m_logger.log(Level.SEVERE, null, ioe);
			throw new TepsLoginException(m_messages, "no_server_connection", new Object[] { m_baseServerURL }, RC_COMM_ERROR, ioe);
		}
	}

	private void initLogging(Logger l) {
		if (l != null) {
			m_logger = l;
		} else {
			m_logger = Logger.getLogger(CLASSNAME);
			m_logger.setLevel(m_loggingLevel);

			try {
				// Writes to <home>/logs/TepsLoginCLI_<n>.log with no size limit and up to six
				// generations numbered by %g; with no -C value the path starts at the file
				// separator.
				FileHandler fh = new FileHandler(m_candleHomeDir + File.separator + "logs" + File.separator + "TepsLoginCLI_%g.log", 0, 6);
				fh.setFormatter(new SimpleFormatter());
				m_logger.addHandler(fh);

				// Console handlers on the parent logger are removed so that records go only to the
				// file.
				Handler[] handlers = m_logger.getParent().getHandlers();

				for (int i = 0; i < handlers.length; i++) {
					if (handlers[i] instanceof ConsoleHandler) {
						m_logger.getParent().removeHandler(handlers[i]);
					}
				}
			} catch (IOException ioe) {
				// If the log file can't be opened, records keep going to the console, formatted
				// with SimpleFormatter.
				Handler[] pHandlers = m_logger.getParent().getHandlers();

				for (int i = 0; i < pHandlers.length; i++) {
					if (pHandlers[i] instanceof ConsoleHandler) {
						pHandlers[i].setFormatter(new SimpleFormatter());
					}
				}
			}
		}

		// Identity comparison works because parseLoggingArg returns the Level constants
		// themselves. The properties must be set before Client.initialize, and FINEST adds the
		// Encoder and Decoder units to the INFO set; WARNING or no level starts no trace client.
		if (m_loggingLevel == Level.INFO) {
			System.setProperty("kjr.trace.mode", "LOCAL");
			System.setProperty("kjr.trace.params", "ERROR (UNIT:QueryModelMgr DETAIL FLOW)(UNIT:PBasedRequest DETAIL FLOW)(UNIT:DataBus DETAIL FLOW)");
			System.setProperty("kjr.trace.file", m_candleHomeDir + File.separator + "logs" + File.separator + "TepsLoginCLI_KCJRAS1.LOG");
			Client.initialize(null);
		} else if (m_loggingLevel == Level.FINEST) {
			System.setProperty("kjr.trace.mode", "LOCAL");
			System.setProperty(
					"kjr.trace.params",
					"ERROR (UNIT:QueryModelMgr DETAIL FLOW)(UNIT:PBasedRequest DETAIL FLOW)(UNIT:DataBus DETAIL FLOW)(UNIT:Encoder DETAIL FLOW)(UNIT:Decoder DETAIL FLOW)");
			System.setProperty("kjr.trace.file", m_candleHomeDir + File.separator + "logs" + File.separator + "TepsLoginCLI_KCJRAS1.LOG");
			Client.initialize(null);
		}
	}

	private void constructNamedDirectoryPaths() {
		m_loggingDir = m_candleHomeDir + File.separator + "logs" + File.separator;

		m_baseServerURL = m_protocolArg + "://" + m_hostArg + ":" + m_portArg;

		m_serverHttpUrl = m_baseServerURL + HTTP_PATH_DEFAULT;

		m_logger.info("Server HTTP URL: " + m_serverHttpUrl);

		m_serverDatabaseUrl = m_baseServerURL + "///cnp/client/ior/" + "CTDataBus::Manager";

		m_logger.info("Server Database URL: " + m_serverDatabaseUrl);
	}

	private Level parseLoggingArg(String levelStr) {
		Level logLevel;

		// Matching is case sensitive; "MAX" and any unrecognised value both give FINEST.
		if (levelStr.equals(CLI_ARG_TRACE_LEVEL_LOW)) {
			logLevel = Level.WARNING;
		} else if (levelStr.equals(CLI_ARG_TRACE_LEVEL_MED)) {
			logLevel = Level.INFO;
		} else {
			logLevel = Level.FINEST;
		}

		return logLevel;
	}

	private void parseServerArg(String arg) throws IllegalArgumentException {

		if ((arg != null) && (arg.length() > 0)) {

			String nextToken;

			int index;

			// First check for a protocol provided as part of the server name
			// [protocol "://"] [host] [":" port]"
			nextToken = arg;
			index = nextToken.lastIndexOf("://");

			if (index > 1) { // getting the protocol value
				m_protocolArg = nextToken.substring(0, index);
				nextToken = nextToken.substring(index + 3); // moving past the
															// "://"

				if (nextToken.length() == 0) {
					throw new IllegalArgumentException("Invalid server arguments");
				}
			}

			index = nextToken.lastIndexOf(':');

			if (index > 1) { // getting the port value
				m_portArg = nextToken.substring(index + 1);
				m_hostArg = nextToken.substring(0, index);
			} else {
				// Without a usable ':', the whole remainder is the host and the default port
				// stays.
				m_hostArg = nextToken;
			}

			if ((!m_hostArg.equalsIgnoreCase("localhost")) && (!m_hostArg.equals("127.0.0.1"))) {
				m_serverIsLocal = false;
			}
		} else {
			m_serverIsLocal = false;
		}
	}

	private void parseArgs(String[] args) throws IllegalArgumentException {
		int i = 0;

		// Only -S advances past its value inside the loop. For the other options, the value is
		// seen again on the next pass and ignored unless it equals an option string; unrecognised
		// arguments are skipped.
		while (i < args.length) {
			if (args[i].equals(CLI_ARG_SERVER)) {
				if (args.length >= i + 2) {
					// Parse the host, protocol, and port
					String arg = args[i + 1];
					parseServerArg(arg);
					i++;
				} else {
					throw new IllegalArgumentException("Invalid server arguments");
				}
			} else if (args[i].equals(CLI_ARG_CANDLEHOME)) {
				if (args.length >= i + 2) {
					// Parse the candlehome directory
					m_candleHomeDir = args[i + 1];
				} else {
					throw new IllegalArgumentException("Invalid arguments for candlehome parameter");
				}
			} else if (args[i].equals(CLI_ARG_TEPS_USERNAME)) {
				if (args.length >= i + 2) {
					// Parse the TEPS user name
					m_tepsUserArg = args[i + 1];
				} else {
					throw new IllegalArgumentException("Invalid arguments for TEPS user parameter");
				}
			} else if (args[i].equals(CLI_ARG_TEPS_PASSWORD)) {
				if (args.length >= i + 2) {
					// A value starting with '-', or a missing value, gives an empty password,
					// which also stops run from reading standard input.
					if (args[i + 1].startsWith("-")) {
						// Use NT credentials
						m_tepsPasswordArg = "";
					} else {
						// Parse the TEPS user name password
						m_tepsPasswordArg = args[i + 1];
					}
				} else {
					// The default is to use NT credentials
					m_tepsPasswordArg = "";
				}
			} else if (args[i].equals(CLI_ARG_TRACE_LEVEL)) {
				if (args.length >= i + 2) {
					// Parse the logging level indicator
					m_loggingLevel = parseLoggingArg(args[i + 1]);
				} else {
					throw new IllegalArgumentException("Invalid arguments for trace level argument");
				}
			}

			i++;
		}
	}

	private User validateTepsUserCredentials() throws TepsLoginException {
		m_logger.entering(CLASSNAME, "validateTepsUserCredentials");

		RequestContext requestContext = new RequestContext();
		requestContext.setHost(m_hostArg);
		User user = null;

		TepDataProvider tepDataProvider = new TepDataProvider(requestContext);

		try {

			// Stores the same DataBus URL that init stored, built here from m_baseServerURL.
			CNPGlobalAppContext.putProperty("cnp.http.url.DataBus", m_baseServerURL + "///cnp/client/ior/" + "CTDataBus::Manager");

			// A TepsLoginException from validateServerVersion is not a RequestException, so it
			// passes out of this try unchanged.
			user = tepDataProvider.authorizeUser(m_tepsUserArg, m_tepsPasswordArg);
			m_logger.info("User TEPS credentials authorized successfully.");

			// validate the server version
			validateServerVersion(user);

		} catch (RequestException e) {
			int errorCode = e.getErrorCode();

			// Error code -108 is reported as a connection failure, -109 as an invalid login with
			// RC_INVALID_PASSWORD, and every other code as an unexpected error that points to the
			// log directory.
			if (errorCode == -108) {
				throw new TepsLoginException(m_messages, "no_server_connection", new Object[] { m_baseServerURL }, RC_COMM_ERROR, e);
			} else if (errorCode == -109) {
				m_logger.severe("User TEPS credentials failed authorization.");
				m_logger.info("authorization failure exception properties: " + e.getProperties());
				throw new TepsLoginException(m_messages, "invalid_login", new Object[] { m_baseServerURL }, RC_INVALID_PASSWORD, e);
			} else {
				m_logger.severe("Credentials authorization request failed with error code " + errorCode);
				throw new TepsLoginException(m_messages, "unexpected_error", new Object[] { m_loggingDir }, RC_UNKNOWN, e);
			}
		}

		m_logger.exiting(CLASSNAME, "validateTepsUserCredentials");
		return user;
	}

	private void validateServerVersion(User user) throws TepsLoginException {

		m_logger.entering(CLASSNAME, "validateServerVersion");

		String DATABUS_COMPATIBLE_VERSION = "COMPATIBLE=62";
		// Assumes the authorized user carries the version as a String under the "-1024" property.
		String version = (String) user.getProperty("-1024");

		m_logger.info("TEPS returned version = " + version);
		// A substring test: any version text containing "COMPATIBLE=62" passes, and anything else
		// fails with RC_SERVER_EXCEPTION.
		if (version.indexOf(DATABUS_COMPATIBLE_VERSION) < 0) {
			throw new TepsLoginException(m_messages, "server_version_unsupported", new Object[] { m_baseServerURL }, RC_SERVER_EXCEPTION);
		}

		m_logger.exiting(CLASSNAME, "validateServerVersion");

	}

}
