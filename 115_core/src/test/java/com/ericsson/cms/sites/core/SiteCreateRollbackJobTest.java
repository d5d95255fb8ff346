package com.ericsson.cms.sites.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ericsson.cms.sites.core.entities.Contact;
import com.ericsson.cms.sites.core.entities.LogicalSite;
import com.ericsson.cms.sites.core.entities.SitePartner;
import com.sysavio.watchpoint.pmm.title.StartedHostTitles;
import com.sysavio.watchpoint.pmm.title.TitleActivator;

import java.net.ServerSocket;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.jboss.HostNaming;
import stubs.jboss.JBossHost;

/**
 * A logical site is created through the bound site manager bean (cms/SiteManager/local) on the started
 * host (schema hostroll_test), from behind the workflow licence check (StartedHostTitles): its partner's
 * contact e-mail is longer than PMM_PARTNER_CONTACT.EMAIL takes, so the partner step fails; the failure
 * reaches the caller and the call's one transaction leaves no site behind.
 */
public class SiteCreateRollbackJobTest {

    private static final String DB = "jdbc:postgresql://127.0.0.1:5432/test";
    private static JBossHost host;
    private static TitleActivator titles;

    @BeforeClass
    public static void start() throws Exception {
        try (Connection c = DriverManager.getConnection(DB, "postgres", ""); Statement s = c.createStatement()) {
            s.execute("drop schema if exists hostroll_test cascade");
            s.execute("create schema hostroll_test");
        }
        System.setProperty("hibernate.default_schema", "hostroll_test");
        System.setProperty("cms.db.url", DB + "?currentSchema=hostroll_test");
        System.setProperty("cms.es.port", Integer.toString(freePort()));
        System.setProperty("cms.naming.port", Integer.toString(freePort()));
        host = new JBossHost(Paths.get(""), 0);
        host.start();
        // the title services (their partner manager, the metadata manager context), which the platform starts behind the
        // workflow licence check
        titles = StartedHostTitles.start();
    }

    @AfterClass
    public static void stop() {
        titles.stop();
        host.stop();
    }

    @Test
    public void aFailedPartnerStepLeavesNoSite() throws Exception {
        ISiteManager sites = (ISiteManager) HostNaming.get("cms/SiteManager/local");
        LogicalSite region = new LogicalSite();
        region.setName("Rollback Region");
        SitePartner partner = new SitePartner();
        partner.setContact(new Contact("Ops", "Desk", new String(new char[300]).replace('\0', 'x') + "@example.org"));
        try {
            sites.createLogicalSite(region, partner);
            fail("the partner's contact was stored");
        } catch (RuntimeException expected) {
            // the partner manager's "Error while creating a partner"
        }
        try (Connection c = DriverManager.getConnection(DB, "postgres", "");
                PreparedStatement q = c.prepareStatement("select count(*) from hostroll_test.sites_site where name = ?")) {
            q.setString(1, "Rollback Region");
            try (ResultSet r = q.executeQuery()) {
                r.next();
                assertEquals(0, r.getInt(1));
            }
        }
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
