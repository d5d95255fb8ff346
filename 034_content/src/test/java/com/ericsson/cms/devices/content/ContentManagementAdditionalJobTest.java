/*
 * Runs the content-management-additional dispatchers against a real title stored in a freshly
 * created PostgreSQL schema. setUp prepares everything once for the class: system properties, a
 * dropped and recreated schema, and JNDI bindings for the data source, transactions, licence,
 * category and rule services. It also loads the Hibernate context and the title services, and
 * saves one planner title whose ids the tests reuse; only then does it start the
 * DeviceServicesHost. Some tests post workflow messages through the host by adaptor service name,
 * others call a dispatcher or the title builder directly. tearDown stops the host and closes the
 * Hibernate context.
 */
package com.ericsson.cms.devices.content;

import static com.ericsson.cms.devices.webservices.DeviceServicesHost.request;
import static org.junit.Assert.assertEquals;

import com.ericsson.cms.devices.webservices.DeviceServicesHost;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.hibernate.ContentClassServiceHibernate;
import com.sysavio.metadatamanager.compare.AssetComparator;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.specimpl.ttv.TTVSpecHandler;
import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.title.DefaultTitlePersistenceService;
import com.sysavio.watchpoint.pmm.title.TitleManager;
import com.sysavio.watchpoint.pmm.title.compare.TitleCompareService;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.title.conf.SpecificationManager;
import com.sysavio.watchpoint.pmm.util.ServiceUtil;
import com.sysavio.workflow.message.WorkflowMessage;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.postgresql.ds.PGSimpleDataSource;

import stubs.jboss.HostNaming;

/**
 * A content-management-additional step: 01MA50 (generate a string with a pattern) posted to
 * ContentMgtAdditionalAdaptorService reaches GenerateStringWithPatternDispatcher, which reads the
 * title through cms/TitleManagerProxy/local (the title database on PostgreSQL, schema
 * content_test) and answers the patterns filled from the asset's fields, an alias of
 * PatternMapping.properties (product folder) naming another asset's field.
 */
public class ContentManagementAdditionalJobTest {

    /**
     * Every table the test creates goes into this schema, which is dropped and recreated on each
     * run.
     */
    private static final String SCHEMA = "content_test";
    private static DeviceServicesHost host;
    /**
     * The title saved in setUp and the id of its TITLE asset, shared by the tests that read that
     * title.
     */
    private static long titleId;
    private static long assetId;
    private static TitleManager titleManager;
    /**
     * Content class of the setUp title, reused by the rewrite test for its own title.
     */
    private static long contentClassId;

