/*
 * Runs two scenarios on the services that PmmTestServices starts with an index node on port 9359.
 * The first updates a planned title inside a user transaction, then checks the revision numbers,
 * compares revisions through the registered compare service and sends the title through its TTV
 * XML document and back. The second registers the resource, asset property and activity services,
 * checks key frame and thumbnail registration, and answers the activity service's process query
 * from an in-process HTTP server.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sun.net.httpserver.HttpServer;
import com.sysavio.watchpoint.pmm.entities.activity.ITitleActivity;
import com.sysavio.watchpoint.pmm.entities.activity.TitleActivityType;
import com.sysavio.watchpoint.pmm.title.activity.TitleActivityService;
import com.sysavio.watchpoint.pmm.title.resource.TitleResourceManager;
import com.sysavio.watchpoint.pmm.util.ServiceUtil;
import com.sysavio.workflow.api.API;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import static org.junit.Assert.assertNull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.workflow.core.service.ServiceRegistry;

import javax.transaction.UserTransaction;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * A title updated through the title manager has two metadata revisions; the title compare
 * service (as TitleActivator registers it) finds the two revisions different and a revision equal
 * to itself; the title goes to its TTV XML document and back. PostgreSQL schema pmm_test,
 * index on an in-process node. Also the title's key frames and thumbnails (kept as title asset
 * properties) and its activity history (the workflow server's processes of the title).
 */
public class TitleVersionsJobTest {

    /**
     * Display title field path, both written and read in the tests.
     */
    private static final String NAME = "/Fields/Title/DisplayTitle/Value";
    private static TitleManager titleManager;

    @BeforeClass
    public static void setUp() throws Exception {
        titleManager = PmmTestServices.start("title-versions-test", 9359);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        PmmTestServices.stop();
    }

    @Test
    public void revisionsAreComparedAndTheTitleGoesToXmlAndBack() throws Exception {
        long id = PmmTestServices.plannedTitle("First cut").getId();
        // read and updated in one transaction, as the workflow handlers do
        UserTransaction tx = (UserTransaction) PmmTestNaming.BINDINGS.get("UserTransaction");
        // Commit sits in finally, so the transaction is ended even when the update fails.
        tx.begin();
        try {
            Title title = titleManager.getForUpdate(id);
            title.getAssets("TITLE").get(0).updateFieldValue(NAME, "Final cut");
            titleManager.update(title, false, new TitleActionSource("test", null, "user5b"));
        } finally {
            tx.commit();
        }

        Title updated = titleManager.get(id);
        // Planning stored revision 1 and the update made revision 2.
        assertEquals(2, updated.getAsset().getLatestRevisionNumber());
        ITitleCompareService compare = ServiceRegistry.getDefault().lookup(ITitleCompareService.class);
        // Revisions 1 and 2 differ in the display title, while a revision compared with itself is
        // equal.
        assertTrue(compare.areTitleVersionsDifferent(id, "1", "2"));
        assertFalse(compare.areTitleVersionsDifferent(id, "2", "2"));
        // Reading by revision "1" gives the value from before the update.
        assertEquals("First cut", titleManager.get(id, "1").getAssets("TITLE").get(0).getFirstField(NAME).getValue());

        Document xml = titleManager.getTTVDocument(updated);
        // Converting back from the XML keeps the title's id and its latest display title.
        Title back = titleManager.getTitle(xml);
        assertEquals(Long.valueOf(id), back.getId());
        assertEquals("Final cut", back.getAssets("TITLE").get(0).getFirstField(NAME).getValue());
    }

    @Test
    public void activityHistoryKeyFramesAndThumbnailsOfATitle() throws Exception {
        Title title = PmmTestServices.plannedTitle("Framed");
        long id = title.getId();
        // Key frames and thumbnails are kept per asset, so the TITLE item's id is needed along
        // with the title id.
        long asset = title.getAssets("TITLE").get(0).getId();
        // registered as TitleActivator registers them (the resource manager joins the product's cluster)
        org.apache.commons.io.FileUtils.copyFileToDirectory(new java.io.File("product/conf/neptune/cluster.properties"),
            new java.io.File(System.getProperty("com.sysavio.cms.product.dir"), "conf/neptune"));
        // Depends on the cluster.properties copy just above being in the product folder first.
        ServiceUtil.addService(new TitleResourceManager());
        ServiceUtil.addService(new TitleAssetPropertyManager());
        ServiceUtil.addService(new TitleAssetResourceManager());
        ServiceUtil.addService(new TitleActivityService());
        ITitleAssetResourceManager resources = ServiceRegistry.getDefault().lookup(ITitleAssetResourceManager.class);
        // The frame path carries the title id so the assertion can tell it apart.
        resources.registerKeyFrames(id, asset, "TITLE", "/media/frames/" + id);
        resources.registerThumbnail(id, asset, "TITLE", "/media/thumbs/small.jpg");
        resources.registerThumbnail(id, asset, "TITLE", "/media/thumbs/large.jpg");
        assertEquals("/media/frames/" + id, resources.getKeyFrames(id, asset).getResourcePath());
        assertEquals(1, resources.getThumbnails(id).size()); // the large one is left out
        // Per asset, the thumbnail read back is the small one registered first.
        assertEquals("/media/thumbs/small.jpg", resources.getThumbnail(id, asset).getResourcePath());
        resources.unregisterKeyFrames(id, asset);
        // Once unregistered, the key frames read back as null rather than throwing.
        assertNull(resources.getKeyFrames(id, asset));

        // the activity history asks the workflow server's process API (answered here by the test)
        List<String> queries = new ArrayList<>();
        // Port 0 lets the system choose a free port, which is read back to build the API URL.
        HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        api.createContext("/workflow/api/processes", exchange -> {
            // Each query string is recorded for the later check that the title id was sent.
            queries.add(exchange.getRequestURI().getQuery());
            // One completed Ingest process for this title, enough for a single historical
            // activity.
            byte[] body = ("{\"total\":1,\"items\":[{\"id\":\"41\",\"template\":\"Ingest\",\"current\":\"end\","
                + "\"status\":\"COMPLETED\",\"titleId\":\"" + id + "\"}]}").getBytes("UTF-8");
            // The declared length matches the bytes written next.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        api.start();
        // Points the workflow API client at the local server; the property is cleared in finally
        // so later code does not reach a stopped server.
        System.setProperty(API.URL_PROPERTY, "http://127.0.0.1:" + api.getAddress().getPort() + "/workflow/api");
        try {
            List<ITitleActivity> history = ServiceRegistry.getDefault().lookup(ITitleActivityService.class).getActivity(id);
            assertEquals(1, history.size());
            assertEquals(TitleActivityType.HISTORICAL, history.get(0).getActivityType());
            assertEquals(Long.valueOf(id), history.get(0).getTitleId());
            assertEquals("Ingest", history.get(0).getProcess().getProcessDefinitionName());
            assertTrue(queries.get(0), queries.get(0).contains("titleId=" + id));
        } finally {
            // Stops at once, with no wait for open exchanges.
            api.stop(0);
            System.clearProperty(API.URL_PROPERTY);
        }
    }
}
