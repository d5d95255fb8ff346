/*
 * Marshals a JAXB-bound object to formatted XML text through JaxbMapper, then writes that string
 * to the file path. PrintWriter hides IO errors, so the code closes it explicitly and checks
 * checkError. A failed write or close therefore surfaces as an IOException, which is wrapped in
 * FileWriterException in the same way as marshalling errors.
 */
package com.ericsson.cms.prepack.configmigration.filewriter;

import com.ericsson.cms.prepack.common.util.JaxbMapper;
import com.ericsson.cms.prepack.configmigration.exception.FileWriterException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.bind.JAXBException;

public class XmlJaxbFileWriter<T> extends ObjectToFileWriter<T>{

	@Override
	public void writeToFile(T object, String filePath) throws FileWriterException {
		PrintWriter writer = null;
		try {
			// Marshalling happens before the file is opened, so a JAXBException leaves the target
			// file untouched.
			String output = JaxbMapper.toXmlWithFormated(object);
			// Written as UTF-8, the encoding the marshalled XML declaration names.
			writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(filePath), StandardCharsets.UTF_8));
			writer.print(output);
			writer.close();
			if (writer.checkError())
				throw new IOException("Write or close failed for " + filePath);
		} catch (IOException e) {
			throw new FileWriterException("Error writing file " + filePath, e);
		} catch (JAXBException e) {
			throw new FileWriterException("Error unmashall file " + filePath, e);
		} finally {
			// A second close is harmless after the explicit one, and it covers the paths that left
			// the try early.
			if(writer != null)
				writer.close();
		}
	}
}
