/*
 * Converts content classes, their partners and their metadata between domain entities and the
 * jaxb.model types through ContentClassJaxbFactory, and between those types and XML strings. Each
 * public method pairs a factory call with the private marshal or unmarshal. Both share one lazily
 * built JAXBContext. Only unmarshal validates against the schema, so XML written here is not
 * checked. Each JAXB or schema failure is logged and rethrown as ContentClassPersistenceException.
 */
package com.sysavio.content.contentclass.jaxb;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.content.contentclass.jaxb.model.ContentClassPartnerType;
import com.sysavio.content.contentclass.jaxb.model.ContentClassType;
import com.sysavio.content.contentclass.jaxb.model.MetadataType;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;

/**
 * Content classes, their partners and their metadata to XML and back (JAXB, jaxb.model types),
 * checked against the content class schema (contentclass.xsd) when read.
 */
public class ContentClassJaxbService {

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(ContentClassJaxbService.class));

	private static final String SCHEMA = "com/sysavio/content/contentclass/jaxb/contentclass.xsd";

	/**
	 * These are static and set lazily, so all instances share one context and one compiled schema.
	 * The synchronized getters build each of them at most once.
	 */
	private static JAXBContext context;
	private static Schema schema;

	private final ContentClassJaxbFactory factory = new ContentClassJaxbFactory();

	private static synchronized JAXBContext getContext() throws JAXBException {
		if (context == null) {
			// Both root types are registered, so the same context reads and writes both
			// contentClass and metadata documents.
			context = JAXBContext.newInstance(ContentClassType.class, MetadataType.class);
		}
		return context;
	}

	private static synchronized Schema getSchema() throws SAXException {
		if (schema == null) {
			// The path is resolved through the class loader, so it has no leading slash. A missing
			// resource throws SAXException, which unmarshal reports as invalid XML. Because schema
			// then stays null, the lookup is tried again on the next read.
			URL url = ContentClassJaxbService.class.getClassLoader().getResource(SCHEMA);
			if (url == null) {
				throw new SAXException("Content class schema not found: " + SCHEMA);
			}
			schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(url);
		}
		return schema;
	}

	public String marshalContentClass(ContentClass cc, boolean formatted) throws ContentClassPersistenceException {
		return marshal(factory.createContentClassType(cc), formatted);
	}

	public String marshalContentClassWithPartners(ContentClass cc, List<ContentClassPartner> partners, boolean formatted)
			throws ContentClassPersistenceException {
		return marshal(factory.createContentClassTypeWithPartners(cc, partners), formatted);
	}

	/**
	 * @return the metadata as XML, or null for no (or empty) metadata
	 */
	public String marshalContentClassMetadata(ContentClassMetadata metadata) throws ContentClassPersistenceException {
		MetadataType type = factory.createMetadataType(metadata);
		// A null from the factory becomes a null result instead of an empty document.
		return (type == null) ? null : marshal(type, false);
	}

	public ContentClass unmarshalContentClass(String xml) throws ContentClassPersistenceException {
		return factory.createContentClass(unmarshal(xml, ContentClassType.class));
	}

	/**
	 * Reads a content class and adds its partners (with their metadata) to the given list.
	 */
	public ContentClass unmarshalContentClassWithPartners(String xml, List<ContentClassPartner> partners)
			throws ContentClassPersistenceException {
		ContentClassType type = unmarshal(xml, ContentClassType.class);
		ContentClass cc = factory.createContentClass(type);
		// If there is no partners element, nothing is added. The caller's list is appended to,
		// never cleared.
		if (type.getPartners() != null) {
			for (ContentClassPartnerType pType : type.getPartners().getPartner()) {
				partners.add(factory.createContentClassPartner(pType));
			}
		}
		return cc;
	}

	public ContentClassMetadata unmarshalContentClassMetadata(String xml) throws ContentClassPersistenceException {
		return factory.createContentClassMetadata(unmarshal(xml, MetadataType.class));
	}

	private String marshal(Object jaxbObject, boolean formatted) throws ContentClassPersistenceException {
		try {
			// A new Marshaller is created on each call because marshallers are not thread-safe,
			// while the shared context is.
			Marshaller m = getContext().createMarshaller();
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, formatted);
			StringWriter writer = new StringWriter();
			m.marshal(jaxbObject, writer);
			return writer.toString();
		} catch (JAXBException e) {
			logger.error("Failed to write content class XML", e);
			throw new ContentClassPersistenceException("Failed to write content class XML: " + e.getMessage(), e);
		}
	}

	private <T> T unmarshal(String xml, Class<T> type) throws ContentClassPersistenceException {
		try {
			Unmarshaller u = getContext().createUnmarshaller();
			u.setSchema(getSchema());
			Object result = u.unmarshal(new StringReader(xml));
			if (!type.isInstance(result)) {
				// This exception is neither a JAXBException nor a SAXException, so the catch below
				// does not log it and it reaches the caller as thrown. This happens, for example,
				// when a metadata document is passed to unmarshalContentClass.
				throw new ContentClassPersistenceException("Not a " + type.getSimpleName() + " document");
			}
			return type.cast(result);
		} catch (JAXBException | SAXException e) {
			logger.error("Failed to read content class XML", e);
			throw new ContentClassPersistenceException("Invalid content class XML: " + e.getMessage(), e);
		}
	}
}
