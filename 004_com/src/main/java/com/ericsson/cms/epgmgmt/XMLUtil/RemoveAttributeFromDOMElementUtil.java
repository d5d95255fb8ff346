/*
 * Rewrites an XML file in place with one attribute removed from every element of a given qualified
 * name. A SAX reader feeds its events into RemoveTypeFilter. The filter copies each start tag with
 * a reduced attribute set and passes every event on to a TransformerHandler. That handler
 * serializes the events into a sibling file named after filePath with "_tmp" appended. The
 * original is deleted, and the temporary file moved over it, only after parsing ends without an
 * exception.
 */
package com.ericsson.cms.epgmgmt.XMLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;
import org.xml.sax.helpers.XMLReaderFactory;

public class RemoveAttributeFromDOMElementUtil {
	private static Logger logger = LoggerFactory
			.getLogger(RemoveAttributeFromDOMElementUtil.class.getName());

	public static void removeAttribute(String elementName,
			String attributeName, String filePath) throws SAXException,
			IOException, TransformerConfigurationException {
		// Output goes to a separate file because the input is still being read while events are
		// written; for example, /a/b.xml is written to /a/b.xml_tmp.
		final String tmpOutputFile = filePath + "_tmp";
		final XMLReader reader = XMLReaderFactory.createXMLReader();
		// do not resolve external entities from the input file
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		final SAXTransformerFactory factory = (SAXTransformerFactory) TransformerFactory
				.newInstance();
		// A handler made by newTransformerHandler with no stylesheet writes the events it receives
		// unchanged, so only the filter's edits alter the output.
		final TransformerHandler transformerHandler = factory
				.newTransformerHandler();
		final FileOutputStream os = new FileOutputStream(tmpOutputFile);
		try {
		transformerHandler.setResult(new StreamResult(os));
		final RemoveTypeFilter filter = new RemoveTypeFilter(reader,
				transformerHandler, elementName, attributeName);
		final InputStream inputStream = new FileInputStream(filePath);
		try {
		final InputSource inputSource = new InputSource(inputStream);
		logger.info(String.format(
				"filter %s, remove  attribue [%s] of tag [%s]", filePath,
				attributeName, elementName));
		// Streams the whole document through the filter. If parsing fails, the streams are still
		// closed, and the original file is left in place.
		filter.parse(inputSource);
		os.flush();
		} finally {
			inputStream.close();
		}
		} finally {
			os.close();
		}
		// Deleting first clears the target path, because moveFile refuses to overwrite an existing
		// file.
		FileUtils.deleteQuietly(new File(filePath));
		logger.info(String.format("rename %s to %s", tmpOutputFile, filePath));
		FileUtils.moveFile(new File(tmpOutputFile), new File(filePath));
	}

	private static class RemoveTypeFilter extends XMLFilterImpl {

		private String elementName;

		private String attributeName;

		public RemoveTypeFilter(final XMLReader reader,
				final ContentHandler contentHandler, final String eName,
				final String attrName) {
			super(reader);
			super.setContentHandler(contentHandler);
			this.elementName = eName;
			this.attributeName = attrName;
		}

		@Override
		public void startElement(final String uri, final String localName,
				final String qName, final Attributes atts) throws SAXException {
			// Matching uses the raw qualified name, so a prefixed tag such as x:USER_DATA does not
			// match USER_DATA.
			if (qName.equals(elementName)) {
				final AttributesImpl newAtts = new AttributesImpl();
				for (int i = 0; i < atts.getLength(); i++) {
					final String qn = atts.getQName(i);
					// Attributes are matched by qualified name too; every other attribute is
					// copied in its original order with its URI, local name, type and value.
					if (!qn.equals(attributeName)) {
						newAtts.addAttribute(atts.getURI(i),
								atts.getLocalName(i), qn, atts.getType(i),
								atts.getValue(i));
					}
				}
				super.startElement(uri, localName, qName, newAtts);
			} else {
				super.startElement(uri, localName, qName, atts);
			}
		}
	}

	/**
	 * The three values come from args only when more than two arguments are given; with one or two
	 * arguments, every default is used.
	 */
	public static void main(String args[]) throws Exception{
		// element, attribute and file may be given as arguments; the fixed values stay the default
		removeAttribute(args.length > 2 ? args[0] : "USER_DATA", args.length > 2 ? args[1] : "Order",
				args.length > 2 ? args[2] : "/home/cms/EPG/export/etv_xml.xml");
	}
}
