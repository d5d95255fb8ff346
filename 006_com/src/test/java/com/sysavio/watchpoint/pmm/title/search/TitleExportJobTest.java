package com.sysavio.watchpoint.pmm.title.search;

import static org.junit.Assert.assertEquals;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.PmmTestServices;
import com.sysavio.watchpoint.pmm.title.TitleManager;
import com.sysavio.watchpoint.pmm.title.search.ExportHelper.ColumnInfo;
import com.sysavio.watchpoint.pmm.util.ServiceUtil;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The CSV export: a title found over the database by the title search service (registered
 * as TitleActivator registers it; its rows come from the index, an in-process node) is written by
 * the export with its column header, the value
 * with a comma and quotes encoded. PostgreSQL schema pmm_test.
 */
public class TitleExportJobTest {

    private static TitleManager titleManager;

    @BeforeClass
    public static void setUp() throws Exception {
        titleManager = PmmTestServices.start("title-export-test", 9360);
        ServiceUtil.addService(new TitleSearchService());
    }

    @AfterClass
    public static void tearDown() throws Exception {
        ServiceUtil.removeService(ITitleSearchService.class);
        PmmTestServices.stop();
    }

    @Test
    public void searchResultIsExportedAsCsv() throws Exception {
        assertEquals("Name\r\n\"Red, \"\"Blue\"\" film\",\r\n", exportDisplayTitle("Red, \"Blue\" film", "Name", false));
    }

    @Test
    public void quickInfoValueWithACommaStaysInItsCsvField() throws Exception {
        assertEquals("Quick Info\r\n\"Title:Night, Day;\"\r\n", exportDisplayTitle("Night, Day", "Title", true));
    }

    /** Indexes a planned title of that name, searches it and exports its display title column as CSV. */
    private String exportDisplayTitle(String name, String columnName, boolean quickInfo) throws Exception {
        Title title = PmmTestServices.plannedTitle(name);
        titleManager.syncElasticSearch(title);
        ElasticSearchConnection.getInstance().getTransportClient().admin().indices().prepareRefresh().get();
        List<ColumnInfo> columns = Arrays.asList(
            new ColumnInfo(columnName, quickInfo, "/Fields/Title/DisplayTitle/Value", "PACKAGE/TITLE", FieldType.ASSET, "string", false));
        ITitleSearchService search = ServiceRegistry.getDefault().lookup(ITitleSearchService.class);
        TitleSearchResult result = search.getTitleSearchResults(Arrays.asList(title.getId()), new ArrayList<SearchColumn>(columns),
            CriteriaMode.MASTER);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ExportHelper export = new ExportHelper(out, StandardCharsets.UTF_8, columns);
        export.addHeader();
        for (TitleSearchResult.SearchRow row : result.getRows()) {
            export.handleRecord(row);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
