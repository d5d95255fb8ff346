package com.sysavio.watchpoint.pmm.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.scheduler.IScheduler;
import com.ericsson.cms.sites.core.ISiteTitleManager;
import com.ericsson.cms.sites.core.SitePartnerManager;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.schedule.notify.AbstractNotificationGenerator;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.watchpoint.pmm.util.ContainerCacheActivator;
import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import stubs.jboss.NeptuneLicenseManager;
import stubs.search.EmbeddedElasticsearch;

/**
 * The title services start as the platform starts an activator of activator.xml (by class
 * name, start()), over the project's product folder (content plug-ins, Elasticsearch and cluster
 * settings), PostgreSQL, RabbitMQ, an in-process Elasticsearch node and embedded Hazelcast; they
 * are registered in the service registry, the post-start offer check runs, and stop removes them.
 * The sites' partner bean creates a site's partner through the registered partner manager.
 */
public class TitleActivatorJobTest {

    private static EmbeddedElasticsearch es;
    private static final AtomicInteger offerChecks = new AtomicInteger();
    /** The settings groups the title services read (autofill, schedule notifications); no backup group. */
    private static final Map<Object, Map<String, String>> SETTINGS = new HashMap<>();

    @BeforeClass
    public static void setUp() throws Exception {
        PmmTestDb.start();
        // Hazelcast reads its XML through a JAXP transformer with XXE protection, which the Saxon
        // factory on the class path refuses; the JDK's accepts it.
        System.setProperty("javax.xml.transform.TransformerFactory",
            "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl");
        System.setProperty("com.sysavio.cms.product.dir", new File("product").getAbsolutePath());
        File home = new File("target/title-activator-es");
        FileUtils.deleteDirectory(home);
        es = EmbeddedElasticsearch.start(home, "cms", 9300);
        SETTINGS.put("com.ericsson.cms.contentmgmt.autofill", Collections.<String, String>emptyMap());
        Map<String, String> notifications = new HashMap<>();
        notifications.put(AbstractNotificationGenerator.PROP_PAST, "7");
        notifications.put(AbstractNotificationGenerator.PROP_FUTURE, "7");
        notifications.put(AbstractNotificationGenerator.PROP_EVENTPROCESSDELAY, "100");
        SETTINGS.put(AbstractNotificationGenerator.PROGRESS_UI_SETTINGS_GROUP, notifications);
        Map<String, String> usage = new HashMap<>();
        usage.put("cms.usagemonitor.auditTime", "3600000");
        usage.put("cms.usagemonitor.refreshTime", "60000");
        usage.put("cms.usagemonitor.cleanupInterval", "3600");
        SETTINGS.put("com.ericsson.cms.usagemonitor", usage);
        SETTINGS.put("com.ericsson.cms.pmm.pmm", PmmTestServices.assetFolders("title-activator"));
        PmmTestNaming.BINDINGS.put("java:global/cms/LicenseManager/local", new NeptuneLicenseManager());
        PmmTestNaming.BINDINGS.put("java:global/cms/ConfigurationService/local", Proxy.newProxyInstance(
            IConfigurationService.class.getClassLoader(), new Class<?>[] {IConfigurationService.class},
            (proxy, method, args) -> "getProperties".equals(method.getName()) ? SETTINGS.get(args[0]) : null));
        // beans of other parts the partner manager takes when it is created (a distribution partner uses neither)
        PmmTestNaming.BINDINGS.put("java:global/cms/Scheduler/local", org.mockito.Mockito.mock(IScheduler.class));
        PmmTestNaming.BINDINGS.put("java:global/cms/ContentClassService/local", org.mockito.Mockito.mock(IContentClassService.class));
        PmmTestNaming.BINDINGS.put("java:global/cms/SiteTitleManager/local", Proxy.newProxyInstance(
            ISiteTitleManager.class.getClassLoader(), new Class<?>[] {ISiteTitleManager.class},
            (proxy, method, args) -> {
                if ("checkTargetedOffer".equals(method.getName())) {
                    offerChecks.incrementAndGet();
                }
                return null;
            }));
    }

    @AfterClass
    public static void tearDown() throws Exception {
        PmmTestDb.stop();
        System.clearProperty("javax.xml.transform.TransformerFactory");
        es.stop();
    }

    @Test
    public void titleServicesStartAsThePlatformStartsThemAndStop() throws Exception {
        Object activator = activator().newInstance();
        activator.getClass().getMethod("start").invoke(activator);

        ServiceRegistry registry = ServiceRegistry.getDefault();
        assertNotNull(registry.lookup(ITitleManager.class));
        assertNotNull(registry.lookup(ITitleSearchService.class));
        assertNotNull(registry.lookupObject(TitleActivator.DISTRIBUTED_TITLE_TOPIC_NAME));
        ISpecificationManager specs = registry.lookup(ISpecificationManager.class);
        assertEquals("TTV", specs.getInternalSpecification().getAlias());
        assertNotNull(specs.getUISpecification(UISpecification.Type.PACKAGE).getRootTitleConf());
        for (int i = 0; i < 100 && offerChecks.get() == 0; i++) {
            Thread.sleep(50); // the post-start tasks run on their own thread
        }
        assertTrue("the post-start offer check ran", offerChecks.get() > 0);

        // the sites' partner bean finds the registered partner manager; the site's partner SITE_<id> is kept
        new ContainerCacheActivator().start();
        int site = 1000 + (int) (System.nanoTime() % 1000000);
        new SitePartnerManager().createPartnerForSite(site);
        IPartnerManagement partners = registry.lookup(IPartnerManagement.class);
        assertEquals(PartnerType.DISTRIBUTION, partners.getPartnerByName("SITE_" + site).getType());

        Object stopper = activator().newInstance();
        stopper.getClass().getMethod("stop").invoke(stopper);
        assertNull(registry.lookup(ITitleManager.class));
    }

    /** The class activator.xml names for the title bundle, loaded as the platform loads it. */
    private static Class<?> activator() throws Exception {
        NodeList list = XMLDocumentUtility.loadFile("com/sysavio/watchpoint/boot/activator.xml").getElementsByTagName("activator");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            if ("com.sysavio.watchpoint.pmm.title".equals(e.getAttribute("bundle"))) {
                return TitleActivatorJobTest.class.getClassLoader().loadClass(e.getAttribute("class"));
            }
        }
        throw new AssertionError("no title activator in activator.xml");
    }
}
