/*
 * Static DOM and XPath helpers that build content-id strings. generateMappingParameter joins a
 * client type, a mapping entry's suffix children and a content id into a "key:contentId" string.
 * The other two methods take the text of the first node an XPath selects and append it to a
 * content id.
 */
package com.ericsson.cms.action.helper;

import com.mirovio.neptune.common.log.TitleWoContextLogger;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetMappingParametersHelper {

    private GetMappingParametersHelper() {
    }

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(GetMappingParametersHelper.class));

    private static final String MAPPING_KEY_SUFFIX = "mappingKeySuffix";
    private static final String CONTENT_ID_SUFFIX = "contentIdSuffix";

    /**
     * Example: content id abc, children mappingKeySuffix=HD and contentIdSuffix=_p, client type
     * STB gives STB_HD:abc_p. With neither child present, the result is STB_:abc.
     */
    public static String generateMappingParameter(String originalContentId, Node mappingEntry, String clientTypeAndQualityLevel) {
        NodeList childNodeList = mappingEntry.getChildNodes();
        String mappingKeySuffix = "";
        String contentIdSuffix = "";
        logger.debug(String.format("Generate mapping parameters for content id: %s", originalContentId));
        for (int i = 0; i < childNodeList.getLength(); i++) {
            Node childNode = childNodeList.item(i);
            // Only element children are read, which skips whitespace text nodes; if a suffix
            // element repeats, the last one wins.
            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                String nodeName = childNode.getNodeName();
                if (MAPPING_KEY_SUFFIX.equals(nodeName)) {
                    mappingKeySuffix = childNode.getTextContent();
                } else if (CONTENT_ID_SUFFIX.equals(nodeName)) {
                    contentIdSuffix = childNode.getTextContent();
                }
            }
        }

        String contentId = originalContentId.concat(contentIdSuffix);
        String mappingKey = clientTypeAndQualityLevel.concat("_").concat(mappingKeySuffix);

        return mappingKey.concat(":").concat(contentId);
    }

    public static String getUniqueValueByXpath(Document document, String xpath) throws XPathExpressionException {
        XPath xPath = XPathFactory.newInstance().newXPath();
        NodeList defaultContentIdSuffixNode = (NodeList) xPath.compile(xpath).evaluate(document, XPathConstants.NODESET);
        // An XPath that matches nothing gives an empty list whose item(0) is null, so the result
        // is "" rather than an exception.
        if (defaultContentIdSuffixNode == null || defaultContentIdSuffixNode.item(0) == null) {
            return "";
        } else {
            return defaultContentIdSuffixNode.item(0).getTextContent();
        }
    }

    public static String getPackagingContentId(Document document, String xpath, String contentId) throws XPathExpressionException {
        // A blank content id short-circuits to "" before any XPath is evaluated.
        if (StringUtils.isBlank(contentId)) {
            return "";
        }
        String defaultContentIdSuffix = getUniqueValueByXpath(document, xpath);
        // A blank or absent suffix returns the content id unchanged; otherwise the suffix is
        // appended, as in abc plus _pkg giving abc_pkg.
        if (StringUtils.isNotBlank(defaultContentIdSuffix)) {
            String packagingContentId = contentId.concat(defaultContentIdSuffix);
            logger.debug(String.format("Generate packaging content id: %s for content id: %s.", packagingContentId, contentId));
            return packagingContentId;
        } else {
            return contentId;
        }
    }
}
