package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class will be used for converting EPG Manger entities to XML and JSON formats
 */
public class ConverterUtil {

	private static Logger logger = LoggerFactory.getLogger(ConverterUtil.class);

	private ConverterUtil() {
	}

	/**
	 * Returns null instead of throwing when marshalling fails, so callers must handle a null
	 * result. JAXB_FRAGMENT leaves out the XML declaration, so the output can be embedded in
	 * another document.
	 */
	public static <T> String convertToXml(Class<T> clazz, Object entity) {
		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(clazz);
			Marshaller marshaller = jaxbContext.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
			StringWriter stringWriter = new StringWriter();
			marshaller.marshal(entity, stringWriter);
			return stringWriter.toString();
		} catch (JAXBException e) {
			logger.error("Could not parse the Entity to XML: ", e);
		}
		return null;
	}
	
	/**
	 * Converts a JAXBElement to a JSON String
	 * @param <T>
	 * 		JAXBElement type
	 * @param element
	 * @return JSON String
	 */

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static <T> String convertToJson(JAXBElement<T> element) {
		try {
			// The anonymous subclass carries the generic type to Jackson. Any conversion exception
			// is logged and becomes a null return.
			TypeReference<JAXBElement<T>> type = new TypeReference<JAXBElement<T>>() { };
			// JsonUtil types the reference by the element's value; the raw cast hands it the
			// element's own type, which is what the writer needs.
			return JsonUtil.convertJAXBElementTOJson((TypeReference) type, element);
		} catch (Exception e) {
			logger.error("Failed to marshal element to json", e);
		}
		return null;
	}
}
