/*
 * Reads a UTF-8 XML export and returns the rows of one table as JAXB row objects, one public
 * method per table type. Each public method follows the same path: setupXmlReader opens a StAX
 * reader with external entities turned off, a scan walks every event until the end of the
 * document, and each start tag whose local name matches the table name hands the reader to a
 * private handler. The handler unmarshals one row per child element, using a fresh Unmarshaller
 * from createMarshler each time, and appends the row to the caller's list. cleanXmlReader closes
 * the reader once the scan finishes.
 */
package com.ericsson.cms.epgmgmt.etvinternal.utility;

import com.ericsson.cms.epgmgmt.etvinternal.ObjectFactory;
import com.ericsson.cms.epgmgmt.etvinternal.RowTypeSGDHEADEND;
import com.ericsson.cms.epgmgmt.etvinternal.RowTypeSGDLINEUP;
import com.ericsson.cms.epgmgmt.etvinternal.RowTypeSGDMEDIA;
import com.ericsson.cms.epgmgmt.etvinternal.RowTypeSGDPROGRAM;
import com.ericsson.cms.epgmgmt.etvinternal.RowTypeSGDSCHEDULE;
import com.ericsson.cms.epgmgmt.etvinternal.RowTypeSGDSTATION;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class GetElementsFromXML {

    /**
     * Context path given to JAXBContext.newInstance; the package must hold the ObjectFactory that
     * JAXB uses to find the row classes.
     */
    public static final String ETV_BO_REPOSITORY = "com.ericsson.cms.epgmgmt.etvinternal";

    /**
     * Returns an empty list when no HEADEND table is found, or when every table found is empty.
     * Rows from several matching tables are appended in document order.
     */
    public static List<RowTypeSGDHEADEND> getHeadendElementsFromXML(InputStream testXmlInputStream)
            throws FileNotFoundException, XMLStreamException, JAXBException {

        final List<RowTypeSGDHEADEND> headendList = new ArrayList<RowTypeSGDHEADEND>();

        final XMLStreamReader xmlReader = setupXmlReader(testXmlInputStream);

        int eventType = xmlReader.getEventType();

        // The loop tests the reader's live event type, while the switch uses the copy taken before
        // the last next() call; after a handler returns, that copy is stale, but next() is called
        // at once, so the switch is not reached with it.
        while (xmlReader.getEventType() != XMLStreamConstants.END_DOCUMENT) {

            switch (eventType) {

                case XMLStreamConstants.START_ELEMENT:

                    // The scan steps through every event, so an element named HEADEND at any
                    // depth, in any letter case, starts a table read.
                    if (xmlReader.getLocalName().equalsIgnoreCase("HEADEND")) {
                        handleHeadendElements(xmlReader, headendList);
                    }

                    break;

                default:
                    break;
            }

            // After a handler, the reader sits on the table's end tag, and next() moves past it
            // before the scan goes on.
            eventType = xmlReader.next();
        }

        // Reached only when the scan ends without an exception; closing a StAX reader leaves the
        // underlying stream open, so the caller still owns and closes testXmlInputStream.
        cleanXmlReader(xmlReader);
        return headendList;
    }

    /**
     * Precondition: the reader is on the table's start tag. Postcondition: the reader is on the
     * table's end tag. For an empty table such as <HEADEND/>, the first nextTag lands on that end
     * tag and nothing is added.
     */
    private static void handleHeadendElements(final XMLStreamReader xmlReader,
            final List<RowTypeSGDHEADEND> headendList) throws XMLStreamException, JAXBException {

        // nextTag skips whitespace and comments to the first row's start tag or to the table's end
        // tag; non-whitespace text there makes it throw an XMLStreamException.
        xmlReader.nextTag();

        while (xmlReader.getEventType() == XMLStreamConstants.START_ELEMENT) {
            // Unmarshalling by declared type maps any child element to a headend row, whatever its
            // name, and leaves the reader just past that element's end tag.
            final JAXBElement<RowTypeSGDHEADEND> headendJaxb =
                    createMarshler().unmarshal(xmlReader, RowTypeSGDHEADEND.class);

            final RowTypeSGDHEADEND headend = headendJaxb.getValue();
            headendList.add(headend);

            // After unmarshal the reader is just past the row's end tag; this skips whitespace,
            // comments and processing instructions up to the next row's start tag or the table's
            // end tag.
            if (!xmlReader.isStartElement() && !xmlReader.isEndElement()) {
                xmlReader.nextTag();
            }
        }

    }

    /**
     * Same scan as getHeadendElementsFromXML, matching LINEUP tables and handing each one to
     * handleLineupElements.
     */
    public static List<RowTypeSGDLINEUP> getLineupElementsFromXML(InputStream testXmlInputStream)
            throws FileNotFoundException, XMLStreamException, JAXBException {

        final List<RowTypeSGDLINEUP> lineupList = new ArrayList<RowTypeSGDLINEUP>();

        final XMLStreamReader xmlReader = setupXmlReader(testXmlInputStream);

        int eventType = xmlReader.getEventType();

        while (xmlReader.getEventType() != XMLStreamConstants.END_DOCUMENT) {

            switch (eventType) {

                case XMLStreamConstants.START_ELEMENT:

                    if (xmlReader.getLocalName().equalsIgnoreCase("LINEUP")) {
                        handleLineupElements(xmlReader, lineupList);
                    }

                    break;

                default:
                    break;
            }

            eventType = xmlReader.next();
        }

        cleanXmlReader(xmlReader);
        return lineupList;
    }

    /**
     * Same contract as handleHeadendElements: it starts on the table's start tag and ends on its
     * end tag.
     */
    private static void handleLineupElements(final XMLStreamReader xmlReader,
            final List<RowTypeSGDLINEUP> lineupList) throws XMLStreamException, JAXBException {

        xmlReader.nextTag();

        while (xmlReader.getEventType() == XMLStreamConstants.START_ELEMENT) {
            final JAXBElement<RowTypeSGDLINEUP> lineupJaxb =
                    createMarshler().unmarshal(xmlReader, RowTypeSGDLINEUP.class);

            final RowTypeSGDLINEUP lineup = lineupJaxb.getValue();
            lineupList.add(lineup);

            if (!xmlReader.isStartElement() && !xmlReader.isEndElement()) {
                xmlReader.nextTag();
            }
        }

    }

    /**
     * Same scan as getHeadendElementsFromXML, matching PROGRAM tables.
     */
    public static List<RowTypeSGDPROGRAM> getProgramElementsFromXML(InputStream testXmlInputStream)
            throws FileNotFoundException, XMLStreamException, JAXBException {

        final List<RowTypeSGDPROGRAM> programList = new ArrayList<RowTypeSGDPROGRAM>();

        final XMLStreamReader xmlReader = setupXmlReader(testXmlInputStream);

        int eventType = xmlReader.getEventType();

        while (xmlReader.getEventType() != XMLStreamConstants.END_DOCUMENT) {

            switch (eventType) {

                case XMLStreamConstants.START_ELEMENT:

                    if (xmlReader.getLocalName().equalsIgnoreCase("PROGRAM")) {
                        handleProgramElements(xmlReader, programList);
                    }

                    break;

                default:
                    break;
            }

            eventType = xmlReader.next();
        }

        cleanXmlReader(xmlReader);
        return programList;
    }

    private static void handleProgramElements(final XMLStreamReader xmlReader,
            final List<RowTypeSGDPROGRAM> programList) throws XMLStreamException, JAXBException {

        xmlReader.nextTag();

        while (xmlReader.getEventType() == XMLStreamConstants.START_ELEMENT) {
            final JAXBElement<RowTypeSGDPROGRAM> programJaxb =
                    createMarshler().unmarshal(xmlReader, RowTypeSGDPROGRAM.class);

            final RowTypeSGDPROGRAM program = programJaxb.getValue();
            programList.add(program);

            if (!xmlReader.isStartElement() && !xmlReader.isEndElement()) {
                xmlReader.nextTag();
            }
        }

    }

    /**
     * Same scan as getHeadendElementsFromXML, matching STATION tables.
     */
    public static List<RowTypeSGDSTATION> getStationElementsFromXML(InputStream testXmlInputStream)
            throws FileNotFoundException, XMLStreamException, JAXBException {

        final List<RowTypeSGDSTATION> stationList = new ArrayList<RowTypeSGDSTATION>();

        final XMLStreamReader xmlReader = setupXmlReader(testXmlInputStream);

        int eventType = xmlReader.getEventType();

        while (xmlReader.getEventType() != XMLStreamConstants.END_DOCUMENT) {

            switch (eventType) {

                case XMLStreamConstants.START_ELEMENT:

                    if (xmlReader.getLocalName().equalsIgnoreCase("STATION")) {
                        handleStationElements(xmlReader, stationList);
                    }

                    break;

                default:
                    break;
            }

            eventType = xmlReader.next();
        }

        cleanXmlReader(xmlReader);
        return stationList;
    }

    private static void handleStationElements(final XMLStreamReader xmlReader,
            final List<RowTypeSGDSTATION> stationList) throws XMLStreamException, JAXBException {

        xmlReader.nextTag();

        while (xmlReader.getEventType() == XMLStreamConstants.START_ELEMENT) {
            final JAXBElement<RowTypeSGDSTATION> stationJaxb =
                    createMarshler().unmarshal(xmlReader, RowTypeSGDSTATION.class);

            final RowTypeSGDSTATION station = stationJaxb.getValue();
            stationList.add(station);

            if (!xmlReader.isStartElement() && !xmlReader.isEndElement()) {
                xmlReader.nextTag();
            }
        }

    }

    /**
     * Same scan as getHeadendElementsFromXML, matching SCHEDULE tables at any depth.
     */
    public static List<RowTypeSGDSCHEDULE> getScheduleElementsFromXML(InputStream testXmlInputStream)
            throws FileNotFoundException, XMLStreamException, JAXBException {

        final List<RowTypeSGDSCHEDULE> scheduleList = new ArrayList<RowTypeSGDSCHEDULE>();

        final XMLStreamReader xmlReader = setupXmlReader(testXmlInputStream);

        int eventType = xmlReader.getEventType();

        while (xmlReader.getEventType() != XMLStreamConstants.END_DOCUMENT) {

            switch (eventType) {

                case XMLStreamConstants.START_ELEMENT:

                    if (xmlReader.getLocalName().equalsIgnoreCase("SCHEDULE")) {
                        handleScheduleElements(xmlReader, scheduleList);
                    }

                    break;

                default:
                    break;
            }

            eventType = xmlReader.next();
        }

        cleanXmlReader(xmlReader);
        return scheduleList;
    }

    private static void handleScheduleElements(final XMLStreamReader xmlReader,
            final List<RowTypeSGDSCHEDULE> scheduleList) throws XMLStreamException, JAXBException {

        xmlReader.nextTag();

        while (xmlReader.getEventType() == XMLStreamConstants.START_ELEMENT) {
            final JAXBElement<RowTypeSGDSCHEDULE> scheduleJaxb =
                    createMarshler().unmarshal(xmlReader, RowTypeSGDSCHEDULE.class);

            final RowTypeSGDSCHEDULE schedule = scheduleJaxb.getValue();
            scheduleList.add(schedule);

            if (!xmlReader.isStartElement() && !xmlReader.isEndElement()) {
                xmlReader.nextTag();
            }
        }

    }

    /**
     * Same scan as getHeadendElementsFromXML, matching MEDIA tables.
     */
    public static List<RowTypeSGDMEDIA> getMediaElementsFromXML(InputStream testXmlInputStream)
            throws FileNotFoundException, XMLStreamException, JAXBException {

        // The list keeps the name headendList, but it holds media rows.
        final List<RowTypeSGDMEDIA> headendList = new ArrayList<RowTypeSGDMEDIA>();

        final XMLStreamReader xmlReader = setupXmlReader(testXmlInputStream);

        int eventType = xmlReader.getEventType();

        while (xmlReader.getEventType() != XMLStreamConstants.END_DOCUMENT) {

            switch (eventType) {

                case XMLStreamConstants.START_ELEMENT:

                    if (xmlReader.getLocalName().equalsIgnoreCase("MEDIA")) {
                        handleMediaElements(xmlReader, headendList);
                    }

                    break;

                default:
                    break;
            }

            eventType = xmlReader.next();
        }

        cleanXmlReader(xmlReader);
        return headendList;
    }

    private static void handleMediaElements(final XMLStreamReader xmlReader,
            final List<RowTypeSGDMEDIA> headendList) throws XMLStreamException, JAXBException {

        xmlReader.nextTag();

        while (xmlReader.getEventType() == XMLStreamConstants.START_ELEMENT) {
            final JAXBElement<RowTypeSGDMEDIA> jaxb =
                    createMarshler().unmarshal(xmlReader, RowTypeSGDMEDIA.class);

            final RowTypeSGDMEDIA media = jaxb.getValue();
            headendList.add(media);

            if (!xmlReader.isStartElement() && !xmlReader.isEndElement()) {
                xmlReader.nextTag();
            }
        }

    }

    /**
     * The reader always decodes the stream as UTF-8, because the encoding is passed explicitly.
     * The reader it returns starts on the START_DOCUMENT event, which is why the scans check for a
     * start tag only after the first next().
     */
    public static XMLStreamReader setupXmlReader(InputStream testXmlInputStream)
            throws FileNotFoundException, XMLStreamException {

        final XMLInputFactory inputFactory = XMLInputFactory.newInstance();
        // Do not resolve external entities
        inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        return inputFactory.createXMLStreamReader(testXmlInputStream, "UTF-8");

    }

    /**
     * A null reader is ignored. Closing the reader releases only parser resources; the input
     * stream is left open.
     */
    public static void cleanXmlReader(XMLStreamReader xmlReader) throws XMLStreamException {
        if (xmlReader != null) {
            xmlReader.close();
        }

    }

    /**
     * Each call builds a new JAXBContext, so the handlers above create one context per row they
     * unmarshal.
     */
    public static Unmarshaller createMarshler() throws JAXBException {
        final JAXBContext jcEtv =
                JAXBContext.newInstance(ETV_BO_REPOSITORY, ObjectFactory.class.getClassLoader());

        final Unmarshaller unmarshaller = jcEtv.createUnmarshaller();
        return unmarshaller;
    }
}
