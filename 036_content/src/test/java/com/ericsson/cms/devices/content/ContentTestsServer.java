package com.ericsson.cms.devices.content;

import com.sysavio.content.contentclass.hibernate.ContentClassServiceHibernate;
import com.sysavio.watchpoint.pmm.title.TitleActivator;

import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import stubs.jboss.HostNaming;
import stubs.jboss.JBossHost;

/**
 * The started program for the 036 content management tests (Test_*): the host as ./start.sh starts it
 * (its workflow platform stops at the workflow licence check), on schema dev36_content, and then the
 * title services, which the platform starts after that check (TitleActivator of activator.xml), started
 * as the platform starts them. No licence is made: the title licence limits stay in force. Run with the
 * test class path: ContentTestsServer [port] (8080, which ContentManagementTest.properties names).
 */
public final class ContentTestsServer {

    static final String SCHEMA = "dev36_content";

    public static void main(String[] args) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
                Statement s = c.createStatement()) {
            s.execute("drop schema if exists " + SCHEMA + " cascade");
            s.execute("create schema " + SCHEMA);
            s.execute("create sequence " + SCHEMA + ".pmm_title_seq");
            s.execute("create sequence " + SCHEMA + ".pmm_content_class_seq");
        }
        System.setProperty("hibernate.default_schema", SCHEMA);
        System.setProperty("cms.db.url", "jdbc:postgresql://127.0.0.1:5432/test?currentSchema=" + SCHEMA);
        JBossHost host = new JBossHost(Paths.get(""), args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        host.start();
        // the partner manager the activator creates looks the content class service up in JNDI, where the host binds none
        HostNaming.bind("cms/ContentClassService/local", new ContentClassServiceHibernate());
        TitleActivator titles = new TitleActivator();
        titles.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            titles.stop();
            host.stop();
        }, "content-tests-server-stop"));
        System.out.println("Content management tests' program on http://127.0.0.1:" + host.getPort() + "/cms/resource/services/CMAdaptorService");
        Thread.currentThread().join();
    }
}
