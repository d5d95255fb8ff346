/*
 * Checks a round trip of an ADI 3 document through the CL3_0 spec handler against a test database.
 * The class setup starts the database, then puts a title persistence service (built on a
 * TTVSpecHandler) and a TitleManager into the static service registry, and binds the same manager
 * in JNDI. The test loads the plug-ins and parses a small document into an asset tree. It saves
 * that tree inside a JTA transaction, converts it back to XML, and checks the title text and
 * source URL, and that the factory maps the output to the same handler.
 */
package com.ericsson.metadatamanager.specimpl.cl3_0;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.StringReader;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import com.sysavio.metadatamanager.JPFActivator;
import com.sysavio.metadatamanager.conf.SpecificationBuilder;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.specimpl.ttv.TTVSpecHandler;
import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;
import com.sysavio.watchpoint.pmm.title.DefaultTitlePersistenceService;
import com.sysavio.watchpoint.pmm.title.PmmTestDb;
import javax.naming.InitialContext;
import com.sysavio.watchpoint.pmm.title.TitleManager;
import com.sysavio.watchpoint.pmm.util.ServiceUtil;

/**
 * Job: the CableLabs ADI 3.0 plug-in is loaded from product/plugins/content; an ADI 3 document
 * becomes a title's asset tree, which is stored and written back as ADI 3, the title manager (over the title
 * database) looked up as the handler does.
 */
public class CL3_0SpecHandlerJobTest {

    /**
     * Shared by setUp and the test: the instance that backs the persistence service is also the
     * one that saves the asset, so both use the session factory set on it.
     */
    private static TTVSpecHandler ttv;

    @BeforeClass
    public static void setUp() throws Exception {
        // Started first because the session factory fetched on the following lines belongs to this
        // database.
        PmmTestDb.start();
        ttv = new TTVSpecHandler();
        ttv.setSessionFactory(ApplicationContextHelper.getInstance().getSessionFactory());
        ServiceUtil.addService(new DefaultTitlePersistenceService(ttv));
        TitleManager titleManager = new TitleManager();
        ServiceUtil.addService(titleManager);
        // Binds the very object registered above, so a registry lookup and a JNDI lookup yield one
        // TitleManager.
        new InitialContext().bind("java:global/cms/TitleManagerProxy/local", titleManager);
    }

    @AfterClass
    public static void tearDown() {
        PmmTestDb.stop();
    }

    @Test
    public void adi3DocumentBecomesATitleAndIsWrittenBack() throws Exception {
        Properties props = new Properties();
        // Resolved against the working directory, so the test must run from the folder that holds
        // product/plugins/content.
        props.put("org.java.plugin.boot.pluginsRepositories", new File("product/plugins/content").getAbsolutePath());
        JPFActivator jpf = new JPFActivator();
        jpf.start(props);
        // Runs before the factory is asked for the handler by the name "CL3_0".
        new SpecificationBuilder(jpf.getPluginManager(), null).buildSpecifications();
        ISpecHandler cl3 = SpecHandlerFactory.getInstance("CL3_0");

        // One Offer, one Title (brief title, run time, category) and one Movie with a source URL;
        // TitleBrief and SourceUrl are the values compared after the round trip.
        String adi3 = "<ADI3><Offer uriId='prov.example/offer1' providerID='prov.example'/>"
                + "<Title><LocalizableTitle><TitleBrief>A Film</TitleBrief></LocalizableTitle>"
                + "<DisplayRunTime>01:30:00</DisplayRunTime><Category>Movies/Drama</Category></Title>"
                + "<Movie uriId='prov.example/movie1'><SourceUrl>file:///media/m1.ts</SourceUrl></Movie></ADI3>";
        Document in = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(adi3)));
        // Only the first returned asset is used; its display title is read from the TITLE-typed
        // sub-asset by field path.
        Asset title = cl3.createNewAssetWithoutSave(in).get(0);
        assertEquals("A Film", title.getAllAssetsOfType("TITLE").get(0).getFirstField("/Fields/Title/DisplayTitle/Value").getValue());

        // saveAsset runs inside an explicit JTA user transaction, committed before the asset is
        // converted back.
        com.arjuna.ats.jta.UserTransaction.userTransaction().begin();
        ttv.saveAsset(title, false);
        com.arjuna.ats.jta.UserTransaction.userTransaction().commit();
        Document out = cl3.convertAssetToXMLDocument(title);
        assertEquals("ADI3", out.getDocumentElement().getNodeName());
        assertEquals("A Film", out.getElementsByTagName("TitleBrief").item(0).getTextContent());
        assertEquals("file:///media/m1.ts", out.getElementsByTagName("SourceUrl").item(0).getTextContent());
        // The factory, given only the written document, must resolve to the handler loaded
        // earlier, so the output is recognised as ADI 3 again.
        assertEquals(cl3, SpecHandlerFactory.getInstance(out));
    }
}
