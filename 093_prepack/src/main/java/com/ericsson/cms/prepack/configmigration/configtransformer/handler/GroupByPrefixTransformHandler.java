/*
 * Loads a properties-style XML file into Properties and rebuilds it as a DOM under a root named
 * "Temporary", which is then written with XmlDomWriter. The first pass finds prefixes by stripping
 * a configured indicator suffix from keys and creates one "group" element per distinct prefix. The
 * second pass moves each key into the group with the longest matching prefix, as an element named
 * by the rest of the key, or puts it under the root unchanged. Both passes iterate a hash-based
 * Properties, so group and entry order follows that iteration, not the file.
 */
package com.ericsson.cms.prepack.configmigration.configtransformer.handler;

import com.ericsson.cms.prepack.common.util.XmlFileInPropertiesStyleLoader;
import com.ericsson.cms.prepack.common.util.dom.DOMUtils;
import com.ericsson.cms.prepack.common.util.filewriter.XmlDomWriter;
import com.ericsson.cms.prepack.configmigration.exception.ConfigMigrationException;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Transform properties file config files to property-groups, using common prefix
 */
public class GroupByPrefixTransformHandler
        extends ObjectToObjectTranformHandlerBase<Properties, XmlFileInPropertiesStyleLoader, Document, XmlDomWriter> {

    /**
     * Comma-separated suffixes such as "enabled, .name", each trimmed when matched. It must be set
     * before transform, because getIndicatorList splits it on every call.
     */
    private String indicatorToIdentifyPrefix;

    @Override
    protected XmlFileInPropertiesStyleLoader createFileLoader(final File fromFile) {
        // Anonymous loader subclass whose only job is to point the inherited loading logic at the
        // source file.
        return new XmlFileInPropertiesStyleLoader() {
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
    protected Document tranfromFromObjectToObject(Properties propertiesObject) throws ConfigMigrationException {
        Document document = DOMUtils.createEmptyDomforFile();

        // Contain a <group></group>
        Element root = document.createElement("Temporary");
        document.appendChild(root);

        // Fetch all possible prefix
        Map<String, Element> elementMap = fetchAllPrefixesAsElementMap(propertiesObject, document, root);

        // Check all prefix and remap them
        for (Map.Entry<Object, Object> propertyEntry : propertiesObject.entrySet()) {
            // Keys and values are cast to String, so the loaded Properties must hold only strings.
            String entryKey = (String) propertyEntry.getKey();
            String entryValue = (String) propertyEntry.getValue();

            // Fetch the prefix of this entry
            String entryPrefix = tryGetPrefixOfEntryFromElementMap(entryKey, elementMap);

            // If there are some prefix dir matches current entry, move it to group.
            if (!entryPrefix.isEmpty() && elementMap.containsKey(entryPrefix)) {
                String entryWithoutPrefix = getEntryWithoutPrefix(entryKey, entryPrefix);
                // DOM createElement throws DOMException if the stripped key is not a valid XML
                // name, for example one starting with a digit.
                Element subElement = document.createElement(entryWithoutPrefix);
                subElement.setTextContent(entryValue);
                elementMap.get(entryPrefix).appendChild(subElement);
            } else {
                // Else add it to the root element
                Element plainElement = document.createElement(entryKey);
                plainElement.setTextContent(entryValue);
                root.appendChild(plainElement);
            }
        }

        return document;
    }

    private Map<String, Element> fetchAllPrefixesAsElementMap(Properties propertiesObject, Document document, Element root) {
        Map<String, Element> elementMap = new HashMap<String, Element>();
        for (Map.Entry<Object, Object> propertyEntry : propertiesObject.entrySet()) {
            String entryKey = (String) propertyEntry.getKey();
            String possiblePrefix = tryGetEntryPrefixByIndicators(entryKey);
            // Each prefix gets exactly one group element, created in the order prefixes are first
            // seen.
            if (possiblePrefix != null && !elementMap.containsKey(possiblePrefix)) {
                Element groupElement = createGroupElement(document, possiblePrefix);
                root.appendChild(groupElement);
                elementMap.put(possiblePrefix, groupElement);
            }
        }

        return elementMap;
    }

    private Element createGroupElement(Document document, String groupName) {
        Element groupElement = document.createElement("group");
        groupElement.setAttribute("name", groupName);
        // String.hashCode can be negative, so the value ranges from -9999 to 9999; "abc" hashes to
        // 96354, giving "6354".
        groupElement.setAttribute("nameHash",
                String.valueOf(groupName.hashCode() % 10000));
        return groupElement;
    }

    private String tryGetEntryPrefixByIndicators(String entry) {
        // The first indicator in the list that ends the key wins. "feature.x.enabled" with
        // indicator ".enabled" gives prefix "feature.x".
        for (String indicator : getIndicatorList()) {
            if (entry.endsWith(indicator.trim())){
                return entry.substring(0, entry.lastIndexOf(indicator.trim()));
            }
            
        }
        return null;
    }

    /**
     * Check which prefix dir is matches current entry, the longest, if multiple.
     */
    private String tryGetPrefixOfEntryFromElementMap(String entry, Map<String, Element> elementMap) {
        String maxPrefix = "";
        for (String prefix : elementMap.keySet()) {
            // The prefix must be a strict prefix of the key, longer than the best so far, and
            // followed by a non-alphanumeric separator. So "db" matches "db.url" but not
            // "dbx.url".
            if (entry.startsWith(prefix) && (!entry.equals(prefix)) && prefix.length() > maxPrefix.length()
                    && !Character.isLetterOrDigit(entry.charAt(prefix.length()))) {
                maxPrefix = prefix;
            }
        }

        return maxPrefix;
    }

    private String getEntryWithoutPrefix(String entry, String prefix) {
        // Drops the prefix plus one separator character: "db.pool.size" with prefix "db.pool"
        // gives "size".
        return entry.substring(prefix.length() + 1);
    }
    
    public List<String> getIndicatorList() {
        return Arrays.asList(indicatorToIdentifyPrefix.split(","));
    }

    public String getIndicatorToIdentifyPrefix() {
        return indicatorToIdentifyPrefix;
    }

    public void setIndicatorToIdentifyPrefix(String indicatorToIdentifyPrefix) {
        this.indicatorToIdentifyPrefix = indicatorToIdentifyPrefix;
    }
}
