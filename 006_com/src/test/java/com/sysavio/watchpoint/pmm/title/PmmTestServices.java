/*
 * Starts the title services for integration tests in a fixed order: optionally an embedded search
 * node with its own product folder, then the test database, the naming bindings, the TTV metadata
 * handler, the specifications, persistence, a fresh content class, the title manager and title
 * compare. The static fields carry state from start to plannedTitle and stop, so start must run
 * before plannedTitle. stop removes the services start registered last and puts back the product
 * folder property. loadSpecificationPlugins adds plug-in specifications next to the internal TTV
 * one that start registers.
 */
package com.sysavio.watchpoint.pmm.title;

import com.ericsson.cms.search.ElasticSearchService;
import com.ericsson.cms.search.IElasticSearchService;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.sysavio.cms.rules.service.RuleExecutionHandler;
import com.sysavio.cms.rules.service.RuleManagerImpl;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.hibernate.ContentClassServiceHibernate;
import com.sysavio.metadatamanager.compare.AssetComparator;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.specimpl.ttv.TTVSpecHandler;
import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.title.compare.TitleCompareService;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.SpecificationManager;
import com.sysavio.watchpoint.pmm.util.ServiceUtil;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.metadatamanager.JPFActivator;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

import stubs.search.EmbeddedElasticsearch;

/**
 * Test setup of the title services as TitleActivator registers them (ServiceUtil.addService) over
 * PmmTestDb: the TTV metadata store, specifications, title persistence, content classes, title
 * compare, the title manager, the rules engine beans; with an index, an in-process Elasticsearch
 * node named in the product folder's ElasticSearch.properties and the index service.
 */
public final class PmmTestServices {

    /**
     * Set only when start ran with a positive port; stop uses it to decide whether the product
     * folder property has to be restored.
     */
    private static EmbeddedElasticsearch node;
    /**
     * The product folder property's value before start replaced it, or null if it was unset.
     */
    private static String previousProductDir;
    private static TitleManager titleManager;
    /**
     * Id of the content class saved by start; every title made by plannedTitle belongs to it.
     */
    private static long contentClassId;

    private PmmTestServices() {
    }

    /**
     * A port of zero or less skips the node, the product folder and the index service, but
     * everything else is still set up. For example, start("title-versions-test", 9359) builds
     * target/title-versions-test with a node folder, the search config file and a system id file.
     */
    public static synchronized TitleManager start(String name, int indexPort) throws Exception {
        if (indexPort > 0) {
            File home = new File("target/" + name);
            // Deletes what an earlier run left, so the node starts on an empty folder.
            FileUtils.deleteDirectory(home);
            node = EmbeddedElasticsearch.start(new File(home, "node"), name, indexPort);
            File conf = new File(home, ElasticSearchConnection.CONFIG_FILE);
            conf.getParentFile().mkdirs();
            try (FileWriter w = new FileWriter(conf)) {
                // Points the search connection at the embedded node, using the run name as the
                // cluster name and loopback with the given port as the host.
                w.write("cluster.name=" + name + "\nhosts=127.0.0.1:" + indexPort + "\n");
            }
            File systemId = new File(home, "conf/neptune/.CmsSystemId");
            systemId.getParentFile().mkdirs();
            FileUtils.writeStringToFile(systemId, "cms-test\n", "UTF-8");
            // setProperty returns the earlier value, which is kept so that stop can put it back.
            previousProductDir = System.setProperty("com.sysavio.cms.product.dir", home.getAbsolutePath());
        }
        PmmTestDb.start();
        Map<String, String> folders = assetFolders(name);
        // the settings service, unless the test has its own: the asset folders, other groups empty
        PmmTestNaming.BINDINGS.putIfAbsent("java:global/cms/ConfigurationService/local", Proxy.newProxyInstance(
            IConfigurationService.class.getClassLoader(), new Class<?>[] { IConfigurationService.class },
            (proxy, method, args) -> "getProperties".equals(method.getName())
                ? ("com.ericsson.cms.pmm.pmm".equals(args[0]) ? folders : new HashMap<String, String>()) : null));
        // Seeds the content class type row with id 0; "on conflict do nothing" lets a second start
        // in the same schema pass.
        PmmTestDb.sql("insert into pmm_content_class_type (id, name, istitlegroup) values (0, 'Content', false) on conflict do nothing");
        // Uses put rather than putIfAbsent, so each start replaces the rule beans that an earlier
        // test bound.
        PmmTestNaming.BINDINGS.put("java:global/cms/RuleManagerImpl/local", new RuleManagerImpl());
        PmmTestNaming.BINDINGS.put("cms/EventHandler/local", new RuleExecutionHandler());
        TTVSpecHandler ttv = new TTVSpecHandler();
        ttv.setSessionFactory(ApplicationContextHelper.getInstance().getSessionFactory());
        // The same handler instance goes to SpecHandlerFactory and to the internal TTV
        // specification, so both work on one store.
        SpecHandlerFactory.addHandler(ttv);
        SpecificationManager specifications = new SpecificationManager();
        specifications.setInternalSpecification(new Specification("TTV", "TTV", ttv));
        ServiceUtil.addService(specifications);
        ServiceUtil.addService(new DefaultTitlePersistenceService(ttv));
        ContentClassServiceHibernate contentClasses = new ContentClassServiceHibernate();
        ServiceUtil.addService(contentClasses);
        // nanoTime makes the name differ on each start, so repeated runs in a kept schema get
        // separate content classes.
        ContentClass cc = new ContentClass(null, name + " " + System.nanoTime());
        contentClasses.saveContentClass(cc);
        // Read after saving, because the id is assigned on save.
        contentClassId = cc.getId();
        if (indexPort > 0) {
            // The index service is registered only when a node was started above.
            ServiceUtil.addService(new ElasticSearchService());
        }
        titleManager = new TitleManager();
        ServiceUtil.addService(titleManager);
        ServiceUtil.addService(new TitleCompareService(new AssetComparator()));
        return titleManager;
    }

