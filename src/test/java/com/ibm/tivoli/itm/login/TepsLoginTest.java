/*
 * Tests TepsLogin end to end by running it in a child JVM against two stubs.PortalServer child
 * processes that share one users file: one reports COMPATIBLE=62 and the other COMPATIBLE=61. The
 * servers start once before all tests and are destroyed afterwards. Each test starts fresh login
 * processes with -C pointing at a temporary home. The tests check exit codes, stdout and stderr
 * text taken from TepsLogin's own message bundle, and the log and trace files written under
 * home/logs.
 */
package com.ibm.tivoli.itm.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs TepsLogin as a child process, as the README starts it, against stand-in servers on free
 * loopback ports.
 */
public class TepsLoginTest {

	/**
	 * As a class rule the folder exists before startServers and is removed only after stopServers,
	 * so the users file and home folder outlast every test.
	 */
	@ClassRule
	public static TemporaryFolder s_folder = new TemporaryFolder();

	/**
	 * Expected messages come from the same bundle TepsLogin uses, so the assertions follow its
	 * text instead of copying it.
	 */
	private static final ResourceBundle s_messages = ResourceBundle.getBundle(TepsLogin.RESBUNDLE_TEPSLOGIN);
	private static final List<Process> s_servers = new ArrayList<>();
	private static String s_server;
	private static String s_oldServer;
	private static File s_home;

	private static Process java(String... args) throws IOException {
		// Uses the running JVM's java binary and a classpath relative to the working directory, so
		// the tests must run from the project root with both TepsLogin and the stub classes
		// already compiled into target/classes.
		List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes"));
		command.addAll(Arrays.asList(args));
		return new ProcessBuilder(command).start();
	}

	private static int freePort() throws IOException {
		// Port 0 makes the system pick an unused port; the socket is closed on return, so nothing
		// listens there until a server binds it.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static String startServer(File users, String version) throws IOException {
		int port = freePort();
		Process server = java("stubs.PortalServer", String.valueOf(port), users.getPath(), version);
		s_servers.add(server);
		// Blocks until the server prints its listening line, which it does only after binding, so
		// logins never reach a port that is not open yet.
		new BufferedReader(new InputStreamReader(server.getInputStream())).readLine(); // listening
		return "localhost:" + port;
	}

	@BeforeClass
	public static void startServers() throws IOException {
		File users = s_folder.newFile("users.properties");
		// ISO-8859-1 is the encoding Properties.load reads from a byte stream, which is how the
		// server loads this file.
		Files.write(users.toPath(), "sysadmin=secret\n".getBytes(StandardCharsets.ISO_8859_1));
		s_home = s_folder.newFolder("home");
		// The tests read TepsLoginCLI_0.log and the trace file from this folder.
		new File(s_home, "logs").mkdir();
		s_server = startServer(users, "COMPATIBLE=62;VERSION=06.22.02");
		s_oldServer = startServer(users, "COMPATIBLE=61;VERSION=06.21.00");
	}

	@AfterClass
	public static void stopServers() {
		s_servers.forEach(Process::destroy);
	}

