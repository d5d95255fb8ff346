/*
 * Drains a queue of schedule rows on a worker thread and streams them into one UTF-8 file,
 * rowSchedule.xml, in the given temp folder, wrapped in a SCHEDULE element. call() takes rows
 * until the end-marker row arrives, marshals each with a JAXB marshaller kept in static fields and
 * shared by every instance, and appends the row text to the file. The producer must put the marker
 * row on the queue last, or call() stays blocked in take(). Failures go to
 * ConsumerExportResult.handleException, which logs and then throws a wrapped exception, so call()
 * returns only after a successful export.
 */
package com.ericsson.cms.epgmgmt.export.worker.consumer;

import com.ericsson.cms.epgmgmt.exception.ExportToXMLException;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDSCHEDULE;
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

public class ScheduleConsumer implements Callable<ConsumerExportResult> {

    private final BlockingQueue<RowTypeSGDSCHEDULE> scheduleQueue;
    private final String tempFolder;

    /**
     * Built lazily on first use inside the class-level lock in call(), so all schedule consumers
     * share one context and one marshaller.
     */
    private static JAXBContext jcEtv = null;
    private static Marshaller scheduleMarshler = null;
    /**
     * Context path for JAXBContext.newInstance, which finds the bound classes in this package
     * through its ObjectFactory or jaxb.index.
     */
    private static final String etvBoRepository = "com.ericsson.cms.epgmgmt.export.bo";

    public ScheduleConsumer(final BlockingQueue<RowTypeSGDSCHEDULE> scheduleQueue, final String tempFolder) {
        this.scheduleQueue = scheduleQueue;
        this.tempFolder = tempFolder;
    }

    @Override
    public ConsumerExportResult call() throws InterruptedException {
        final ConsumerExportResult result = new ConsumerExportResult("Schedule", false);
        boolean amIDone = false;
        FileOutputStream scheduleFile = null;
        BufferedWriter scheduleOut = null;
        try {
            // FileOutputStream truncates an existing rowSchedule.xml. A missing or unwritable
            // folder raises FileNotFoundException, which is handled as an IOException below.
            scheduleFile = new FileOutputStream(tempFolder + System.getProperty("file.separator") + "rowSchedule.xml");
            scheduleOut = new BufferedWriter(new OutputStreamWriter(scheduleFile, "UTF-8"));
            scheduleOut.write("<SCHEDULE>\n");
            while (!amIDone && !Thread.currentThread().isInterrupted()) {
                // Blocks until a row is available. An interrupt while waiting throws
                // InterruptedException straight out of call().
                final RowTypeSGDSCHEDULE rowSchedule = scheduleQueue.take();
                // a row keyed "done" marks the end of the queue
                if (rowSchedule.getDATABASEKEY() != null && rowSchedule.getDATABASEKEY().equalsIgnoreCase("done")) {
                    amIDone = true;
                } else {
                    final StringWriter sw = new StringWriter();
                    // The lock covers both the lazy creation in getETVMarshler and marshal,
                    // because the static marshaller is used from several threads.
                    synchronized (ScheduleConsumer.class) {
                        getETVMarshler().marshal(rowSchedule, sw);
                    }
                    // Cuts off the XML declaration the marshaller writes first, so rows join
                    // inside the single SCHEDULE root. If the output has no <row> tag, indexOf
                    // gives -1 and substring throws.
                    final String scheduleRow = sw.toString().substring(sw.toString().indexOf("<row>"));
                    scheduleOut.write(scheduleRow);
                }
            }
            // The loop can end without the marker only when the thread's interrupt flag is set.
            if (!amIDone) {
                throw new InterruptedException();
            }
            scheduleOut.write("</SCHEDULE>\n");
            // Reached only when the loop ended on the "done" row without an exception; an
            // interrupt is rethrown above instead of reporting success.
            result.setResult(true);
        } catch (final JAXBException ex) {
            result.handleException(ex);
        } catch (final IOException ex) {
            result.handleException(ex);
        } finally {
            // Closing the writer also closes the stream under it. The separate close covers a file
            // that opened when building the writer then failed.
            try {
                if (scheduleOut != null) {
                    scheduleOut.close();
                }
                if (scheduleFile != null) {
                    scheduleFile.close();
                }
            } catch (final IOException ex) {
                result.handleException(ex);
            }
        }
        return result;
    }

    private Marshaller getETVMarshler() {
        final String exMsg = "Schedule - Error found while creating Marsheler for ETV";
        try {
            if (jcEtv == null) {
                jcEtv = JAXBContext.newInstance(etvBoRepository);
            }
            if (scheduleMarshler == null) {
                scheduleMarshler = jcEtv.createMarshaller();
                scheduleMarshler.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
                scheduleMarshler.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
            }
        } catch (final JAXBException jEx) {
            // ExportToXMLException is not a JAXBException, so it passes the catch blocks in call()
            // and leaves the method.
            throw new ExportToXMLException(exMsg, jEx);
        }
        return scheduleMarshler;
    }
}
