/*
 * Starts one test on the remote controller and waits for it to finish. run first makes sure the
 * server answers, then sends a RunTest parameter map through the inherited client. It polls for
 * completion only when that call was accepted.
 */
package com.ericsson.cms.test.client;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Runs a test by passing run parameters to the TestRunner webservice and 
 * waiting for the test to complete. 
 * 
 */
public class RunTestCommand extends TestCommandImpl  {
	private static Logger logger = Logger.getLogger(RunTestCommand.class);
	
	private String testClassName;
	private String testPackageName;

	public RunTestCommand(String testClassName, String testPackageName, String componentName, String testRunId, TestClientConfig config) {
		super(componentName, testRunId, config);
		this.testClassName = testClassName;
		this.testPackageName = testPackageName;
	}

	@Override
	public void run() throws CommandException {
		startServerIfNeeded();
		boolean shouldWait = runTest();
		if (shouldWait) {
			waitUntilTestComplete();
		}
	}

	/**
	 * Returns false instead of throwing, so a failed call skips the wait and the command ends
	 * without results.
	 */
	private boolean runTest() {
		logger.info("Calling " + config.getServerConfig().getRemoteControllerUrl() + " to run Unit Test: " + 
					"testRunId=" + testRunId + " , testClassName=" + testClassName + 
					" packageName=" + testPackageName);
       try {
    	   Map<String, String> parms = new HashMap<String, String>();
    	   parms.put(Command.COMMAND_PARM, "RunTest");
    	   parms.put(Command.TEST_PARM_CLASSNAME, testClassName);
    	   parms.put(Command.TEST_PARM_TESTRUNID, testRunId);
    	   // The package key is sent only for a non-empty name. Plain RunTest lines pass null
    	   // here, so their map carries just command, className and testRunId.
    	   if (testPackageName != null && !testPackageName.isEmpty())
    	   {
    		   parms.put(Command.TEST_PARM_PACKAGENAME, testPackageName);	   
    	   }
    	   client.runTest(parms);
    	   return true;
       } 
       catch(Exception ex) {
           logger.error("Could not start the test.", ex);
           return false;
       }
	}
	
	/**
	 * Builds the map runTest would send, minus the className entry. For example, package "a.b" and
	 * run id "r1" give command=RunTest, testRunId=r1, packageName=a.b.
	 */
	public static Map<String, String> getRunTestParms(String testPackageName, String componentName, String testRunId) throws CommandException
	{
		Map<String, String> parms = new HashMap<String, String>();
		parms.put(Command.COMMAND_PARM, "RunTest");
		parms.put(Command.TEST_PARM_TESTRUNID, testRunId);
 	   	if (testPackageName != null && !testPackageName.isEmpty()){
 	   		
 	   		parms.put(Command.TEST_PARM_PACKAGENAME, testPackageName);   
 	   	}
		return parms;
	}
}
