/*
 * Compresses the exported files when the job's default endpoint file names a compression format.
 * It then replaces the in body with the compressed files and sets the `FILE_NAME` header to their
 * absolute paths joined by commas. A blank format returns early and leaves the exchange untouched.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.plugin.support.VariantResultFilesSupport;
import com.ericsson.cms.epgmgmt.util.CompressorUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.commons.lang.StringUtils;

public class CompressProcessor implements Processor {

    @Override
    public void process(Exchange exchange) throws Exception {

        Job job = exchange.getProperty("EXCHANGE_JOB_PROPERTY", Job.class);
        String format = CompressorUtil.getEndpointCompressionFormat(job.getDefaultEndPointFile());
        if (StringUtils.isBlank(format)) {
            return;
        }

        List<File> originalExportedFiles = VariantResultFilesSupport.populateFilesFromExchange(exchange);
        List<File> compressedFiles = new ArrayList<File>();
        final StringBuilder filenames = new StringBuilder();
        for (File file : originalExportedFiles) {
            final File compressedFile = CompressorUtil.compressFile(file, job.getDefaultEndPointFile(), true);
            compressedFiles.add(compressedFile);
            filenames.append(compressedFile.getAbsolutePath()).append(",");
        }
        // Removes the trailing comma, so two files give "/out/a.gz,/out/b.gz". With no files
        // nothing was appended and the header is "".
        if (filenames.toString().endsWith(",")) {
            filenames.deleteCharAt(filenames.length() - 1);
        }

        exchange.getIn().setBody(compressedFiles);
        exchange.getIn().setHeader(Exchange.FILE_NAME, filenames.toString());

    }

}
