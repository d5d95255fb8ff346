/*
 * Loads one XML guide export file into in-memory collections of headends, lineups, stations,
 * programs, schedules and media rows. load streams the file with StAX and, at each table start
 * tag, hands the shared reader to that table's loader, which unmarshals rows through
 * ETVUnmarshaller until the table's end tag. An optional headend filter limits headends and
 * lineups; when station filtering is on, stations are kept only if an earlier LINEUP table linked
 * them to a filtered headend, so table order in the file matters. Callers read the results through
 * getters after load returns, and cancel may be called from another thread to abort at the next
 * row.
 */
package com.ericsson.cms.epgmgmt.etvloader;

import com.ericsson.cms.epgmgmt.etvinternal.RowTypeSGDHEADEND;
import com.ericsson.cms.epgmgmt.etvinternal.RowTypeSGDLINEUP;
import com.ericsson.cms.epgmgmt.etvinternal.RowTypeSGDMEDIA;
import com.ericsson.cms.epgmgmt.etvinternal.RowTypeSGDPROGRAM;
import com.ericsson.cms.epgmgmt.etvinternal.RowTypeSGDSCHEDULE;
import com.ericsson.cms.epgmgmt.etvinternal.RowTypeSGDSTATION;
import com.ericsson.cms.epgmgmt.utility.misc.OrderListValueMap;
import com.ericsson.epgmgr.plugin.IEPGPluginLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.io.IOUtils;

public class ETVLoader {

    /**
     * Shared by load and all loader methods, so one instance must not run two loads at the same
     * time.
     */
    private XMLStreamReader xmlReader;

    /**
     * Used only when station filtering finds no listed stations; it must be set before load in
     * that case.
     */
    private IEPGPluginLogger pluginLogger;

    /**
     * Compared with upper-cased ids, so entries only match if they are stored in upper case.
     */
    private final List<String> filterHeadends;
    /**
     * True for a null or empty filter; isFilterPass then lets every headend id through.
     */
    private final boolean hasNotHeadendFilter;
    /**
     * Turns on station filtering against listedStations; it is set separately from filterHeadends.
     */
    private final boolean isHeadendFilterEnabled;
    private final String etvFormat;

    /**
     * Keyed by headend id; a repeated id replaces the stored row, while LinkedHashMap keeps the
     * key at its first insertion position.
     */
    private final Map<String, RowTypeSGDHEADEND> headends =
            new LinkedHashMap<String, RowTypeSGDHEADEND>();

    private final Map<String, RowTypeSGDSTATION> stations =
            new LinkedHashMap<String, RowTypeSGDSTATION>();

    private final List<RowTypeSGDPROGRAM> programs = new ArrayList<RowTypeSGDPROGRAM>();

    private final List<RowTypeSGDSCHEDULE> schedules = new ArrayList<RowTypeSGDSCHEDULE>();

    /**
     * Lineup rows added under their station number.
     */
    private final OrderListValueMap<RowTypeSGDLINEUP> lineups = new OrderListValueMap<RowTypeSGDLINEUP>();

    /**
     * Trimmed, upper-cased station numbers from lineups whose headend is in filterHeadends. A
     * station listed under two such headends appears twice.
     */
    private final CopyOnWriteArrayList<String> listedStations = new CopyOnWriteArrayList<String>();

    /**
     * Media rows added under their content id.
     */
    private final OrderListValueMap<RowTypeSGDMEDIA> medias = new OrderListValueMap<RowTypeSGDMEDIA>();

    /**
     * Volatile, so a cancel from another thread is seen by the loading thread.
     */
    private volatile boolean isCanceled;

    public ETVLoader(String etvFormat, List<String> filterHeadends, boolean isHeadendFilterEnabled) {
        this.filterHeadends = filterHeadends;
        this.hasNotHeadendFilter = filterHeadends == null || filterHeadends.isEmpty();
        this.isHeadendFilterEnabled = isHeadendFilterEnabled;
        this.etvFormat = etvFormat;
        this.isCanceled = false;
    }

