/*
 * Integration test that builds the autofill providers from a stored settings group and checks the
 * values they compute for a package title. It points the configuration service at the product
 * folder, recreates an empty PostgreSQL schema, lets Hibernate create the tables there, and writes
 * the resulting entity manager into the configuration service by reflection before the group is
 * read. The providers are then indexed by name and called with a title whose asset is a package
 * holding a movie and a preview. The schema is dropped again in the finally block whatever the
 * outcome of the assertions.
 */
package com.ericsson.cms.prepack.metadata.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.neptune.configuration.service.ConfigurationService;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.conf.AutofillProvider;
import com.sysavio.watchpoint.pmm.title.conf.AutofillProviderFactory;

import java.io.File;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.Test;
import org.postgresql.ds.PGSimpleDataSource;

/**
 * The autofill providers are read from the settings group com.ericsson.cms.contentmgmt.autofill
 * (product/conf/settings/contentmgmt-autofill.xml, through the Neptune configuration service, stored
 * values in PostgreSQL schema pre12_autofill) and made as the title manager's start makes them; the
 * display runtime provider fills from the title's movie, the aspect ratio provider from the asset,
 * the asset id generator (092) makes an id of the asset's type.
 */
public class AutofillProvidersJobTest {

    /**
     * Used both as the JDBC URL's currentSchema and as Hibernate's default schema, so the tables
     * Hibernate creates and the ones the service reads are the same.
     */
    private static final String SCHEMA = "pre12_autofill";

    private static final String CUSTOM_FIELD = "/Fields/CustomFields/CustomField[@name=%s]/@value";

    @Test
    public void providersOfTheSettingsFillFromTheTitlesCustomFields() throws Exception {
        // Set first, so the configuration service finds the product folder under the current
        // working directory.
        System.setProperty(ConfigurationService.PRODUCT_DIR_PROPERTY, new File("product").getAbsolutePath());
        PGSimpleDataSource dataSource = new PGSimpleDataSource();
        dataSource.setUrl("jdbc:postgresql://127.0.0.1:5432/test?currentSchema=" + SCHEMA);
        dataSource.setUser("postgres");
        try (Connection con = dataSource.getConnection(); Statement st = con.createStatement()) {
            // Dropping with CASCADE and then creating gives every run an empty schema, whatever an
            // earlier failed run left behind.
            st.execute("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE");
            st.execute("CREATE SCHEMA " + SCHEMA);
        }
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("javax.persistence.nonJtaDataSource", dataSource);
        props.put("hibernate.default_schema", SCHEMA);
        // create makes Hibernate build the tables of the NeptuneRealm unit in the fresh schema
        // when the factory is made.
        props.put("hibernate.hbm2ddl.auto", "create");
        EntityManagerFactory emf = Persistence.createEntityManagerFactory("NeptuneRealm", props);
        EntityManager em = emf.createEntityManager();
        try {
            ConfigurationService settings = new ConfigurationService();
            // The test constructs the service itself, so nothing else sets its private em field;
            // without it the service has no database to read the settings from.
            java.lang.reflect.Field injected = ConfigurationService.class.getDeclaredField("em");
            injected.setAccessible(true);
            injected.set(settings, em);

            List<AutofillProvider> providers = AutofillProviderFactory
                    .createAutofillProviderList(settings.getProperties("com.ericsson.cms.contentmgmt.autofill"));
            // The settings group must yield eleven providers; adding or removing one in the
            // settings changes this count.
            assertEquals(11, providers.size());
            // Keyed by provider name; two providers with the same name would leave only the last
            // one in the map.
            Map<String, AutofillProvider> byName = new HashMap<String, AutofillProvider>();
            for (AutofillProvider provider : providers) {
                byName.put(provider.getName(), provider);
            }

            Item movie = new Item();
            movie.setType("MOVIE");
            movie.addField(new Field(String.format(CUSTOM_FIELD, "DisplayRunTime"), "01:59"));
            movie.addField(new Field(String.format(CUSTOM_FIELD, "AspectRatio"), "16:9"));
            Item preview = new Item();
            preview.setType("PREVIEW");
            Group pkg = new Group();
            pkg.setType("PACKAGE");
            pkg.addChild(movie);
            pkg.addChild(preview);
            Title title = new Title();
            title.setAsset(pkg);

            // The preview is passed, yet 01:59 is expected, which is the movie's value, so this
            // provider reads from the title's movie rather than from the item given.
            assertEquals("01:59", byName.get("DisplayRunTime").getProvider().getValue(title, preview));
            // The aspect ratio comes from the item passed: the movie gives 16:9, while the
            // preview, which has no such field, gives the empty string checked next.
            assertEquals("16:9", byName.get("AspectRatio").getProvider().getValue(title, movie));
            assertEquals("an asset without the field gets an empty value", "",
                    byName.get("AspectRatio").getProvider().getValue(title, preview));
            // Only the shape of the generated id is checked: CMMO followed by exactly 16 digits.
            assertTrue(byName.get("AssetId").getProvider().getValue(title, movie).matches("CMMO\\d{16}"));
        } finally {
            // Closed before the schema is dropped below.
            em.close();
            emf.close();
            try (Connection con = dataSource.getConnection(); Statement st = con.createStatement()) {
                st.execute("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE");
            }
        }
    }
}
