/*
 * Writes queued station rows to rowStation.xml in the temp folder inside a STATION root, running
 * as a Callable on its own thread. Rows are marshalled one at a time through a static JAXB
 * marshaller that this class's lock guards, and the XML declaration is cut from each row before it
 * is written. A row whose STATIONNUM is "done" in any letter case ends the loop and closes the
 * root. An interrupt ends the export with InterruptedException, and an I/O or JAXB error goes
 * through handleException, which logs and throws.
 */
package com.ericsson.cms.epgmgmt.export.worker.consumer;

import com.ericsson.cms.epgmgmt.exception.ExportToXMLException;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDSTATION;
import com.ericsson.cms.epgmgmt.export.worker.future.ConsumerExportResult;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

public class StationConsumer implements Callable<ConsumerExportResult> {

    /**
     * Filled by a producer. The "done" marker row must be its last element for this consumer to
     * finish.
     */
    private final BlockingQueue<RowTypeSGDSTATION> stationQueue;
    private final String tempFolder;

    private static JAXBContext jcEtv = null;
    /**
     * Static and created once, then reused by every StationConsumer. It is kept apart from the
     * schedule consumer's marshaller.
     */
    private static Marshaller stationMarshler = null;
    private static final String etvBoRepository = "com.ericsson.cms.epgmgmt.export.bo";

    public StationConsumer(final BlockingQueue<RowTypeSGDSTATION> stationQueue, final String tempFolder) {
        this.stationQueue = stationQueue;
        this.tempFolder = tempFolder;
    }

    @Override
    public ConsumerExportResult call() throws InterruptedException {
        // Starts false. The name "Station" goes into the log line if handleException is called.
        final ConsumerExportResult result = new ConsumerExportResult("Station", false);
        boolean amIDone = false;
        FileOutputStream stationFile = null;
        BufferedWriter stationOut = null;
        try {
            stationFile = new FileOutputStream(tempFolder + System.getProperty("file.separator") + "rowStation.xml");
            stationOut = new BufferedWriter(new OutputStreamWriter(stationFile, "UTF-8"));
            stationOut.write("<STATION>\n");
            // The flag check stops the loop between rows. An interrupt during take() instead
            // throws out of call() at once.
            while (!amIDone && !Thread.currentThread().isInterrupted()) {
                final RowTypeSGDSTATION rowStation = stationQueue.take();
                // a row numbered "done" marks the end of the queue
                if (rowStation.getSTATIONNUM() != null && rowStation.getSTATIONNUM().equalsIgnoreCase("done")) {
                    amIDone = true;
                } else {
                    final StringWriter sw = new StringWriter();
                    synchronized (StationConsumer.class) {
                        getETVMarshler().marshal(rowStation, sw);
                    }
                    // For example, output "<?xml ...?>\n<row>...</row>" keeps only
                    // "<row>...</row>", so the file holds a single declaration-free STATION
                    // document.
                    final String stationRow = sw.toString().substring(sw.toString().indexOf("<row>"));
                    stationOut.write(stationRow);
                }
            }
            if (!amIDone) {
                // Reached only with the interrupt flag set. Throwing keeps an incomplete file,
                // which has no closing tag, from being reported as a success.
                throw new InterruptedException("Station export interrupted before the done row");
            }
            stationOut.write("</STATION>\n");
            // Reached only when the loop ended on the "done" row without an exception.
            result.setResult(true);
        } catch (final IOException ex) {
            // handleException logs, marks the result false and throws, so the finally block still
            // runs and closes the file.
            result.handleException(ex);
        } catch (final JAXBException ex) {
            result.handleException(ex);
        } finally {
            try {
                if (stationOut != null) {
                    stationOut.close();
                }
                if (stationFile != null) {
                    stationFile.close();
                }
            } catch (final IOException ex) {
                // This handleException also throws, and the new exception replaces any that is
                // already leaving the try block.
                result.handleException(ex);
            }
        }

        return result;
    }

    private Marshaller getETVMarshler() {
        final String exMsg = "Station - Error found while creating Marsheler for ETV";
        try {
            if (jcEtv == null) {
                jcEtv = JAXBContext.newInstance(etvBoRepository);
            }
            if (stationMarshler == null) {
                stationMarshler = jcEtv.createMarshaller();
                // Indented output puts each row on its own lines in the file.
                stationMarshler.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
                stationMarshler.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
            }
        } catch (final JAXBException jEx) {
            throw new ExportToXMLException(exMsg, jEx);
        }
        return stationMarshler;
    }
}
