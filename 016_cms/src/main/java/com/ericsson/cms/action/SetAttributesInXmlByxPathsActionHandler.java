/*
 * Sets attributes on the elements matched by xpaths in an XML string held in a process variable,
 * and stores the rewritten XML in another variable. Each configured field holds a process variable
 * name. execute reads the XML and three delimiter-separated lists through those names, checks that
 * none is empty, and splits the lists into index-aligned entries. Entry i selects nodes by xpath i
 * and sets attribute i to value i on every match. Any failure after the empty checks is rethrown
 * as IllegalStateException, and the result variable is written only when all entries succeed.
 */
package com.ericsson.cms.action;

import com.ericsson.cms.prepack.common.util.dom.DOMUtils;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Handler to set the value of the attribute corresponding to the xpath in the xml.
 */
public class SetAttributesInXmlByxPathsActionHandler implements ActionHandler {

    private static final long serialVersionUID = 5088032826988913456L;
    private static final Logger LOGGER =
            new TitleWoContextLogger(Logger.getLogger(SetAttributesInXmlByxPathsActionHandler.class));

    /**
     * Names the variable holding the source XML; the other fields likewise name variables, and
     * resultString names the target.
     */
    private String xmlString;
    private String xPaths;
    private String attributes;
    private String values;
    private String delimiter;
    private String resultString;

    @Override
    public void execute(ExecutionContext context) throws Exception {

        String originXml = (String) context.getVariable(xmlString);
        String elements = (String) context.getVariable(xPaths);
        String attributeNames = (String) context.getVariable(attributes);
        String valueIds = (String) context.getVariable(values);
        String separator = (String) context.getVariable(delimiter);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(String.format("Get policies metadata string : %s", originXml));
            LOGGER.debug(String.format("The xPaths in xml to get the element : %s", elements));
            LOGGER.debug(
                    String.format("The attribute corresponding to xpath to update : %s", attributeNames));
            LOGGER.debug(String.format("The value to set : %s", valueIds));
            LOGGER.debug(String.format("The delimiter : %s", separator));
        }

        // This runs outside the try block, so its IllegalArgumentException reaches the caller
        // unwrapped.
        validateParameter(originXml, elements, attributeNames, valueIds);

        // A missing or empty delimiter falls back to a comma.
        if (StringUtils.isEmpty(separator)) {
            separator = ",";
        }

        try {
            Document doc = DOMUtils.createDomforString(originXml);

            // String.split treats the delimiter as a regular expression and drops trailing empty
            // parts, and each part is then trimmed. So "a, b" with "," gives [a, b], while "a,b,"
            // gives two parts, not three.
            List<String> elementList = Stream.of(elements.split(separator)).map(String::trim)
                    .collect(Collectors.toList());
            List<String> attributeList = Stream.of(attributeNames.split(separator)).map(String::trim)
                    .collect(Collectors.toList());
            List<String> valueIdList = Stream.of(valueIds.split(separator)).map(String::trim)
                    .collect(Collectors.toList());

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(String.format("The xPaths size is : %s", elementList.size()));
                LOGGER.debug(String.format("The attributes size is : %s", attributeList.size()));
                LOGGER.debug(String.format("The values size is : %s", valueIdList.size()));
            }

            // A count mismatch, such as three xpaths with two values, is thrown inside the try, so
            // the caller sees it wrapped as IllegalStateException.
            if (elementList.size() != attributeList.size()
                    || elementList.size() != valueIdList.size()) {
                throw new IllegalArgumentException("xPaths size is inconsistent with attributes size or values size.");
            }

            int n = elementList.size();
            for (int i = 0; i < n; i++) {
                String xpath = elementList.get(i).trim();
                NodeList nodes = DOMUtils.getNodeListforXpath(doc, xpath);
                // A null list means no match; that entry is skipped and the others still apply.
                if (nodes == null) {
                    LOGGER.debug(String.format("The node list for xpath: %s is empty.", xpath));
                } else {
                    for (int j = 0; j < nodes.getLength(); j++) {
                        // Every matched node must be an element; an attribute or text match fails
                        // the cast and aborts the whole call.
                        Element element = (Element) nodes.item(j);
                        element.setAttribute(attributeList.get(i).trim(), valueIdList.get(i).trim());
                    }
                }
            }
            // The DOM is serialized only after every entry has been applied, so a failure leaves
            // the result variable unchanged.
            context.setVariable(resultString, DOMUtils.convertDomToString(doc));
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(String.format("The resultString to set : %s", context.getVariable(resultString)));
            }
        } catch (Exception e) {
            throw new IllegalStateException(String.format("Failed to set attributes in XML string: %s", e.getMessage()),
                    e);
        }
    }

    /**
     * Rejects null or empty values only; the delimiter is optional, and the list sizes are
     * compared later.
     */
    private void validateParameter(String originXml, String elements, String attributeNames, String valueIds) {
        if (StringUtils.isEmpty(originXml)) {
            throw new IllegalArgumentException("The xmlString parameter is empty.");
        }

        if (StringUtils.isEmpty(elements)) {
            throw new IllegalArgumentException("The xPaths parameter is empty.");
        }

        if (StringUtils.isEmpty(attributeNames)) {
            throw new IllegalArgumentException("The attributes parameter is empty.");
        }

        if (StringUtils.isEmpty(valueIds)) {
            throw new IllegalArgumentException("The values parameter is empty.");
        }
    }

    public String getXmlString() {
        return xmlString;
    }

    public void setXmlString(String xmlString) {
        this.xmlString = xmlString;
    }

    public String getxPaths() {
        return xPaths;
    }

    public void setxPaths(String xPaths) {
        this.xPaths = xPaths;
    }

    public String getAttributes() {
        return attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public String getValues() {
        return values;
    }

    public void setValues(String values) {
        this.values = values;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public String getResultString() {
        return resultString;
    }

    public void setResultString(String resultString) {
        this.resultString = resultString;
    }

}
