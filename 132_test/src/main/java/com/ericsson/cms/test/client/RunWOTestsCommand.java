/*
 * Runs a series of work-order tests read from an XML file through JAXB. run checks the server once
 * and unmarshals the file into WOTestType entries. For each entry, in file order, it builds a
 * parameter map, sends it and waits for completion before starting the next. The static
 * getWOTestsFromFile returns the same maps from a URL without running anything, so both paths
 * share getAllParametersToRunTest.
 */
package com.ericsson.cms.test.client;

import com.ericsson.cms.test.StandardWOTestEntry;
import com.ericsson.cms.test.jaxb.model.ParameterType;
import com.ericsson.cms.test.jaxb.model.WOTestType;
import com.ericsson.cms.test.jaxb.model.WOTestsType;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

/**
 * Runs a test by passing run parameters to the TestRunner webservice and 
 * waiting for the test to complete. 
 * 
 * 
 */
public class RunWOTestsCommand extends TestCommandImpl  {
	/**
	 * Path of the XML file; a relative path is resolved by java.io.File against the working
	 * directory.
	 */
	String woTestFile;
	
	public RunWOTestsCommand(String woTestFile, String componentName, String testRunId, TestClientConfig config) {
		super(componentName, testRunId, config);
		this.woTestFile = woTestFile;
	}

	@Override
	public void run() throws CommandException {
		startServerIfNeeded();
		List<WOTestType> woTests = getWOTestsFromFile();
		
		// Tests run one at a time. A test whose start call fails is skipped without waiting, and
		// the loop moves on to the next entry.
		for(WOTestType woTest : woTests)
		{
			String templateName = woTest.getTemplateName();
			String timeoutSecs = woTest.getTimeoutSecs();
			List<ParameterType> parms = woTest.getParameterList();
			Map<String,String> woParms = getAllParametersToRunTest(testRunId, templateName, timeoutSecs, parms);
			boolean shouldWait = runTest(woParms);
			if (shouldWait) {
				waitUntilTestComplete();
			}
		}	
	}

	private List<WOTestType> getWOTestsFromFile() throws CommandException{
		try{
		
			File file = new File(woTestFile);
			JAXBContext jaxbContext = JAXBContext.newInstance(WOTestsType.class);							      
							      
			Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
			WOTestsType woTests  = (WOTestsType) jaxbUnmarshaller.unmarshal(file);
			List<WOTestType> tests = woTests.getWOTestList();
			
			return tests;
		} 
		catch(JAXBException e)
		{
			logger.error("Error loading parameters for WOTests.", e);
			// Only the message is kept, so the JAXB cause chain appears solely in the log entry
			// above.
			throw new CommandException(e.getMessage());
		}
	}
	
	private boolean runTest(Map<String, String> parms) {
		logger.info("Calling " + config.getServerConfig().getRemoteControllerUrl() + " to run WOTest: " + 
					"testRunId=" + testRunId + " ,run parameters=" + parms.toString());  
		
		// Call the webservice
       try {
    	   client.runTest(parms);
    	   return true;
       } 
       catch(Exception ex) {
    	   logger.error("Could not start the test.", ex);
    	   return false;
       }
	}

	
	/**
	 * The fixed keys go in first and the file's parameters after, so a file parameter with the
	 * same name wins. For example, a parameter named templateName with value T2 replaces the
	 * template read from the test element. Every test's className is the simple name of
	 * StandardWOTestEntry.
	 */
	private static Map<String, String> getAllParametersToRunTest(String runId, String templateName, String timeoutSecs, List<ParameterType> parms) {
		Map<String, String> allParms = new HashMap<String, String>();
		
		allParms.put(Command.TEST_PARM_TEMPLATENAME, templateName);
		allParms.put(Command.TEST_PARM_TIMEOUTSECS, timeoutSecs);
		allParms.put(Command.COMMAND_PARM, "RunTest");
		allParms.put(Command.TEST_PARM_CLASSNAME, StandardWOTestEntry.class.getSimpleName());
 	   	allParms.put(Command.TEST_PARM_TESTRUNID, runId);
		
		// A test with no parameter list still yields the five fixed keys.
		if(parms != null) for(ParameterType parm : parms)
		{
			allParms.put(parm.getName(), parm.getValue());
		}
		return allParms;
	}
	
	public static List<Map<String, String>> getWOTestsFromFile(URL testFile, String componentName, String runId) throws CommandException {
		List<Map<String, String>> woTestParms = new ArrayList<Map<String, String>>();
		try{
		
			JAXBContext jaxbContext = JAXBContext.newInstance(WOTestsType.class);							      
							      
			Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
			WOTestsType woTests  = (WOTestsType) jaxbUnmarshaller.unmarshal(testFile);
			List<WOTestType> tests = woTests.getWOTestList();
			
			for(WOTestType test : tests)
			{
				logger.info("Parameters for WO test:" + test.toString());
				List<ParameterType> parms = test.getParameterList();
				String templateName = test.getTemplateName();
				String timeoutSecs = test.getTimeoutSecs();
				Map<String,String> woParms = getAllParametersToRunTest(runId, templateName, timeoutSecs, parms);
				woTestParms.add(woParms);
			}	
		} 
		catch(Exception e)
		{
			// This path catches every exception, so any failure while reading or walking the list
			// ends as CommandException carrying only its message.
			logger.error("Error loading parameters for WOTests.", e);
			throw new CommandException(e.getMessage());
		}
		return woTestParms;
	}
}
