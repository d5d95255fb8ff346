/*
 * Converts between an asset tree and a DOM document in both directions. bind walks the tree
 * depth-first, writing each asset's attributes, then its fields under one Fields element, then its
 * child assets. unbind reverses this: it rebuilds each asset from its kind attribute and turns
 * every leaf element and attribute under Fields back into a field. The two directions agree on a
 * field's path plus its list of repeat indices, the 1-based position among same-named siblings for
 * each element step. readFields records that list, and setField uses it to find or create the same
 * element.
 */
package com.sysavio.metadatamanager.util;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.FileType;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;

/**
 * Binds an asset tree to its document in the internal (TTV) data model and back: an
 * {@code ECMFSpec} element (its attribute documentId is set where the document is stored) holding
 * the root asset. Each asset is an element named by its type (attributes kind group/item/file, id,
 * version; a file's file type; a group's series document, season asset and referenced title ids) holding its fields under {@code Fields} at their XPaths, and its children as nested
 * asset elements, e.g. {@code <ECMFSpec><PACKAGE kind="group"><Fields><Identifier><Id>P1</Id>
 * </Identifier></Fields><TITLE kind="item">...</TITLE></PACKAGE></ECMFSpec>}, so that
 * {@code //FILE/Fields/Content/Locator/Uri} selects the file locations. A custom field is a
 * {@code CustomField} element with name and value attributes.
 */
public class Binder {

    public static final String ROOT_ELEMENT = "ECMFSpec";
    public static final String FIELDS_ELEMENT = "Fields";
    private static final String KIND_GROUP = "group";
    private static final String KIND_FILE = "file";
    private static final String KIND_ITEM = "item";

    /** The document of the tree under (and including) the asset. */
    public Document bind(Asset asset) {
        Document doc = newDocument();
        Element root = doc.createElement(ROOT_ELEMENT);
        doc.appendChild(root);
        root.appendChild(bind(doc, asset));
        return doc;
    }

    private Element bind(Document doc, Asset asset) {
        Element element = doc.createElement(asset.getAssetType());
        // Group is tested before File; every other asset is written as item, which unbind restores
        // as an Item.
        element.setAttribute("kind", asset instanceof Group ? KIND_GROUP : asset instanceof File ? KIND_FILE : KIND_ITEM);
        if (asset.getId() != null) {
            element.setAttribute("id", String.valueOf(asset.getId()));
        }
        if (asset.getVersion() != null) {
            element.setAttribute("version", asset.getVersion());
        }
        if (asset instanceof File && ((File) asset).getFileType() != null) {
            element.setAttribute("fileType", ((File) asset).getFileType().name());
        }
        if (asset instanceof Group) {
            Group group = (Group) asset;
            if (group.getSeriesDocumentId() != null) {
                element.setAttribute("seriesDocumentId", group.getSeriesDocumentId());
            }
            if (group.getSeasonAssetId() != null) {
                element.setAttribute("seasonAssetId", group.getSeasonAssetId());
            }
            if (group.getReferencedTitleIds() != null && !group.getReferencedTitleIds().isEmpty()) {
                StringBuilder ids = new StringBuilder();
                for (Long id : group.getReferencedTitleIds()) {
                    // Ids are joined by commas with no spaces, e.g. [7, 12] gives "7,12", which
                    // unbind splits on commas again.
                    ids.append(ids.length() > 0 ? "," : "").append(id);
                }
                element.setAttribute("referencedTitleIds", ids.toString());
            }
        }
        // Fields is written even for an asset without fields, and before any child element, so
        // setField's first step "Fields" with index 1 finds this element rather than making
        // another.
        Element fields = doc.createElement(FIELDS_ELEMENT);
        element.appendChild(fields);
        for (Field field : asset.getFields()) {
            // Only paths below /Fields/ are written; a field with a null path or any other root is
            // left out of the document.
            if (field.getTtvXPath() != null && field.getTtvXPath().startsWith("/" + FIELDS_ELEMENT + "/")) {
                setField(element, field);
            }
        }
        // Children follow the Fields element in getImmediateChildren order; unbind reads them back
        // in document order.
        for (Asset child : asset.getImmediateChildren()) {
            element.appendChild(bind(doc, child));
        }
        return element;
    }

