package com.ericsson.cms.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sysavio.watchpoint.pmm.title.PmmTestServices;
import com.sysavio.watchpoint.pmm.title.ingest.ITitleIngestService;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestService;
import com.sysavio.watchpoint.pmm.util.ServiceUtil;

import java.io.File;

import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.graph.exe.ProcessInstance;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.cmsapi.TitleIngestApi;

/**
 * The step CreateOrUpdateTitleByWebService, run as a node-enter action of a jPDL process
 * instance, fills the installation's ADI template (product/conf/workflow/preferences/profiles/
 * L2V-ADI.xml) from the event JSON and posts it to the CMS title ingest API (setting
 * cms.api.app.url; the stand-in hands the document to the title services' TitleIngestService).
 * The title services (over PmmTestServices, schema pmm_test) load the content specification
 * plug-ins, so the document is taken as CableLabs ADI 1.1 (CL1_1); tried from behind the licence
 * check: the title licence limit (the host's cms/LicenseManager/local refuses here) refuses the
 * new title, and the step fails after its retries with the API's answer; no title id is set.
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
        PmmTestServices.start("l2v-title-test", 0);
        PmmTestServices.loadSpecificationPlugins();
        ServiceUtil.addService(new TitleIngestService());
        api = new TitleIngestApi(0);
        api.start();
        System.setProperty("cms.api.app.url", api.getUrl());
    }

    @AfterClass
    public static void stop() throws Exception {
        api.stop();
        ServiceUtil.removeService(ITitleIngestService.class);
        PmmTestServices.stop();
    }

    @Test
    public void theFilledTemplateIsPostedAsCL1_1AndTheLicenceLimitFailsTheStep() {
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
            assertTrue(String.valueOf(cause.getMessage()), cause.getMessage().startsWith("Response status code is 500"));
            assertTrue(cause.getMessage(), cause.getMessage().contains("Cannot create master or series titles."));
        }
        assertEquals(null, process.getContextInstance().getVariable("titleId"));
    }
}
