/*
 * Builds a fresh DOM for one asset list. Root attributes are written only when non-null, a
 * description child is added when present, and only a concrete AssetList also gets its active flag
 * and a titles element. Each title's metadata text is parsed with the same builder and its root
 * element imported into the new document. Failures other than parser configuration become an
 * IllegalArgumentException naming the list id.
 */
package com.sysavio.watchpoint.pmm.entities.bind;

import com.sysavio.watchpoint.pmm.entities.AssetList;
import com.sysavio.watchpoint.pmm.entities.IAssetList;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Writes an asset list as an XML document: {@code assetList} (id, type, name, active) with its
 * description and its titles, each {@code title} (id, partner, content class, status) holding the
 * metadata document set on the title (its metadata content), if any.
 */
public class Marshaller<E extends IAssetList> {

    public Document marshal(E entity) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness lets namespaced metadata keep its namespaces once imported.
            factory.setNamespaceAware(true);
            // This one builder also parses each title's metadata below.
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.newDocument();
            Element list = doc.createElement("assetList");
            doc.appendChild(list);
            attribute(list, "id", entity.getId());
            attribute(list, "type", entity.getType());
            attribute(list, "name", entity.getName());
            if (entity.getDescription() != null) {
                Element description = doc.createElement("description");
                description.setTextContent(entity.getDescription());
                list.appendChild(description);
            }
            // Other IAssetList implementations stop after the description, with no active
            // attribute and no titles element.
            if (entity instanceof AssetList) {
                AssetList assetList = (AssetList) entity;
                attribute(list, "active", assetList.getIsActive());
                Element titles = doc.createElement("titles");
                list.appendChild(titles);
                for (Title title : assetList.getTitles()) {
                    Element t = doc.createElement("title");
                    attribute(t, "id", title.getId());
                    attribute(t, "partnerId", title.getPartnerId());
                    attribute(t, "contentClassId", title.getContentClassId());
                    attribute(t, "status", title.getStatus());
                    // Blank or whitespace-only metadata is skipped, so it never reaches the
                    // parser.
                    if (title.getMetadataContent() != null && !title.getMetadataContent().trim().isEmpty()) {
                        Document metadata = builder.parse(new InputSource(new StringReader(title.getMetadataContent())));
                        // importNode with deep=true copies the whole parsed tree into doc; a node
                        // owned by another document cannot be appended directly.
                        t.appendChild(doc.importNode(metadata.getDocumentElement(), true));
                    }
                    titles.appendChild(t);
                }
            }
            return doc;
        } catch (ParserConfigurationException e) {
            // A factory that cannot be configured is reported as an illegal state rather than as
            // bad input.
            throw new IllegalStateException(e);
        } catch (Exception e) {
            // Catches metadata parse errors and anything else, e.g. unparseable metadata on one
            // title fails the whole list, with the list id in the message.
            throw new IllegalArgumentException("Asset list " + entity.getId() + " cannot be written as XML: " + e.getMessage(), e);
        }
    }

    private static void attribute(Element element, String name, Object value) {
        if (value != null) {
            // String.valueOf turns numbers, enums and booleans into text, e.g. Boolean true
            // becomes "true".
            element.setAttribute(name, String.valueOf(value));
        }
    }
}