    /** Writes the field's value at its XPath (with its repeat indices) below the asset element. */
    private void setField(Element assetElement, Field field) {
        // "/Fields/Identifier/Id" gives the steps Fields, Identifier, Id; dropping the leading
        // slash avoids an empty first step.
        String[] steps = field.getTtvXPath().substring(1).split("/");
        List<Integer> indices = field.getIndices();
        Element current = assetElement;
        // Counts element steps only, so an attribute step uses no index, matching readFields,
        // which gives an attribute its element's indices.
        int elementStep = 0;
        for (int i = 0; i < steps.length; i++) {
            String step = steps[i];
            if (step.startsWith("@")) {
                // An attribute step ends the walk, and a null value becomes an empty attribute.
                current.setAttribute(step.substring(1), field.getValue() == null ? "" : field.getValue());
                return;
            }
            // Missing indices default to 1: indices [1, 2] on /Fields/Title/Name select Fields 1,
            // Title 2, Name 1.
            int index = elementStep < indices.size() ? indices.get(elementStep) : 1;
            elementStep++;
            current = childAt(current, step, index);
        }
        // A null value leaves the element present but empty, which unbind reads back as an empty
        // string.
        if (field.getValue() != null) {
            current.setTextContent(field.getValue());
        }
    }

    /** The index-th (1-based) child matching the step (name, optionally [@name=X]); made if missing. */
    private Element childAt(Element parent, String step, int index) {
        String name = step;
        String nameAttr = null;
        // For "CustomField[@name='Rating']", p is 11; p + 7 skips "[@name=", the last character
        // drops "]", and quotes are removed, so the name is CustomField and nameAttr is Rating.
        // Quoted and bare forms therefore match the same element.
        int p = step.indexOf("[@name=");
        if (p > 0) {
            name = step.substring(0, p);
            nameAttr = step.substring(p + 7, step.length() - 1).replace("'", "").replace("\"", "");
        }
        Element found = null;
        int count = 0;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(name)
                    && (nameAttr == null || nameAttr.equals(((Element) n).getAttribute("name")))) {
                count++;
                if (count == index) {
                    return (Element) n;
                }
                found = (Element) n;
            }
        }
        Element created = null;
        // Appends index minus count elements to fill the gap, e.g. index 3 with one match appends
        // two and returns the second; an index below 1 appends none and returns the last match, or
        // null.
        for (; count < index; count++) {
            created = parent.getOwnerDocument().createElement(name);
            if (nameAttr != null) {
                created.setAttribute("name", nameAttr);
            }
            parent.appendChild(created);
        }
        return created != null ? created : found;
    }

    /** The asset tree of the root asset element of the document. */
    public Asset unbind(Document document) {
        // Takes only the first element child of the root; whitespace and other non-element nodes
        // are skipped.
        for (Node n = document.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return unbind((Element) n);
            }
        }
        throw new IllegalArgumentException("No asset in the document");
    }

    private Asset unbind(Element element) {
        // getAttribute gives "" for an absent attribute, so a missing or unknown kind falls to the
        // item branch, and the id and version checks test length.
        String kind = element.getAttribute("kind");
        String type = element.getNodeName();
        Asset asset;
        if (KIND_GROUP.equals(kind)) {
            Group group = new Group();
            group.setType(type);
            if (element.hasAttribute("seriesDocumentId")) {
                group.setSeriesDocumentId(element.getAttribute("seriesDocumentId"));
            }
            if (element.hasAttribute("seasonAssetId")) {
                group.setSeasonAssetId(element.getAttribute("seasonAssetId"));
            }
            if (element.hasAttribute("referencedTitleIds")) {
                // Long.valueOf rejects any non-numeric entry, e.g. the empty one in "7,,12", with
                // a NumberFormatException.
                for (String id : element.getAttribute("referencedTitleIds").split(",")) {
                    group.getReferencedTitleIds().add(Long.valueOf(id));
                }
            }
            asset = group;
        } else if (KIND_FILE.equals(kind)) {
            File file = new File();
            if (element.getAttribute("fileType").length() > 0) {
                // The value must be an exact constant name, as name() writes it; any other value
                // makes valueOf throw IllegalArgumentException.
                file.setFileType(FileType.valueOf(element.getAttribute("fileType")));
            }
            asset = file;
        } else {
            Item item = new Item();
            item.setType(type);
            asset = item;
        }
        if (element.getAttribute("id").length() > 0) {
            asset.setId(Long.valueOf(element.getAttribute("id")));
        }
        if (element.getAttribute("version").length() > 0) {
            asset.setVersion(element.getAttribute("version"));
        }
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            // Each Fields element starts the index list at [1], the position setField uses for its
            // Fields step; any other element child is a nested asset.
            if (FIELDS_ELEMENT.equals(n.getNodeName())) {
                List<Integer> indices = new ArrayList<Integer>();
                indices.add(1);
                readFields((Element) n, "/" + FIELDS_ELEMENT, indices, asset);
            } else {
                asset.addChild(unbind((Element) n));
            }
        }
        return asset;
    }

    private void readFields(Element element, String path, List<Integer> indices, Asset asset) {
        boolean hasChildElements = false;
        NamedNodeMap attributes = element.getAttributes();
        // A named CustomField already carries its name in the path predicate, so the name is not
        // read as a field of its own.
        boolean customField = element.hasAttribute("name") && element.getNodeName().equals("CustomField");
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attr = attributes.item(i);
            if (customField && "name".equals(attr.getNodeName())) {
                continue;
            }
            addField(asset, path + "/@" + attr.getNodeName(), attr.getNodeValue(), indices);
        }
        java.util.Map<String, Integer> seen = new java.util.HashMap<String, Integer>();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            hasChildElements = true;
            Element child = (Element) n;
            String step = child.getNodeName();
            // The predicate is unquoted, in the same form as the custom field XPath pattern the
            // mapping readers use.
            if (step.equals("CustomField") && child.hasAttribute("name")) {
                step = step + "[@name=" + child.getAttribute("name") + "]";
            }
            // Counts per step among siblings: two Title children get 1 and 2, while custom fields
            // with different names each get 1.
            Integer count = seen.get(step);
            count = count == null ? 1 : count + 1;
            seen.put(step, count);
            // Each child gets its own copy, so siblings never share an index list.
            List<Integer> childIndices = new ArrayList<Integer>(indices);
            childIndices.add(count);
            readFields(child, path + "/" + step, childIndices, asset);
        }
        // A leaf becomes a field when it has no attributes or has text. Example: <CustomField
        // name="R" value="5"/> under CustomFields yields only
        // "/Fields/CustomFields/CustomField[@name=R]/@value" = "5" with indices [1, 1, 1]. An
        // empty Fields element yields no field.
        if (!hasChildElements && (attributes.getLength() == 0 || element.getTextContent().length() > 0)
                && !("/" + FIELDS_ELEMENT).equals(path)) {
            addField(asset, path, element.getTextContent(), indices);
        }
    }

    private void addField(Asset asset, String xpath, String value, List<Integer> indices) {
        Field field = new Field(xpath, value);
        // The list is copied because the caller's list is also passed on to other fields.
        field.setIndices(new ArrayList<Integer>(indices));
        DataTypeMappingReader.getInstance().typeField(field);
        asset.addField(field);
    }

    private static Document newDocument() {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // A ParserConfigurationException from the factory becomes an unchecked
            // IllegalStateException.
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }
}
