package com.ericsson.cms.test.client;

import com.ericsson.cms.test.DetailedRunStatus;
import com.ericsson.cms.test.RunStatus;
import com.ericsson.cms.test.TestResults;
import com.ericsson.cms.test.jaxb.TesterJaxbService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Client used to communicate with the TestController. The client must have the 
 * url of the controller in order to connect to it. 
 * 
 */
public class TestControllerClient {
	private String strControllerUrl;
	/**
	 * Minutes, not milliseconds: sendCommand multiplies this by 60000, so the default of 1 gives a
	 * 60000 ms connect timeout. The same value is used as the read timeout.
	 */
	private int timeoutMins = 1;

	/**
	 * Contructor that takes in the url of the controller that
	 * this client will connect to.
	 * @param controllerUrl the url for the controller
	 */
	public TestControllerClient(String controllerUrl) {
		strControllerUrl = controllerUrl;
	}

	/**
	 * Sends the status comman to the controller and resturns the status
	 * of READY or RUNNING.
	 * @return the current status
	 * @throws CommandException will be thrown if there are errors interacting 
	 * with the controller
	 */
	public RunStatus getStatus() throws CommandException {
		RunStatus status;
		String resp = sendCommand("command=status");
		if ("RUNNING".equals(resp)) {
			status = RunStatus.RUNNING;
		} else if (resp.startsWith("READY")) {
			status = RunStatus.READY;
		} else {
			throw new CommandException("Invalid response " + resp);
		}
		return status;
	}

	/**
	 * Succeeds only when the trimmed reply is exactly OK; any other text becomes a
	 * CommandException.
	 */
	public void ping() throws CommandException {
		String resp = sendCommand("command=ping");
		if (! "OK".equals(resp)) {
			throw new CommandException("Invalid response " + resp);
		}
	}
	
	public TestResults getTestResults() throws CommandException {
		TestResults results = null;
		String resp = sendCommand("command=getResults");
		// An ERROR: reply is passed on as the exception message before any parse is tried. Any
		// other reply is treated as test results XML.
		if (resp.startsWith("ERROR:")) {
			throw new CommandException(resp);
		}
		
		try {
			TesterJaxbService service = new TesterJaxbService();
			results = service.unmarshalTestResults(resp);
		} catch (Exception ex) {
			throw new CommandException("Could not parse test results: " + ex.getMessage());
		}
		return results;
	}

    /**
    * Issues the status command and returns an instance of DetailedRunStatus.
    *
    * @return an instance of DetailedRunStatus with the current status.
    * @throws CommandException will be thrown if there are errors interacting
    * with the controller
    */
	public DetailedRunStatus getDetailedStatus() throws CommandException {
		String resp = sendCommand("command=status");
		// sendCommand never returns null (it returns a trimmed string or throws), so in practice
		// this branch is not taken.
		if (resp == null) {
			throw new CommandException("Invalid response " + resp);
		}

		DetailedRunStatus status = new DetailedRunStatus();
		if ("RUNNING".equals(resp)) {
			status.setStatus(RunStatus.RUNNING);
			status.setDbBackupRequired(false);
		} else if (resp.startsWith("READY")) {
			// A READY reply is split on semicolons, and only the second token is checked. For
			// example "READY;BACKUP_DB" gives two tokens and sets the backup flag, while a plain
			// "READY" leaves the flag at its default.
			String[] tokens = resp.split(";");
			if (tokens.length >= 2) {
				if ("BACKUP_DB".equals(tokens[1])) {
					status.setDbBackupRequired(true);
				}
			}
		} else {
			throw new CommandException("Invalid response " + resp);
		}
		return status;
	}

	/**
	 * Runs the tests using the given parameters.
	 *
	 * @param parms the parameters
	 * @throws CommandException will be thrown if there are errors 
	 * interacting with the controller
	 */
	public void runTest(Map<String, String> parms) throws CommandException {
		StringBuilder content = new StringBuilder();
		int num = 0;
		for (Map.Entry<String, String> paramEntry:parms.entrySet()) {
			content.append(paramEntry.getKey() + "=");
			content.append(encodeString(paramEntry.getValue()));
			// Adds an ampersand after every entry except the last, so {a=1, b=2} becomes
			// "a=1&b=2". Keys are sent as they are; only the values are URL encoded.
			if (num++ < parms.size()-1) {
				content.append("&");
			}
		}
		String resp = sendCommand(content.toString());
		if (! "OK".equals(resp)) {
			throw new CommandException(resp);
		}
	}

	/**
	 * Posts the form body to the controller URL and returns the whole reply with leading and
	 * trailing whitespace trimmed. Every failure, including HTTP errors, is wrapped in a
	 * CommandException that names the content sent.
	 */
	private String sendCommand(String content) throws CommandException {
		try { 
			URL url = new URL(strControllerUrl);
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(60000 * timeoutMins);
			conn.setReadTimeout(60000 * timeoutMins);
			conn.setDoOutput(true);
		    conn.setUseCaches(false);
		    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		    try (OutputStream os = conn.getOutputStream()) {
				// The body and the reply both use the platform default charset. Since the values are
				// URL encoded they are ASCII, but the keys may not be.
				os.write(content.getBytes());
				os.flush();
				os.close();
		    }
			
			try (BufferedReader is = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
				char buf[] = new char[1024];
				int len = 0;
				StringBuilder bld = new StringBuilder();
				while ((len = is.read(buf)) > 0) {
					bld.append(buf, 0, len);
				}
				is.close();	
				return bld.toString().trim();
			}
		} catch (Exception ex) {
			throw new CommandException("Unable to send command '" + content + "'", ex);
		}
	}
	
	/**
	 * A null value, or a failure while encoding, yields the empty string, so the key is still sent
	 * as "key=".
	 */
	private String encodeString(String str) {
		String encodedStr = "";
		if (str != null) {
			try {
				encodedStr = URLEncoder.encode(str, "UTF-8");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return encodedStr;
	}
}
