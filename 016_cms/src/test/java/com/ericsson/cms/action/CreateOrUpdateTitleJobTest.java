package com.ericsson.cms.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sysavio.watchpoint.pmm.title.TitleManager;
import com.sysavio.watchpoint.pmm.title.conf.SpecificationManager;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestService;
import com.sysavio.watchpoint.pmm.util.ServiceUtil;

import java.io.File;

import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.graph.exe.ProcessInstance;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.cmsapi.TitleIngestApi;
import stubs.jboss.HostNaming;
import stubs.jboss.HostTransactionManager;

/**
 * Job 12: the step CreateOrUpdateTitleByWebService, run as a node-enter action of a jPDL process
 * instance, fills the installation's ADI template (product/conf/workflow/preferences/profiles/
 * L2V-ADI.xml) from the event JSON and posts it to the CMS title ingest API (setting
 * cms.api.app.url; the stand-in hands the document to the title services' TitleIngestService).
 * The title services hold no CableLabs ADI 1.1 specification plug-in, so the ingest is refused and
 * the step fails after its retries with the API's answer; no title id is set.
 */
public class CreateOrUpdateTitleJobTest {

    private static final String TEMPLATE = "<process-definition name='l2v'>"
            + "<start-state name='start'><transition to='create'/></start-state>"
            + "<node name='create'><event type='node-enter'>"
            + "<action class='com.ericsson.cms.action.CreateOrUpdateTitleByWebService'>"
            + "<eventJson>event</eventJson><creationResult>created</creationResult><titleId>titleId</titleId></action>"
            + "</event><transition to='end'/></node>"
            + "<end-state name='end'/></process-definition>";

    private static TitleIngestApi api;

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("com.sysavio.cms.product.dir", new File("product").getAbsolutePath());
        HostNaming.install();
        // the host's container transactions, which the ingest service's @Transactional asks for
        HostNaming.bind("java:/TransactionManager", new HostTransactionManager());
        ServiceUtil.addService(new SpecificationManager());
        ServiceUtil.addService(new TitleManager());
        ServiceUtil.addService(new TitleIngestService());
        api = new TitleIngestApi(0);
        api.start();
        System.setProperty("cms.api.app.url", api.getUrl());
    }

    @AfterClass
    public static void stop() {
        api.stop();
    }

    @Test
    public void theFilledTemplateIsPostedAndTheIngestServicesRefusalFailsTheStep() {
        ProcessInstance process = new ProcessInstance(ProcessDefinition.parseXmlString(TEMPLATE));
        process.getContextInstance().setVariable("event", "{\"title\":\"Game night\",\"eventId\":\"EV0000000000000042\","
            + "\"schedules\":[{\"actualStartUtc\":\"2026-12-17T18:00:00Z\",\"actualEndUtc\":\"2026-12-17T20:15:30Z\"}]}");
        try {
            process.signal();
            fail("the step went on without a title");
        } catch (RuntimeException e) {
            Throwable cause = e;
            while (cause.getCause() != null && !(cause instanceof IllegalStateException)) {
                cause = cause.getCause();
            }
            assertTrue(String.valueOf(cause.getMessage()), cause.getMessage().startsWith("Response status code is 400"));
            assertTrue(cause.getMessage(), cause.getMessage().contains("Failed to identify the specification"));
        }
        assertEquals(null, process.getContextInstance().getVariable("titleId"));
    }
}
