/*
 * Writes media rows taken from a blocking queue into a temporary file as XML, each row marshalled
 * on its own and all of them wrapped in one MEDIA element. The stream ends with a row whose
 * content id equals "done" in any case, which the producer has to supply. The "media" result
 * becomes true once that row has been read and no I/O or JAXB error occurred.
 */
package com.ericsson.cms.epgmgmt.export.worker.consumer;

import com.ericsson.cms.epgmgmt.export.JAXBContextHolder;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDMEDIA;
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

public class ImageConsumer implements Callable<ConsumerExportResult> {

    private final BlockingQueue<RowTypeSGDMEDIA> imageQueue;
    /**
     * The file is recreated empty each time call runs, as the stream is not opened for appending.
     */
    private final File tmpFile;
    private final JAXBContextHolder jaxbContextHolder = JAXBContextHolder.getInstance();

    public ImageConsumer(BlockingQueue<RowTypeSGDMEDIA> imageQueue, File tmpFile) {
        super();
        this.imageQueue = imageQueue;
        this.tmpFile = tmpFile;
    }

    @Override
    public ConsumerExportResult call() throws InterruptedException {
        ConsumerExportResult result = new ConsumerExportResult("media", false);
        boolean amIDone = false;
        FileOutputStream imageFile = null;
        BufferedWriter output = null;
        // Stays false if the end row is the first one taken, so no MEDIA tags are written and the
        // file stays empty.
        boolean haveMedia = false;
        try {
            imageFile = new FileOutputStream(tmpFile);
            output = new BufferedWriter(new OutputStreamWriter(imageFile, "UTF-8"));

            while (!amIDone && !Thread.currentThread().isInterrupted()) {
                // Waits for the next row; an interrupt while waiting ends call with
                // InterruptedException.
                RowTypeSGDMEDIA rowImage = imageQueue.take();
                // Unlike the other consumers, the end marker is read from the content id; a null
                // content id counts as a media row.
                if (rowImage.getContentId() != null && rowImage.getContentId().equalsIgnoreCase("done")) {
                    amIDone = true;
                } else {
                    if (!haveMedia) {
                        haveMedia = true;
                        output.write("<MEDIA>\n");
                    }
                    StringWriter sw = new StringWriter();
                    jaxbContextHolder.createETVMarshler().marshal(rowImage, sw);
                    // Cuts off whatever the marshaller writes ahead of the first "<row", leaving
                    // only the row element to append.
                    String row = sw.toString().substring(sw.toString().indexOf("<row"));
                    output.write(row);
                }
            }
            if (haveMedia) {
                output.write("</MEDIA>\n");
            }
            // Also reached when the loop ended on the interrupt flag; the result is then false.
            result.setResult(amIDone);
        } catch (IOException ex) {
            result.handleException(ex);
        } catch (JAXBException ex) {
            result.handleException(ex);
        } finally {
            // The writer goes first so its buffer is flushed into the stream before the stream is
            // closed.
            IOUtils.closeQuietly(output);
            IOUtils.closeQuietly(imageFile);
        }
        return result;
    }

}