    @BeforeClass
    public static void setUp() throws Exception {
        // the product folder, where the handlers' settings are (PatternMapping.properties)
        System.setProperty("com.sysavio.cms.product.dir", new java.io.File("product").getAbsolutePath());
        // The transaction manager's object store is kept under target, set under both property
        // names.
        System.setProperty("ObjectStoreEnvironmentBean.objectStoreDir", "target/tx-object-store");
        System.setProperty("com.arjuna.ats.arjuna.objectstore.objectStoreDir", "target/tx-object-store");
        // Hibernate's default schema and dialect are set before any context loads.
        System.setProperty("hibernate.default_schema", SCHEMA);
        System.setProperty("hibernate.dialect", stubs.jboss.SchemaSequencesDialect.class.getName());
        PGSimpleDataSource ds = new PGSimpleDataSource();
        ds.setUrl("jdbc:postgresql://127.0.0.1:5432/test");
        ds.setUser("postgres");
        try (Connection c = ds.getConnection(); Statement s = c.createStatement()) {
            // Dropping with cascade removes tables and rows left by an earlier run, so every run
            // starts from an empty schema.
            s.execute("drop schema if exists " + SCHEMA + " cascade");
            s.execute("create schema " + SCHEMA);
        }
        // Set after the schema exists, so every connection the data source hands out afterwards
        // works in it.
        ds.setCurrentSchema(SCHEMA);
        // The naming stub must be installed before anything is bound or looked up.
        HostNaming.install();
        HostNaming.bind("java:/neptune/datasource", ds);
        HostNaming.bind("java:/TransactionManager", com.arjuna.ats.jta.TransactionManager.transactionManager());
        HostNaming.bind("UserTransaction", com.arjuna.ats.jta.UserTransaction.userTransaction());
        HostNaming.bind("cms/LicenseManager/local", new stubs.jboss.NeptuneLicenseManager());
        // The category manager is a bare Mockito mock, so its methods return default values.
        HostNaming.bind("cms/CategoryManager/local", org.mockito.Mockito.mock(com.ericsson.cms.categorymgmt.service.ICategoryManager.class));
        new ApplicationContextHelper(new String[] { "MetadataBeansContext.xml",
                "com/sysavio/watchpoint/pmm/dao/hibernate/TitleMetadataManagerDB_JTA_Context.xml" });
        HibernateContext.getContext().closeContext();
        try (Connection c = ds.getConnection(); Statement s = c.createStatement()) {
            // A content class type row with id 0; on conflict do nothing keeps the insert from
            // failing if the row is already there.
            s.execute("insert into pmm_content_class_type (id, name, istitlegroup) values (0, 'Content', false) on conflict do nothing");
        }

        // the title services as TitleActivator registers them, the title manager bound as the handlers look it up
        TTVSpecHandler ttv = new TTVSpecHandler();
        ttv.setSessionFactory(ApplicationContextHelper.getInstance().getSessionFactory());
        SpecHandlerFactory.addHandler(ttv);
        SpecificationManager specifications = new SpecificationManager();
        // The same TTV handler serves the factory, the specification manager and the persistence
        // service.
        specifications.setInternalSpecification(new Specification("TTV", "TTV", ttv));
        ServiceUtil.addService(specifications);
        ServiceUtil.addService(new DefaultTitlePersistenceService(ttv));
        ContentClassServiceHibernate contentClasses = new ContentClassServiceHibernate();
        ServiceUtil.addService(contentClasses);
        ContentClass cc = new ContentClass(null, "Movies");
        // Saving assigns the generated id, which is read back into contentClassId below.
        contentClasses.saveContentClass(cc);
        ServiceUtil.addService(new TitleCompareService(new AssetComparator()));
        titleManager = new TitleManager();
        ServiceUtil.addService(titleManager);
        // Bound under the global name the handlers use to look the title manager up.
        HostNaming.bind("java:global/cms/TitleManagerProxy/local", titleManager);
        // the rules run on a title save
        HostNaming.bind("java:global/cms/RuleManagerImpl/local", new com.sysavio.cms.rules.service.RuleManagerImpl());
        HostNaming.bind("cms/EventHandler/local", new com.sysavio.cms.rules.service.RuleExecutionHandler());

        // A package asset with identifier PKG-10 holding one TITLE item; the first test's pattern2
        // and the table test expect exactly these values.
        Group pkg = new Group();
        pkg.setType("PACKAGE");
        pkg.addField(new Field("/Fields/Identifier/Id", "PKG-10"));
        Item item = new Item();
        item.setType("TITLE");
        item.addField(new Field("/Fields/Title/DisplayTitle/Value", "A planned film"));
        pkg.addChild(item);
        Title title = new Title();
        title.setAsset(pkg);
        contentClassId = cc.getId();
        title.setContentClassId(contentClassId);
        title.setPartnerId(7L);
        Title saved = titleManager.savePlannerTitle(title, new TitleActionSource("test", null, "dev10")).getTitle();
        titleId = saved.getId();
        // Reads the id of the first TITLE asset as stored, not the in-memory item's.
        assetId = titleManager.get(titleId).getAssets("TITLE").get(0).getId();

        // Started last, once every service it dispatches to is bound.
        host = new DeviceServicesHost();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        host.stop();
        // Closes the Hibernate context after the host has stopped.
        HibernateContext.getContext().closeContext();
    }

