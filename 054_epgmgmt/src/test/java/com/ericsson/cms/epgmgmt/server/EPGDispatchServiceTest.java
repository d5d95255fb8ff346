/*
 * Runs the dispatch service against handlers declared in epg-dispatch-test.xml, a context loaded
 * once before the tests and closed after them. One test sends the two clock actions one at a time.
 * One sends them in a batch with an action that has no handler between them. The last sends that
 * action alone and expects it to throw.
 */
package com.ericsson.cms.epgmgmt.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.ericsson.cms.epgmgmt.shared.Action;
import com.ericsson.cms.epgmgmt.shared.BatchResult;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetCurrentTimeAction;
import com.ericsson.cms.epgmgmt.shared.GetServerCurrentDateTimeAction;
import com.ericsson.cms.epgmgmt.shared.LongResult;
import com.ericsson.cms.epgmgmt.shared.ServerTimeResult;
import com.ericsson.cms.epgmgmt.shared.StringResult;

/**
 * The dispatch back end with the clock look-ups: the servlet takes the Dispatch of the
 * Spring context, the registry finds each action's handler, batched actions come back one result
 * each.
 */
public class EPGDispatchServiceTest {

    /**
     * Static so it can be loaded once for the class and closed afterwards; the tests never read
     * it, and each builds its service with no argument.
     */
    private static ClassPathXmlApplicationContext context;

    /** An action no handler is registered for. */
    @SuppressWarnings("serial")
    static class UnknownAction implements Action<StringResult> {
    }

    @BeforeClass
    public static void loadContext() {
        // Loaded before any test builds a service, since every action below must find a handler
        // among the beans this file declares.
        context = new ClassPathXmlApplicationContext("epg-dispatch-test.xml");
    }

    @AfterClass
    public static void closeContext() {
        context.close();
    }

    @Test
    public void actionReachesItsHandler() throws Exception {
        EPGDispatchService service = new EPGDispatchService();
        // The clock is read before and after the call, so the handler's time must fall in that
        // window; e.g. with before=1000 and after=1003, any value from 1000 to 1003 passes.
        long before = System.currentTimeMillis();
        LongResult now = (LongResult) service.execute(new GetServerCurrentDateTimeAction());
        assertTrue(now.getValue() >= before && now.getValue() <= System.currentTimeMillis());
        ServerTimeResult time = (ServerTimeResult) service.execute(new GetCurrentTimeAction());
        // For the second clock only the lower bound is checked, against the same starting time.
        assertTrue(time.getServerTime().getDate().getTime() >= before);
    }

    @Test
    public void batchKeepsOrderAndReportsFailuresPerAction() throws Exception {
        EPGDispatchService service = new EPGDispatchService();
        // The unknown action sits in the middle, so the test shows that its failure neither stops
        // the batch nor shifts the later results out of place.
        List<Action<?>> actions = new ArrayList<Action<?>>(Arrays.<Action<?>>asList(
                new GetServerCurrentDateTimeAction(), new UnknownAction(), new GetCurrentTimeAction()));
        List<BatchResult> results = service.execute(actions);
        assertEquals(3, results.size());
        assertTrue(results.get(0).getResult() instanceof LongResult);
        assertFalse(results.get(1).isSucceed());
        // The failed entry carries an exception whose message must name the action's class.
        assertTrue(results.get(1).getException().getMessage().contains("UnknownAction"));
        assertTrue(results.get(2).getResult() instanceof ServerTimeResult);
    }

    @Test(expected = DispatchException.class)
    public void singleActionWithoutHandlerFails() throws Exception {
        // Sent alone, the same action is not wrapped in a BatchResult but thrown as
        // DispatchException.
        new EPGDispatchService().execute(new UnknownAction());
    }
}
