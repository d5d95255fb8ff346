package com.ericsson.cms.epgmgmt.etvloader;

import com.ericsson.cms.epgmgmt.etvinternal.ObjectFactory;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLStreamReader;

/**
 * ETV file unmarshaller to retrieve the row from the XML reader.
 * 
 */
public final class ETVUnmarshaller {

	/**
	 * The context and unmarshaller are created lazily and shared by all callers through static
	 * fields. Access is synchronized on the class, so concurrent loads take turns with one Unmarshaller.
	 */
	private static JAXBContext jcEtv = null;

	private static Unmarshaller etvMarshler = null;

	private static final String ETV_BO_REPOSITORY = "com.ericsson.cms.epgmgmt.etvinternal";
  
  private ETVUnmarshaller(){}

	private static Unmarshaller getEtvMarshler() throws JAXBException {
		if (jcEtv == null) {
			jcEtv = JAXBContext.newInstance(ETV_BO_REPOSITORY, ObjectFactory.class.getClassLoader());
		}
		if (etvMarshler == null) {
			etvMarshler = jcEtv.createUnmarshaller();
		}
		return etvMarshler;
	}

	/**
	 * Binds the element at the reader's current start tag to declaredType and leaves the reader
	 * just past its end tag.
	 */
	public static synchronized <T> JAXBElement<T> unmarshal(XMLStreamReader reader, Class<T> declaredType) throws JAXBException {
		return getEtvMarshler().unmarshal(reader, declaredType);
	}

}