    /**
     * Collections are never cleared, so a second load on the same instance adds to what the first
     * one loaded. A CancellationException from checkCancel passes through unchanged, and the
     * finally block closes the stream and the reader on every exit.
     */
    public void load(String etvEPGFileName) throws XMLStreamException, JAXBException, IOException {

        InputStream input = null;

        try {
            input = new FileInputStream(new File(etvEPGFileName));

            final XMLInputFactory inputFactory = XMLInputFactory.newInstance();
            // Do not resolve external entities
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            xmlReader = inputFactory.createXMLStreamReader(input, "UTF-8");

            int eventType = xmlReader.getEventType();

            // Each loader consumes whole rows through JAXB, so only table names that appear
            // outside rows reach this dispatch.
            while (xmlReader.getEventType() != XMLStreamConstants.END_DOCUMENT) {

                switch (eventType) {
                    case XMLStreamConstants.START_ELEMENT:

                        // Table names are matched regardless of letter case; any other element,
                        // such as the document root, is stepped over.
                        if (xmlReader.getLocalName().equalsIgnoreCase("HEADEND")) {
                            loadHeadendElements();
                        } else if (xmlReader.getLocalName().equalsIgnoreCase("LINEUP")) {
                            loadLineupElements();
                        } else if (xmlReader.getLocalName().equalsIgnoreCase("STATION")) {
                            loadStationElements();
                        } else if (xmlReader.getLocalName().equalsIgnoreCase("PROGRAM")) {
                            loadProgramElements();
                        } else if (xmlReader.getLocalName().equalsIgnoreCase("SCHEDULE")) {
                            loadScheduleElements();
                        } else if (xmlReader.getLocalName().equalsIgnoreCase("MEDIA")) {
                            loadMediaElements();
                        }
                        break;

                    default:
                        break;
                }

                eventType = xmlReader.next();
            }
        } finally {
            // The reader and the stream are both closed, because closing a StAX reader does not
            // close its input.
            IOUtils.closeQuietly(input);

            if (xmlReader != null) {
                xmlReader.close();
            }
        }
    }

    private void loadHeadendElements() throws XMLStreamException, JAXBException {

        xmlReader.nextTag();

        // After each row, only one plain-text event is skipped, so any other event between rows,
        // such as a comment, ends this loop; load's scan then passes over the remaining rows.
        while (xmlReader.getEventType() == XMLStreamConstants.START_ELEMENT) {

            checkCancel();

            final JAXBElement<RowTypeSGDHEADEND> headendJaxb =
                    ETVUnmarshaller.unmarshal(xmlReader, RowTypeSGDHEADEND.class);

            final RowTypeSGDHEADEND headend = headendJaxb.getValue();

            // Example: with filter [HE1], the id "he1" passes because it is upper-cased first,
            // while with filter [he1] no id can pass.
            if (headend.getHEHEADENDID() != null && isFilterPass(headend.getHEHEADENDID())) {
                headends.put(headend.getHEHEADENDID(), headend);
            }

            // Skip the text between rows so the next row starts on its tag
            if (xmlReader.getEventType() == XMLStreamConstants.CHARACTERS) {
                xmlReader.next();
            }
        }
    }

    private void loadLineupElements() throws XMLStreamException, JAXBException {

        xmlReader.nextTag();

        while (xmlReader.getEventType() == XMLStreamConstants.START_ELEMENT) {

            checkCancel();

            final JAXBElement<RowTypeSGDLINEUP> lineupJaxb =
                    ETVUnmarshaller.unmarshal(xmlReader, RowTypeSGDLINEUP.class);

            final RowTypeSGDLINEUP lineup = lineupJaxb.getValue();

            // A lineup is kept only when it has both a station number and a headend id, and that
            // headend passes the filter.
            if (lineup.getCLSTATIONNUM() != null && lineup.getCLHEADENDID() != null
                    && isFilterPass(lineup.getCLHEADENDID())) {
                lineups.add(lineup.getCLSTATIONNUM(), lineup);
            }

            // Unlike the check above, this needs a non-null filter. With filter [HE1], a lineup
            // for headend "he1" and station " 101 " adds "101"; with a null filter, nothing is
            // added and station filtering then stops at the first station row.
            if (lineup.getCLSTATIONNUM() != null && lineup.getCLHEADENDID() != null && filterHeadends != null
                    && filterHeadends.contains(lineup.getCLHEADENDID().toUpperCase())) {
                listedStations.add(lineup.getCLSTATIONNUM().trim().toUpperCase());
            }

            // Skip the text between rows so the next row starts on its tag
            if (xmlReader.getEventType() == XMLStreamConstants.CHARACTERS) {
                xmlReader.next();
            }

        }
    }

    /**
     * Requires a non-null id, which every caller checks first.
     */
    private boolean isFilterPass(String headendId) {
        return hasNotHeadendFilter
                || (filterHeadends != null && filterHeadends.contains(headendId.toUpperCase()));
    }

    /**
     * Relies on listedStations already being filled, so station filtering only works when LINEUP
     * tables come before STATION tables in the file.
     */
    private void loadStationElements() throws XMLStreamException, JAXBException, IOException {

        xmlReader.nextTag();

        while (xmlReader.getEventType() == XMLStreamConstants.START_ELEMENT) {

            checkCancel();

            final JAXBElement<RowTypeSGDSTATION> stationJaxb =
                    ETVUnmarshaller.unmarshal(xmlReader, RowTypeSGDSTATION.class);

            final RowTypeSGDSTATION station = stationJaxb.getValue();

            boolean inlcudeChannel = true;

            // This returns on the first station row, leaving the reader inside the table; load's
            // scan then walks over the remaining station rows without keeping any of them.
            if (isHeadendFilterEnabled && listedStations.size() == 0) {
                pluginLogger.logWarning(String.format(
                        "No channels are assoicated to the headends mentioned in %s property.",
                        "headend.id.Filter"));
                return;
            }

            // Station numbers are trimmed and upper-cased to match the entries in listedStations.
            // A row without a station number is dropped at the next check anyway.
            if (isHeadendFilterEnabled && station.getSTATIONNUM() != null
                    && !listedStations.contains(station.getSTATIONNUM().trim().toUpperCase())) {
                inlcudeChannel = false;
            }

            if (inlcudeChannel && station.getSTATIONNUM() != null) {
                stations.put(station.getSTATIONNUM(), station);
            }

            // Skip the text between rows so the next row starts on its tag
            if (xmlReader.getEventType() == XMLStreamConstants.CHARACTERS) {
                xmlReader.next();
            }
        }
    }

