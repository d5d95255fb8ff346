/*
 * Writes a package folder holding a metadata document with one title item and a small content
 * file, then hands both paths to the ingest service found in the registry. It expects a
 * RuntimeException that starts with the licence refusal text. It then counts the asset field rows
 * holding the package identifier and expects zero. setUp starts the shared test services before it
 * registers the ingest service, and tearDown undoes this in reverse order.
 */
package com.sysavio.watchpoint.pmm.title.ingest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.util.Binder;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.title.PmmTestNaming;
import com.sysavio.watchpoint.pmm.title.PmmTestServices;
import com.sysavio.watchpoint.pmm.util.ServiceUtil;
import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tried from behind the licence check: a metadata document with its package folder
 * ingested through the title ingest service (registered as TitleActivator registers it) is
 * refused by the title licence limit, whose source (the host's cms/LicenseManager/local) refuses
 * here, and no title is stored for it. PostgreSQL schema pmm_test.
 */
public class TitleIngestJobTest {

    @BeforeClass
    public static void setUp() throws Exception {
        PmmTestServices.start("title-ingest-test", 0);
        // Registered after the shared services are up, so the registry lookup in the test finds
        // it.
        ServiceUtil.addService(new TitleIngestService());
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // Removed while the shared services are still running, which mirrors the order in setUp.
        ServiceUtil.removeService(ITitleIngestService.class);
        PmmTestServices.stop();
    }

    @Test
    public void ingestIsRefusedByTheLicenceLimit() throws Exception {
        // The nanoTime suffix makes the key unique for each run, so the final count matches only
        // rows this run could have written, not rows left by earlier runs in the same schema.
        String key = "INGEST-" + System.nanoTime();
        Group pkg = new Group();
        pkg.setType("PACKAGE");
        // The package identifier is the key, and it is the value the closing query searches for in
        // mdm_asset_field.
        pkg.addField(new Field("/Fields/Identifier/Id", key));
        Item item = new Item();
        item.setType("TITLE");
        item.addField(new Field("/Fields/Title/DisplayTitle/Value", "Ingested film"));
        pkg.addChild(item);
        File folder = new File("target/title-ingest-test/" + key);
        folder.mkdirs();
        File metadata = new File(folder, "metadata.xml");
        // The package is bound to an XML document and written as UTF-8, and this file's path is
        // the first argument of the ingest call.
        Files.write(metadata.toPath(), XMLDocumentUtility.convertToString(new Binder().bind(pkg)).getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, "film.ts").toPath(), new byte[] {1, 2, 3});

        ITitleIngestService ingest = ServiceRegistry.getDefault().lookup(ITitleIngestService.class);
        try {
            // A refusal must come as a RuntimeException, because the catch below takes nothing
            // else.
            ingest.createTitleForPackage(metadata.getPath(), folder.getPath(), "provider5b", null,
                new TitleActionSource("test", null, "user5b"));
            // fail throws an AssertionError, which is an Error and not a RuntimeException, so the
            // catch does not swallow it and the test fails.
            fail("the licence limit let the ingest pass");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Cannot create master or series titles."));
        }
        // The datasource is taken straight from the test naming bindings, so the check reads the
        // same database the services use.
        try (Connection c = ((DataSource) PmmTestNaming.BINDINGS.get("java:/neptune/datasource")).getConnection();
             PreparedStatement ps = c.prepareStatement("select count(*) from mdm_asset_field where value = ?")) {
            ps.setString(1, key);
            try (ResultSet rs = ps.executeQuery()) {
                // A count(*) query always returns exactly one row, so next() is not checked.
                rs.next();
                assertEquals(0, rs.getInt(1));
            }
        }
    }
}
