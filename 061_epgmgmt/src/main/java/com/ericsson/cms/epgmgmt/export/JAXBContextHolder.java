/*
 * Builds one shared JAXB context for the ETV classes when the class loads, and hands out formatted
 * UTF-8 marshallers from it. It also reads a program guide XML file back into objects. If the
 * shared context cannot be built, the static initializer throws ExportToXMLException and the class
 * fails to load.
 */
package com.ericsson.cms.epgmgmt.export;

import com.ericsson.cms.epgmgmt.exception.ExportToXMLException;
import com.ericsson.cms.epgmgmt.export.bo.ProgramGuide;

import java.io.File;
import java.io.FileInputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

/**
 * The Class JAXBContextHolder.
 */
public class JAXBContextHolder {

    private JAXBContextHolder() {

    }

    private static final String ETV_BO_REPOSITORY = "com.ericsson.cms.epgmgmt.export.bo";

    private static JAXBContextHolder instance = new JAXBContextHolder();

    private static JAXBContext jcEtv;

    /*
     * JAXBContext is heavy: it stands for a set of Java/XML mapping metadata; We must reuse JAXBContext singleton class.
     */
    static {
        try {
            jcEtv = JAXBContext.newInstance(ETV_BO_REPOSITORY);
        } catch (JAXBException jEx) {
            throw new ExportToXMLException("Error found while creating JAXBContext", jEx);
        }
    }

    /**
     * Gets the single instance of JAXBContextHolder.
     *
     * @return single instance of JAXBContextHolder
     */
    public static JAXBContextHolder getInstance() {
        return instance;
    }

    public ProgramGuide unmarshalProgramGuide(File xmlFile) throws Exception {

        // Unlike marshalling, this builds a new context bound only to ProgramGuide on every call.
        JAXBContext jc = JAXBContext.newInstance(ProgramGuide.class);
        Unmarshaller u = jc.createUnmarshaller();

        try (FileInputStream in = new FileInputStream(xmlFile)) {
            // external entities and DTDs are not resolved
            XMLInputFactory xif = XMLInputFactory.newInstance();
            xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            XMLStreamReader reader = xif.createXMLStreamReader(in);
            try {
                // Unmarshalling by declared type means the root element name need not match, and
                // getValue unwraps the JAXBElement.
                return u.unmarshal(reader, ProgramGuide.class).getValue();
            } finally {
                // The stream reader is closed here, before try-with-resources closes the
                // underlying file stream.
                reader.close();
            }
        }
    }

    /**
     * Each call returns a new Marshaller, since JAXB marshallers are not thread-safe and should
     * not be shared across threads.
     */
    public Marshaller createETVMarshler() {

        try {
            Marshaller marshaller = jcEtv.createMarshaller();

            marshaller.setProperty(javax.xml.bind.Marshaller.JAXB_FORMATTED_OUTPUT, true);
            // "jaxb.encoding" is the string value of Marshaller.JAXB_ENCODING.
            marshaller.setProperty("jaxb.encoding", "UTF-8");

            return marshaller;
        } catch (JAXBException jEx) {
            String exMsg = "Error found while creating Marshaller for ETV";
            throw new ExportToXMLException(exMsg, jEx);
        }
    }
}
