/*
 * Entry point that reads a command file, runs each command in order and writes the collected
 * results as a JUnit-style XML report. run loads TestClient.cfg and emails.cfg from the working
 * directory. It then parses the command file into Command objects that share one config and one
 * testRunId, and runs them. Finally it marshals whatever the TestResultsCache singleton holds into
 * TestReport.xml.
 */
package com.ericsson.cms.test.client;

import com.ericsson.cms.test.StandardUnitTestEntry;
import com.ericsson.cms.test.client.report.junit.JunitReportJaxbService;
import com.ericsson.cms.test.util.DateUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Command line client for controlling and running tests and
 * generating test reports.
 */
public class TestClient {
	private static Logger logger = Logger.getLogger(TestClient.class);
	private TestClientConfig config = new TestClientConfig();
	private EmailConfig emailConfig = new EmailConfig();
	/**
	 * One UTC timestamp per client, given to every command so that all results of a run carry the
	 * same id.
	 */
	private String testRunId = DateUtil.getUTCTimestamp();

	/**
	 * @param commandFile  the command file name
	 * @throws TestClientException
	 */
	public void run(File commandFile) throws TestClientException 
	{
		readConfigFile(new File("TestClient.cfg"));
		// A missing or bad email file is only logged, whereas a failing TestClient.cfg stops run
		// with TestClientException.
		readEmailConfig(new File("emails.cfg"));
		List<Command> commands = readCommands(commandFile);
		runCommands(commands);
		generateReports();
	}

	private void readConfigFile(File configFile) throws TestClientException {
		logger.info("Reading config file " + configFile.getAbsolutePath());
		config.load(configFile);
	}
	
	private void readEmailConfig(File file) {
		logger.info("Reading email config file " + file.getAbsolutePath());
		try {
			emailConfig.load(file);
		}
		catch (Exception ex) {
			logger.warn("Could not read email configuration file");
		}
	}
	
	private List<Command> readCommands(File commandFile) {
		logger.info("Reading command file " + commandFile.getAbsolutePath());
		List<Command> list = new ArrayList<Command>();
		try {
			BufferedReader rd = new BufferedReader(new FileReader(commandFile));
			String line;
			
			// Read from the input file
			while ( (line = rd.readLine()) != null) {
				// Commands are matched by case-insensitive prefix. Lines that match none, such as
				// blank lines, are skipped silently.
				String tmp = line.toLowerCase();
				
				// Process line according to command type
				if (tmp.startsWith("runtest")) {
					
					// Tokens are split on single spaces, so "RunTest Foo  comp" with a double
					// space gives four tokens and fails the length check.
					String[] tokens = line.split(" ");
					if (tokens.length == 3) {
						// No package is given, so the request carries the class name only.
						RunTestCommand cmd = new RunTestCommand(tokens[1], null, tokens[2], testRunId, config);
						list.add(cmd);
					}
					else {
						String msg = "Invalid number of arguments. Expected 'RunTest <class name> <component name>', but got '" + line + "'"; 
						throw new RuntimeException(msg);
					}
				}
				
				else if (tmp.startsWith("runjunittest")) {
					String[] tokens = line.split(" ");
					if (tokens.length == 3) {
						// Here the class is always the simple name of StandardUnitTestEntry, and
						// the first argument becomes the package.
						RunTestCommand cmd = new RunTestCommand(StandardUnitTestEntry.class.getSimpleName(), tokens[1], tokens[2], testRunId, config);
						list.add(cmd);
					}
					else {
						String msg = "Invalid number of arguments. Expected 'RunJUnitTest <package name> <component name>', but got '" + line + "'"; 
						throw new RuntimeException(msg);
					}
				}
				else if (tmp.startsWith("runwotest")) {
					
					String[] tokens = line.split(" ");
					if (tokens.length == 3) {
						RunWOTestsCommand cmd = new RunWOTestsCommand(tokens[1], tokens[2], testRunId, config);
						list.add(cmd);
					}
					else {
						String msg = "Invalid number of arguments. Expected 'RunWOTest <workorder test file> <component name>', but got '" + line + "'"; 
						throw new RuntimeException(msg);
					}
				}
			}
			rd.close();
		}
		catch (Exception ex) {
			// Any failure, including an argument-count error thrown above, prints the trace and
			// ends the JVM with status 1 before any command runs.
			ex.printStackTrace();
			System.exit(1);
		}
		return list;
	}

	private void runCommands(List<Command> commands) {
		int len = commands.size();
		// A failing command only prints its trace, so later commands still run and the report is
		// still written.
		for (int i=0; i<commands.size(); i++) {
			logger.info("Running command " + (i+1) + " of " + len + "...");
			try {
				Command cmd = commands.get(i);
			    cmd.run();
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	private void generateReports() {
		logger.info("Generating reports...");
		TestRunResults results = TestResultsCache.getInstance().getTestRunResults();
		try
		{
			File reportFile = new File("TestReport.xml");
			FileWriter writer = new FileWriter(reportFile);
			try {
				JunitReportJaxbService service = new JunitReportJaxbService();
				service.marshalTestRunResults(results, writer);
			}
			finally {
				// Closed in finally so that a marshalling failure still releases the file before
				// the error is logged.
				writer.close();
			}
			logger.info("Done");
		}
		catch (Exception ex) {
			logger.error("Could not generate report", ex);
		}		
	}

	public static void main(String[] args) throws Exception {

		if (args.length == 1) {
			String commandFileName = args[0].trim();
			TestClient client = new TestClient();
			client.run(new File(commandFileName));
		}
		else {
			printUsage();
		}
	}

	private static void printUsage() {
		System.out.println("USAGE: TestClient <command file path>");
	}
}