    /** The title ingest's asset folders (settings group com.ericsson.cms.pmm.pmm), made under target/<name>. */
    public static Map<String, String> assetFolders(String name) {
        // Keys are unmappedAssets, mappedAssets and derivedAssets, each mapped to an absolute
        // path; mkdirs leaves folders that already exist as they are.
        Map<String, String> folders = new HashMap<String, String>();
        for (String kind : new String[] { "unmapped", "mapped", "derived" }) {
            File folder = new File("target/" + name + "/assets/" + kind);
            folder.mkdirs();
            folders.put(kind + "Assets", folder.getAbsolutePath());
        }
        return folders;
    }

    /** A title (package with one TITLE item named so) of the test content class, saved as planned. */
    public static Title plannedTitle(String name) throws Exception {
        Group pkg = new Group();
        pkg.setType("PACKAGE");
        // nanoTime gives each package its own identifier across calls.
        pkg.addField(new Field("/Fields/Identifier/Id", "PKG-" + System.nanoTime()));
        Item item = new Item();
        item.setType("TITLE");
        item.addField(new Field("/Fields/Title/DisplayTitle/Value", name));
        pkg.addChild(item);
        Title title = new Title();
        title.setAsset(pkg);
        title.setContentClassId(contentClassId);
        title.setPartnerId(7L);
        // Saved through the planner path and then read again by id, so the caller gets the stored
        // title rather than the object passed in.
        long id = titleManager.savePlannerTitle(title, new TitleActionSource("test", null, "user5b")).getTitle().getId();
        return titleManager.get(id);
    }

    /**
     * The content specification plug-ins (product/plugins/content) loaded into the registered
     * specifications as TitleActivator loads them (handlers through the metadata SpecificationBuilder
     * with the TTV handler of the context, then one specification each, TTV kept internal).
     */
    public static void loadSpecificationPlugins() {
        Properties props = new Properties();
        // Plug-ins are read from product/plugins/content relative to the working directory.
        props.put(TitleActivator.JPF_PLUGIN_REPOSITORY_PROPERTY, new File("product/plugins/content").getAbsolutePath());
        JPFActivator jpf = new JPFActivator();
        jpf.start(props);
        // First pass: the metadata builder works over the plug-in manager with the application
        // context.
        new com.sysavio.metadatamanager.conf.SpecificationBuilder(jpf.getPluginManager(),
            ApplicationContextHelper.getInstance().getContext()).buildSpecifications();
        ISpecificationManager sm = ServiceRegistry.getDefault().lookup(ISpecificationManager.class);
        for (Specification s : com.sysavio.watchpoint.pmm.title.conf.SpecificationBuilder
                .createInstance(jpf.getPluginManager(), SpecHandlerFactory.getHandlers()).buildSpecifications()) {
            // TTV is skipped because start already set it as the internal specification.
            if (!"TTV".equals(s.getAlias())) {
                sm.addSpecification(s);
            }
        }
    }

    /**
     * Only title compare, the title manager and the index service are removed, and the other
     * services stay registered. The product folder property is restored only when a node was
     * started.
     */
    public static synchronized void stop() throws Exception {
        ServiceUtil.removeService(ITitleCompareService.class);
        ServiceUtil.removeService(TitleManager.class);
        ServiceUtil.removeService(IElasticSearchService.class);
        PmmTestDb.stop();
        if (node != null) {
            node.stop();
            node = null;
            // An unset property is cleared rather than set to null.
            if (previousProductDir == null) {
                System.clearProperty("com.sysavio.cms.product.dir");
            } else {
                System.setProperty("com.sysavio.cms.product.dir", previousProductDir);
            }
        }
    }
}
