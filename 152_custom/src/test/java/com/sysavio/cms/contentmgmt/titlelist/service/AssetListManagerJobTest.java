/*
 * Integration test that resets a PostgreSQL schema and starts the test PMM services with
 * AssetListManager bound in the test naming map. It then sends workflow requests to
 * CMAdaptorService through DeviceServicesHost. Rows are inserted with plain SQL, so the lists,
 * their metadata and the one list asset exist before any request is posted. The ack helper
 * requires every answer to be an ack and returns it, while the nack checks post directly so they
 * can read the error message.
 */
package com.sysavio.cms.contentmgmt.titlelist.service;

import static com.ericsson.cms.devices.webservices.DeviceServicesHost.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.devices.webservices.DeviceServicesHost;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.PmmTestDb;
import com.sysavio.watchpoint.pmm.title.PmmTestNaming;
import com.sysavio.watchpoint.pmm.title.PmmTestServices;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Title lists: a barker title list stored in the title database (TitleList.hbm.xml tables,
 * PostgreSQL schema titlelist_test) with one asset of a planned title; through
 * CMAdaptorService and AssetListManager (cms/AssetListManager/local) 01CM81 answers the lists' ids,
 * 01CM82 the list's properties, 01CM73 its title ids, and 01CM70 exports it with the installed
 * exporter (BarkerExporter); an unknown list's export and title ids are answered NACK.
 */
public class AssetListManagerJobTest {

    /**
     * Gives each test a fresh directory for the export file; JUnit deletes it after the test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Shared by all tests and stopped in tearDown. It is created only after the services and the
     * naming binding are in place.
     */
    private static DeviceServicesHost host;

    @BeforeClass
    public static void setUp() throws Exception {
        // Drops the test schema first so each run starts without the tables and rows of an earlier
        // run; cascade also removes the objects that depend on it.
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
                Statement s = c.createStatement()) {
            s.execute("drop schema if exists titlelist_test cascade");
        }
        // Both properties are set before PmmTestServices.start, so anything read during startup
        // already sees them.
        System.setProperty("pmm.test.schema", "titlelist_test");
        System.setProperty("com.sysavio.cms.product.dir", new File("product").getAbsolutePath());
        PmmTestServices.start("titlelist-test", 0);
        // Registers the manager after the services start and before the host is built, so requests
        // posted later can look it up under this name.
        PmmTestNaming.BINDINGS.put("java:global/cms/AssetListManager/local", new AssetListManager());
        host = new DeviceServicesHost();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        host.stop();
        PmmTestServices.stop();
    }

    @Test
    public void listIdsPropertiesTitlesAndExport() throws Exception {
        // The planned title supplies the title id and the id of its first TITLE asset, which the
        // list rows below reference.
        Title title = PmmTestServices.plannedTitle("Barker title");
        long assetId = title.getAssets("TITLE").get(0).getId();
        // Inserts lists 1 and 2, so the id listing below must answer "1,2". List 2 has no
        // description, metadata or assets.
        PmmTestDb.sql("insert into cms_assetlist (id_, name, description) values (1, 'Morning barker', 'Morning titles'), (2, 'Other', null)");
        // List 1 gets three metadata entries at positions 0 to 2. The string entry and the two
        // time entries each fill a different value column and leave the other null.
        PmmTestDb.sql("insert into cms_assetlist_metadata (assetlist_id, pos, name, data_type, string_value, time_value) values "
                + "(1, 0, 'Channel Id', 'STRING', 'ch1', null), (1, 1, 'Playout Start Time', 'TIME', null, '06:00'), "
                + "(1, 2, 'Playout Stop Time', 'TIME', null, '18:00')");
        // Concatenates the real title and asset ids into the SQL, so the list's single entry at
        // position 0 points at the planned title.
        PmmTestDb.sql("insert into cms_assetlist_asset (id_, assetlist_id, pos, title_id, asset_id) values (1, 1, 0, "
                + title.getId() + ", " + assetId + ")");
        PmmTestDb.sql("insert into cms_assetlist_asset_metadata (assetlist_asset_id, pos, name, string_value) values (1, 0, 'Action', 'Y')");

        // Expects the ids comma-separated in ascending order.
        assertEquals("1,2", ack(request("01CM81")).getValue("titleListIds"));
        WorkflowMessage properties = request("01CM82");
        properties.putValue("titleListId", "1");
        // Names go in as numbered keys and the answer returns value1, value2 in the same
        // numbering. The second name skips the middle entry, which checks lookup by name rather
        // than by position.
        properties.putValue("name1", "Channel Id");
        properties.putValue("name2", "Playout Stop Time");
        WorkflowMessage answer = ack(properties);
        assertEquals("ch1", answer.getValue("value1"));
        assertEquals("18:00", answer.getValue("value2"));
        WorkflowMessage titles = request("01CM73");
        titles.putValue("titleListId", "1");
        // List 1 holds one asset, so the answer is just that title's id.
        assertEquals(String.valueOf(title.getId()), ack(titles).getValue("titleIdList"));

        WorkflowMessage export = request("01CM70");
        export.putValue("titleListId", "1");
        // Writes into the per-test folder. The answer's filePath is then read back as UTF-8 text.
        export.putValue("dirPath", dir.getRoot().getPath());
        String json = new String(Files.readAllBytes(new File(ack(export).getValue("filePath")).toPath()), StandardCharsets.UTF_8);
        // Checks that the channel id appears as the description and the asset id as a quoted
        // string, with the spacing around colons that the export writes.
        assertTrue(json, json.contains("\"description\" : \"ch1\"") && json.contains("\"assetId\" : \"" + assetId + "\""));
        // Reuses the export request with a list id that was never inserted, and posts it without
        // ack because a nack is expected.
        export.putValue("titleListId", "99");
        WorkflowMessage unknown = host.post(export, "CMAdaptorService");
        assertEquals(WorkflowMessage.MessageType.nack, unknown.getType());
        assertTrue(unknown.getValue("error-message"), unknown.getValue("error-message").contains("The title list[99] does not exist."));
    }

    @Test
    public void anUnknownListsTitleIdsAreAnsweredNack() throws Exception {
        // Neither test inserts id 98, so the outcome does not depend on the order the tests run
        // in.
        WorkflowMessage titles = request("01CM73");
        titles.putValue("titleListId", "98");
        WorkflowMessage unknown = host.post(titles, "CMAdaptorService");
        assertEquals(WorkflowMessage.MessageType.nack, unknown.getType());
        // String.valueOf keeps a missing error message from failing with an exception; it becomes
        // "null" and the assertion fails with that text instead.
        assertTrue(String.valueOf(unknown.getValue("error-message")), String.valueOf(unknown.getValue("error-message")).contains("Title list id:98 does not exist"));
    }

    private static WorkflowMessage ack(WorkflowMessage request) throws Exception {
        WorkflowMessage answer = host.post(request, "CMAdaptorService");
        // Uses the error message as the assertion text, so a failed request shows why it was not
        // acked.
        assertEquals(String.valueOf(answer.getValue("error-message")), WorkflowMessage.MessageType.ack, answer.getType());
        return answer;
    }
}
