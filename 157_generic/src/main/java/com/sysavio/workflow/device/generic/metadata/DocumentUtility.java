/*
 * Parses metadata files read through RemoteContentNASFileUtil into namespace-aware DOM documents
 * and writes documents back to that storage as UTF-8 text, using one lazily created shared
 * instance.
 */
package com.sysavio.workflow.device.generic.metadata;

import com.ericsson.cms.prepack.common.util.RemoteContentNASFileUtil;

import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;

public class DocumentUtility {
	private static DocumentUtility documentUtilityInstance = null;
	
	private DocumentUtility() {
	}
	
	/**
	 * Lazy creation without synchronization; the object has no instance state, so any instance
	 * returned behaves the same.
	 */
	public static DocumentUtility newInstance() {
		if(documentUtilityInstance == null) {
			documentUtilityInstance = new DocumentUtility();
		}
		return documentUtilityInstance;
	}
	
	public Document getDocument(String path) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness lets prefixed XPath steps, resolved through a namespace context,
        // match elements by namespace URI.
        factory.setNamespaceAware(true);
        DocumentBuilder db = RemoteContentNASFileUtil.setUpDocumentBuilder(factory, path);
        
        String metadataContent = RemoteContentNASFileUtil.getFileContent(path);
        Document doc = db.parse(IOUtils.toInputStream(metadataContent,"UTF-8"));
	    
		return doc;
	}
	
	/**
	 * This method will write the document to the target path.
	 * @param doc
	 * @param path
	 * @throws Exception
	 */
	public void writeDocument(Document doc, String path) throws Exception {
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		DOMSource source = new DOMSource(doc);
		
		ByteArrayOutputStream byteRep = new ByteArrayOutputStream();
		StreamResult result = new StreamResult(byteRep);
		// Uses the default identity transformer, so output settings such as indentation and the
		// XML declaration are the library defaults.
		transformer.transform(source, result);
		//Convert the ByteArrayOutputStream to String
		String content = byteRep.toString("UTF-8");
		RemoteContentNASFileUtil.writeFile(path, content);
	}
	
	/**
	 * Reads one file and writes it to a second path as a round-trip check of getDocument and
	 * writeDocument.
	 */
	public static void main(String[] args) {
		try {
			Document document = DocumentUtility.newInstance().getDocument("/content/adi/ADI.XML");
			DocumentUtility.newInstance().writeDocument(document, "/content/adi/ADI_2.XML");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