    @Test
    public void patternsAreFilledFromTheTitlesAssets() throws Exception {
        WorkflowMessage request = request("01MA50");
        request.putValue("titleId", String.valueOf(titleId));
        request.putValue("assetId", String.valueOf(assetId));
        // Each braced xpath is replaced by that field's value on the asset, so film:
        // {/Fields/Title/DisplayTitle/Value} becomes film: A planned film.
        request.putValue("pattern1", "film: {/Fields/Title/DisplayTitle/Value}");
        // PACKAGE_ID is an alias, not an xpath; it resolves to the package's identifier, PKG-10.
        request.putValue("pattern2", "package {PACKAGE_ID}");
        WorkflowMessage answer = host.post(request, "ContentMgtAdditionalAdaptorService");
        // The error-message value is the assertion's failure text, so a nack shows its reason.
        assertEquals(answer.getValue("error-message"), WorkflowMessage.MessageType.ack, answer.getType());
        assertEquals("film: A planned film", answer.getValue("result1"));
        assertEquals("package PKG-10", answer.getValue("result2"));
        // No pattern3 was sent, yet result3 is still present, as an empty string.
        assertEquals("", answer.getValue("result3"));
    }

    /**
     * 01MA90 (metadata rewrite by configuration): the fields of a configuration file of the product folder's
     * content-management-additional properties are written on the title's assets of the listed types (its package
     * asset too); a configuration path leading out of that folder is refused.
     */
    @Test
    public void metadataIsRewrittenByConfiguration() throws Exception {
        // A title of its own, so the rewrite leaves the setUp title untouched; the first test
        // expects that title's original display title.
        Group pkg = new Group();
        pkg.setType("PACKAGE");
        pkg.addField(new Field("/Fields/Identifier/Id", "PKG-10-REWRITE"));
        Item item = new Item();
        item.setType("TITLE");
        item.addField(new Field("/Fields/Title/DisplayTitle/Value", "Before the rewrite"));
        pkg.addChild(item);
        Title title = new Title();
        title.setAsset(pkg);
        title.setContentClassId(contentClassId);
        title.setPartnerId(7L);
        long id = titleManager.savePlannerTitle(title, new TitleActionSource("test", null, "dev10")).getTitle().getId();

        // Written into the folder the handler reads configurations from; the request names only
        // the file.
        java.io.File config = new java.io.File("product/workflow/plugins/subsystems/content-management-additional/resources/properties/dev10c-test-update.xml");
        // The first field rewrites a standard path on TITLE assets. The second is a custom field
        // named QC_Require for PACKAGE, TITLE and MOVIE assets, and this title has no MOVIE asset.
        org.apache.commons.io.FileUtils.writeStringToFile(config, "<fields>"
            + "<field assetTypes=\"TITLE\" path=\"/Fields/Title/DisplayTitle/Value\" value=\"After the rewrite\"/>"
            + "<field isCustomField=\"true\" assetTypes=\"PACKAGE,TITLE,MOVIE\" path=\"QC_Require\" value=\"true\"/></fields>", "UTF-8");
        try {
            WorkflowMessage request = request("01MA90");
            request.setOrigin(new com.sysavio.workflow.message.MessageKeyImpl("process-10"));
            request.putValue("titleId", String.valueOf(id));
            request.putValue("configPath", config.getName());
            WorkflowMessage answer = host.post(request, "ContentMgtAdditionalAdaptorService");
            assertEquals(answer.getValue("error-message"), WorkflowMessage.MessageType.ack, answer.getType());
        } finally {
            // Deleted in finally, so a failed post does not leave the file behind for later runs.
            config.delete();
        }
        Title rewritten = titleManager.get(id);
        // Custom fields are read back as the value attribute of the CustomField element with the
        // given name.
        String qc = "/Fields/CustomFields/CustomField[@name=QC_Require]/@value";
        assertEquals("After the rewrite", rewritten.getAssets("TITLE").get(0).getFirstField("/Fields/Title/DisplayTitle/Value").getValue());
        assertEquals("true", rewritten.getAssets("TITLE").get(0).getFirstField(qc).getValue());
        // getAsset is the package asset, so this checks that the custom field reached it as well
        // as the TITLE asset.
        assertEquals("true", rewritten.getAsset().getFirstField(qc).getValue());

        WorkflowMessage outside = request("01MA90");
        outside.putValue("titleId", String.valueOf(id));
        // A relative path climbing out of the configuration folder, which must be answered with a
        // nack.
        outside.putValue("configPath", "../../../../../../etc/passwd");
        WorkflowMessage refused = host.post(outside, "ContentMgtAdditionalAdaptorService");
        assertEquals(WorkflowMessage.MessageType.nack, refused.getType());
        assertEquals(true, String.valueOf(refused.getValue("error-message")).contains("Invalid configuration path"));
    }

