/*
 * Runs the custom field persistence service against a throw-away schema on a local PostgreSQL.
 * Class setup drops and recreates the schema and builds a Hibernate session factory that creates
 * tables for groups and fields. It hands that factory to the service through a Spring context and
 * points JNDI at a test naming class. Each test runs in a thread-bound transaction opened before
 * it and committed after it. The test itself commits and reopens between steps, so that later
 * reads see stored rows.
 */
package com.sysavio.metadatamanager.customfield.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericApplicationContext;

import com.sysavio.content.metadata.CustomFieldManagerJobTest;
import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;
import com.sysavio.watchpoint.pmm.title.PmmTestNaming;

public class CustomFieldPersistenceServiceTest {

    private static final String SCHEMA = "customfield_test";
    private static final String URL = "jdbc:postgresql://127.0.0.1:5432/test";

    private static SessionFactory sessionFactory;
    private static ICustomFieldPersistenceService service;

    @BeforeClass
    public static void setUp() throws Exception {
        // Dropping with CASCADE first clears anything left by an aborted run, so hbm2ddl create
        // starts on an empty schema.
        try (Connection con = DriverManager.getConnection(URL, "postgres", ""); Statement st = con.createStatement()) {
            st.execute("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE");
            st.execute("CREATE SCHEMA " + SCHEMA);
        }
        // Both currentSchema on the URL and default_schema name the test schema, so the generated
        // tables and all queries stay inside it.
        sessionFactory = new Configuration().addAnnotatedClass(CustomFieldGroup.class).addAnnotatedClass(CustomField.class)
            .setProperty("hibernate.connection.url", URL + "?currentSchema=" + SCHEMA)
            .setProperty("hibernate.connection.username", "postgres")
            .setProperty("hibernate.default_schema", SCHEMA)
            .setProperty("hibernate.hbm2ddl.auto", "create")
            .setProperty("hibernate.current_session_context_class", "thread")
            .buildSessionFactory();
        // The service gets a context holding the factory as the singleton sessionFactory. Refresh
        // must come before getInstance, because a GenericApplicationContext serves no beans until
        // it is refreshed.
        GenericApplicationContext context = new GenericApplicationContext();
        context.getBeanFactory().registerSingleton("sessionFactory", sessionFactory);
        context.refresh();
        service = CustomFieldPersistenceService.getInstance(context);
        // New JNDI initial contexts now come from the test naming class, and this is set before
        // the delete checks are bound.
        System.setProperty(javax.naming.Context.INITIAL_CONTEXT_FACTORY, PmmTestNaming.class.getName());
        CustomFieldManagerJobTest.bindDeleteChecks();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // The factory is closed before the schema is dropped, which releases its connections.
        sessionFactory.close();
        try (Connection con = DriverManager.getConnection(URL, "postgres", ""); Statement st = con.createStatement()) {
            st.execute("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE");
        }
    }

    @Before
    public void begin() {
        // With the thread session context, begin and commit reach the same session throughout one
        // test on this thread.
        sessionFactory.getCurrentSession().beginTransaction();
    }

    @After
    public void commit() {
        sessionFactory.getCurrentSession().getTransaction().commit();
    }

    @Test
    public void groupsAreSavedAndAFieldLeftOutIsDeleted() throws Exception {
        CustomFieldGroup group = group("g1", "Extra", field("genre", "Genre"), field("mood", "Mood"));
        service.saveGroups(Collections.singletonList(group));
        // Committing and beginning again ends the first save, so the second save meets a stored
        // group. The @After commit closes whatever transaction is open last.
        commit();
        begin();

        // Same uuid with mood left out: saving this must delete mood and leave genre as the only
        // field.
        CustomFieldGroup edited = group("g1", "Extra", field("genre", "Genre"));
        service.saveGroups(Collections.singletonList(edited));
        commit();
        begin();

        List<CustomFieldGroup> groups = service.getAllGroups();
        assertEquals(1, groups.size());
        assertEquals(1, groups.get(0).getCustomFieldList().size());
        assertEquals("genre", groups.get(0).getCustomFieldList().get(0).getName());
        // a name taken at the asset path, or a display name taken in the group, is not valid
        assertFalse(service.validField("genre", "Other", "PACKAGE/TITLE", "Extra"));
        // The display name Genre is already used in group Extra, so a new name carrying it is
        // refused too.
        assertFalse(service.validField("other", "Genre", "PACKAGE/TITLE", "Extra"));
        // mood passes because the edited save deleted it, which freed both its name and its
        // display name.
        assertTrue(service.validField("mood", "Mood", "PACKAGE/TITLE", "Extra"));
        // an import adds the valid fields only and counts the others
        assertEquals(1, service.saveImportedCustomFields(Arrays.asList(group("g1", "Extra", field("genre", "G2"), field("era", "Era")))));
        // genre's name is taken, so genre is the one field counted. era is added, taking the group
        // from one field to two.
        assertEquals(2, service.getAllGroups().get(0).getCustomFieldList().size());
    }

    /**
     * Builds a detached group at asset path PACKAGE/TITLE. Groups built with the same uuid end up
     * as one stored group, so only one group is read back.
     */
    private static CustomFieldGroup group(String uuid, String displayName, CustomField... fields) {
        CustomFieldGroup group = new CustomFieldGroup();
        group.setUuid(uuid);
        group.setDisplayName(displayName);
        group.setAssetPath("PACKAGE/TITLE");
        group.getCustomFieldList().addAll(Arrays.asList(fields));
        return group;
    }

    private static CustomField field(String name, String displayName) {
        CustomField field = new CustomField();
        field.setName(name);
        field.setDisplayName(displayName);
        field.setDataType("String");
        return field;
    }
}
