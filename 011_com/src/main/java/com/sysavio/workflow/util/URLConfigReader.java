/*
 * Reads an XML URL configuration file into a map from each URL's name to its URL string, plus the
 * root's application host name under a fixed property key. read parses the file into a DOM with
 * external general and parameter entities turned off. loadURLs then runs XPath over that DOM: it
 * takes the root attribute first, then builds each url element from its name, protocol, host, port
 * and relativePath children, filling in defaults. Each built URL goes through
 * HostnameResolver.replaceURLWithIP before it is stored. Any parse or build failure surfaces as a
 * RuntimeException.
 */
package com.sysavio.workflow.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility class for extracting a map of URLs from an XML file. Host names in the URLs are replaced with IP addresses.
 * 
 */
final class URLConfigReader {

	private static final Logger logger = Logger.getLogger(URLConfigReader.class);

	private static final String APP_HOST_NAME_XPATH = "/urlconfig/@applicationHostName";
	private static final String URL_XPATH = "/urlconfig/url";
	private static final String APP_HOST_NAME_PROPERTY = "application.hostName";
	private static final String DEFAULT_PROTOCOL = "http";

	public static Map<String, String> read(File file) {
		// A new map per call; a later url with a repeated name overwrites the earlier entry, and a
		// url named application.hostName would replace the host name entry.
		Map<String, String> urlMap = new HashMap<String, String>();
		Document configDocument = loadDocument(file);
		loadURLs(urlMap, configDocument);
		return urlMap;
	}
	
	private static Document loadDocument(File file) {
		Document document = null;
		
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			InputStream stream = null;
			try {
				stream = new FileInputStream(file);
				document = builder.parse(stream);
			} finally {
				// Closing in finally releases the file even when parsing throws; a failed close
				// only logs, so it cannot hide the parse result or its exception.
				if (stream != null) {
					try {
						stream.close();
					} catch (Exception e) {
						// don't really care
						logger.warn("Failed to close the input stream for file: " + file.getAbsolutePath());
					}
				}
			}
		} catch (Exception e) {
			throw new RuntimeException("Failed to load url configuration file: " + file.getAbsolutePath() + " into an XML document.", e);
		}
		
		return document;
	}
	
	private static void loadURLs(Map<String, String> urlMap, Document document) {
		XPath xpath = XPathFactory.newInstance().newXPath();
		try {
			// A string XPath result is empty, not null, when the attribute is absent, and that
			// value is still stored.
			String hostName = xpath.evaluate(APP_HOST_NAME_XPATH, document);
			urlMap.put(APP_HOST_NAME_PROPERTY, hostName);
			
			NodeList nodes = (NodeList) xpath.evaluate(URL_XPATH, document, XPathConstants.NODESET);
			for (int index = 0; index < nodes.getLength(); index++) {
				Node node = nodes.item(index);
				
				String name = xpath.evaluate("name", node);
						
				String protocol = xpath.evaluate("protocol", node);
				// Blank means null or whitespace only, so a protocol of spaces also falls back to
				// http.
				if (isValueBlank(protocol)) {
					protocol = DEFAULT_PROTOCOL; // default it to http if the protocol is not explicitly specified. 
				}
				
				String host = xpath.evaluate("host", node);
				if (isValueBlank(host)) {
					host = hostName; // use the application host name if the specific host is not provided
				}
				
				String portValue = xpath.evaluate("port", node);
				int port = isValueBlank(portValue) ? -1 : Integer.parseInt(portValue.trim());
				
				String filePath = xpath.evaluate("relativePath", node);
				
				// An unknown protocol makes the URL constructor throw MalformedURLException, which
				// also ends up as the RuntimeException.
				String url = (new URL(protocol, host, port, filePath)).toExternalForm();
				// replace the host name in the URL with its IP address
				String updatedUrl = HostnameResolver.replaceURLWithIP(url);
				urlMap.put(name, updatedUrl);
				logger.debug("IP for " + name + " is " + updatedUrl);
			}
		} catch (Exception e) {
			throw new RuntimeException("Failed to parse URL configuration XML document.", e);
		}
	}
	
	private static boolean isValueBlank(String value) {
		return ((value == null) || (value.trim().length() == 0));
	}
}
