package com.ericsson.cms.epgmgmt.utility.misc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Utilities for XML.
 * 
 */
public class XMLUtils {

	private static final int FILE_LENGTH_THRESHOLD = 1024;
	private final InputStream inputStream;
	private static final String UTF_8 = "UTF-8";

	public XMLUtils(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public String normalize(ErrorHandler eh) throws ParserConfigurationException, SAXException,
			IOException, TransformerException {
		Document doc = getDocument(eh);
		doc.getDocumentElement().normalize();
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer t = tf.newTransformer();
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		StringWriter sw = new StringWriter();
		t.transform(new DOMSource(doc), new StreamResult(sw));
		return sw.toString();
	}

	public Document getDocument(ErrorHandler eh) throws ParserConfigurationException, SAXException,
			IOException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setValidating(true);
		dbf.setNamespaceAware(true);
		dbf.setIgnoringElementContentWhitespace(true);
		// do not resolve external general or parameter entities
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = dbf.newDocumentBuilder();
		builder.setErrorHandler(eh);
		InputSource is = new InputSource(inputStream);
		is.setEncoding(UTF_8);
		return builder.parse(is);
	}

	public static void normalizeOutputFile(String glfOutputFileName, ErrorHandler eh)
			throws ParserConfigurationException, SAXException, IOException, TransformerException {
		String glfOutput;
		InputStream is = null;
		try {
			is = new FileInputStream(glfOutputFileName);
			XMLUtils xmlUtil = new XMLUtils(is);
			glfOutput = xmlUtil.normalize(eh);
		} finally {
			IOUtils.closeQuietly(is);
		}
		FileUtils.writeStringToFile(new File(glfOutputFileName), glfOutput, UTF_8);
	}

	public static <T> String convertJAXBElementToXML(JAXBElement<T> element, String objectRepository)
			throws JAXBException {
		StringWriter sw = new StringWriter();
		JAXBContext jcEtv = JAXBContext.newInstance(objectRepository);
		Marshaller xmlMarshler = jcEtv.createMarshaller();
		xmlMarshler.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		xmlMarshler.setProperty(Marshaller.JAXB_ENCODING, UTF_8);
		xmlMarshler.marshal(element, sw);
		return sw.toString();
	}

	/**
	 * Verify if the ETV File is blank or empty
	 * 
	 * @param file
	 * @return True if Document is blank or EMPTY
	 * @throws IOException
	 */
	public static boolean isEtvDocumentEmpty(String file) throws IOException {

		File f = new File(file);
		// File size greater than the threshold:
		// definitely this is not a blank document
		if (f.length() > FILE_LENGTH_THRESHOLD) {
			return false;
		}

		// file is small enough to need a look at its content
		// Load the XML Document into a String
		InputStream in = new FileInputStream(f);
		String str;
		try {
			str = IOUtils.toString(in);
		} finally {
			IOUtils.closeQuietly(in);
		}

		// check if the String is containing HE_HEADEND_ID and STATION_NUM,
		// return true if either of them is missing
		return !(StringUtils.containsIgnoreCase(str, "HE_HEADEND_ID") && StringUtils.containsIgnoreCase(
				str, "STATION_NUM"));
	}
}
