/*
 * Streams generic-entry rows from a blocking queue into a temporary XML file, marshalling each row
 * and wrapping the whole set in one GENERICENTRY element. A row whose definition id is "done",
 * compared without regard to case, marks the end, so the producer must always put such a row last.
 * The returned result is named "genericentry" and is switched to true once that end row arrives
 * with no I/O or marshalling failure.
 */
package com.ericsson.cms.epgmgmt.export.worker.consumer;

import com.ericsson.cms.epgmgmt.export.JAXBContextHolder;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDGENERICENTRY;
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

public class GenericEntryDefiniationConsumer implements Callable<ConsumerExportResult> {

    private final BlockingQueue<RowTypeSGDGENERICENTRY> genericEntryQueue;
    /**
     * Truncated when call opens it, so a second run of call starts from an empty file.
     */
    private final File tmpFile;
    private final JAXBContextHolder jaxbContextHolder = JAXBContextHolder.getInstance();

    public GenericEntryDefiniationConsumer(BlockingQueue<RowTypeSGDGENERICENTRY> genericEntryQueue, File tmpFile) {
        super();
        this.genericEntryQueue = genericEntryQueue;
        this.tmpFile = tmpFile;
    }

    @Override
    public ConsumerExportResult call() throws InterruptedException {
        ConsumerExportResult result = new ConsumerExportResult("genericentry", false);
        boolean amIDone = false;
        FileOutputStream attributeFile = null;
        BufferedWriter output = null;
        // Guards the opening tag, so the closing tag further down is written only if an opening
        // tag was; with zero data rows nothing at all is written.
        boolean haveItem = false;
        try {
            attributeFile = new FileOutputStream(tmpFile);
            output = new BufferedWriter(new OutputStreamWriter(attributeFile, "UTF-8"));

            while (!amIDone && !Thread.currentThread().isInterrupted()) {
                // Blocks until the producer adds a row; an interrupt during the wait throws out of
                // call, skipping the result.
                RowTypeSGDGENERICENTRY rowEntry = genericEntryQueue.take();
                // The null check lets rows without a definition id through as ordinary data.
                if (rowEntry.getDefinitionid() != null && rowEntry.getDefinitionid().equalsIgnoreCase("done")) {
                    amIDone = true;
                } else {
                    if (!haveItem) {
                        output.write("<GENERICENTRY>\n");
                        haveItem = true;
                    }
                    StringWriter sw = new StringWriter();
                    jaxbContextHolder.createETVMarshler().marshal(rowEntry, sw);
                    // The marshalled text is cut at its first "<row", so the file holds bare row
                    // elements rather than separate documents.
                    String row = sw.toString().substring(sw.toString().indexOf("<row"));
                    output.write(row);
                }
            }
            if (haveItem) {
                output.write("</GENERICENTRY>\n");
            }
            // Also reached when the loop left on the interrupt flag; the result is then false.
            result.setResult(amIDone);
        } catch (IOException ex) {
            result.handleException(ex);
        } catch (JAXBException ex) {
            result.handleException(ex);
        } finally {
            // Closing the buffered writer first flushes what it still holds into the file stream.
            IOUtils.closeQuietly(output);
            IOUtils.closeQuietly(attributeFile);
        }
        return result;
    }
}
