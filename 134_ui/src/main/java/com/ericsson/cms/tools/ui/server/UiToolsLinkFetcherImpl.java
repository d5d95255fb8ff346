/*
 * Serves the tool links read from conf/tools/links.xml under the product folder named by a system
 * property, with display names taken from a LinkName bundle in the same directory. The public
 * getLinks is synchronized and keeps one list per client locale. It empties the whole cache once
 * any file in conf/tools is newer than the last load. The private getLinks(Locale) validates and
 * parses the XML against a classpath schema, and getResourceBundle loads the bundle through a
 * class loader rooted at that directory. Read, parse and setup errors are logged and give an empty
 * list.
 */
package com.ericsson.cms.tools.ui.server;

import com.ericsson.cms.tools.ui.client.Link;
import com.ericsson.cms.tools.ui.client.UiToolsLinkFetcher;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.locale.ClientLocaleProvider;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class UiToolsLinkFetcherImpl implements UiToolsLinkFetcher,
        NeptuneRemoteService {

    /**
     * Directory, relative to the product folder, that holds links.xml and the LinkName bundle
     * files; a change to any file in it triggers a reload.
     */
    public static final String LINK_FILE_DIRECTORY = "conf" + File.separator
            + "tools";

    public static final String LINK_FILE_RELATIVE_PATH = LINK_FILE_DIRECTORY
            + File.separator + "links.xml";

    /**
     * System property naming the installation folder; every path here is rebuilt from it on each
     * request.
     */
    public static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";

    private static final String RESOURCE_BUNDLE_BASE_NAME = "LinkName";

    /**
     * Time of the last load into linkCache; null means nothing has been loaded yet or links.xml
     * was missing, and either case forces a reload.
     */
    private static Date lastUpdateDate = null;

    /**
     * Links per client locale; emptied all at once when the directory changes, then refilled one
     * locale at a time as requests arrive.
     */
    private Map<Locale, List<Link>> linkCache = new HashMap<Locale, List<Link>>();

    private static final Logger logger = Logger
            .getLogger(UiToolsLinkFetcherImpl.class);

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ericsson.cms.tools.ui.client.UiToolsLinkFetcher#getLinks()
     */
    @Override
    public synchronized List<Link> getLinks() throws NeptuneException {
        // The links file is checked on every request, so removing it returns an empty list at
        // once; resetting lastUpdateDate makes a restored file reload.
        String installFolder = System.getProperty(PRODUCT_DIR);
        File linksFile = new File(installFolder + File.separator
                + LINK_FILE_RELATIVE_PATH);
        if (!linksFile.exists()) {
            lastUpdateDate = null;
            return new ArrayList<Link>();
        }
        Locale locale = ClientLocaleProvider.getClientLocaleProvider()
                .getLocale();
        // Staleness is computed once so the clear and the reload below agree; after a clear, each
        // locale is rebuilt only when it is next requested.
        boolean cacheIsStale = cacheIsStale();
        if (cacheIsStale) {
            linkCache.clear();
        }
        // Example: en is cached at time T; a fr request with no file change loads only fr and
        // moves lastUpdateDate; a later edit to links.xml clears both, and only the requesting
        // locale is reloaded.
        if (cacheIsStale || !linkCache.containsKey(locale)) {
            linkCache.put(locale, getLinks(locale));
            lastUpdateDate = new Date();
        }
        return linkCache.get(locale);
    }

    private boolean cacheIsStale() {
        if (lastUpdateDate == null) {
            return true;
        } else {
            String installFolder = System.getProperty(PRODUCT_DIR);
            File directory = new File(installFolder + File.separator
                    + LINK_FILE_DIRECTORY);
            // Every file in the directory counts, including bundle files, so editing a translation
            // also reloads the links.
            for (File f : directory.listFiles()) {
                Date currentModifiedDate = new Date(f.lastModified());
                // A negative result means this file was modified after the last load.
                if (lastUpdateDate.compareTo(currentModifiedDate) < 0) {
                    return true;
                }
            }

        }

        // No file is newer than the last load, so the cached lists stay valid.
        return false;
    }

    /**
     * Reads the links file and resolves the display names for the given
     * locale.
     */
    private List<Link> getLinks(final Locale locale) {
        List<Link> links = new ArrayList<Link>();
        String installFolder = System.getProperty(PRODUCT_DIR);
        File linksFile = new File(installFolder + File.separator
                + LINK_FILE_RELATIVE_PATH);
        try {
            // The bundle is loaded first; a bad directory URL raises MalformedURLException, an
            // IOException, which is caught below.
            ResourceBundle bundle = getResourceBundle(locale);
            // The schema comes from the classpath, not from conf/tools, so editing the
            // configuration cannot change the rules that links.xml is checked against.
            URL schemaUrl = UiToolsLinkFetcherImpl.class
                    .getResource("/com/ericsson/cms/tools/ui/ToolLinks.xsd");
            String language = XMLConstants.W3C_XML_SCHEMA_NS_URI;
            SchemaFactory factory = SchemaFactory.newInstance(language);
            Schema schema = factory.newSchema(schemaUrl);

            DocumentBuilderFactory dbmFactory = DocumentBuilderFactory
                    .newInstance();
            // External general and parameter entities are not loaded, and references are not
            // expanded, so parsing does not pull in other files or URLs named by entities.
            dbmFactory.setFeature(
                    "http://xml.org/sax/features/external-general-entities",
                    false);
            dbmFactory.setFeature(
                    "http://xml.org/sax/features/external-parameter-entities",
                    false);
            dbmFactory.setExpandEntityReferences(false);
            // Attaching the schema makes the builder validate links.xml against ToolLinks.xsd
            // while it parses.
            dbmFactory.setSchema(schema);
            DocumentBuilder builder = dbmFactory.newDocumentBuilder();
            Document doc = builder.parse(linksFile);
            // Every link element in the document is taken, in document order; each one supplies an
            // href and a displayName bundle key.
            NodeList nodes = doc.getElementsByTagName("link");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                String href = e.getAttribute("href");
                String displayNameKey = e.getAttribute("displayName");
                String displayName;
                try {
                    displayName = bundle.getString(displayNameKey);
                } catch (MissingResourceException ex) {
                    logger.error("ResourceBundle for tools is missing: "
                            + displayNameKey);
                    // A missing key is shown wrapped in exclamation marks, so key "admin" becomes
                    // "!admin!"; the link still appears and the gap is visible.
                    displayName = "!" + displayNameKey + "!";
                }

                links.add(new Link(href, displayName));
            }
        } catch (ParserConfigurationException e) {
            // These failures happen before any link is added, so the list stays empty, and the
            // caller still caches it for this locale until a file changes.
            logger.error("Error while building tools links", e);
        } catch (SAXException e) {
            logger.error("Error while building tools links", e);
        } catch (IOException e) {
            logger.error("Error while building tools links", e);
        }
        return links;

    }

    /**
     * Loads the link name bundle from the tools configuration directory.
     */
    private static ResourceBundle getResourceBundle(final Locale locale)
            throws MalformedURLException {
        String installFolder = System.getProperty(PRODUCT_DIR);
        File directory = new File(installFolder + File.separator
                + LINK_FILE_DIRECTORY);
        URL[] urls = new URL[1];
        // The directory itself becomes the loader's root, so LinkName files are looked up directly
        // in conf/tools, with the context class loader as parent.
        urls[0] = directory.toURL();

        URLClassLoader aUrlCL = new URLClassLoader(urls, Thread
                .currentThread().getContextClassLoader());
        // If no bundle exists at all, an empty one is used so every key shows its fallback name.
        ResourceBundle bundle;
        try {
            // For locale fr_CA the lookup tries LinkName_fr_CA, then LinkName_fr, then the default
            // locale's variants, then the base LinkName.
            bundle = ResourceBundle.getBundle(
                    RESOURCE_BUNDLE_BASE_NAME, locale, aUrlCL);
        } catch (MissingResourceException e) {
            logger.error("ResourceBundle for tools is missing", e);
            bundle = new ListResourceBundle() {
                @Override
                protected Object[][] getContents() {
                    return new Object[0][];
                }
            };
        }
        return bundle;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService
     * #getRelativePath()
     */
    public String getRelativePath() {
        // Same string as the RemoteServiceRelativePath annotation on UiToolsLinkFetcher, which is
        // how client calls reach this service.
        return "service/tools/uiToolsLinkFetcher";
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService
     * #getServiceImplementation()
     */
    @Override
    public Class<?> getServiceImplementation() {
        // Returns the runtime class, so a subclass reports itself rather than this class.
        return this.getClass();
    }
}
