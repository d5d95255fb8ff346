/*
 * Serializes a DOM Document into a UTF-8 file through an indenting transformer from DOMUtils.
 * createTransformer copies the document's DOCTYPE public and system identifiers onto the output
 * properties so the written file carries the same DOCTYPE. After the transform, postHandle gives
 * subclasses a hook that receives the file path.
 */
package com.ericsson.cms.prepack.configmigration.filewriter;

import com.ericsson.cms.prepack.configmigration.exception.FileWriterException;
import com.ericsson.cms.prepack.configmigration.util.DOMUtils;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;

public class XmlDomWriter extends ObjectToFileWriter<Document>{

	/**
	 * Any exception, including transform errors, is wrapped without a message; close failures are
	 * wrapped and thrown as well.
	 */
	@Override
	public void writeToFile(Document document, String filePath) throws FileWriterException {
		BufferedWriter xmlWriter = null;
		try {
			final DOMSource source = new DOMSource(document);
			final Transformer transformer = this.createTransformer(document);
			// The writer's UTF-8 matches the ENCODING output property DOMUtils sets, so the bytes
			// agree with the XML declaration.
			xmlWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8"));
			transformer.transform(source, new StreamResult(xmlWriter));
			// postHandle runs while the buffered writer is still open, because the writer is only
			// closed in finally. Output may therefore not be fully on disk yet when the hook runs.
			this.postHandle(filePath);
		} catch (Exception e) {
			throw new FileWriterException(e);
		} finally {
			if (xmlWriter != null)
				try {
					xmlWriter.close();
				} catch (IOException e) {
					throw new FileWriterException(e);
				}
		}
	}
	
	/**
	 * Does nothing by default; subclasses override it to act on the written file.
	 */
	protected void postHandle(String filePath) throws IOException {
		
	}
	
	private Transformer createTransformer(Document document) throws TransformerConfigurationException {
		final Transformer transformer = DOMUtils.createTransformer();
		DocumentType doctype = document.getDoctype();
		if (doctype != null && doctype.getPublicId() != null)
			transformer.setOutputProperty(javax.xml.transform.OutputKeys.DOCTYPE_PUBLIC, doctype.getPublicId());
		if (doctype != null && doctype.getSystemId() != null)
			transformer.setOutputProperty(javax.xml.transform.OutputKeys.DOCTYPE_SYSTEM, doctype.getSystemId());
		return transformer;
	}
	
}
