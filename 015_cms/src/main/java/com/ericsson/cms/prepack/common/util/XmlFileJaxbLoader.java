/*
 * Loader that unmarshals its file into the subclass's bound class through JaxbMapper.fromXml.
 */
package com.ericsson.cms.prepack.common.util;

import java.io.File;

import javax.xml.bind.JAXBException;

/**
 * Loader which uses JAXB to load file.
 */

public abstract class XmlFileJaxbLoader<T> extends ModificationDetectableFileLoader<T>{

	@Override
	protected T loadFile(File file) throws ObjectLoadingException {
		try {
			return JaxbMapper.fromXml(file, getBoundClass());
		} catch (JAXBException jaxbException) {
			throw new ObjectLoadingException("JAXB Unmarshall Error!", jaxbException);
		}
	}
	
	protected abstract Class<T> getBoundClass();
}
