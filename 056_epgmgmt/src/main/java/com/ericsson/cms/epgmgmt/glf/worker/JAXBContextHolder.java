/*
 * Builds one JAXB context for the GLF entity package when the class loads and hands out
 * marshallers configured from it. If building the context fails, the error is only logged, and
 * each later createGlfMarshler call throws instead.
 */
package com.ericsson.cms.epgmgmt.glf.worker;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holder of JAXB context for the GLF entity package.
 * 
 */
public class JAXBContextHolder {

    private static final Logger LOGGER = LoggerFactory.getLogger(JAXBContextHolder.class);

    private static final String GLF_BO_REPOSITORY = "com.ericsson.cms.epgmgmt.glf.entity";
    
    private static JAXBContextHolder instance = new JAXBContextHolder();

    private static JAXBContext jcGlf;

    static {
        try {
            // Resolving a context from a package name needs that package to hold an ObjectFactory
            // or jaxb.index listing its classes.
            jcGlf = JAXBContext.newInstance(GLF_BO_REPOSITORY);
        } catch (JAXBException jEx) {
            LOGGER.error("Error found while creating JAXBContext", jEx);
        }
    }

    // forbid to create instance outside
    private JAXBContextHolder() {
    }

    /**
     * @return the singleton instance
     */
 
    public static JAXBContextHolder getInstance() {
        return instance;
    }
    
    /**
     * create JAXB marshaller for GLF
     * 
     */
    public Marshaller createGlfMarshler() throws JAXBException {
        // A null context means the static build failed; raising a checked JAXBException gives
        // callers the same failure type as marshaller creation.
        if (jcGlf == null) {
            String exMsg = "JAXBContext init failed.";
            LOGGER.error(exMsg);
            throw new JAXBException(exMsg);
        }
        try {
            Marshaller marshaller = jcGlf.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
            // Fragment mode omits the XML declaration, so the output can sit inside other XML.
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
            return marshaller;
        } catch (JAXBException jEx) {
            String exMsg = "Error found while creating Marshaller for GLF";
            LOGGER.error(exMsg, jEx);
            throw jEx;
        }
    }
    
    
    
}
