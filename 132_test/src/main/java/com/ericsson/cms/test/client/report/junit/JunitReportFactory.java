package com.ericsson.cms.test.client.report.junit;

import com.ericsson.cms.test.TestResult;
import com.ericsson.cms.test.TestResults;
import com.ericsson.cms.test.TestStatus;
import com.ericsson.cms.test.client.TestRunResults;
import com.ericsson.cms.test.client.report.junit.gen.Testcase;
import com.ericsson.cms.test.client.report.junit.gen.Testsuite;
import com.ericsson.cms.test.client.report.junit.gen.Testsuites;

import java.util.List;

/**
 * Factory used to create a JUNIT formatted report.
 * 
 */
public class JunitReportFactory {
/**
 * Transforms the run results into a JUNIT compatible structure 
 * which gets returned.
 * 
 * @param results the results to transform
 * @return the jaxb junit representation of the result
 */
public Testsuites createTestsuites(TestRunResults results) {
	// A null input gives a null result. JunitReportJaxbService avoids passing null to the
	// marshaller only in its single-argument form.
	if (results == null) {
		return null;
	}

	Testsuites suites = new Testsuites();
	
	for (String componentName : results.getComponentNames()) {
		Testsuite suite = new Testsuite();
		suite.setName(componentName);
		List<TestResults> list = results.getResultsByComponentName(componentName);
		addResults(suite, list);
		suites.getTestsuite().add(suite);
	}
	
	return suites;
	}
	
	/**
	 * Each tester class adds one testcase per result, all sharing the class name. Only FAILURE
	 * adds an error child. Any other status produces a plain testcase, so it is counted as passed.
	 */
	private void addResults(Testsuite suite, List<TestResults> list) {
		if (list == null) {
			return;
		}
		for (TestResults results : list) {
			String className = results.getClassName();
			for (TestResult result : results.getResults()) {
				Testcase tc = new Testcase();
				tc.setClassname(className);
				tc.setName(result.getTestCaseName());
				if (result.getTestStatus() == TestStatus.FAILURE) {
					com.ericsson.cms.test.client.report.junit.gen.Error err = new com.ericsson.cms.test.client.report.junit.gen.Error();
					// A null error message gives an error element with no content.
					err.setContent(result.getErrorMsg());
					tc.getError().add(err);
				}
				suite.getTestcase().add(tc);
			}
		}
	}
}
