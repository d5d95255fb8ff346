/*
 * Each call builds a fresh JAXBContext for the one class involved: the target class when reading,
 * the object's runtime class when writing. toXml and toXmlWithFormated differ only in the
 * formatted-output switch.
 */
package com.ericsson.cms.prepack.common.util;

import java.io.File;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * JAXB reading of XML files into bound classes and writing of bound objects as indented XML.
 */
public class JaxbMapper {

	@SuppressWarnings("unchecked")
	public static <T> T fromXml(File file, Class<T> clazz) throws JAXBException {
		// The cast is unchecked, so a root that does not bind to clazz fails only where the caller
		// uses the result.
		return (T) JAXBContext.newInstance(clazz).createUnmarshaller().unmarshal(file);
	}

	public static String toXml(Object object) throws JAXBException {
		StringWriter writer = new StringWriter();
		JAXBContext.newInstance(object.getClass()).createMarshaller().marshal(object, writer);
		return writer.toString();
	}

	public static String toXmlWithFormated(Object object) throws JAXBException {
		Marshaller marshaller = JAXBContext.newInstance(object.getClass()).createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		StringWriter writer = new StringWriter();
		marshaller.marshal(object, writer);
		return writer.toString();
	}
}
