/*
 * Compresses the file in the message body when the job's endpoint file name ends in .zip or .gz,
 * in any letter case. The compressed file then replaces the body and the CamelFileName header, and
 * the uncompressed file is deleted. process reads the format from the job in the
 * EXCHANGE_JOB_PROPERTY exchange property, and compressFile does the writing. Any other endpoint
 * name leaves the exchange untouched.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.job.Job;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * This processor compress file into zip or gz file depending on file name of the endpoint.
 * 
 * 
 */
public class CompressProcessor implements Processor {

    @Override
    public void process(Exchange exchange) throws Exception {
        String format = getEndpointFileFormat(exchange);
        // An empty format means the endpoint name has neither suffix, so the body passes on
        // unchanged.
        if (!format.isEmpty()) {
            File file = (File) exchange.getIn().getBody();
            compressFile(exchange, file, format);
        }
    }

    private String getEndpointFileFormat(Exchange exchange) {
        Job job = (Job) exchange.getProperty("EXCHANGE_JOB_PROPERTY", Job.class);
        String endpointFileName = job.getTask().getEndpoint().getFileName().toLowerCase();
        String format = "";
        if (endpointFileName.endsWith(".zip")) {
            format = "zip";
        } else if (endpointFileName.endsWith(".gz")) {
            format = "gz";
        }
        return format;
    }

    private void compressFile(Exchange exchange, File exportFileName, String format) throws IOException {
        // The suffix is added to the full path, so /tmp/out.xml becomes /tmp/out.xml.zip.
        String compressedFileName = exportFileName.getPath() + "." + format;
        OutputStream stream = null;
        InputStream instream = new FileInputStream(exportFileName);

        try {

            if (StringUtils.equals("zip", format)) {
                ZipOutputStream zipStream = new ZipOutputStream(new FileOutputStream(compressedFileName));
                // The zip archive gets one entry named result.xml, whatever the source file was
                // called.
                zipStream.putNextEntry(new ZipEntry("result.xml"));
                stream = zipStream;
            } else if (StringUtils.equals("gz", format)) {
                stream = new GZIPOutputStream(new FileOutputStream(compressedFileName));
            } else {
                return;
            }

            IOUtils.copy(instream, stream);
            // Closing here flushes the compressor and writes the zip or gzip trailer before the
            // new file is handed on. The quiet close in the finally block is then harmless.
            stream.close();
            exchange.getIn().setBody(new File(compressedFileName));
            exchange.getIn().setHeader("CamelFileName", compressedFileName);
        } finally {
            IOUtils.closeQuietly(instream);

            if (stream != null) {
                IOUtils.closeQuietly(stream);
            }
            // The uncompressed source is deleted even when compression throws.
            FileUtils.deleteQuietly(exportFileName);
        }
    }

}
