/*
 * Inserts new entry elements into an XML properties document whose root is properties and whose
 * children are entry elements with a key attribute. The transform first derives group prefixes
 * from existing keys through the spec's indicator list. Each step then adds its entries once per
 * group or once without a group. For each group and step, locateOperateEntry picks an anchor
 * entry: the first, the last, or a named one. addNewEntry then builds group-prefixed entries and
 * places them at that anchor. With no anchor, nothing is added for that pair.
 */
package com.ericsson.cms.prepack.configmigration.configtransformer.handler;

import com.ericsson.cms.prepack.common.util.XMLDomLoader;
import com.ericsson.cms.prepack.common.util.dom.DOMUtils;
import com.ericsson.cms.prepack.common.util.filewriter.XmlDomWriter;
import com.ericsson.cms.prepack.configmigration.exception.ConfigMigrationException;
import com.ericsson.cms.prepack.configmigration.po.AddConfigEntrySpec;
import com.ericsson.cms.prepack.configmigration.po.AddConfigEntryStep;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AddXMLPropertiesEntryTransformHandler extends
        ObjectToObjectTranformHandlerBase<Document, XMLDomLoader, Document, XmlDomWriter> {
    /**
     * Must be set before transforming; fetchAllGroups and the step loop read it directly.
     */
    private AddConfigEntrySpec spec;

    @Override
    protected XMLDomLoader createFileLoader(final File fromFile) {
        return new XMLDomLoader() {
            @Override
            protected File getFile() {
                return fromFile;
            }
        };
    }

    @Override
    protected XmlDomWriter createFileWriter() {
        return new XmlDomWriter();
    }

    @Override
    protected Document tranfromFromObjectToObject(Document doc) throws ConfigMigrationException {
        List<String> groups = fetchAllGroups(doc);

        for (AddConfigEntryStep step : getSpec().getSteps()) {
            // groups is null only when the spec has no indicator list, and then group-wise steps
            // run once ungrouped; an empty list means a group-wise step adds nothing.
            if (step.isGroupWise() && groups != null) {
                for (String group : groups) {
                    addNewEntry(doc, group, step);
                }
            } else {
                addNewEntry(doc, "", step);
            }
        }

        return doc;
    }

    private List<String> fetchAllGroups(Document document) throws ConfigMigrationException {
        if (spec.getIndicatorList() == null) { return null; }
        List<String> groups = new ArrayList<String>();
        NodeList nodeList = DOMUtils.getNodeListforXpath(document, "/properties/entry");
        if (nodeList != null) {
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element entryElement = (Element) nodeList.item(i);
                // Example: indicator ".enabled" and key "a.b.enabled" give prefix "a.b", since
                // lastIndexOf returns 3 and substring(0, 3) is "a.b".
                String possiblePrefix = tryGetEntryPrefixByIndicators(entryElement.getAttribute("key"));
                if (possiblePrefix != null && !groups.contains(possiblePrefix)) {
                    groups.add(possiblePrefix);
                }
            }
        }

        return groups;
    }

    private String tryGetEntryPrefixByIndicators(String entry) {
        for (String indicator : spec.getIndicatorList()) {
            // The first indicator in list order that matches wins; trimming lets list items carry
            // surrounding spaces.
            if (entry.endsWith(indicator.trim())) { return entry
                    .substring(0, entry.lastIndexOf(indicator.trim())); }
        }
        return null;
    }

    private void addNewEntry(Document doc, String group, AddConfigEntryStep step) throws ConfigMigrationException {
        Node operateEntry = locateOperateEntry(doc, group, step);
        if (operateEntry != null) {
            for (Map.Entry<String, String> newEntry : step.getNewEntries().entrySet()) {
                Node newEntryNode = createNewEntry(doc, getEntryNameWithGroup(newEntry.getKey(), group),
                        newEntry.getValue());
                // After-tail entries are appended as the last children of the anchor's parent;
                // otherwise they are inserted just before the anchor, keeping their order.
                if (step.afterTail()) {
                    operateEntry.getParentNode().appendChild(newEntryNode);
                } else {
                    operateEntry.getParentNode().insertBefore(newEntryNode, operateEntry);
                }
            }
        }
    }

    private Node locateOperateEntry(Document doc, String group, AddConfigEntryStep step) throws ConfigMigrationException {
        if (step.beforeHead()) {
            // The prefix test appends ".", so group "a" matches "a.x" but not "ab.x".
            NodeList nodes = groupEmpty(group) ? DOMUtils.getNodeListforXpath(doc, "/properties/entry")
                    : DOMUtils.getNodeListforXpath(doc, "/properties/entry[starts-with(@key,'" + group + ".')]");
            return nodes.getLength() > 0 ? nodes.item(0) : null;
        } else if (step.afterTail()) {
            NodeList nodes = groupEmpty(group) ? DOMUtils.getNodeListforXpath(doc, "/properties/entry")
                    : DOMUtils.getNodeListforXpath(doc, "/properties/entry[starts-with(@key,'" + group + ".')]");
            if (nodes.getLength() == 0) { return null; }
            // Takes the last matching entry in document order.
            return nodes.getLength() > 0 ? nodes.item(nodes.getLength() - 1) : null;
        } else if (step.beforeEntry()) {
            // Needs an exact key match on the step location, prefixed by the group when one is
            // given.
            NodeList nodes = DOMUtils.getNodeListforXpath(doc, "/properties/entry[@key='"
                    + getEntryNameWithGroup(step.getLocation(), group) + "']");
            return nodes.getLength() > 0 ? nodes.item(0) : null;
        }
        // A step with none of the three position flags finds no anchor, so it adds nothing.
        return null;
    }

    private String getEntryNameWithGroup(String entryName, String group) {
        // Example: entry "timeout" in group "a.b" becomes "a.b.timeout".
        return groupEmpty(group) ? entryName : group + "." + entryName;
    }

    private boolean groupEmpty(String group) {
        // A whitespace-only group is treated like no group.
        return group == null || group.trim().isEmpty();
    }

    private Node createNewEntry(Document doc, String key, String value) {
        // Builds a detached entry; the caller decides where it goes in the tree.
        Element newEntry = doc.createElement("entry");
        newEntry.setAttribute("key", key);
        newEntry.setTextContent(value);
        return newEntry;
    }

    public AddConfigEntrySpec getSpec() {
        return spec;
    }

    public void setSpec(AddConfigEntrySpec spec) {
        this.spec = spec;
    }

}
