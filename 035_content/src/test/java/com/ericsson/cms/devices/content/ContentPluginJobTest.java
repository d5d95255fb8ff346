/*
 * Builds a fresh schema, Hibernate settings, the loaded plug-in, naming bindings and the metadata
 * application context, then inserts two asset list rows with plain JDBC. After that it sends one
 * 01CM81 message and checks the acknowledgement.
 */
package com.ericsson.cms.devices.content;

import static org.junit.Assert.assertEquals;

import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.workflow.device.WorkflowPluginHost;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.Test;
import org.postgresql.ds.PGSimpleDataSource;

import stubs.jboss.HostNaming;

/**
 * The older content management adaptor (035): the content management plug-in
 * (product/workflow/plugins) is loaded as the workflow server loads it (from behind its licence
 * check); 01CM81 goes through the routing service to 035's GetAllTitleListIdsMessageDispatcher,
 * made by the adaptor's DispatcherFactory and answered through ContentMessageDispatcher.send in a
 * transaction of the PMM session factory (PostgreSQL, schema content_plugin_test).
 */
public class ContentPluginJobTest {

    private static final String SCHEMA = "content_plugin_test";

    @Test
    public void titleListIdsAreAnsweredByTheOlderDispatcher() throws Exception {
        // The object store directory is set under both property names, so the transaction manager
        // keeps its logs under target whichever name it reads.
        System.setProperty("ObjectStoreEnvironmentBean.objectStoreDir", "target/tx-object-store");
        System.setProperty("com.arjuna.ats.arjuna.objectstore.objectStoreDir", "target/tx-object-store");
        System.setProperty("hibernate.default_schema", SCHEMA);
        System.setProperty("hibernate.dialect", stubs.jboss.SchemaSequencesDialect.class.getName());
        PGSimpleDataSource ds = new PGSimpleDataSource();
        ds.setUrl("jdbc:postgresql://127.0.0.1:5432/test");
        ds.setUser("postgres");
        // Dropping with cascade and then recreating gives each run an empty schema, whatever an
        // earlier run left behind.
        try (Connection c = ds.getConnection(); Statement s = c.createStatement()) {
            s.execute("drop schema if exists " + SCHEMA + " cascade");
            s.execute("create schema " + SCHEMA);
        }
        // The schema is made current only after it exists, so connections opened later from this
        // data source, including the insert below, resolve unqualified table names in it.
        ds.setCurrentSchema(SCHEMA);
        WorkflowPluginHost.load("product/workflow/plugins/com.ericsson.cms.devices.content");
        HostNaming.bind("java:/neptune/datasource", ds);
        HostNaming.bind("java:/TransactionManager", com.arjuna.ats.jta.TransactionManager.transactionManager());
        new ApplicationContextHelper(new String[] { "MetadataBeansContext.xml",
                "com/sysavio/watchpoint/pmm/dao/hibernate/TitleMetadataManagerDB_JTA_Context.xml" });
        HibernateContext.getContext().closeContext();
        try (Connection c = ds.getConnection(); Statement s = c.createStatement()) {
            // Ids go in as 42 and then 41, but the assertions expect 41 first, so the answer lists
            // ids in ascending order rather than insertion order.
            s.execute("insert into CMS_ASSETLIST (ID_, NAME) values (42, 'Barker'), (41, 'Promos')");
        }

        WorkflowMessage ack = WorkflowPluginHost.send(new WorkflowMessage(new MessageUIDImpl("01CM81")),
                "http://localhost:8080/contentmanagement");
        assertEquals(WorkflowMessage.MessageType.ack, ack.getType());
        // The same two ids come back in two forms: the comma-joined string "41,42" as
        // titleListIds, and the string list ["41", "42"] as titleListIdList.
        assertEquals("41,42", ack.getValue("titleListIds"));
        assertEquals(Arrays.asList("41", "42"), ack.getParameterValue("titleListIdList"));
    }
}
