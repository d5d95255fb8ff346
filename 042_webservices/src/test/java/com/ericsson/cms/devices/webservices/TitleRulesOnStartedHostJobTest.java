package com.ericsson.cms.devices.webservices;

import static com.ericsson.cms.devices.webservices.DeviceServicesHost.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.hibernate.ContentClassServiceHibernate;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.TitleActivator;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.jboss.HostNaming;
import stubs.jboss.JBossHost;

/**
 * Job 3, the title's rule steps on the started program (JBossHost as ./start.sh starts it, schema dev10run_rules, a copy
 * of the product folder naming the host's index node on a free port; the title services started as the platform starts
 * them after the workflow licence check): 01CM18 nationalises a master title and 01CM19 localises its site copy (the
 * rules engine's normalisation, the title saved), 01CM19 refuses the master, 01CM23 writes the title's metadata in the
 * internal (TTV) form, 01CM11 validates it against that specification (the package has no title item: refused, the
 * missing values named), 01CM12 sends the title's ingested event to the rules engine.
 */
public class TitleRulesOnStartedHostJobTest {

    private static final String SCHEMA = "dev10run_rules";
    private static JBossHost host;
    private static TitleActivator titles;
    private static ITitleManager titleManager;
    private static long contentClassId;

    @BeforeClass
    public static void start() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
                Statement s = c.createStatement()) {
            s.execute("drop schema if exists " + SCHEMA + " cascade");
            s.execute("create schema " + SCHEMA);
            s.execute("create sequence " + SCHEMA + ".pmm_title_seq");
            s.execute("create sequence " + SCHEMA + ".pmm_content_class_seq");
        }
        File product = new File("target/" + SCHEMA + "/product");
        FileUtils.deleteDirectory(product);
        FileUtils.copyDirectory(new File("product"), product);
        int esPort;
        try (ServerSocket free = new ServerSocket(0)) {
            esPort = free.getLocalPort();
        }
        File es = new File(product, "conf/contentMgmt/ElasticSearch.properties");
        FileUtils.writeStringToFile(es, FileUtils.readFileToString(es, StandardCharsets.UTF_8)
                .replace("127.0.0.1:9300", "127.0.0.1:" + esPort), StandardCharsets.UTF_8);
        System.setProperty("cms.es.port", String.valueOf(esPort));
        System.setProperty("com.sysavio.cms.product.dir", product.getAbsolutePath());
        System.setProperty("hibernate.default_schema", SCHEMA);
        System.setProperty("cms.db.url", "jdbc:postgresql://127.0.0.1:5432/test?currentSchema=" + SCHEMA);
        host = new JBossHost(Paths.get(""), 0);
        host.start();
        HostNaming.bind("cms/ContentClassService/local", new ContentClassServiceHibernate());
        titles = new TitleActivator();
        titles.start();
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
                Statement s = c.createStatement()) {
            s.execute("insert into " + SCHEMA + ".pmm_content_class_type (id, name, istitlegroup) values (0, 'Content', false)");
        }
        ContentClass films = new ContentClass(null, "Rules films");
        ((IContentClassService) ServiceRegistry.getDefault().lookup(IContentClassService.class)).saveContentClass(films);
        contentClassId = films.getId();
        titleManager = (ITitleManager) ServiceRegistry.getDefault().lookup(ITitleManager.class);
    }

    @AfterClass
    public static void stop() {
        titles.stop();
        host.stop();
    }

    private static Title title(String packageId, Long originalId) throws Exception {
        Group pkg = new Group();
        pkg.setType("PACKAGE");
        pkg.addField(new Field("/Fields/Identifier/Id", packageId));
        Title title = new Title();
        title.setAsset(pkg);
        title.setContentClassId(contentClassId);
        title.setOriginalId(originalId);
        return titleManager.get(titleManager.savePlannerTitle(title, new TitleActionSource("test", null, "dev10run"))
                .getTitle().getId());
    }

    private static WorkflowMessage post(String uid, long titleId) throws Exception {
        WorkflowMessage request = request(uid);
        request.setOrigin(new MessageKeyImpl("process-d10r"));
        request.putValue("titleId", String.valueOf(titleId));
        return DeviceServicesHost.post("http://127.0.0.1:" + host.getPort(), request, "CMAdaptorService");
    }

    @Test
    public void titlesAreNationalisedLocalisedWrittenValidatedAndTheRulesNotified() throws Exception {
        Title master = title("PKG-D10R-1", null);
        Title copy = title("PKG-D10R-1-SITE", master.getId());

        WorkflowMessage national = post("01CM18", master.getId());
        assertEquals(national.getValue("error-message"), WorkflowMessage.MessageType.ack, national.getType());
        assertEquals(titleManager.get(master.getId()).getStatus().name(), national.getValue("titleStatus"));

        WorkflowMessage local = post("01CM19", copy.getId());
        assertEquals(local.getValue("error-message"), WorkflowMessage.MessageType.ack, local.getType());
        WorkflowMessage refused = post("01CM19", master.getId());
        assertEquals(WorkflowMessage.MessageType.nack, refused.getType());
        assertTrue(refused.getValue("error-message"), refused.getValue("error-message").contains("cannot be localized"));

        WorkflowMessage generate = request("01CM23");
        generate.putValue("titleId", String.valueOf(master.getId()));
        generate.putValue("specification", "TTV");
        File metadata = new File("target/" + SCHEMA + "/PKG-D10R-1.xml");
        generate.putValue("outputFilePath", metadata.getAbsolutePath());
        WorkflowMessage generated = DeviceServicesHost.post("http://127.0.0.1:" + host.getPort(), generate, "CMAdaptorService");
        assertEquals(generated.getValue("error-message"), WorkflowMessage.MessageType.ack, generated.getType());
        assertTrue(FileUtils.readFileToString(metadata, StandardCharsets.UTF_8).contains("<Id>PKG-D10R-1</Id>"));
        WorkflowMessage validate = request("01CM11");
        validate.putValue("titleId", String.valueOf(master.getId()));
        validate.putValue("spec", "TTV");
        WorkflowMessage validated = DeviceServicesHost.post("http://127.0.0.1:" + host.getPort(), validate, "CMAdaptorService");
        assertEquals(WorkflowMessage.MessageType.nack, validated.getType());
        assertTrue(validated.getValue("error-message"),
                validated.getValue("error-message").contains("//TITLE/Fields/Title/DisplayTitle/Value: required value is missing"));

        WorkflowMessage rules = post("01CM12", master.getId());
        assertEquals(rules.getValue("error-message"), WorkflowMessage.MessageType.ack, rules.getType());
    }
}
