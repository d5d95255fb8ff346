package com.ericsson.cms.sites.export.csv;

import static org.junit.Assert.assertEquals;

import com.ericsson.cms.sites.export.ExportPlugin;
import com.ericsson.cms.sites.export.SiteExportManager;

import java.util.Arrays;
import java.util.Set;

import org.junit.Test;

/**
 * Job 9, site-title export, its plug-in side: the site export manager finds the CSV exporter
 * through the export extension point of the product's plug-in folder (product/plugins/site/export)
 * and offers it with its file extension and the export directory parameter.
 */
public class CSVExportPluginJobTest {

    @Test
    public void csvExporterIsFoundThroughTheExportExtensionPoint() {
        System.setProperty("com.sysavio.cms.product.dir", "product");
        SiteExportManager manager = new SiteExportManager();
        manager.start();

        Set<ExportPlugin> plugins = manager.getAllPlugins();
        assertEquals(1, plugins.size());
        ExportPlugin csv = plugins.iterator().next();
        assertEquals("CSV", csv.getName());
        assertEquals(CSVExporter.class, csv.getExporterClass());
        assertEquals(1, csv.getVersion());
        assertEquals("csv", csv.getFileExtension());
        assertEquals(Arrays.asList("Export Directory"), csv.getParamNames());
    }
}