    /**
     * Parent asset look-up (GetParentAssetIdDispatcher): the title asset has no SourceAssetId, so it
     * has no parent, although an asset of the title (the title asset itself) has no identifier.
     */
    @Test
    public void anAssetWithoutSourceAssetIdHasNoParent() throws Exception {
        WorkflowMessage request = request("01MA50");
        request.putValue("titleId", String.valueOf(titleId));
        request.putValue("assetId", String.valueOf(assetId));
        // Called directly on a new dispatcher, without going through the host.
        WorkflowMessage answer = new com.ericsson.cms.devices.content.metadata.GetParentAssetIdDispatcher().handleMessage(request);
        assertEquals(answer.getValue("parentAssetId"), WorkflowMessage.MessageType.nack, answer.getType());
        // The exact wording is asserted, so changing the dispatcher's message breaks this test.
        assertEquals("parent asset does not found on title: " + titleId, answer.getValue("error-message"));
    }

    /**
     * Metadata table values (GetMetadataTableValuesMessageDispatcher): each row's column values are
     * joined with the separator asked for, a tab too; a column the row lacks is left empty.
     */
    @Test
    public void tableRowValuesAreJoinedWithATabSeparator() throws Exception {
        WorkflowMessage request = request("01MA50");
        request.putValue("titleId", String.valueOf(titleId));
        // The package asset's id: its /Fields parent has an Identifier/Id but no Identifier/Type.
        request.putValue("assetId", String.valueOf(titleManager.get(titleId).getAsset().getId()));
        request.putValue("separator", "\t");
        request.putValue("parentXpath", "/Fields");
        request.putValue("columnFieldXpath1", "/Fields/Identifier/Id");
        request.putValue("columnFieldXpath2", "/Fields/Identifier/Type");
        WorkflowMessage answer = new com.ericsson.cms.devices.content.metadata.GetMetadataTableValuesMessageDispatcher().handleMessage(request);
        assertEquals(answer.getValue("error-message"), WorkflowMessage.MessageType.ack, answer.getType());
        // One row under /Fields: PKG-10 joined by a tab to the empty missing column gives PKG-10
        // followed by a tab.
        assertEquals(java.util.Arrays.asList("PKG-10\t"), answer.getParameterValue("fieldValuesPerRow"));
    }

    /**
     * Simple title creation (CreateSimpleTitleMessageDispatcher's TitleBuilder): the box cover it adds
     * is found by type as a box cover, not as encrypted content.
     */
    @Test
    public void aBoxcoverAddedToABuiltTitleIsABoxcover() {
        com.ericsson.cms.devices.content.title.TitleBuilder builder =
                new com.ericsson.cms.devices.content.title.TitleBuilder().createTitle("TTV.COM", "PKG-11");
        builder.addBoxcoverdAsset("BOX-11");
        // build is called twice, each time looking the assets up by type: one of type BOXCOVER and
        // none of type ENCRYPTED.
        assertEquals(1, builder.build().getAssets("BOXCOVER").size());
        assertEquals(0, builder.build().getAssets("ENCRYPTED").size());
    }
}
