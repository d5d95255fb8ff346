/*
 * Static XML helpers for configuration migration: parsing files into DOM documents or creating
 * empty ones, building Saxon transformers that resolve stylesheet resources from the classpath,
 * evaluating XPath, and comparing two element trees structurally. Parsing uses a fresh factory on
 * each call, with validation, DTD loading and external entities switched off. compareNodes
 * recurses through elements, matching attributes by name and child elements by tag name plus
 * occurrence index. As a result, the order of differently named siblings does not matter, while
 * repeats of one tag are paired in document order. Parsing and XPath failures are wrapped in
 * ConfigMigrationException.
 */
package com.ericsson.cms.prepack.configmigration.util;

import com.ericsson.cms.prepack.configmigration.exception.ConfigMigrationException;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DOMUtils {

	private static final Logger LOGGER = Logger.getLogger(DOMUtils.class);

	/**
	 * Create an empty xml document.
	 * 
	 * @return document
	 */
	public static Document createEmptyDomforFile() throws ConfigMigrationException {
		try {
			DocumentBuilderFactory factory = borrowDocumentBuilderFactory();
			DocumentBuilder builder = factory.newDocumentBuilder();
			return builder.newDocument();
		} catch (ParserConfigurationException e) {
			throw new ConfigMigrationException("Error create empty Dom document", e);
		}
	}
	
	/**
	 * Get the xml document for the file.
	 * 
	 * @param file
	 *            xml file
	 * @return document
	 */
	public static Document createDomforFile(final File file) throws ConfigMigrationException {
		try {
			DocumentBuilderFactory factory = borrowDocumentBuilderFactory();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Any failure, whether from IO or from malformed XML, is caught below and wrapped with
			// the file in the message.
			Document domDoc = builder.parse(file);
			return domDoc;
		} catch (Exception e) {
			throw new ConfigMigrationException("Error parse file to Dom document Object for file: " + file, e);
		}
	}

	private static DocumentBuilderFactory borrowDocumentBuilderFactory() throws ParserConfigurationException {
		// A new factory is made on each call, so callers never share or alter a configured
		// instance.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(false);
		factory.setNamespaceAware(true);
		factory.setFeature("http://xml.org/sax/features/namespaces", false);
		factory.setFeature("http://xml.org/sax/features/validation", false);
		// With validation off, these two settings keep the parser from fetching or reading a DTD
		// named in a DOCTYPE, so files parse even when that DTD cannot be reached.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return factory;
	}

	/**
	 * Create Transformer
	 * 
	 * @return transformer
	 * @throws TransformerConfigurationException
	 */
	public static Transformer createTransformer(StreamSource source) throws TransformerConfigurationException {
		// Saxon is requested by class name through this class's loader, so it must be on that
		// classpath or newInstance fails with a TransformerFactoryConfigurationError.
		TransformerFactory factory = TransformerFactory.newInstance("net.sf.saxon.TransformerFactoryImpl",
				DOMUtils.class.getClassLoader());
		// Stylesheet includes and imports are loaded as classpath resources through
		// ResourceResolver.
		factory.setURIResolver(new ResourceResolver());
		Transformer transformer = null;
		// With no source the result is an identity transformer that copies the input tree
		// unchanged; XmlDomWriter uses it this way.
		if (source == null)
			transformer = factory.newTransformer();
		else
			transformer = factory.newTransformer(source);
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
		return transformer;
	}

	public static Transformer createTransformer() throws TransformerConfigurationException {
		return createTransformer(null);
	}

	/**
	 * Get the node list for the xpath.
	 * 
	 * @param domNode
	 * @param xpath
	 * @return
	 * @throws ConfigMigrationException
	 */
	public static NodeList getNodeListforXpath(Node domNode, String xpath) throws ConfigMigrationException {
		try {
			LOGGER.debug("Evaluating xpath: " + xpath + " for doc: " + domNode);
			// The expression is compiled on every call and evaluated relative to domNode. A
			// successful call always yields a NodeList, which may be empty.
			return (NodeList) XPathFactory.newInstance().newXPath().compile(xpath)
					.evaluate(domNode, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			LOGGER.error("Error evaluating nodes by xpath: " + xpath + "in document: " + domNode, e);
			throw new ConfigMigrationException(e);
		}
	}
	
	/**
	 * Get the single node for the xpath.
	 * 
	 * @param domNode
	 * @param xpath
	 * @return
	 * @throws ConfigMigrationException
	 */
	public static Node getUniqueNodeforXpath(Node domNode, String xpath) throws ConfigMigrationException {
		NodeList nodeList = getNodeListforXpath(domNode, xpath);
		if (nodeList.getLength() < 0)
			return null;
		// item(0) gives null for an empty list, so no match returns null; when several nodes
		// match, the first in document order is returned.
		return nodeList.item(0);
	}

	/**
	 * Returns value of node for given xpath
	 * 
	 * @param node
	 * @param xpathValue
	 * @return String
	 * @throws ConfigMigrationException
	 */
	public static String getNodeValueByXpath(Node node, String xpathValue) throws ConfigMigrationException {
		try {
			XPath xpath = XPathFactory.newInstance().newXPath();
			XPathExpression expr = xpath.compile(xpathValue);
			// String evaluation yields the string value of the first matching node, or an empty
			// string when nothing matches.
			return expr.evaluate(node);
		} catch (Exception e) {
			LOGGER.error("Error get node value by xpath " + xpathValue, e);
			throw new ConfigMigrationException(e);
		}
	}

	/**
	 * Compare two nodes based on @name attribute
	 * 
	 * @param node1
	 * @param node2
	 * @return boolean
	 */
	public static boolean compareNodes(Node node1, Node node2) {
		// The name attribute's value is ignored only on these two nodes, because the recursion
		// passes null to children.
		return compareNodes(node1, node2, "@name");
	}

	/**
	 * Check whether two nodes are equal. Return true or false as appropriate.
	 * 
	 * @param node1
	 * @param node2
	 * @return boolean
	 */
	public static boolean compareNodes(Node node1, Node node2, String identifierToIgnore) {
		LOGGER.debug("Start to compare node1: " + node1 + " with node2: " + node2);
		// Nodes of different DOM types never match. Nodes of the same type that are neither
		// Document nor Element, such as text or comments, are reported as equal without their
		// content being compared.
		if (node1.getNodeType() != node2.getNodeType()) {
			LOGGER.debug("Different types of nodes: " + node1 + " " + node2);
			return false;
		}

		if (node1 instanceof Document) {
			Document Doc1 = (Document) node1;
			Document Doc2 = (Document) node2;
			// Documents are compared through their root elements, and any ignore identifier is
			// dropped at this step.
			return compareNodes(Doc1.getDocumentElement(), Doc2.getDocumentElement(), null);
		} else if (node1 instanceof Element) {
			Element element1 = (Element) node1;
			Element element2 = (Element) node2;
			// Element name
			if (!element1.getTagName().equals(element2.getTagName())) {
				LOGGER.debug("Element names do not match: " + element1.getLocalName() + " " + element2.getLocalName());
				return false;
			}
			String elementName = element1.getTagName();
			NamedNodeMap attributes1 = element1.getAttributes();
			NamedNodeMap attributes2 = element2.getAttributes();
			// Number of attributes
			if (attributes1.getLength() != attributes2.getLength()) {
				LOGGER.debug(elementName + ": Number of attributes do not match up: " + attributes1.getLength() + " "
						+ attributes2.getLength());
				return false;
			}
			// Attribute name and values
			for (int i = 0; i < attributes1.getLength(); i++) {
				Attr attr1 = (Attr) attributes1.item(i);
				Attr attr2 = null;

				// Attributes are looked up by name, so attribute order does not matter. Because
				// the counts are already equal, checking every attribute of element1 against
				// element2 covers both sides.
				attr2 = (Attr) attributes2.getNamedItem(attr1.getName());
				if (attr2 == null) {
					LOGGER.debug(elementName + ": No attribute found:" + attr1);
					return false;
				}
				// An ignored attribute must still exist on both elements; only its value is
				// skipped.
				if (!isAttributeToIgnore(identifierToIgnore, attr1.getName())
						&& !(attr1.getValue().equals(attr2.getValue()))) {
					LOGGER.debug(elementName + ": Attribute values do not match: " + attr1.getValue() + " "
							+ attr2.getValue());
					return false;
				}
			}
			// Number of child nodes
			Map<String, Node> childNodeMap1 = getChildNodeMapWithoutTextNodes(element1);
			Map<String, Node> childNodeMap2 = getChildNodeMapWithoutTextNodes(element2);
			if (childNodeMap1.size() != childNodeMap2.size()) {
				LOGGER.debug(elementName + ": Number of children do not match up: " + childNodeMap1.size() + " "
						+ childNodeMap2.size());
				return false;
			}
			// Only elements with no element children compare their full text content. When element
			// children exist, the text between them is not compared.
			if (childNodeMap1.size() > 0) {
				for (Map.Entry<String, Node> nodeEntryFromMap1 : childNodeMap1.entrySet()) {
					Node nodeFromMap2 = childNodeMap2.get(nodeEntryFromMap1.getKey());
					if (nodeFromMap2 == null) {
						LOGGER.debug(elementName + ": No child found:" + nodeFromMap2);
						return false;
					}
					// A child whose tag equals an identifier without @ must still be present on
					// both sides, but its subtree is not compared. Deeper levels get null, so
					// nothing is ignored below this level.
					if (!isNodeToIgnore(identifierToIgnore, nodeEntryFromMap1.getValue().getNodeName())
							&& !compareNodes(nodeEntryFromMap1.getValue(), nodeFromMap2, null)) {
						LOGGER.debug(elementName + ": Child nodes do not match: " + nodeEntryFromMap1.getValue() + " "
								+ nodeFromMap2);
						return false;
					}
				}
			} else if (!element1.getTextContent().equals(element2.getTextContent())) {
				LOGGER.debug(elementName + ": Text content do not match: " + element1.getTextContent() + " "
						+ element2.getTextContent());
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true or false depending upon given attribute is to be ignored or
	 * not
	 * 
	 * @param identifierToIgnore
	 * @param attrName
	 * @return boolean
	 */
	private static boolean isAttributeToIgnore(String identifierToIgnore, String attrName) {
		// For example, "@name" ignores the attribute called name; an identifier without @ never
		// matches any attribute.
		if (identifierToIgnore != null && identifierToIgnore.startsWith("@")) {
			return attrName.equals(identifierToIgnore.substring(1)) ? true : false;
		}
		return false;
	}

	/**
	 * Returns true or false depending upon given node is to be ignored or not
	 * 
	 * @param identifierToIgnore
	 * @param nodeName
	 * @return boolean
	 */
	private static boolean isNodeToIgnore(String identifierToIgnore, String nodeName) {
		// Mirrors isAttributeToIgnore: only identifiers without @ can match, and they match a
		// child element's node name exactly.
		if (identifierToIgnore != null && !identifierToIgnore.startsWith("@")) {
			return nodeName.equals(identifierToIgnore) ? true : false;
		}
		return false;
	}

	private static Map<String, Node> getChildNodeMapWithoutTextNodes(Node parentNode) {
		Map<String, Node> nodeMap = new HashMap<String, Node>();
		NodeList nodeList = parentNode.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				String tagName = ((Element) node).getTagName();
				String key = tagName;
				// Repeated tags are keyed tag, tag[2], tag[3] in document order. Three item
				// children become item, item[2] and item[3], so repeats are paired by position
				// between the two elements.
				for (int n = 2; nodeMap.containsKey(key); n++) {
					key = tagName + "[" + n + "]";
				}
				nodeMap.put(key, node);
			}
		}
		return nodeMap;
	}

	public static class ResourceResolver implements URIResolver {
		@Override
		public Source resolve(String href, String base) throws TransformerException {
			try {
				// href is looked up as a resource from ResourceResolver's own class loader, and
				// base is not used. A missing resource yields a null stream here rather than an
				// exception.
				InputStream is = getClass().getClassLoader().getResourceAsStream(href);
				return new StreamSource(is, href);
			} catch (Exception e) {
				throw new TransformerException(e);
			}
		}
	}

}
