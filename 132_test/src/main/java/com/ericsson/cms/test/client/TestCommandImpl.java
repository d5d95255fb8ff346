/*
 * Shared base for test commands that talk to the remote test controller through one
 * TestControllerClient built from the configured URL. Subclasses call startServerIfNeeded before
 * sending work and waitUntilTestComplete after it. waitUntilTestComplete polls until the
 * controller reports READY, then fetches the results into the TestResultsCache singleton under the
 * component name.
 */
package com.ericsson.cms.test.client;

import com.ericsson.cms.test.DetailedRunStatus;
import com.ericsson.cms.test.RunStatus;
import com.ericsson.cms.test.TestResult;
import com.ericsson.cms.test.TestResults;

import java.util.List;

import org.apache.log4j.Logger;

public abstract class TestCommandImpl implements Command {
	protected static Logger logger = Logger.getLogger(TestCommandImpl.class);
	protected TestClientConfig config;
	protected TestControllerClient client;
	protected String componentName;
	protected String testRunId;
	
	public TestCommandImpl(String componentName, String testRunId, TestClientConfig config) {
		this.componentName = componentName;
		this.testRunId = testRunId;
		this.config = config;
		client = new TestControllerClient(config.getServerConfig().getRemoteControllerUrl());
	}
	
	/**
	 * Polls every 20 seconds; a 10-minute limit is 600000 ms, or about 30 polls. On timeout it
	 * returns without storing results or throwing, so the caller carries on and nothing is
	 * recorded for this test.
	 */
	protected void waitUntilTestComplete() throws CommandException {
		logger.info("Waiting for test to finish at most " + config.getServerConfig().getTestRunTimeoutMins() + " minutes...");
		long startTime = System.currentTimeMillis();
		long timeout = 60 * 1000 * config.getServerConfig().getTestRunTimeoutMins();
		while (!isServerReadyForNextTest()) {
			if (System.currentTimeMillis() - startTime > timeout) {
				logger.info("Timed out.");
				return;
			}
			try { Thread.sleep(20*1000); } catch (Exception ex) {}
		}
		logger.info("Done.");

		storeResults();
		DetailedRunStatus status = getDetailedStatus();
		// The detailed status is fetched only to log its backup flag; null means the call failed.
		if (status != null) {
			if(status.isDbBackupRequired()) {
				logger.error("We no longer support backing up the database.  Have a nice day. :-)");
			}
		}	
	}

	/**
	 * Any failure while fetching or logging results is only logged, so a missing result never
	 * stops the run.
	 */
	private void storeResults() {
		try {
            TestResults results = client.getTestResults();
            TestResultsCache.getInstance().getTestRunResults().addTestResults(componentName, results);
            logger.info("Results for " + results.getClassName());
            List<TestResult> list = results.getResults();
            if (list != null) {
            	for (TestResult res : list) {
            		StringBuffer msg = new StringBuffer();
            		msg.append("Test case: " + res.getTestCaseName() + ", status: " + res.getTestStatus());
            		if (res.getErrorMsg() != null)
            			msg.append(", message: " + res.getErrorMsg());
            		logger.info(msg);
            	}
            }
        }
        catch (Exception ex) {
        	logger.error("Could not get test results: ", ex);
        }
	}

	private void restartServer() throws CommandException {	    
	    RemoteCommadExecuter cmdExecutor = new RemoteCommadExecuter(config);
	    cmdExecutor.restartJboss();	    
	}
	
	/**
	 * Pings up to three times 10 seconds apart, then once more, before restarting JBoss. After the
	 * restart it sleeps in 60-second steps, at least once, until a ping succeeds or the start
	 * timeout passes. With a 10-minute timeout that is about ten sleeps, after which a final ping
	 * decides between returning and throwing CommandException.
	 */
	protected void startServerIfNeeded() throws CommandException {
		for (int i=0; i < 3; i++) {
			if (isServerUp()) return;
			logger.warn("Unable to ping the server.");
			
			// Ping 3 times before restarting the server
			try { Thread.sleep(10*1000); } catch (Exception ex) {}
		}
		
		if (isServerUp()) return;
		
		// Restart the server
		logger.info("Restarting the server...");
		restartServer();
		long startTime = System.currentTimeMillis();
		long timeout = 60 * 1000 * config.getServerConfig().getServerStartTimeoutMins();
		
		logger.info("Will wait for " + config.getServerConfig().getServerStartTimeoutMins() + " minutes for server to start.");
		do {
			logger.info("Waiting...");
			try { Thread.sleep(60*1000); } catch (Exception ex) {}
		}
		while (!isServerUp() && (System.currentTimeMillis() - startTime < timeout));
		
		if (!isServerUp()) {
			throw new CommandException("Could not start the server.");
		}
		logger.info("Server is up");
	}

	private boolean isServerUp() {
		try {
			client.ping();
			return true;
		}
		catch (Exception ex) {
			return false;
		}
	}
	
	private boolean isServerReadyForNextTest() {
		try {
			// Any client error counts as not ready, so an unreachable controller keeps the wait
			// loop going until its timeout.
			return RunStatus.READY == client.getStatus();
		}
		catch (Exception ex) {
			return false;
		}
	}
	
    private DetailedRunStatus getDetailedStatus() {
        try {
            return client.getDetailedStatus();
        }
        catch (Exception ex) {
            return null;
        }
    }
	
}
