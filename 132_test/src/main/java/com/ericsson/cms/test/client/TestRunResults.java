package com.ericsson.cms.test.client;

import com.ericsson.cms.test.TestResults;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Helper class to hold all of the results from all of the test runs.
 * This includes all of the components and all of the testers in each
 * of those components.
 * 
 */
public class TestRunResults {
	/**
	 * A TreeMap keeps component names in natural (alphabetical) order. The reports rely on this
	 * order. A null key would throw.
	 */
	private Map<String,List<TestResults>> map = new TreeMap<String,List<TestResults>>();
	
	/**
	 * Adds the given results for the given component name.
	 * 
	 * @param componentName the component name
	 * @param results the TestResults
	 */
	public void addTestResults(String componentName, TestResults results) {
		List<TestResults> list = map.get(componentName);
		if (list == null) {
			list = new ArrayList<TestResults>();
			map.put(componentName, list);
		}
		
		// Results are appended, so adding the same results twice stores them twice.
		list.add(results);
	}

	/**
	 * Returns an alphabetical list of the component names
	 * @return a list of component names
	 */
	public Collection<String> getComponentNames() {
		// This is a live view of the keys, not a copy. Adding results while iterating over it can
		// throw ConcurrentModificationException.
		return map.keySet();
	}

	/**
	 * Will return all of the test results for the given component
	 * @param componentName
	 * @return the list of results for the given component
	 */
	public List<TestResults> getResultsByComponentName(String componentName) {
		// Returns null for a component that has no results. The returned list is the stored one,
		// so changing it changes the cache.
		return map.get(componentName);
	}
}
