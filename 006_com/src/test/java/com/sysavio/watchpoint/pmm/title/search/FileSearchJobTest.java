package com.sysavio.watchpoint.pmm.title.search;

import static org.junit.Assert.assertEquals;

import com.sysavio.cms.title.search.entities.FileSearchResult;
import com.sysavio.watchpoint.pmm.title.PmmTestDb;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The content mapping search of ingest (TitleSearchService.findAssetWithFileName over the title
 * table and the metadata store's asset fields): a file is found by its name at the end of an
 * asset's locator, only in titles of the given provider; a name with SQL wildcards or quotes
 * matches itself only.
 */
public class FileSearchJobTest {

    private static TitleSearchService search;

    @BeforeClass
    public static void setUp() throws Exception {
        PmmTestDb.start();
        PmmTestDb.sql("create table if not exists mdm_asset_field (document_id bigint not null, asset_id bigint not null,"
            + " xpath varchar(1000) not null, value text)");
        search = new TitleSearchService();
        search.start();
    }

    @AfterClass
    public static void tearDown() {
        PmmTestDb.stop();
    }

    @Test
    public void aFileIsFoundByNameInTheProvidersTitlesOnly() throws Exception {
        long n = System.nanoTime() % 1000000000L;
        String provider = "prov" + n;
        title(n, n + 1, provider, "/in/a/movie_" + n + ".mpg");
        title(n + 2, n + 3, "other" + n, "/in/b/movie_" + n + ".mpg");
        title(n + 4, n + 5, provider, "/in/c/movieX" + n + ".mpg");

        List<FileSearchResult> found = search.findAssetWithFileName("movie_" + n + ".mpg", provider);

        assertEquals(1, found.size());
        assertEquals(Long.valueOf(n), found.get(0).getTitleId());
        assertEquals(Long.valueOf(n + 1), found.get(0).getAssetId());
        assertEquals(0, search.findAssetWithFileName("x' or '1'='1", provider).size());
    }

    /** A title whose document (id = title id) has a file asset with the locator and the provider id. */
    private static void title(long id, long fileAsset, String provider, String locator) throws Exception {
        PmmTestDb.sql("insert into pmm_title (id_, mdmdocid, titlestatusid, isactive) values (" + id + ", " + id + ", 0, true)");
        PmmTestDb.sql("insert into mdm_asset_field values (" + id + ", " + (id + 100) + ", '/Fields/ProviderInfo/Identifier/Id', '"
            + provider + "')");
        PmmTestDb.sql("insert into mdm_asset_field values (" + id + ", " + fileAsset + ", '/Fields/Content/Locator/Uri', '" + locator + "')");
    }
}
