package com.ericsson.cms.test.client;

/**
 * A cache to hold and store test run results from all 
 * testers.
 * 
 */
public class TestResultsCache {
	/**
	 * A single instance is created eagerly when the class loads. The private constructor stops any
	 * other instance, so all callers share one TestRunResults.
	 */
	private static TestResultsCache instance = new TestResultsCache();
	private TestRunResults results = new TestRunResults();
	
/**
 * Returns the global instance to this class
 * @return instance
 */
	public static TestResultsCache getInstance() {
		return instance;
	}

	/**
	 * Returns the TestRunResults object for this class
	 * @return the TestRunResults
	 */
	public TestRunResults getTestRunResults() {
		return results;
	}
	
	private TestResultsCache() {	
	}
}
