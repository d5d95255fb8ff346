/*
 * Starts an in-process Elasticsearch node once for the class and writes a connection config file
 * that points at it. It also sets the product directory property, and both are in place before
 * ElasticSearchConnection.getInstance is called. The single test writes three titles with
 * runCommandHA and refreshes the indices so searches can see them. It then runs the quick,
 * advanced, count and count-by-term commands with runCommandOnce on that one shared connection.
 * Finally it deletes a title, refreshes again and counts once more, so each search step depends on
 * the writes and refreshes that come before it.
 */
package com.ericsson.cms.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.search.cmd.AdvancedSearchCommand;
import com.ericsson.cms.search.cmd.CountByTermSearchCommand;
import com.ericsson.cms.search.cmd.DeleteTitleCommand;
import com.ericsson.cms.search.cmd.QuickSearchCommand;
import com.ericsson.cms.search.cmd.SaveTitleCommand;
import com.ericsson.cms.search.cmd.TitleCountCommand;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;

import stubs.search.EmbeddedElasticsearch;

/**
 * Jobs: the title index (save, delete) and title search over Elasticsearch (quick, advanced,
 * count, count by term), through the search commands on an in-process node.
 */
public class ElasticSearchTitleSearchTest {

    private static final File HOME = new File("target/es-title-search-test");
    private static EmbeddedElasticsearch node;
    private static ElasticSearchConnection connection;

    @BeforeClass
    public static void setUp() throws Exception {
        // Wiping the home first keeps documents from an earlier run out of the counts; one
        // leftover "Red Sky" title would turn the expected 2 into 3.
        FileUtils.deleteDirectory(HOME);
        // The cluster name and port given here must match the ones written into the config file
        // just below, or the connection reaches no node.
        node = EmbeddedElasticsearch.start(new File(HOME, "node"), "cms-test", 9351);
        File conf = new File(HOME, ElasticSearchConnection.CONFIG_FILE);
        // Creates any directories between HOME and the config file so the writer can open it.
        conf.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(conf)) {
            w.write("cluster.name=cms-test\nhosts=127.0.0.1:9351\n");
        }
        System.setProperty("com.sysavio.cms.product.dir", HOME.getAbsolutePath());
        connection = ElasticSearchConnection.getInstance();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // The client connection is closed before the node it talks to is stopped.
        connection.close();
        node.stop();
    }

    /**
     * Builds a PACKAGE group holding one TITLE item. The package identifier is "PKG" plus the id,
     * so title(3, ...) carries PKG3, which the advanced search asks for; partnerId is the term the
     * by-partner count groups on.
     */
    private static Title title(long id, long partnerId, String name) {
        Group pkg = new Group();
        pkg.setType("PACKAGE");
        pkg.addField(new Field("/Fields/Identifier/Id", "PKG" + id));
        Item item = new Item();
        item.setType("TITLE");
        item.addField(new Field("/Fields/Title/DisplayTitle/Value", name));
        pkg.addChild(item);
        // Types every field through the metadata model's mapping before the asset is attached to
        // the title and indexed.
        for (Field f : pkg.getAllDescendantAssetFields()) {
            DataTypeMappingReader.getInstance().typeField(f);
        }
        Title title = new Title();
        title.setId(id);
        title.setPartnerId(partnerId);
        title.setStatus(TitleStatus.values()[0]);
        title.setIsActive(true);
        title.setCreateDate(new Date());
        title.setLastModifiedTime(new Date());
        title.setAsset(pkg);
        return title;
    }

    @Test
    public void titlesAreIndexedSearchedAndDeleted() throws Exception {
        // Partner 5 gets two titles and partner 7 one; two display names contain "sky" and one
        // contains "blue".
        for (Title t : Arrays.asList(title(1, 5, "Red Sky"), title(2, 5, "Blue Planet"), title(3, 7, "Red Sky Again"))) {
            assertTrue(connection.runCommandHA(new SaveTitleCommand(ElasticSearchIndexType.MASTER, t, false)));
        }
        // Without this refresh the searches that follow may not see the documents just written.
        connection.getTransportClient().admin().indices().prepareRefresh().get();

        SearchParameters params = new SearchParameters();
        // The result field takes the full /PACKAGE/TITLE path, whereas predicates give the field
        // path and the asset type separately.
        params.setFields(Collections.singletonList(
            new SearchParameters.FieldInfo("/PACKAGE/TITLE/Fields/Title/DisplayTitle/Value", "string")));
        params.setPageSize(10);
        // Lower-case "blue" matches only "Blue Planet", so the count is 1 and the first value of
        // the first row is the display title requested in params.
        QuickSearchCommand quick = new QuickSearchCommand("blue", params);
        assertTrue(connection.runCommandOnce(quick));
        assertEquals(1, quick.getSearchResult().getCount());
        assertEquals("Blue Planet", quick.getSearchResult().getRows().get(0).getFirstValueAsString(0));

        AdvancedSearchCommand advanced = new AdvancedSearchCommand(new ExpValue(new PredicateRightValue(
            "/Fields/Identifier/Id", "PACKAGE", FieldType.ASSET, Arrays.asList("PKG3"), LogicalOperator.EQUAL, false)), params);
        // With ids only, the hits come back through getSearchResultIds; PKG3 was given to title 3,
        // so the list is [3].
        advanced.setFetchIdsOnly(true);
        assertTrue(connection.runCommandOnce(advanced));
        assertEquals(Arrays.asList(3L), advanced.getSearchResultIds());
        // an asset type the metadata model does not know is refused, not searched for no hits
        AdvancedSearchCommand unknown = new AdvancedSearchCommand(new ExpValue(new PredicateRightValue(
            "/Fields/Identifier/Id", "abcd1234", FieldType.ASSET, Arrays.asList("PKG3"), LogicalOperator.EQUAL, false)), params);
        assertFalse(connection.runCommandOnce(unknown));

        // CONTAINS "sky" on the TITLE display title matches "Red Sky" and "Red Sky Again", giving
        // a count of 2.
        ExpValue sky = new ExpValue(new PredicateRightValue("/Fields/Title/DisplayTitle/Value", "TITLE",
            FieldType.ASSET, Arrays.asList("sky"), LogicalOperator.CONTAINS, false));
        TitleCountCommand count = new TitleCountCommand(sky, params);
        assertTrue(connection.runCommandOnce(count));
        assertEquals(2, count.getTitleCount());

        // Each key is a partnerId as a string and each value is its number of titles: "5" has 2
        // (titles 1 and 2) and "7" has 1 (title 3).
        CountByTermSearchCommand byPartner = new CountByTermSearchCommand("partnerId", null, params);
        assertTrue(connection.runCommandOnce(byPartner));
        Map<String, Long> expected = new HashMap<String, Long>();
        expected.put("5", 2L);
        expected.put("7", 1L);
        assertEquals(expected, byPartner.getAggregationSearchResults());

        // Deleting title 1 ("Red Sky") and refreshing leaves only "Red Sky Again" matching "sky",
        // so a fresh count command returns 1.
        assertTrue(connection.runCommandHA(new DeleteTitleCommand(ElasticSearchIndexType.MASTER, 1L)));
        connection.getTransportClient().admin().indices().prepareRefresh().get();
        count = new TitleCountCommand(sky, params);
        assertTrue(connection.runCommandOnce(count));
        assertEquals(1, count.getTitleCount());
    }
}
