/*
 * Produces the packaging content id and the full set of mapping parameters for one content id from
 * a named packaging profile XML, and stores both as jBPM process variables. Unlike the per-title
 * handler, it does not filter by client type or quality level. Every mappingEntries block of the
 * profile is walked, and every element child becomes a parameter built for the same content id.
 * GetMappingParametersHelper derives the content id from the profile's default_contentId_suffix
 * node.
 */
package com.ericsson.cms.action;

import com.ericsson.cms.action.helper.GetMappingParametersHelper;
import com.ericsson.cms.prepack.common.profile.entity.PrepackProfile;
import com.ericsson.cms.prepack.common.profile.util.PrepackProfileFactory;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *
 * Generate the packaging content id and all mapping parameters of the profile for packaging
 */
public class GetMappingParametersForMKPActionHandler implements ActionHandler {
    private static final Logger logger = new TitleWoContextLogger(
            Logger.getLogger(GetMappingParametersForMKPActionHandler.class));

    /**
     * This attribute sits on each mappingEntries element; its value is passed unchanged as the key
     * for every entry inside that element.
     */
    private static final String CLIENT_TYPE_QUALITY_LEVEL = "clientType_qualityLevel";

    private static final String PROFILE_XPATH = "/profiles/profile[@name='";

    private static final String DEFAULT_CONTENT_ID_SUFFIX_XPATH = "']/default_contentId_suffix";

    /**
     * The path ends at the mappingEntries step, so the query returns every such block under the
     * profile, whatever its attribute value.
     */
    private static final String MAPPING_ENTRIES_XPATH = "']/mappingEntries";

    /**
     * These are names of process variables: contentIdKey and packagingProfileNameKey are inputs,
     * and parametersKey and packagingContentIdKey are outputs.
     */
    private String contentIdKey;
    private String packagingProfileNameKey;
    private String parametersKey;
    private String packagingContentIdKey;

    @Override
    public void execute(ExecutionContext context) throws Exception {
        String originalContentId = (String) context.getVariable(contentIdKey);
        String packagingProfileName = (String) context.getVariable(packagingProfileNameKey);

        // isBlank also treats whitespace-only ids as missing. Both outputs are still set, to an
        // empty list and an empty string, so later nodes find them defined.
        if (StringUtils.isBlank(originalContentId)) {
            logger.debug("no parameters can be constructed because the input content id is empty");
            context.setVariable(parametersKey, new ArrayList<>());
            context.setVariable(packagingContentIdKey, "");
            return;
        }

        // get profile content from profile file according to profile name
        PrepackProfile packagingProfile = PrepackProfileFactory.newInstance().getProfile(packagingProfileName);
        Document document = packagingProfile.getProfile();

        logger.debug(String.format("Generate mapping parameters for content id: %s", originalContentId));

        // The packaging content id is stored before any parameter is built, so it is already set
        // even if the XPath work below throws.
        context.setVariable(packagingContentIdKey,
                GetMappingParametersHelper.getPackagingContentId(document,
                        PROFILE_XPATH.concat(packagingProfileName).concat(DEFAULT_CONTENT_ID_SUFFIX_XPATH),
                        originalContentId));

        // resp list stores all mapping parameters for packaging
        List<String> parameterList = new ArrayList<>();

        XPath xPath = XPathFactory.newInstance().newXPath();

        // For profile P the expression is /profiles/profile[@name='P']/mappingEntries.
        NodeList mappingEntriesList = (NodeList) xPath
                .compile(PROFILE_XPATH.concat(packagingProfileName).concat(MAPPING_ENTRIES_XPATH))
                .evaluate(document, XPathConstants.NODESET);

        for (int j = 0; j < mappingEntriesList.getLength(); j++) {
            Node mappingEntries = mappingEntriesList.item(j);
            String clientTypeAndQualityLevel = getAttributeValueByName(mappingEntries, CLIENT_TYPE_QUALITY_LEVEL);

            //look for its child node
            NodeList mappingEntryList = mappingEntries.getChildNodes();
            // getChildNodes also returns text and comment nodes, such as whitespace between tags,
            // which is why each child is checked for the element type.
            for (int k = 0; k < mappingEntryList.getLength(); k++) {
                Node mappingEntry = mappingEntryList.item(k);

                if (mappingEntry.getNodeType() == Node.ELEMENT_NODE) {
                    // Every parameter uses the original content id, so entries from all blocks
                    // share one id and differ only by entry and key.
                    parameterList.add(GetMappingParametersHelper.generateMappingParameter(originalContentId,
                            mappingEntry, clientTypeAndQualityLevel));
                }
            }
        }

        context.setVariable(parametersKey, parameterList);
    }

    /**
     * Returns the text of the named attribute and expects that attribute to be present on every
     * mappingEntries node.
     */
    private String getAttributeValueByName(Node mappingEntries, String attributeName) {
        NamedNodeMap attributeMap = mappingEntries.getAttributes();
        Node clientTypeAndQualityLevelNode = attributeMap.getNamedItem(attributeName);
        return clientTypeAndQualityLevelNode.getTextContent();
    }

    public String getContentIdKey() {
        return contentIdKey;
    }

    public void setContentIdKey(String contentIdKey) {
        this.contentIdKey = contentIdKey;
    }

    public String getPackagingProfileNameKey() {
        return packagingProfileNameKey;
    }

    public void setPackagingProfileNameKey(String packagingProfileNameKey) {
        this.packagingProfileNameKey = packagingProfileNameKey;
    }

    public String getParametersKey() {
        return parametersKey;
    }

    public void setParametersKey(String parametersKey) {
        this.parametersKey = parametersKey;
    }

    public String getPackagingContentIdKey() {
        return packagingContentIdKey;
    }

    public void setPackagingContentIdKey(String packagingContentIdKey) {
        this.packagingContentIdKey = packagingContentIdKey;
    }
}
