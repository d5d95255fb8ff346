/*
 * Creates the two jBPM tables over a direct JDBC connection and saves, through Hibernate, a site
 * that names the template. It then runs the upgrade twice and reads the results back over JDBC.
 * Two process definitions share the template name with versions 1 and 2, so the test can tell
 * which one the annotation goes to.
 */
package com.ericsson.cms.sites.distribution.upgrade;

import static org.junit.Assert.assertEquals;

import com.ericsson.cms.sites.SitesTestDatabase;
import com.ericsson.cms.sites.core.entities.DistributionOption;
import com.ericsson.cms.sites.core.entities.DistributionSite;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.hibernate.Session;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The one-off upgrade of the distribution templates: the sites distributing with a template
 * get the template's resource group, and the template's process definition gets the Distribution
 * category annotation once. The workflow's jBPM tables are made here with the columns it uses.
 */
public class TemplateUpgradeDBManagerJobTest {

    private static Connection db() throws Exception {
        // A plain JDBC connection to the same schema, separate from the Hibernate session, so the
        // reads below see only committed data.
        return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test?currentSchema=sites_test", "postgres", "");
    }

    @BeforeClass
    public static void setUp() throws Exception {
        SitesTestDatabase.init();
        try (Connection c = db(); Statement s = c.createStatement()) {
            // Created only when absent, with just the columns the upgrade uses.
            s.execute("create table if not exists jbpm_processdefinition (id_ bigint primary key, name_ varchar(255), version_ int)");
            s.execute("create table if not exists jbpm_action (id_ serial primary key, class char(1), name_ varchar(255), "
                    + "expression_ varchar(4000), ispropagationallowed_ int, isasync_ int, processdefinition_ bigint)");
            // Same name at versions 1 and 2. The annotation is expected on 502, the higher
            // version.
            s.execute("insert into jbpm_processdefinition values (501, 'Distribute to VOD', 1), (502, 'Distribute to VOD', 2)");
        }
    }

    @Test
    public void sitesGetTheGroupAndTheLatestDefinitionItsAnnotationOnce() throws Exception {
        Session session = SitesTestDatabase.begin();
        DistributionSite site = new DistributionSite();
        site.setName("Upgrade Headend");
        site.setDistributionOption(DistributionOption.MANUAL);
        site.setDistTemplateName("Distribute to VOD");
        session.save(site);
        // Committed before the upgrade runs, so the manager's own database access can see the
        // site.
        SitesTestDatabase.commit(session);

        TemplateUpgradeDBManager manager = new TemplateUpgradeDBManager();
        manager.createDistirbutionAnnotation("Distribute to VOD", "vod-servers");
        // The second identical call checks that the upgrade adds no second annotation.
        manager.createDistirbutionAnnotation("Distribute to VOD", "vod-servers");

        try (Connection c = db(); Statement s = c.createStatement()) {
            ResultSet group = s.executeQuery("select associated_group_name from sites_site where name = 'Upgrade Headend'");
            group.next();
            assertEquals("vod-servers", group.getString(1));
            ResultSet actions = s.executeQuery("select processdefinition_, expression_ from jbpm_action");
            actions.next();
            // The action belongs to 502, the latest definition of the name.
            assertEquals(502, actions.getLong(1));
            assertEquals(TemplateUpgradeDBManager.expression, actions.getString(2));
            // No further row, so the repeated call left a single action.
            assertEquals(false, actions.next());
        }
    }
}
