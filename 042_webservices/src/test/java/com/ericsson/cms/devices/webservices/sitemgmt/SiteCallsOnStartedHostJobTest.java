package com.ericsson.cms.devices.webservices.sitemgmt;

import static com.ericsson.cms.devices.webservices.DeviceServicesHost.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.devices.content.ContentTestsServer;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.title.ITitlePersistenceService;
import com.sysavio.watchpoint.pmm.title.StartedHostTitles;
import com.sysavio.watchpoint.pmm.title.TitleActivator;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.workflow.message.WorkflowMessage;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.transaction.TransactionManager;

import org.hibernate.Session;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.jboss.HostNaming;
import stubs.jboss.JBossHost;

/**
 * On the started program (the JBoss stand-in as ./start.sh starts it, schema host9c_test) from behind
 * the workflow licence check: the title services (and their metadata manager context, the Sites beans' database) started
 * as the platform starts them after it (StartedHostTitles); the site manager beans are deployed (their title copy service reached through the service registry),
 * 01SS01 updates a distribution site; 01SM22 and 01SM02 answer ACK; 01SM22 with a negative site title id and
 * 01SM02 without its title id are refused.
 */
public class SiteCallsOnStartedHostJobTest {

    private static JBossHost host;
    private static TitleActivator titles;

    @BeforeClass
    public static void start() throws Exception {
        host = ContentTestsServer.startHost("host9c_test", 0);
        titles = StartedHostTitles.start();
        // a distribution site for the site sync to update (a new one needs the title services' partner manager)
        TransactionManager tm = tm();
        tm.begin();
        Session session = HibernateContext.getContext().getCurrentSession();
        session.beginTransaction();
        DistributionSite headend = new DistributionSite();
        headend.setName("Headend 9");
        headend.setActive(true);
        headend.setMetadataFormat("ADI 1.1");
        session.save(headend);
        session.getTransaction().commit();
        tm.commit();
    }

    @AfterClass
    public static void stop() {
        titles.stop();
        host.stop();
    }

    @Test
    public void theSiteCallsRunOnTheStartedProgram() throws Exception {
        assertTrue(host.getSkipped().toString(), !host.getSkipped().containsKey("com.ericsson.cms.sites.core.SiteManager")
                && !host.getSkipped().containsKey("com.ericsson.cms.sites.core.SiteTitleManager"));

        WorkflowMessage sync = request("01SS01");
        sync.putValue("distributionSiteExtId", "HE9");
        sync.putValue("distributionSiteName", "Headend 9");
        sync.putValue("distributionSiteLookupKeys", "MOVIE");
        sync.putValue("distributionSiteMetaDataFormat", "ADI 3.0");
        sync.putValue("distributionSiteConfiguration", "default");
        sync.putValue("distributionSiteAlertDelayPeriod", "15");
        sync.putValue("siteType", "DISTRIBUTION");
        WorkflowMessage answer = post(sync, "SiteSyncAdaptorService");
        assertEquals(answer.getValue("error-message"), WorkflowMessage.MessageType.ack, answer.getType());
        tm().begin();
        Session session = HibernateContext.getContext().getCurrentSession();
        session.beginTransaction();
        String format = ((DistributionSite) session.createQuery("from DistributionSite where name = 'Headend 9'").uniqueResult()).getMetadataFormat();
        session.getTransaction().commit();
        tm().commit();
        assertEquals("ADI 3.0", format);

        // 01SM22 and 01SM02 with an id reach CISManager.getSiteCISMode and SiteManager.deleteTitle (queries joining
        // distSite.distributionSiteTitles): a site title without CIS mode notifies nobody, a title without copies deletes none
        WorkflowMessage cis = request("01SM22");
        cis.putValue("siteTitleId", "4711");
        answer = post(cis, "SiteMgmtAdaptorService");
        assertEquals(answer.getValue("error-message"), WorkflowMessage.MessageType.ack, answer.getType());
        assertEquals("0", answer.getValue("successfulNotifications"));
        // 01SM02 deletes a site copy through the title manager, which the title activator registers
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
                Statement s = c.createStatement()) {
            s.execute("insert into host9c_test.pmm_content_class_type (id, name, istitlegroup) values (0, 'Content', false)");
        }
        ContentClass content = new ContentClass(null, "Site copies");
        ServiceRegistry.getDefault().lookup(IContentClassService.class).saveContentClass(content);
        tm().begin();
        session = HibernateContext.getContext().getCurrentSession();
        session.beginTransaction();
        Title master = new Title();
        master.setIsActive(true);
        session.save(master);
        Title copy = new Title();
        copy.setIsActive(true);
        copy.setStatus(TitleStatus.READY);
        copy.setOriginalId(master.getId());
        copy.setContentClassId(content.getId());
        Group pkg = new Group();
        pkg.setType("PACKAGE");
        pkg.addField(new Field("/Fields/Identifier/Id", "PKG-SM02"));
        copy.setAsset(pkg);
        ServiceRegistry.getDefault().lookup(ITitlePersistenceService.class).save(copy);
        DistributionSiteTitle dst = new DistributionSiteTitle();
        dst.setTitle(copy);
        dst.setMasterTitleId(master.getId());
        dst.setDistributionSite((DistributionSite) session.createQuery("from DistributionSite where name = 'Headend 9'").uniqueResult());
        dst.setStatus(DistributionStatus.DISTRIBUTED);
        session.save(dst);
        session.getTransaction().commit();
        tm().commit();
        WorkflowMessage delete = request("01SM02");
        delete.putValue("TitleID", String.valueOf(copy.getId()));
        answer = post(delete, "SiteMgmtAdaptorService");
        assertEquals(answer.getValue("error-message"), WorkflowMessage.MessageType.ack, answer.getType());
        tm().begin();
        session = HibernateContext.getContext().getCurrentSession();
        session.beginTransaction();
        Number left = (Number) session.createQuery("select count(*) from DistributionSiteTitle").uniqueResult();
        session.getTransaction().commit();
        tm().commit();
        assertEquals(0, left.intValue());

        cis = request("01SM22");
        cis.putValue("siteTitleId", "-1");
        answer = post(cis, "SiteMgmtAdaptorService");
        assertEquals(WorkflowMessage.MessageType.nack, answer.getType());
        answer = post(request("01SM02"), "SiteMgmtAdaptorService");
        assertEquals(WorkflowMessage.MessageType.nack, answer.getType());
    }

    private static TransactionManager tm() {
        return (TransactionManager) HostNaming.get("java:/TransactionManager");
    }

    /** Posts the message in a SOAP envelope to the started program's service, gives the workflow message answered. */
    private static WorkflowMessage post(WorkflowMessage message, String service) throws Exception {
        return com.ericsson.cms.devices.webservices.DeviceServicesHost.post("http://127.0.0.1:" + host.getPort(), message, service);
    }
}
