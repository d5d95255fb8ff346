/*
 * Drives UiToolsLinkFetcherImpl against a product directory built in a temporary folder. Each test
 * points the PRODUCT_DIR system property at that folder and writes conf/tools/links.xml, with or
 * without LinkName bundles. It then checks the hrefs and display names that come back.
 */
package com.ericsson.cms.tools.ui.server;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ericsson.cms.tools.ui.client.Link;
import com.sysavio.neptune.widgettoolkit.server.locale.ClientLocaleProvider;

/**
 * The tools portlet's service reads the installation's conf/tools/links.xml (checked
 * against ToolLinks.xsd) and names each link from the LinkName bundle beside it, in the client's
 * language; a name missing from the bundle shows as !key!.
 */
public class ToolsLinksJobTest {

    @Rule
    public TemporaryFolder product = new TemporaryFolder();

    @Test
    public void linksOfTheLinksFileInTheClientsLanguage() throws Exception {
        File tools = product.newFolder("conf", "tools");
        write(new File(tools, "links.xml"), "<links><link href='http://localhost/reports' displayName='reports'/>"
                + "<link href='http://localhost/logs' displayName='logs'/></links>");
        // The base bundle names only reports and the French bundle overrides it, so logs has no
        // entry in either bundle.
        write(new File(tools, "LinkName.properties"), "reports=Reports\n");
        write(new File(tools, "LinkName_fr.properties"), "reports=Rapports\n");
        // System properties persist across tests in one JVM, so each test sets PRODUCT_DIR itself
        // to read its own folder.
        System.setProperty(UiToolsLinkFetcherImpl.PRODUCT_DIR, product.getRoot().getPath());
        // With the client locale set to French, reports resolves from LinkName_fr to Rapports
        // rather than Reports.
        ClientLocaleProvider.getClientLocaleProvider().setLocale(Locale.FRENCH);

        List<Link> links = new UiToolsLinkFetcherImpl().getLinks();

        // Both links come back in file order; logs is missing from both bundles, so its name is
        // its key between exclamation marks, !logs!.
        assertEquals(2, links.size());
        assertEquals("http://localhost/reports", links.get(0).getHref());
        assertEquals("Rapports", links.get(0).getDisplayName());
        assertEquals("!logs!", links.get(1).getDisplayName());
    }

    @Test
    public void linksWithoutALinkNameBundleShowTheirKeys() throws Exception {
        File tools = product.newFolder("conf", "tools");
        write(new File(tools, "links.xml"), "<links><link href='http://localhost/reports' displayName='reports'/></links>");
        // No LinkName bundle is written here, so the only link's name is expected to come back as
        // !reports!.
        System.setProperty(UiToolsLinkFetcherImpl.PRODUCT_DIR, product.getRoot().getPath());

        List<Link> links = new UiToolsLinkFetcherImpl().getLinks();

        assertEquals(1, links.size());
        assertEquals("!reports!", links.get(0).getDisplayName());
    }

    private static void write(File f, String text) throws Exception {
        // Writes the text as UTF-8, replacing any existing file of that name.
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
