/*
 * Tests the CSV site-title export from plug-in discovery to download. The export manager, started
 * with the product folder given in a system property, must find exactly one plug-in that describes
 * CSVExporter. A site whose export plug-in is "CSV" has its DISTRIBUTED titles written into its
 * export directory, and the servlet then streams that file and deletes it. Each test installs the
 * stub JNDI naming and binds mocked site or specification managers under cms/.../local names.
 * Column layouts come from a temporary XML table definition read through TableConfig, and
 * siteTitle builds the rows to export.
 */
package com.ericsson.cms.sites.export.csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.export.ExportPlugin;
import com.ericsson.cms.sites.export.SiteExportManager;

import com.ericsson.cms.sites.ui.server.ExportSiteTitlesServlet;
import com.sysavio.cms.contentmgmt.service.specification.IAssetSpecificationManager;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.web.table.TableConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import stubs.jboss.HostNaming;

/**
 * Site-title export, its plug-in side: the site export manager finds the CSV exporter
 * through the export extension point of the product's plug-in folder (product/plugins/site/export)
 * and offers it with its file extension and the export directory parameter. Exporting a
 * distribution site's DISTRIBUTED titles writes the CSV (columns of the table targetedTitlesColumns; values with commas or quotes quoted)
 * into the site's export directory; /portal/exportSiteTitles streams it to the browser and deletes it (a file
 * outside the sites' export directories is neither streamed nor deleted).
 */
public class CSVExportPluginJobTest {

    @Test
    public void csvExporterIsFoundThroughTheExportExtensionPoint() {
        // A relative path, so the plug-in folder product/plugins/site/export is taken relative to
        // the working directory the tests run in.
        System.setProperty("com.sysavio.cms.product.dir", "product");
        SiteExportManager manager = new SiteExportManager();
        // start must run before getAllPlugins, and the size check below fails if the folder holds
        // any exporter besides CSV.
        manager.start();

        Set<ExportPlugin> plugins = manager.getAllPlugins();
        assertEquals(1, plugins.size());
        ExportPlugin csv = plugins.iterator().next();
        assertEquals("CSV", csv.getName());
        assertEquals(CSVExporter.class, csv.getExporterClass());
        assertEquals(1, csv.getVersion());
        assertEquals("csv", csv.getFileExtension());
        // This single parameter name is the key that the site's export configuration map uses in
        // the next test.
        assertEquals(Arrays.asList("Export Directory"), csv.getParamNames());
    }

    @Test
    public void aSitesTitlesAreExportedToCsvAndStreamed() throws Exception {
        System.setProperty("com.sysavio.cms.product.dir", "product");
        HostNaming.install();
        File columns = File.createTempFile("targeted-columns", ".xml");
        columns.deleteOnExit();
        // Three columns, Id, Status and Reason, bound to the methods id, status and
        // distributionFailureReason; the expected header further down lists exactly these names in
        // this order.
        Files.write(columns.toPath(), ("<tables><table name=\"targetedTitlesColumns\"><column name=\"Id\" method=\"id\"/>"
                + "<column name=\"Status\" method=\"status\"/><column name=\"Reason\" method=\"distributionFailureReason\"/></table></tables>")
                .getBytes("UTF-8"));
        IAssetSpecificationManager specs = mock(IAssetSpecificationManager.class);
        // The mocked specification manager returns the table parsed from the temp file, so the
        // exporter takes its columns from this XML.
        when(specs.getTableConfiguration("targetedTitlesColumns"))
                .thenReturn(TableConfig.getInstance().getTable("targetedTitlesColumns", columns, null));
        HostNaming.bind("cms/AssetSpecificationManager/local", specs);

        File dir = Files.createTempDirectory("site-export").toFile();
        DistributionSite site = new DistributionSite();
        site.setId(9);
        site.setName("Headend 9");
        site.setExportPluginName("CSV");
        site.setExportConfParams(Collections.singletonMap("Export Directory", dir.getAbsolutePath()));
        // Title 41 is DISTRIBUTED and has a reason containing a comma and quotes; title 42 is
        // FAILED. Only 41 should appear, because exportTitles below asks for DISTRIBUTED alone.
        site.setDistributionSiteTitles(new HashSet<DistributionSiteTitle>(Arrays.asList(
                siteTitle(site, 41L, "resent, \"late\"", DistributionStatus.DISTRIBUTED),
                siteTitle(site, 42L, "timed out", DistributionStatus.FAILED))));
        SiteExportManager manager = new SiteExportManager();
        ISiteManager sites = mock(ISiteManager.class);
        when(sites.getSite(9)).thenReturn(site);
        when(sites.getAllDistributionSites()).thenReturn(Arrays.asList(site));
        HostNaming.bind("cms/SiteManager/local", sites);
        // The manager's private siteManager field is set by reflection before start, so getSite(9)
        // on the mock returns the site built above.
        java.lang.reflect.Field f = SiteExportManager.class.getDeclaredField("siteManager");
        f.setAccessible(true);
        f.set(manager, sites);
        manager.start();
        // The returned path of the written file goes back to the servlet as the filePath
        // parameter.
        String path = manager.exportTitles(9, Arrays.asList(DistributionStatus.DISTRIBUTED));

        MockHttpServletRequest get = new MockHttpServletRequest("GET", "/portal/exportSiteTitles");
        get.addParameter("filePath", path);
        MockHttpServletResponse response = new MockHttpServletResponse();
        new ExportSiteTitlesServlet().service(get, response);
        // Traced expectation: a byte order mark, the header, then row 41 only. Its reason resent,
        // "late" is wrapped in quotes and each inner quote is doubled. Line separators are
        // normalised so the comparison holds on any platform.
        assertEquals("\uFEFFId,Status,Reason\n41,Distributed,\"resent, \"\"late\"\"\"\n",
                response.getContentAsString().replace(System.lineSeparator(), "\n"));
        // Streaming consumes the export, so the file must be gone afterwards.
        assertFalse(new File(path).exists());
    }

