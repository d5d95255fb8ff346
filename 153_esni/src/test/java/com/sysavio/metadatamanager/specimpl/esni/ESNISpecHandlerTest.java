/*
 * Boots the plug-in framework, builds specifications from it and fetches the ESNI handler. It then
 * writes a package, title and movie tree as an ESNI document, checks the root element, runs the
 * first rule validator and reads the document back into assets. The tree deliberately lacks a
 * required title value and carries an impossible start date, which gives exactly two errors.
 */
package com.sysavio.metadatamanager.specimpl.esni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.sysavio.metadatamanager.JPFActivator;
import com.sysavio.metadatamanager.conf.SpecificationBuilder;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.validation.ValidationError;

/**
 * Job: validate a title against a specification. The ESNI plug-in is loaded from
 * product/plugins/content, the title is written as an ESNI document and checked by the ESNI
 * rules; the document reads back into the same tree.
 */
public class ESNISpecHandlerTest {

    @Test
    public void titleIsWrittenAsEsniAndValidatedByItsRules() throws Exception {
        Properties props = new Properties();
        // The repository path is made absolute from the working directory, so the test only finds
        // the plug-ins when run from the module root.
        props.put("org.java.plugin.boot.pluginsRepositories", new File("product/plugins/content").getAbsolutePath());
        JPFActivator jpf = new JPFActivator();
        jpf.start(props);
        // Specifications are built before the factory is asked for a handler by name.
        new SpecificationBuilder(jpf.getPluginManager(), null).buildSpecifications();
        ISpecHandler esni = SpecHandlerFactory.getInstance("ESNI");

        Group pkg = new Group();
        pkg.setType("PACKAGE");
        pkg.addField(new Field("/Fields/Identifier/Id", "PKG1"));
        pkg.addField(new Field("/Fields/ProviderInfo/Identifier/Id", "prov.example"));
        Item title = new Item();
        title.setType("TITLE");
        // Month 13 makes this start date invalid, which is the source of the second validation
        // error.
        title.addField(new Field("/Fields/Rights/LicensingWindowStart", "2026-13-01"));
        pkg.addChild(title);
        Item movie = new Item();
        movie.setType("MOVIE");
        movie.addField(new Field("/Fields/Content/Locator/Uri", "file:///media/m1.ts"));
        title.addChild(movie);

        Document doc = esni.convertAssetToXMLDocument(pkg);
        Element media = doc.getDocumentElement();
        assertEquals("Media", media.getNodeName());
        assertEquals("PKG1", media.getAttribute("id"));
        // lastUpdated is expected in a UTC form that ends with Z.
        assertTrue(media.getAttribute("lastUpdated").endsWith("Z"));

        // Only the first validator in the handler's map runs. The title was given no value under
        // /Media/Title, which yields the first error.
        List<ValidationError> errors = esni.getRuleValidators().values().iterator().next().validate(doc);
        assertEquals(errors.toString(), 2, errors.size());
        assertEquals("/Media/Title: required value is missing", errors.get(0).toString());
        assertTrue(errors.get(1).getMessage().contains("2026-13-01"));

        Asset back = esni.createNewAssetWithoutSave(doc).get(0);
        assertEquals("PKG1", back.getFirstField("/Fields/Identifier/Id").getValue());
        assertEquals("file:///media/m1.ts", back.getAllAssetsOfType("MOVIE").get(0)
            .getFirstField("/Fields/Content/Locator/Uri").getValue());
        // The factory must also pick the ESNI handler when given the document, not only the name.
        assertEquals(esni, SpecHandlerFactory.getInstance(doc));
    }
}