    private void loadProgramElements() throws XMLStreamException, JAXBException, IOException {

        xmlReader.nextTag();

        while (xmlReader.getEventType() == XMLStreamConstants.START_ELEMENT) {

            checkCancel();

            final JAXBElement<RowTypeSGDPROGRAM> programJaxb =
                    ETVUnmarshaller.unmarshal(xmlReader, RowTypeSGDPROGRAM.class);

            final RowTypeSGDPROGRAM program = programJaxb.getValue();

            // Skip the text between rows so the next row starts on its tag
            if (xmlReader.getEventType() == XMLStreamConstants.CHARACTERS) {
                xmlReader.next();
            }

            // A row whose unmarshalled value is null is skipped; the text skip above has already
            // run, so the loop stays positioned on the next row.
            if (program == null) {
                continue;
            }

            // Requires a non-null etvFormat. In ETV_MIX format, a program is kept only if it holds
            // at least one nested schedule row.
            if (etvFormat.equals("ETV_MIX") && (program.getSCHEDULE() == null
                    || program.getSCHEDULE().getRow() == null
                    || program.getSCHEDULE().getRow().size() == 0)) {
                // No schedule records are associated with this PROGRAM record, so skip this program.
                continue;
            }

            programs.add(program);

        }
    }

    private void loadScheduleElements() throws XMLStreamException, JAXBException {

        xmlReader.nextTag();

        while (xmlReader.getEventType() == XMLStreamConstants.START_ELEMENT) {

            checkCancel();

            final JAXBElement<RowTypeSGDSCHEDULE> scheduleJaxb =
                    ETVUnmarshaller.unmarshal(xmlReader, RowTypeSGDSCHEDULE.class);

            final RowTypeSGDSCHEDULE schedule = scheduleJaxb.getValue();

            // Skip the text between rows so the next row starts on its tag
            if (xmlReader.getEventType() == XMLStreamConstants.CHARACTERS) {
                xmlReader.next();
            }

            // A null schedule value is skipped after the reader has already moved on.
            if (schedule == null) {
                continue;
            }
            schedules.add(schedule);

        }
    }

    private void loadMediaElements() throws XMLStreamException, JAXBException {

        xmlReader.nextTag();

        while (xmlReader.getEventType() == XMLStreamConstants.START_ELEMENT) {

            checkCancel();

            final JAXBElement<RowTypeSGDMEDIA> mediaJaxb =
                    ETVUnmarshaller.unmarshal(xmlReader, RowTypeSGDMEDIA.class);

            final RowTypeSGDMEDIA media = mediaJaxb.getValue();

            // Media rows without a content id are dropped.
            if (media.getContentId() != null) {
                medias.add(media.getContentId(), media);
            }

            // Skip the text between rows so the next row starts on its tag
            if (xmlReader.getEventType() == XMLStreamConstants.CHARACTERS) {
                xmlReader.next();
            }
        }
    }

    /**
     * The getters return the live collections, so changes made by callers are seen by later loads.
     */
    public Map<String, RowTypeSGDHEADEND> getHeadends() {
        return headends;
    }

    public OrderListValueMap<RowTypeSGDLINEUP> getLineups() {
        return lineups;
    }

    public List<RowTypeSGDPROGRAM> getPrograms() {
        return programs;
    }

    public List<RowTypeSGDSCHEDULE> getSchedules() {
        return schedules;
    }

    public CopyOnWriteArrayList<String> getListedStations() {
        return listedStations;
    }

    public Map<String, RowTypeSGDSTATION> getStations() {
        return stations;
    }

    public OrderListValueMap<RowTypeSGDMEDIA> getMedias() {
        return medias;
    }

    /**
     * Must be called before load when station filtering can be enabled.
     */
    public void setPluginLogger(IEPGPluginLogger pluginLogger) {
        this.pluginLogger = pluginLogger;
    }

    /**
     * Only sets a flag; loading stops with a CancellationException at the next row checked. The
     * field is volatile, so a cancel from another thread is seen at the next check.
     */
    public void cancel() {
        this.isCanceled = true;
    }

    /**
     * Called at the start of every row. The flag is never reset, so after cancel every later load
     * throws on its first row.
     */
    public void checkCancel() {
        if (isCanceled) {
            throw new CancellationException();
        }
    }
}
