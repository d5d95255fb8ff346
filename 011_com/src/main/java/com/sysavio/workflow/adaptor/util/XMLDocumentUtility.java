/*
 * Parses XML into DOM documents and writes them back out. Every parse goes through newBuilder,
 * which makes a new namespace-aware factory with external entities, external DTD loading and
 * entity expansion turned off. Every write goes through newTransformer, which sets UTF-8 output.
 * loadFile tries the thread's context class loader, then this class's loader, and only then the
 * file system. Nothing is cached between calls, so each call builds a new factory.
 */
package com.sysavio.workflow.adaptor.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Reads and writes DOM documents: from a string, a class-path resource or a file, and back to a
 * string or a file.
 */
public final class XMLDocumentUtility {

	private XMLDocumentUtility() {
	}

	public static Document newDocument() {
		return newBuilder().newDocument();
	}

	/**
	 * Parses XML text.
	 */
	public static Document loadXml(String xml) throws SAXException, IOException {
		// A null string fails as an IOException, the same type a caller already handles for
		// unreadable input.
		if (xml == null) {
			throw new IOException("No XML to parse");
		}
		// The string is turned into UTF-8 bytes before parsing; an encoding named in the text's
		// XML declaration still governs how the parser reads those bytes.
		return newBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Loads a document from a class-path resource, or from a file of that name when no resource has
	 * it.
	 */
	public static Document loadFile(String name) throws SAXException, IOException {
		// The context class loader can be null, so it is checked before use.
		InputStream in = Thread.currentThread().getContextClassLoader() == null ? null
			: Thread.currentThread().getContextClassLoader().getResourceAsStream(name);
		if (in == null) {
			in = XMLDocumentUtility.class.getClassLoader().getResourceAsStream(name);
		}
		if (in == null) {
			File file = new File(name);
			// A directory or a missing path fails here as FileNotFoundException rather than inside
			// the parser.
			if (!file.isFile()) {
				throw new FileNotFoundException(name);
			}
			return newBuilder().parse(file);
		}
		try {
			return newBuilder().parse(in);
		} finally {
			// The resource stream is closed even if parsing fails; in the file branch the parser
			// opens and closes the file itself.
			in.close();
		}
	}

	public static String convertToString(Document document) {
		StringWriter writer = new StringWriter();
		try {
			newTransformer().transform(new DOMSource(document), new StreamResult(writer));
		} catch (TransformerException e) {
			throw new IllegalStateException("Cannot serialize the document", e);
		}
		return writer.toString();
	}

	public static void save(Document document, String filename) throws IOException {
		try {
			newTransformer().transform(new DOMSource(document), new StreamResult(new File(filename)));
		} catch (TransformerException e) {
			throw new IOException("Cannot write " + filename, e);
		}
	}

	private static DocumentBuilder newBuilder() {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			return factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Transformer newTransformer() throws TransformerException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		return transformer;
	}
}
