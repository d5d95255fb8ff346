/*
 * JUnit 4 test methods, each asserting that a local string equals "Test1".
 */
package com.ericsson.cms.test.junit;

import org.junit.Assert;
import org.junit.Test;

public class SampleTestCase {

	@Test
	public void doTest1() {
		String test = "Test1";
		// The string itself is the failure message, which JUnit reports only when the assertion
		// fails.
		Assert.assertTrue(test, test.equals("Test1"));
	}

	@Test
	public void doTest2() {
		String test = "Test2";
		Assert.assertTrue(test, test.equals("Test1"));
	}
}
