/*
 * Runs three crawler checks against in-memory H2 tables. The first writes an image-store plug-in
 * manifest and serves a fixed body over local HTTP. It then fills IMAGE_FILES with two unready
 * rows, hands that table to the crawler's DbOperations, publishes START on the crawler topic and
 * polls until both rows are ready. Each row is then checked for a cleared lock, its internal file
 * name, the stored bytes and the image service's answer. The second test calls the lock statement
 * directly to check its row limit, and the third checks that the loader goes on scheduling after
 * loads throw.
 */
package com.ericsson.cms.epgmgmt.graphic.crawler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.epgmgmt.cluster.HazelcastManager;
import com.ericsson.cms.epgmgmt.cluster.message.CrawlerTopicMessage;
import com.ericsson.cms.epgmgmt.entity.ImageFiles;
import com.ericsson.cms.epgmgmt.entity.enumeration.CrawlerOperationEnum;
import com.ericsson.cms.epgmgmt.graphic.crawler.configuration.CrawlerConfiguration;
import com.ericsson.cms.epgmgmt.graphic.crawler.jdbc.DbOperations;
import com.ericsson.cms.epgmgmt.graphic.crawler.loader.CrawlerJobDataLoader;
import com.ericsson.cms.epgmgmt.license.EpgTestContext;
import com.ericsson.cms.epgmgmt.service.IEPGImageService;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import javax.ws.rs.core.Response;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * Image rows not yet downloaded are locked by the crawler's loader, fetched by its workers from
 * an HTTP source, kept by the image-store plug-in (JPF, loaded from the product's plug-in folder) and
 * marked ready. The loader's lock statement is written for MySQL ("update epgmanager.IMAGE_FILES iFile
 * set iFile.LOCKED_BY=? ... limit ?"), which PostgreSQL refuses, so the crawler's database here is H2 in
 * MySQL mode with the schema EPGMANAGER; the rest of the module stays on PostgreSQL.
 */
public class ImageCrawlerJobTest {

    /**
     * Declares the imagestoreProvider extension point with a class parameter, and one extension,
     * "folder", whose class is stubs.epg.FolderImageStore.
     */
    private static final String PLUGIN_XML = "<?xml version=\"1.0\"?>\n<!DOCTYPE plugin PUBLIC \"-//JPF//Java Plug-in Manifest 1.0\" \"http://jpf.sourceforge.net/plugin_1_0.dtd\">\n"
            + "<plugin id=\"com.ericsson.cms.epgmgmt.imagestore\" version=\"1.0.0\">"
            + "<extension-point id=\"imagestoreProvider\"><parameter-def id=\"class\"/></extension-point>"
            + "<extension plugin-id=\"com.ericsson.cms.epgmgmt.imagestore\" point-id=\"imagestoreProvider\" id=\"folder\">"
            + "<parameter id=\"class\" value=\"stubs.epg.FolderImageStore\"/></extension></plugin>";

    @Test
    public void imageRowsAreCrawledIntoTheImageStore() throws Exception {
        // Written under the product folder's plug-in path before EpgTestContext.get() is called
        // below.
        FileUtils.write(new File(EpgTestContext.productDir(), "plugins/epgmgmt/imagestore/plugin.xml"), PLUGIN_XML, StandardCharsets.UTF_8);
        byte[] png = "png image".getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system choose a free port; it is read back when the image URL is built.
        HttpServer source = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path under /img/ gets the same PNG body with status 200 and its exact length, so
        // both rows download identical bytes.
        source.createContext("/img/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        source.start();
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after each connection that
        // DriverManagerDataSource opens is closed. INIT creates and selects the EPGMANAGER schema,
        // and the escaped semicolon separates its two statements.
        JdbcTemplate db = new JdbcTemplate(new DriverManagerDataSource(
                "jdbc:h2:mem:crawler;DB_CLOSE_DELAY=-1;MODE=MySQL;INIT=CREATE SCHEMA IF NOT EXISTS EPGMANAGER\\;SET SCHEMA EPGMANAGER"));
        db.execute("CREATE TABLE IMAGE_FILES (IMAGE_FILE_ID VARCHAR(255), PROVIDER_ID BIGINT, ENTITY_TYPE VARCHAR(20), IMAGE_ID VARCHAR(255),"
                + " IMAGE_TYPE_ID VARCHAR(20), FILE_URL VARCHAR(500), FILE_FORMAT VARCHAR(20), FILE_WIDTH INT, FILE_HEIGHT INT,"
                + " LAST_UPDATE_DATE TIMESTAMP, UPDATE_DATE TIMESTAMP, IS_FILE_READY INT, GROUP_ID INT, LOCKED_BY VARCHAR(255),"
                + " LOCKED_AT TIMESTAMP, INTERNAL_FILE_ID VARCHAR(255), PRIMARY KEY (IMAGE_FILE_ID, PROVIDER_ID, ENTITY_TYPE))");
        String url = "http://127.0.0.1:" + source.getAddress().getPort() + "/img/";
        // Adds two rows, a station logo and a program poster, for provider 7 in group 0.
        // IS_FILE_READY is 0 so both count as not downloaded, and each URL ends with its id, for
        // example .../img/logo.png.
        for (String[] row : new String[][] { { "logo", "STATION" }, { "poster", "PROGRAM" } }) {
            db.update("INSERT INTO IMAGE_FILES (IMAGE_FILE_ID, PROVIDER_ID, ENTITY_TYPE, IMAGE_ID, IMAGE_TYPE_ID, FILE_URL, FILE_WIDTH, FILE_HEIGHT,"
                    + " LAST_UPDATE_DATE, UPDATE_DATE, IS_FILE_READY, GROUP_ID) VALUES (?, 7, ?, ?, '1', ?, 100, 50, NOW(), NOW(), 0, 0)",
                    row[0], row[1], row[0], url + row[0] + ".png");
        }

        ApplicationContext ctx = EpgTestContext.get();
        // The crawler's template is replaced with the H2 one before the crawl is started.
        ctx.getBean(DbOperations.class).setJdbcTemplate(db);
        // as a successful ingest does
        ctx.getBean(HazelcastManager.class).getCrawlerTopic().publish(new CrawlerTopicMessage(CrawlerOperationEnum.START));
        // Waits at most 120 × 250 ms = 30 s for both rows to become ready.
        for (int i = 0; i < 120 && db.queryForObject("SELECT COUNT(*) FROM IMAGE_FILES WHERE IS_FILE_READY = 1", Integer.class) < 2; i++) {
            Thread.sleep(250);
        }
        // Stops the crawler processes and the HTTP source before the rows are checked.
        ctx.getBean(CrawlerProcessesLauncher.class).stop();
        source.stop(0);

        for (Map<String, Object> row : db.queryForList("SELECT * FROM IMAGE_FILES")) {
            assertEquals(row.toString(), 1, row.get("IS_FILE_READY"));
            assertEquals(row.toString(), null, row.get("LOCKED_BY"));
            // The internal file name is provider-entity-imagefile.png, for example
            // 7-STATION-logo.png. The file itself is stored under images/7/ in the work folder.
            assertEquals("7-" + row.get("ENTITY_TYPE") + "-" + row.get("IMAGE_FILE_ID") + ".png", row.get("INTERNAL_FILE_ID"));
            assertArrayEquals(png, FileUtils.readFileToByteArray(
                    new File(System.getProperty("epg.test.workfolder"), "images/7/" + row.get("INTERNAL_FILE_ID"))));
            // the image service answers the kept image with the update date and format it was saved with
            Response image = ctx.getBean(IEPGImageService.class).getImage((String) row.get("INTERNAL_FILE_ID"), new MockHttpServletRequest());
            assertEquals(200, image.getStatus());
            assertEquals("image/png", image.getMetadata().getFirst("Content-Type"));
            // The ETag is the row's LAST_UPDATE_DATE in epoch milliseconds.
            assertEquals(((Date) row.get("LAST_UPDATE_DATE")).getTime(), image.getMetadata().getFirst("ETag"));
        }
    }

    /** A loader locks no more rows of its group than the limit it asks for. */
    @Test
    public void aLoaderLocksNoMoreRowsThanItsLimit() {
        // Uses a separately named database, so no rows are shared with the first test, and a table
        // with only the columns this test uses.
        JdbcTemplate db = new JdbcTemplate(new DriverManagerDataSource(
                "jdbc:h2:mem:crawlerlimit;DB_CLOSE_DELAY=-1;MODE=MySQL;INIT=CREATE SCHEMA IF NOT EXISTS EPGMANAGER\\;SET SCHEMA EPGMANAGER"));
        db.execute("CREATE TABLE IMAGE_FILES (IMAGE_FILE_ID VARCHAR(255), PROVIDER_ID BIGINT, ENTITY_TYPE VARCHAR(20), IMAGE_ID VARCHAR(255),"
                + " IS_FILE_READY INT, GROUP_ID INT, LOCKED_BY VARCHAR(255), LOCKED_AT TIMESTAMP, UPDATE_DATE TIMESTAMP)");
        for (String id : new String[] { "a", "b", "c" }) {
            db.update("INSERT INTO IMAGE_FILES (IMAGE_FILE_ID, PROVIDER_ID, ENTITY_TYPE, IMAGE_ID, IS_FILE_READY, GROUP_ID) VALUES (?, 7, 'PROGRAM', ?, 0, 0)", id, id);
        }
        DbOperations dbOps = new DbOperations(1);
        dbOps.setJdbcTemplate(db);
        Timestamp now = new Timestamp(System.currentTimeMillis());

        // The last argument, 2, is the limit. With three free rows in group 0, two get locked.
        assertEquals(2, dbOps.tryLockImageFileForDownload(new Object[] { "loader-1", now, now, 0, 0, now, 2 }));
        // Exactly one row is left with LOCKED_BY null.
        assertEquals(Integer.valueOf(1), db.queryForObject("SELECT COUNT(*) FROM IMAGE_FILES WHERE LOCKED_BY IS NULL", Integer.class));
    }

    /** A load that fails while the loader backs off schedules the next load, so loading goes on. */
    @Test
    public void loadingGoesOnAfterAFailedLoad() throws Exception {
        final AtomicInteger loads = new AtomicInteger();
        // Counts every load and throws on each one, so every load fails.
        DbOperations failing = new DbOperations(1) {
            @Override
            public int tryLockImageFileForDownload(Object[] val) {
                loads.incrementAndGet();
                throw new IllegalStateException("database connection lost");
            }
        };
        CrawlerConfiguration conf = new CrawlerConfiguration();
        // A 50 ms interval lets a second load come quickly.
        conf.setLoadDataInterval(50L);
        CrawlerJobDataLoader loader = new CrawlerJobDataLoader(conf, new LinkedBlockingQueue<ImageFiles>(10));
        loader.setDbOps(failing);

        loader.schedule(0L);
        // Polls for at most 40 × 50 ms = 2 s. A second load shows that the first failure did not
        // stop scheduling.
        for (int i = 0; i < 40 && loads.get() < 2; i++) {
            Thread.sleep(50);
        }
        // Shut down before asserting, so no further loads run after the test.
        loader.shutdown();
        assertTrue(loads.get() >= 2);
    }
}
