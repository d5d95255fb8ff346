/*
 * Integration test that starts the shared test services on a named node and port and queues one
 * planned title as a failed index write. It then registers the sync cleanup service and runs it
 * inside a user transaction. It checks two effects: a contains search for "queued" on the display
 * title finds exactly one title, and the failed-titles table is empty afterwards. tearDown removes
 * the cleanup service before stopping the services.
 */
package com.ericsson.cms.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.search.cmd.TitleCountCommand;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.sysavio.watchpoint.pmm.title.PmmTestDb;
import com.sysavio.watchpoint.pmm.title.PmmTestNaming;
import com.sysavio.watchpoint.pmm.title.PmmTestServices;
import com.sysavio.watchpoint.pmm.util.ServiceUtil;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;

import javax.sql.DataSource;
import javax.transaction.UserTransaction;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A title whose index write failed waits in mdm_elastic_search_failed_titles; the index
 * sync cleanup service, registered as TitleActivator registers it, writes it to the index (an
 * in-process node) and clears the queue. PostgreSQL schema pmm_test.
 */
public class ElasticSearchSyncCleanupJobTest {

    @BeforeClass
    public static void setUp() throws Exception {
        PmmTestServices.start("es-sync-cleanup-test", 9357);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        ServiceUtil.removeService(IElasticSearchTitleSyncCleanupService.class);
        PmmTestServices.stop();
    }

    @Test
    public void queuedTitleIsWrittenToTheIndexAndCleared() throws Exception {
        long titleId = PmmTestServices.plannedTitle("Queued film").getId();
        // Empties the queue first so that only this test's row is synced and the final count of
        // zero depends on it alone.
        PmmTestDb.sql("delete from mdm_elastic_search_failed_titles");
        // The type column holds the ordinal of the MASTER index type; lastmodified is 0.
        PmmTestDb.sql("insert into mdm_elastic_search_failed_titles (title_id, title_type, lastmodified) values ("
            + titleId + ", " + ElasticSearchIndexType.MASTER.ordinal() + ", 0)");
        // Registered and started through ServiceUtil, then fetched back from the registry by its
        // interface.
        ServiceUtil.addService(new ElasticSearchTitleSyncCleanupService());
        IElasticSearchTitleSyncCleanupService cleanup = ServiceRegistry.getDefault().lookup(IElasticSearchTitleSyncCleanupService.class);

        UserTransaction tx = (UserTransaction) PmmTestNaming.BINDINGS.get("UserTransaction");
        // The sync runs in a begun transaction that is committed in finally even if it throws, so
        // its database changes are committed before the table is read below.
        tx.begin();
        try {
            cleanup.syncTitles(10);
        } finally {
            tx.commit();
        }

        // Refreshes the indices so the document just written is visible to the count search;
        // without it the count could still be 0.
        ElasticSearchConnection.getInstance().getTransportClient().admin().indices().prepareRefresh().get();
        SearchParameters params = new SearchParameters();
        params.setFields(Collections.singletonList(
            new SearchParameters.FieldInfo("/PACKAGE/TITLE/Fields/Title/DisplayTitle/Value", "string")));
        // A CONTAINS search on the display title for "queued" matches the "Queued film" title
        // inserted above.
        TitleCountCommand count = new TitleCountCommand(new ExpValue(new PredicateRightValue("/Fields/Title/DisplayTitle/Value",
            "TITLE", FieldType.ASSET, Arrays.asList("queued"), LogicalOperator.CONTAINS, false)), params);
        assertTrue(ElasticSearchConnection.getInstance().runCommandOnce(count));
        assertEquals(1, count.getTitleCount());
        // Reads the queue table through the bound data source on its own connection, after the
        // transaction has committed.
        try (Connection c = ((DataSource) PmmTestNaming.BINDINGS.get("java:/neptune/datasource")).getConnection();
             ResultSet rs = c.createStatement().executeQuery("select count(*) from mdm_elastic_search_failed_titles")) {
            rs.next();
            assertEquals(0, rs.getInt(1));
        }
    }
}
