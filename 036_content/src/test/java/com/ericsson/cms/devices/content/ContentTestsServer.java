package com.ericsson.cms.devices.content;

import com.ericsson.cms.devices.test.common.builder.AssetBuilder;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetListAssetMap;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetListMetadata;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListManager;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.StartedHostTitles;
import com.sysavio.watchpoint.pmm.title.TitleActivator;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.transaction.TransactionManager;

import org.apache.commons.io.FileUtils;
import org.hibernate.Session;

import stubs.jboss.HostNaming;
import stubs.jboss.JBossHost;

/**
 * The started program for the 036 content management tests (Test_*): the host as ./start.sh starts it
 * (its workflow platform stops at the workflow licence check), on schema dev36_content, and then the
 * title services, which the platform starts after that check (TitleActivator of activator.xml), started
 * as the platform starts them. No licence is made: the title licence limits stay in force. Run with the
 * test class path: ContentTestsServer [port] (8080, which ContentManagementTest.properties names); the
 * schema is the setting content.tests.schema. The title-list tests (70, 72, 73, 82) take the first title
 * list (01CM81): one list is stored as fixture, holding one planned title stored by the title manager (not
 * by the licensed ingest).
 */
public final class ContentTestsServer {

    static final String SCHEMA = System.getProperty("content.tests.schema", "dev36_content");

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        AutoCloseable program = start(SCHEMA, port);
        titleList();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                program.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "content-tests-server-stop"));
        System.out.println("Content management tests' program on http://127.0.0.1:" + port + "/cms/resource/services/CMAdaptorService");
        Thread.currentThread().join();
    }

    /**
     * The host as ./start.sh starts it (see startHost), then the title services as the platform starts them after the
     * workflow licence check (TitleActivator), with the content class types Content and Offer (a title group). Closing
     * it stops both.
     */
    public static AutoCloseable start(String schema, int port) throws Exception {
        JBossHost host = startHost(schema, port);
        TitleActivator titles = StartedHostTitles.start();
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
                Statement s = c.createStatement()) {
            s.execute("insert into " + schema + ".pmm_content_class_type (id, name, istitlegroup) values (0, 'Content', false), (4, 'Offer', true)");
        }
        return () -> {
            titles.stop();
            host.stop();
        };
    }

    /**
     * The host as ./start.sh starts it on a new schema (with the title tables' sequences), on its own copy of the product
     * folder, whose ElasticSearch.properties names the host's index node on a free port, the index made anew.
     */
    public static JBossHost startHost(String schema, int port) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
                Statement s = c.createStatement()) {
            s.execute("drop schema if exists " + schema + " cascade");
            s.execute("create schema " + schema);
            s.execute("create sequence " + schema + ".pmm_title_seq");
            s.execute("create sequence " + schema + ".pmm_content_class_seq");
        }
        File product = new File("target/" + schema + "/product");
        FileUtils.deleteDirectory(product);
        FileUtils.copyDirectory(new File("product"), product);
        int esPort;
        try (ServerSocket free = new ServerSocket(0)) {
            esPort = free.getLocalPort();
        }
        File es = new File(product, "conf/contentMgmt/ElasticSearch.properties");
        FileUtils.writeStringToFile(es, FileUtils.readFileToString(es, StandardCharsets.UTF_8)
                .replace("127.0.0.1:9300", "127.0.0.1:" + esPort), StandardCharsets.UTF_8);
        FileUtils.deleteDirectory(new File("target/elasticsearch"));
        System.setProperty("cms.es.port", String.valueOf(esPort));
        System.setProperty("com.sysavio.cms.product.dir", product.getAbsolutePath());
        System.setProperty("hibernate.default_schema", schema);
        System.setProperty("cms.db.url", "jdbc:postgresql://127.0.0.1:5432/test?currentSchema=" + schema);
        JBossHost host = new JBossHost(Paths.get(""), port);
        host.start();
        return host;
    }

    /** The fixture title list: one planned title of a content class, the list's channel property. */
    private static void titleList() throws Exception {
        ContentClass films = new ContentClass(null, "Content tests films");
        ServiceRegistry.getDefault().lookup(IContentClassService.class).saveContentClass(films);
        Item item = new AssetBuilder().createAssetItem().itemAssetType(Item.ItemType.TITLE)
                .updateFieldValue("/Fields/Title/DisplayTitle/Value", "Title list film").buildItem();
        AssetBuilder pkg = new AssetBuilder().createAssetGroup().groupAssetType(Group.GroupType.PACKAGE).assetId("PKG-CT36-1");
        pkg.buildGroup().addChild(item);
        Title title = new Title();
        title.setAsset(pkg.buildGroup());
        title.setContentClassId(films.getId());
        ITitleManager titles = ServiceRegistry.getDefault().lookup(ITitleManager.class);
        title = titles.get(titles.savePlannerTitle(title, new TitleActionSource("test", null, "content-tests")).getTitle().getId());
        AssetList list = new AssetList();
        list.setName("Content tests list");
        AssetListMetadata channel = new AssetListMetadata();
        channel.setName("Channel Id");
        channel.setDataType(AssetListMetadata.DataType.STRING);
        channel.setStringValue("ch1");
        list.getMetadata().add(channel);
        AssetListAssetMap entry = new AssetListAssetMap();
        entry.setTitle(title);
        entry.setAssetId(title.getAssets("TITLE").get(0).getId());
        list.getAssetsMap().add(entry);
        TransactionManager tm = (TransactionManager) HostNaming.get("java:/TransactionManager");
        tm.begin();
        Session session = HibernateContext.getContext().getCurrentSession();
        session.beginTransaction();
        session.save(list);
        session.getTransaction().commit();
        tm.commit();
        IAssetListManager lists = (IAssetListManager) HostNaming.get("cms/AssetListManager/local");
        System.out.println("Title list " + list.getId() + " of title " + title.getId() + ": " + lists.get(list.getId()).getName());
    }
}
