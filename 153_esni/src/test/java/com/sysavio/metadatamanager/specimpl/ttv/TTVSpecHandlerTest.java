/*
 * Builds a Hibernate session factory on a freshly recreated ttv_spec_test schema and drives one
 * TTVSpecHandler through a title's whole life. That life covers two saved revisions of one
 * package, lookups by asset id and by TTV id, raw queries on mdm_metadata, rule validation of
 * revision 1, a revision comparison and deletion. A second test needs no database; it round-trips
 * a title whose value element carries an attribute through the XML document.
 */
package com.sysavio.metadatamanager.specimpl.ttv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.model.compare.IAssetDifference;
import com.sysavio.metadatamanager.search.SearchSchemaHelper;
import com.sysavio.metadatamanager.search.oracle.AssetSearchQueryBuilder;
import com.sysavio.metadatamanager.validation.ValidationError;

/**
 * The internal specification on the machine's PostgreSQL (schema ttv_spec_test): a title tree is
 * stored in revisions, found again by its id and validated by the TTV rules, as the validate
 * title message handler does; its revisions compare field by field, and the searches read its
 * latest metadata from mdm_metadata.
 */
public class TTVSpecHandlerTest {

    private static final String URL = "jdbc:postgresql://127.0.0.1:5432/test";
    private static SessionFactory sessionFactory;
    private final TTVSpecHandler handler = new TTVSpecHandler();

