/*
 * Holds the client's settings, split into server, database, email and report sections that are all
 * filled from one properties file. load reads the file and hands the same Properties to each
 * section's set method, which pulls its own keys. TestCommandImpl and RemoteCommadExecuter then
 * read the server section.
 */
package com.ericsson.cms.test.client;

import com.ericsson.cms.test.util.StringUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

public class TestClientConfig {
/**
 * Connection and timing settings for the remote controller, plus the commands used to stop and
 * restart JBoss.
 */
public static class ServerConfig {
		private String remoteControllerUrl;
		private int serverStartTimeoutMins;
		private int testRunTimeoutMins;
		private String stopJbossCmd;
		private String restartJbossCmd;
        
        public String getRemoteControllerUrl() {
			return remoteControllerUrl;
		}

		public int getServerStartTimeoutMins() {
			return serverStartTimeoutMins;
		}

		public int getTestRunTimeoutMins() {
			return testRunTimeoutMins;
		}
		
		public String getReStartJbossCmd() {
            return restartJbossCmd;
        }
		
		public String getStopJbossCmd() {
            return stopJbossCmd;
        }

		public void set(Properties props) {
			remoteControllerUrl = props.getProperty("server.controller.url");
			String timeoutMins = props.getProperty("server.start.timeoutMins");
			// Both timeouts are in minutes and go through StringUtil.parseInt with 10 as the
			// second argument, as the DB port does with 0.
			serverStartTimeoutMins = StringUtil.parseInt(timeoutMins, 10);
			timeoutMins = props.getProperty("test.run.timeoutMins");
			testRunTimeoutMins = StringUtil.parseInt(timeoutMins, 10);
			// A missing key leaves the command null, and RemoteCommadExecuter then fails inside
			// Runtime.exec and reports CommandException.
			restartJbossCmd = props.getProperty("jboss.server.restart");
            stopJbossCmd = props.getProperty("jboss.server.stop");
		}
	}

	public static class DBConfig {
		private String host;
		private int port;
		private String sid;
		private String username;  // DB username
		private String password;  // DB password

		public String getHost() {
			return host;
		}

		public int getPort() {
			return port;
		}

		public String getSid() {
			return sid;
		}

		public String getUsername() {
			return username;
		}

		public String getPassword() {
			return password;
		}

		public void set(Properties props) {
			host = props.getProperty("log.db.host");
			// The port is parsed from the port property, and is 0 when missing or unparsable.
			port = StringUtil.parseInt(props.getProperty("log.db.port"), 0);
			sid = props.getProperty("log.db.sid");
			username = props.getProperty("log.db.username");
			password = props.getProperty("log.db.password");
		}
	}

	/**
	 * E-Mail configurations
	 *
	 */
	public static class EmailConfig {
		private Properties properties = new Properties();
		private String emailFrom;
		
		public void set(Properties props) {
			String smtpHost = props.getProperty("mail.smtp.host");
			// The host is copied only when present, so an earlier value survives a reload without
			// it. emailFrom, by contrast, is always overwritten, possibly with null.
			if (smtpHost != null) {
				properties.setProperty("mail.smtp.host", smtpHost);
			}
			emailFrom = props.getProperty("mail.email.from");
			
		}
		
		/**
		 * Returns the live Properties held by this section, so changes made by one caller are seen
		 * by later callers.
		 */
		public Properties getProperties() {return properties; }
		
		public String getEmailFrom() {
			return emailFrom;
		}
	}	

	public static class ReportConfig {
		private String reportDir;
		
		public void set(Properties props) {
			// Defaults to the current directory when the key is absent.
			reportDir = props.getProperty("report.dir", ".");
		}
		
		public String getReportDir() {
			return reportDir;
		}
	}
	
	/**
	 * Sections exist from construction, so the getters never return null, even before load; their
	 * fields stay null or zero until then.
	 */
	private ServerConfig serverConfig = new ServerConfig();
	private DBConfig dbConfig = new DBConfig();
	private EmailConfig emailConfig = new EmailConfig();
	private ReportConfig reportConfig = new ReportConfig();
	
	
	public ServerConfig getServerConfig() {
		return serverConfig;
	}

	public DBConfig getDBConfig() {
		return dbConfig;
	}
	
	public EmailConfig getEmailConfig() {
		return emailConfig;
	}
	
	public ReportConfig getReportConfig() {
		return reportConfig;
	}
	
	/**
	 * Sections are filled from one properties file; the reader is closed even if loading throws.
	 */
	public void load(File file) throws TestClientException {
		Properties props = new Properties();
		try {
			try (FileReader rd = new FileReader(file)) {
				props.load(rd);
			}
			
			// Sections are set only after the whole file has been read. If opening or reading
			// fails, each section keeps its earlier values and TestClientException is thrown.
			serverConfig.set(props);
			dbConfig.set(props);
			emailConfig.set(props);
			reportConfig.set(props);
		}
		catch (IOException ex) {
			throw new TestClientException("Could not load config file", ex);
		}
	}
	
}
