/*
 * Drains a blocking queue of entry-translation rows as a Callable and writes them as XML into a
 * temporary file until a row whose definition id equals "done" in any letter case arrives. The
 * producer filling the queue must end with that sentinel row, or the loop keeps blocking. The
 * result starts as false and is set true once the sentinel has been seen without an I/O or
 * marshalling error.
 */
package com.ericsson.cms.epgmgmt.export.worker.consumer;

import com.ericsson.cms.epgmgmt.export.JAXBContextHolder;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDENTRYTRANSLATION;
import com.ericsson.cms.epgmgmt.export.worker.future.ConsumerExportResult;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;

import javax.xml.bind.JAXBException;

import org.apache.commons.io.IOUtils;

public class EntryDefinitionTranslationsConsumer implements Callable<ConsumerExportResult> {

    /**
     * Shared with the producer; this consumer only takes from it.
     */
    private final BlockingQueue<RowTypeSGDENTRYTRANSLATION> translationsQueue;
    /**
     * Opened without the append flag, so each run of call replaces any earlier content.
     */
    private final File tmpFile;
    private final JAXBContextHolder jaxbContextHolder = JAXBContextHolder.getInstance();

    public EntryDefinitionTranslationsConsumer(BlockingQueue<RowTypeSGDENTRYTRANSLATION> translationsQueue, File tmpFile) {
        super();
        this.translationsQueue = translationsQueue;
        this.tmpFile = tmpFile;
    }

    @Override
    public ConsumerExportResult call() throws InterruptedException {
        ConsumerExportResult result = new ConsumerExportResult("entrytranslations", false);
        boolean amIDone = false;
        FileOutputStream attributeFile = null;
        BufferedWriter output = null;
        // Makes the ENTRYTRANSLATION wrapper tags appear only when at least one real row was
        // written; if the sentinel comes first, the file is left empty and the result is still
        // true.
        boolean haveItem = false;
        try {
            attributeFile = new FileOutputStream(tmpFile);
            output = new BufferedWriter(new OutputStreamWriter(attributeFile, "UTF-8"));

            // If the thread is interrupted while blocked here, take throws InterruptedException,
            // which leaves call through the finally block and returns no result.
            while (!amIDone && !Thread.currentThread().isInterrupted()) {
                RowTypeSGDENTRYTRANSLATION rowEntry = translationsQueue.take();
                // A row with a null definition id is written as data, not treated as the end.
                if (rowEntry.getDefinitionid() != null && rowEntry.getDefinitionid().equalsIgnoreCase("done")) {
                    amIDone = true;
                } else {
                    if (!haveItem) {
                        output.write("<ENTRYTRANSLATION>\n");
                        haveItem = true;
                    }
                    StringWriter sw = new StringWriter();
                    jaxbContextHolder.createETVMarshler().marshal(rowEntry, sw);
                    // Keeps the text from the first "<row" onward, dropping whatever the
                    // marshaller emits before the row element so rows can sit one after another
                    // inside the wrapper.
                    String row = sw.toString().substring(sw.toString().indexOf("<row"));
                    output.write(row);
                }
            }
            if (haveItem) {
                output.write("</ENTRYTRANSLATION>\n");
            }
            result.setResult(amIDone);
        } catch (IOException ex) {
            result.handleException(ex);
        } catch (JAXBException ex) {
            result.handleException(ex);
        } finally {
            // The writer is closed before the stream so its buffered characters reach the file
            // first.
            IOUtils.closeQuietly(output);
            IOUtils.closeQuietly(attributeFile);
        }
        return result;
    }
}
