package com.ericsson.cms.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.test.client.RemoteCommadExecuter;
import com.ericsson.cms.test.client.RunWOTestsCommand;
import com.ericsson.cms.test.client.TestClient;
import com.ericsson.cms.test.client.TestClientConfig;
import com.ericsson.cms.test.client.TestControllerClient;
import com.ericsson.cms.test.util.ClassesFinder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

/**
 * The test harness: the test client's controller client posts its commands to the in-server
 * controller (web.xml's /testcontroller, on Jetty here): ping, a JUnit run of a package (the
 * harness's own sample test case: one passes, one fails) started through TestManager, the status
 * until the run is READY, and the run's results read back as XML.
 */
public class TestControllerJobTest {

    private static Server controller() throws Exception {
        Server jetty = new Server();
        ServerConnector connector = new ServerConnector(jetty);
        connector.setHost("127.0.0.1");
        jetty.addConnector(connector);
        ServletContextHandler web = new ServletContextHandler();
        web.addServlet(TestControllerServlet.class, "/testcontroller");
        jetty.setHandler(web);
        jetty.start();
        return jetty;
    }

    private static String url(Server jetty) {
        return "http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + "/testcontroller";
    }

    @Test
    public void aPackageIsRunOnTheServerAndItsResultsReadBack() throws Exception {
        Server jetty = controller();
        try {
            TestControllerClient client = new TestControllerClient(url(jetty));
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

    /** A tester that waits for its gate, then throws: TestManager logs that as the run's FAILURE and ends it. */
    public static class FailingTester implements ITester {
        static final BlockingQueue<Thread> STARTED = new ArrayBlockingQueue<Thread>(1);
        static final CountDownLatch GATE = new CountDownLatch(1);

        public void run(ResultNotifier notifier) {
            STARTED.add(Thread.currentThread());
            try {
                GATE.await(1, TimeUnit.MINUTES);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            throw new IllegalStateException("first run fails");
        }
    }

    /** A tester that waits for its gate, then ends its run READY. */
    public static class WaitingTester implements ITester {
        static final CountDownLatch GATE = new CountDownLatch(1);

        public void run(ResultNotifier notifier) {
            try {
                GATE.await(1, TimeUnit.MINUTES);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            notifier.setReady();
        }
    }

    /** A run that fails after the next run was started leaves the next run RUNNING, without the earlier run's result. */
    @Test
    public void anEarlierRunThatFailsDoesNotEndTheNextRun() throws Exception {
        TestManager manager = TestManager.getInstance();
        try {
            Map<String, String> parms = new HashMap<String, String>();
            parms.put("testRunId", "run-21a");
            manager.startTest(FailingTester.class.getName(), parms);
            Thread first = FailingTester.STARTED.poll(1, TimeUnit.MINUTES);
            parms.put("testRunId", "run-21b");
            manager.startTest(WaitingTester.class.getName(), parms);
            FailingTester.GATE.countDown();
            first.join(60000);
            assertEquals(RunStatus.RUNNING, manager.getStatus());
            assertTrue(manager.getTestResults().getResults().toString(), manager.getTestResults().getResults().isEmpty());
        } finally {
            WaitingTester.GATE.countDown();
        }
    }

    /** A work-order test file whose WOTest has no ParameterList gives that test's run parameters. */
    @Test
    public void aWorkOrderTestWithoutParametersIsRead() throws Exception {
        File file = new File("target/dev10run_wotests.xml");
        FileUtils.writeStringToFile(file, "<WOTestList><WOTest templateName=\"Purge Master Titles\" timeoutSecs=\"60\"/></WOTestList>",
                StandardCharsets.UTF_8);
        List<Map<String, String>> tests = RunWOTestsCommand.getWOTestsFromFile(file.toURI().toURL(), "harness", "run-21");
        assertEquals(1, tests.size());
        assertEquals("Purge Master Titles", tests.get(0).get("templateName"));
        assertEquals("60", tests.get(0).get("timeoutSeconds"));
    }

    /** A folder searched with an empty package name gives its classes' names, those in sub-folders with their package. */
    @Test
    public void aFolderSearchedWithoutPackageGivesItsClassNames() throws Exception {
        File dir = new File("target/dev10run_classes");
        FileUtils.deleteDirectory(dir);
        FileUtils.writeStringToFile(new File(dir, "A.class"), "", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(dir, "b/C.class"), "", StandardCharsets.UTF_8);
        List<String> classes = new ClassesFinder().getClasses(dir.getPath(), "", true);
        Collections.sort(classes);
        assertEquals(Arrays.asList("A", "b.C"), classes);
    }

    /** A stop command that writes more than the pipe holds ends, its output read while it runs. */
    @Test(timeout = 60000)
    public void aStopCommandWithLongOutputEnds() throws Exception {
        File file = new File("target/dev10run_stop.cfg");
        FileUtils.writeStringToFile(file, "jboss.server.stop=head -c 200000 /dev/zero\n", StandardCharsets.UTF_8);
        TestClientConfig config = new TestClientConfig();
        config.load(file);
        new RemoteCommadExecuter(config).stopJboss();
    }

    /**
     * The test client's main: in its working folder it reads TestClient.cfg (the controller's address) and the
     * command file (RunJUnitTest of the sample package), runs the command against the controller, waits for the run and
     * writes the JUnit report TestReport.xml with the package's results (its JUnit report classes found by their jaxb.index).
     */
    @Test
    public void theTestClientRunsItsCommandFileAndWritesTheReport() throws Exception {
        Server jetty = controller();
        try {
            File dir = new File("target/dev10run_testclient");
            FileUtils.deleteDirectory(dir);
            FileUtils.writeStringToFile(new File(dir, "TestClient.cfg"), "server.controller.url=" + url(jetty)
                    + "\ntest.run.timeoutMins=2\n", StandardCharsets.UTF_8);
            FileUtils.writeStringToFile(new File(dir, "commands.txt"), "RunJUnitTest com.ericsson.cms.test.junit harness\n",
                    StandardCharsets.UTF_8);
            Process client = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                    System.getProperty("java.class.path"), TestClient.class.getName(), "commands.txt").directory(dir)
                    .redirectErrorStream(true).redirectOutput(new File(dir, "client.log")).start();
            assertTrue("the client ends", client.waitFor(3, TimeUnit.MINUTES));
            String report = FileUtils.readFileToString(new File(dir, "TestReport.xml"), StandardCharsets.UTF_8);
            // the sample case's first test passes, its second fails
            assertTrue(report, report.contains("<testsuite name=\"harness\">") && report.contains("<testcase name=\"doTest1(")
                    && report.contains("AssertionError: Test2"));
        } finally {
            jetty.stop();
        }
    }
}