    @BeforeClass
    public static void setUp() throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "postgres", ""); Statement s = c.createStatement()) {
            s.execute("drop schema if exists ttv_spec_test cascade");
            s.execute("create schema ttv_spec_test");
        }
        // Sessions are bound to the calling thread, so the test's transactions and any
        // getCurrentSession call on this thread meet the same session.
        sessionFactory = new Configuration()
            .setProperty("hibernate.connection.url", URL + "?currentSchema=ttv_spec_test")
            .setProperty("hibernate.connection.username", "postgres")
            .setProperty("hibernate.dialect", "org.hibernate.dialect.PostgreSQL95Dialect")
            .setProperty("hibernate.current_session_context_class", "thread")
            .buildSessionFactory();
    }

    @AfterClass
    public static void tearDown() {
        // The schema is left in place here; only setUp drops it, at the next run.
        sessionFactory.close();
    }

    /**
     * Builds package, title and file as fresh nodes. A null name leaves the title without a
     * display title. Version/Major is always the non-numeric x1, which gives validation a second
     * fault to find.
     */
    private static Group title(String id, String name, String uri) {
        Group pkg = new Group();
        pkg.setType("PACKAGE");
        pkg.addField(new Field("/Fields/Identifier/Id", id));
        pkg.addField(new Field("/Fields/ProviderInfo/Identifier/Id", "prov.example"));
        Item title = new Item();
        title.setType("TITLE");
        if (name != null) {
            title.addField(new Field("/Fields/Title/DisplayTitle/Value", name));
        }
        title.addField(new Field("/Fields/Version/Major", "x1"));
        pkg.addChild(title);
        File file = new File();
        file.setPath(uri);
        title.addChild(file);
        return pkg;
    }

    @Test
    public void storedTitleIsFoundByIdAndValidated() throws Exception {
        handler.setSessionFactory(sessionFactory);
        Transaction tx = sessionFactory.getCurrentSession().beginTransaction();
        // First revision: no display title, file v1.
        Asset saved = handler.saveAsset(title("T-1", null, "file:///a/v1.ts"), false);
        Group second = title("T-1", "Second", "file:///a/v2.ts");
        // Giving the second tree the stored id makes the next save a new revision of the same
        // package, so the root version reads 2 afterwards.
        second.setId(saved.getId());
        // Only the first id, 77, is checked below, as the root's series document id.
        handler.associateTitleToSeries(second, 77L, 78L);
        handler.saveAsset(second, false);
        // Ids are read only after saving, once the stored asset has one.
        long titleAssetId = second.getAllAssetsOfType("TITLE").get(0).getId();
        // Committing ends this session, so the reads below start from stored rows.
        tx.commit();

        tx = sessionFactory.getCurrentSession().beginTransaction();
        // The title's asset id leads back through getRoot to the package.
        Asset root = handler.getAsset(titleAssetId).getRoot();
        assertEquals("2", root.getVersion());
        assertEquals("77", ((Group) root).getSeriesDocumentId());
        assertEquals("Second", handler.getAsset(new TTVId("T-1")).getAllAssetsOfType("TITLE").get(0)
            .getFirstField("/Fields/Title/DisplayTitle/Value").getValue());
        // The document id stored for T-1 in mdm_metadata feeds both the revision field lookup and
        // the extract query below.
        long documentId = ((Number) sessionFactory.getCurrentSession()
            .createNativeQuery("select document_id from mdm_metadata where ttv_id = 'T-1'").list().get(0)).longValue();
        // For this document id the file URI is still revision 1's v1, not v2.
        Collection<String> oldUris = handler.getFieldValuesFromForRevision("//FILE/Fields/Content/Locator/Uri", documentId);
        assertEquals("[file:///a/v1.ts]", oldUris.toString());
        // getExtractValue gives a SQL expression for the TITLE display title, which is spliced
        // into a select. It must yield the latest name, Second.
        String titleName = new AssetSearchQueryBuilder(new SearchSchemaHelper())
            .getExtractValue("TITLE", "/Fields/Title/DisplayTitle/Value");
        assertEquals("Second", sessionFactory.getCurrentSession().createNativeQuery("select " + titleName
            + " from mdm_metadata mdm where mdm.document_id = :doc").setParameter("doc", documentId).uniqueResult());
        // extractId on the root leads back to the id of the first save, since the second save
        // reused it.
        assertEquals(saved.getId(), handler.extractId(root).getAsset().getId());

        // Revision 1 is validated. It has no display title and Version/Major is x1, so it gives
        // exactly these two messages, in this order.
        List<ValidationError> errors = handler.getRuleValidators().values().iterator().next()
            .validate(handler.convertAssetToXMLDocument(handler.getAsset(new TTVId("T-1"), "1")));
        List<String> texts = new ArrayList<String>();
        for (ValidationError e : errors) {
            texts.add(e.toString());
        }
        assertEquals(2, texts.size());
        assertTrue(texts.get(0), texts.get(0).contains("DisplayTitle"));
        assertTrue(texts.get(1), texts.get(1).contains("'x1' is not a valid integer"));

        // Revision 1 is compared with the latest root. The first child difference is the title,
        // whose first field difference is the added display title. The title's first child
        // difference is the file, whose second side holds the new URI.
        IAssetDifference diff = handler.compareAssets(handler.getAsset(new TTVId("T-1"), "1"), root).getDifference();
        IAssetDifference titleDiff = diff.getChildAssetDifferences().get(0);
        assertEquals("/Fields/Title/DisplayTitle/Value", titleDiff.getFieldDifferences().get(0).getField2().getTtvXPath());
        assertEquals("file:///a/v2.ts", titleDiff.getChildAssetDifferences().get(0).getFieldDifferences().get(0)
            .getField2().getValue());

        // After delete, a lookup by TTV id gives null; the commit that follows makes the removal
        // stick.
        handler.delete(root);
        assertNull(handler.getAsset(new TTVId("T-1")));
        tx.commit();
    }

    @Test
    public void aValueWithAnAttributeOnItsElementIsReadBack() throws Exception {
        // The @lang field sits on the same element as the value. Reading back must keep the text
        // and the attribute as two separate fields.
        Item title = new Item();
        title.setType("TITLE");
        title.addField(new Field("/Fields/Title/DisplayTitle/Value", "Second"));
        title.addField(new Field("/Fields/Title/DisplayTitle/Value/@lang", "en"));
        // Only conversion to XML and back is used here, so no session or handler setup is needed.
        Asset read = handler.createNewAssetWithoutSave(handler.convertAssetToXMLDocument(title)).get(0);
        assertEquals("Second", read.getFirstField("/Fields/Title/DisplayTitle/Value").getValue());
        assertEquals("en", read.getFirstField("/Fields/Title/DisplayTitle/Value/@lang").getValue());
    }
}