	/** Runs TepsLogin with the arguments and standard input; returns exit code, stdout, stderr. */
	private static String[] login(String input, String... args) throws Exception {
		// Every run gets -C with the temporary home first; the test's own arguments follow.
		List<String> command = new ArrayList<>(Arrays.asList(TepsLogin.class.getName(), "-C", s_home.getPath()));
		command.addAll(Arrays.asList(args));
		Process login = java(command.toArray(new String[0]));
		// Closing the stream gives the child end of input right after the text, so an empty string
		// means stdin is empty at once.
		try (OutputStream in = login.getOutputStream()) {
			in.write(input.getBytes(StandardCharsets.UTF_8));
		}
		String out = new String(login.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		String err = new String(login.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
		// The exit code is taken only after stdout and stderr have been read to their end.
		return new String[] { String.valueOf(login.waitFor()), out, err };
	}

	private static String message(String key, Object arg) {
		return MessageFormat.format(s_messages.getString(key), arg);
	}

	@Test
	public void goodCredentialsFromArgumentsAreAcceptedAndLogged() throws Exception {
		String[] result = login("", "-S", "http://" + s_server, "-U", "sysadmin", "-P", "secret");
		assertEquals("0", result[0]);
		assertTrue(result[1].contains(s_messages.getString("user_validation")));
		String log = new String(Files.readAllBytes(new File(s_home, "logs/TepsLoginCLI_0.log").toPath()), StandardCharsets.UTF_8);
		assertTrue(log.contains("User TEPS credentials authorized successfully."));
		assertTrue(log.contains("m_returnCode=0"));
	}

	@Test
	public void goodCredentialsFromStandardInputAreAccepted() throws Exception {
		// Without -U and -P the credentials are read from stdin as one user|password line.
		String[] result = login("sysadmin|secret\n", "-S", s_server);
		assertEquals("0", result[0]);
		assertTrue(result[1].contains(s_messages.getString("user_validation")));
	}

	@Test
	public void failuresEndWithTheirReturnCodesAndMessages() throws Exception {
		// Return codes checked in this test: 11 for refused credentials, 4 for an unreachable
		// server, 7 for an unsupported server version and 6 for an unexpected error.
		String[] refused = login("", "-S", s_server, "-U", "sysadmin", "-P", "wrong");
		assertEquals("11", refused[0]);
		assertTrue(refused[2].contains(message("invalid_login", "http://" + s_server)));
		assertTrue(refused[2].contains(s_messages.getString("invalid_login_EXP")));
		assertTrue(refused[2].contains(s_messages.getString("invalid_login_OPR")));

		// The port was released by freePort and no server binds it, so the connection is refused.
		String nobody = "localhost:" + freePort();
		String[] unreachable = login("", "-S", nobody, "-U", "sysadmin", "-P", "secret");
		assertEquals("4", unreachable[0]);
		assertTrue(unreachable[2].contains(message("no_server_connection", "http://" + nobody)));

		String[] old = login("", "-S", s_oldServer, "-U", "sysadmin", "-P", "secret");
		assertEquals("7", old[0]);
		assertTrue(old[2].contains(message("server_version_unsupported", "http://" + s_oldServer)));

		String logs = s_home.getPath() + File.separator + "logs" + File.separator;
		// A lone newline and an empty stdin both end with code 6; the message names the logs
		// folder with a trailing separator.
		String[] emptyLine = login("\n", "-S", s_server);
		assertEquals("6", emptyLine[0]);
		assertTrue(emptyLine[2].contains(message("unexpected_error", logs)));
		assertEquals("6", login("", "-S", s_server)[0]);

		// -S as the last argument has no value; the expected message then carries an empty string
		// instead of the logs path.
		String[] noServerValue = login("", "-U", "sysadmin", "-S");
		assertEquals("6", noServerValue[0]);
		assertTrue(noServerValue[2].contains(message("unexpected_error", "")));
	}

	@Test
	public void midAndMaxTraceLevelsWriteTheTraceFile() throws Exception {
		File trace = new File(s_home, "logs/TepsLoginCLI_KCJRAS1.LOG");
		for (String level : new String[] { "MID", "MAX" }) {
			// Deleting the file first makes sure the text checked was written by this run alone.
			trace.delete();
			String[] result = login("", "-S", s_server, "-U", "sysadmin", "-P", "secret", "-L", level);
			assertEquals("0", result[0]);
			String text = new String(Files.readAllBytes(trace.toPath()), StandardCharsets.UTF_8);
			assertTrue(text.contains("(UNIT:DataBus DETAIL FLOW)"));
			assertTrue(text.contains("User TEPS credentials authorized successfully."));
			// Encoder detail lines must appear at MAX and must not appear at MID.
			assertEquals(level.equals("MAX"), text.contains("(UNIT:Encoder DETAIL FLOW)"));
		}
	}
}