    @Test
    public void aFileOutsideTheSitesExportDirectoryIsNeitherStreamedNorDeleted() throws Exception {
        // Only the site manager is bound here. The site's export directory is a fresh temp
        // subfolder, while the requested file sits directly in the system temp folder, outside it.
        HostNaming.install();
        DistributionSite site = new DistributionSite();
        site.setId(9);
        site.setExportConfParams(Collections.singletonMap("Export Directory",
                Files.createTempDirectory("site-export").toFile().getAbsolutePath()));
        ISiteManager sites = mock(ISiteManager.class);
        when(sites.getAllDistributionSites()).thenReturn(Arrays.asList(site));
        HostNaming.bind("cms/SiteManager/local", sites);
        // The name looks like an export file name, so the refusal has to come from where the file
        // lies and not from what it is called.
        File elsewhere = File.createTempFile("Headend 9_1", ".csv");
        elsewhere.deleteOnExit();
        Files.write(elsewhere.toPath(), "Id\n41\n".getBytes("UTF-8"));

        MockHttpServletRequest get = new MockHttpServletRequest("GET", "/portal/exportSiteTitles");
        get.addParameter("filePath", elsewhere.getAbsolutePath());
        MockHttpServletResponse response = new MockHttpServletResponse();
        new ExportSiteTitlesServlet().service(get, response);
        // An empty body and a file that still exists show the request was refused with no side
        // effect.
        assertEquals("", response.getContentAsString());
        assertTrue(elsewhere.exists());
    }

    @Test
    public void anEmptyFirstCellAndASectionThumbnailKeepEachValueUnderItsHeader() throws Exception {
        HostNaming.install();
        File columns = File.createTempFile("targeted-columns", ".xml");
        columns.deleteOnExit();
        // Picture reads the thumbnail field of an Image title section and sits between two plain
        // columns, so any shift in cells would be visible in the expected lines.
        Files.write(columns.toPath(), ("<tables><table name=\"targetedTitlesColumns\"><column name=\"Name\" method=\"name\"/>"
                + "<column name=\"Picture\" method=\"field\" parameter=\"thumbnail\" TitleSection=\"Image\"/>"
                + "<column name=\"Id\" method=\"id\"/></table></tables>").getBytes("UTF-8"));
        IAssetSpecificationManager specs = mock(IAssetSpecificationManager.class);
        when(specs.getTableConfiguration("targetedTitlesColumns"))
                .thenReturn(TableConfig.getInstance().getTable("targetedTitlesColumns", columns, null));
        HostNaming.bind("cms/AssetSpecificationManager/local", specs);
        File csv = File.createTempFile("site-export", ".csv");
        csv.deleteOnExit();

        DistributionSite site = new DistributionSite();
        site.setId(9);
        // The exporter is called directly with an explicit output path, which bypasses the manager
        // and the Export Directory parameter.
        new CSVExporter().exportTitles(site, Arrays.asList(siteTitle(site, 41L, null, DistributionStatus.DISTRIBUTED)),
                csv.getAbsolutePath());
        // The header lists Name and Id only. The row ",41" keeps an empty first cell for the null
        // name, so 41 stays under Id.
        assertEquals(Arrays.asList("Name,Id", ",41"), Files.readAllLines(csv.toPath()));
    }

    @Test
    public void aFileThatCannotBeWrittenFailsTheExport() throws Exception {
        HostNaming.install();
        HostNaming.bind("cms/AssetSpecificationManager/local", mock(IAssetSpecificationManager.class));
        // the site's export directory has been removed
        File csv = new File(Files.createTempDirectory("site-export").toFile(), "removed/Headend 9.csv");
        try {
            // The title list is empty, so the failure can only come from the output file and not
            // from the data.
            new CSVExporter().exportTitles(new DistributionSite(), Collections.<DistributionSiteTitle> emptyList(),
                    csv.getAbsolutePath());
            // Reached only if exportTitles returns normally.
            fail("the export reports the failure");
        } catch (RuntimeException expected) {
            // the site's export fails instead of handing out a missing file
        }
    }

    /**
     * Builds a site title of the given site and status. Its Title carries only the id and an empty
     * Group asset. reason is stored as the failure reason, which the Reason column exports through
     * distributionFailureReason.
     */
    private static DistributionSiteTitle siteTitle(DistributionSite site, long id, String reason, DistributionStatus status) {
        Title title = new Title();
        title.setId(id);
        title.setAsset(new Group());
        DistributionSiteTitle dst = new DistributionSiteTitle();
        dst.setTitle(title);
        dst.setDistributionSite(site);
        dst.setStatus(status);
        dst.setFailureReason(reason);
        return dst;
    }
}
