package com.ericsson.cms.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.test.client.TestControllerClient;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

/**
 * Job 21, the test harness: the test client's controller client posts its commands to the in-server
 * controller (web.xml's /testcontroller, on Jetty here): ping, a JUnit run of a package (the
 * harness's own sample test case: one passes, one fails) started through TestManager, the status
 * until the run is READY, and the run's results read back as XML.
 */
public class TestControllerJobTest {

    @Test
    public void aPackageIsRunOnTheServerAndItsResultsReadBack() throws Exception {
        Server jetty = new Server();
        ServerConnector connector = new ServerConnector(jetty);
        connector.setHost("127.0.0.1");
        jetty.addConnector(connector);
        ServletContextHandler web = new ServletContextHandler();
        web.addServlet(TestControllerServlet.class, "/testcontroller");
        jetty.setHandler(web);
        jetty.start();
        try {
            TestControllerClient client = new TestControllerClient("http://127.0.0.1:" + connector.getLocalPort()
                    + "/testcontroller");
            client.ping();
            Map<String, String> parms = new HashMap<String, String>();
            parms.put("command", "RunTest");
            parms.put("className", StandardUnitTestEntry.class.getName());
            parms.put("testRunId", "run-21");
            parms.put("packageName", "com.ericsson.cms.test.junit");
            client.runTest(parms);
            long end = System.currentTimeMillis() + 60000;
            while (client.getStatus() != RunStatus.READY && System.currentTimeMillis() < end) {
                Thread.sleep(200);
            }
            assertEquals(RunStatus.READY, client.getStatus());

            TestResults results = client.getTestResults();
            int passed = 0;
            int failed = 0;
            for (TestResult r : results.getResults()) {
                if (r.getTestCaseName().contains("doTest1")) {
                    passed += r.getTestStatus() == TestStatus.SUCCESS ? 1 : 0;
                } else if (r.getTestCaseName().contains("doTest2")) {
                    failed += r.getTestStatus() != TestStatus.SUCCESS ? 1 : 0;
                }
            }
            assertTrue(results.getResults().toString(), passed == 1 && failed == 1);
        } finally {
            jetty.stop();
        }
    }
}
