/*
 * Turns a mapping file into a map from each Mapping element's name to the ordered set of Fields
 * built from the Field elements inside it. The file is parsed whole with the JDK DOM parser, and
 * each Field's attributes are copied onto a new Fields object. Any failure, from a missing file to
 * malformed XML, is rethrown as the unchecked MetadataEnhancementException with the file name and
 * cause.
 */
package com.ericsson.cms.me.service.util;

import com.ericsson.cms.me.exception.MetadataEnhancementException;
import com.ericsson.cms.me.service.Fields;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a plug-in's ECMF mapping file:
 *
 * <pre>
 * &lt;ECMFMappings&gt;
 *   &lt;Mapping name="Title"&gt;
 *     &lt;Field name="TitleBrief" path="/Fields/Title/ShortTitle/Value" assetType="PACKAGE/TITLE"
 *            datatype="string" providerFieldName="brief" endPointMapping=""
 *            required="false" display="true" searchable="true"/&gt;
 *   &lt;/Mapping&gt;
 * &lt;/ECMFMappings&gt;
 * </pre>
 *
 * into the fields of each mapping, keyed by the mapping's name.
 */
public final class ECMFMappingReader {

    private ECMFMappingReader() {
    }

    public static HashMap<String, Set<Fields>> getMappings(String fileName) {
        HashMap<String, Set<Fields>> mappings = new HashMap<String, Set<Fields>>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Refusing any DOCTYPE stops the parser from reading DTDs or external entities. A
            // parser that does not support this feature throws here, and the method then fails.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document document = factory.newDocumentBuilder().parse(new File(fileName));
            // getElementsByTagName searches all descendants, so Mapping elements at any depth are
            // read. The same holds for Field elements nested below a Mapping's direct children.
            NodeList mappingNodes = document.getDocumentElement().getElementsByTagName("Mapping");
            for (int i = 0; i < mappingNodes.getLength(); i++) {
                Element mapping = (Element) mappingNodes.item(i);
                Set<Fields> fields = new LinkedHashSet<Fields>();
                NodeList fieldNodes = mapping.getElementsByTagName("Field");
                for (int j = 0; j < fieldNodes.getLength(); j++) {
                    Element f = (Element) fieldNodes.item(j);
                    Fields field = new Fields();
                    // name and path come back as an empty string when absent, whereas the helper
                    // below gives null for the other four text attributes.
                    field.setName(f.getAttribute("name"));
                    field.setPath(f.getAttribute("path"));
                    field.setAssetType(attribute(f, "assetType"));
                    field.setDatatype(attribute(f, "datatype"));
                    field.setProviderFieldName(attribute(f, "providerFieldName"));
                    field.setEndPointMapping(attribute(f, "endPointMapping"));
                    field.setRequired(Boolean.parseBoolean(f.getAttribute("required")));
                    // display is true unless the attribute reads false in any letter case, so an
                    // absent display gives true. An absent required or searchable gives false.
                    field.setDisplay(!"false".equalsIgnoreCase(f.getAttribute("display")));
                    field.setSearchable(Boolean.parseBoolean(f.getAttribute("searchable")));
                    fields.add(field);
                }
                // A later Mapping with the same name replaces the fields of the earlier one.
                mappings.put(mapping.getAttribute("name"), fields);
            }
        } catch (Exception e) {
            throw new MetadataEnhancementException("Unable to read the ECMF mapping file " + fileName + ": " + e, e);
        }
        return mappings;
    }

    private static String attribute(Element element, String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }
}
