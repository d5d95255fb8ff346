package com.ericsson.cms.test;

import com.ericsson.cms.test.jaxb.TesterJaxbService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * The in-server test controller the test client (TestControllerClient) posts its commands to, as
 * form fields: "command=ping" (OK), "command=status" (RUNNING, or READY with ";BACKUP_DB" when the
 * last run asked for a database backup), "command=getResults" (the last run's results as XML) and
 * "command=RunTest" with the tester's className and its parameters (started by TestManager; OK,
 * else "ERROR: " and the reason).
 */
public class TestControllerServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(TestControllerServlet.class);

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String command = request.getParameter("command");
        String answer;
        TestManager manager = TestManager.getInstance();
        try {
            if ("ping".equals(command)) {
                answer = "OK";
            } else if ("status".equals(command)) {
                DetailedRunStatus status = manager.getDetailedStatus();
                answer = status.getStatus() == RunStatus.RUNNING ? "RUNNING"
                        : "READY" + (status.isDbBackupRequired() ? ";BACKUP_DB" : "");
            } else if ("getResults".equals(command)) {
                answer = new TesterJaxbService().marshalTestResults(manager.getTestResults());
            } else if ("RunTest".equals(command)) {
                Map<String, String> parms = new HashMap<String, String>();
                for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet()) {
                    parms.put(e.getKey(), e.getValue()[0]);
                }
                manager.startTest(parms.get("className"), parms);
                answer = "OK";
            } else {
                answer = "ERROR: unknown command " + command;
            }
        } catch (Exception e) {
            logger.error("Test command " + command + " failed", e);
            answer = "ERROR: " + e.getMessage();
        }
        response.setContentType("text/plain; charset=UTF-8");
        response.getWriter().write(answer);
    }
}
