/*
 * Deletes a source's files by building a one-off FTP or FTPS endpoint from its URI and running the
 * endpoint's consumer for a single poll. Each file the consumer would retrieve is deleted instead,
 * through FtpOperationsDelete, and DeleteSourceFileProcessor then only logs it. clean applies the
 * URI parameters, attaches the job's exception handler, and polls synchronously. It returns the
 * consumer to the caller.
 */
package com.ericsson.cms.epgmgmt.camel;

import com.ericsson.cms.epgmgmt.camel.processor.DeleteSourceFileExceptionHandler;
import com.ericsson.cms.epgmgmt.job.Job;

import java.net.URI;
import java.util.Map;

import org.apache.camel.Exchange;
import org.apache.camel.component.file.remote.FtpConfiguration;
import org.apache.camel.component.file.remote.FtpEndpoint;
import org.apache.camel.component.file.remote.FtpOperations;
import org.apache.camel.component.file.remote.RemoteFileConsumer;
import org.apache.camel.component.file.remote.RemoteFileOperations;
import org.apache.camel.impl.DefaultCamelContext;
import org.apache.camel.util.IntrospectionSupport;
import org.apache.camel.util.URISupport;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPSClient;

/**
 * Deletes ingested source files (and their done files) on an FTP or FTPS server, as
 * {@link SftpFileCleaner} does on SFTP servers.
 */
public class FtpFileCleaner extends RemoteFileCleaner {

    @Override
    public RemoteFileConsumer<?> clean(Exchange exchange, String uri) throws Exception {
        // Absent the property, the job is null; it is handed to the exception handler so that
        // failures are tied to the job.
        Job job = exchange.getProperty("EXCHANGE_JOB_PROPERTY", Job.class);

        FtpConfiguration config = new FtpConfiguration(new URI(getBaseUri(uri)));
        FtpComponentExt component = new FtpComponentExt(new DefaultCamelContext());
        // A URI starting with "ftps" makes createRemoteFileOperations use an FTPSClient; any other
        // scheme gets a plain FTPClient.
        FtpDeleteEndpoint endpoint = new FtpDeleteEndpoint(uri, component, config, uri.startsWith("ftps"));
        Map<String, Object> parameters = URISupport.parseParameters(new URI(uri));
        // The query parameters are applied to both the configuration and the endpoint, so options
        // of either kind take effect.
        IntrospectionSupport.setProperties(endpoint.getConfiguration(), parameters);
        IntrospectionSupport.setProperties(endpoint, parameters);

        RemoteFileConsumer<?> consumer = endpoint.createConsumer(new DeleteSourceFileProcessor());
        // With the scheduler off, start begins no polling; the single run that follows is the only
        // poll, and it executes in the calling thread.
        consumer.setStartScheduler(false);
        DeleteSourceFileExceptionHandler handler = (DeleteSourceFileExceptionHandler) applicationContext
                .getBean("deleteFileExceptionHandler");
        handler.setJob(job);
        consumer.setExceptionHandler(handler);
        consumer.start();
        consumer.run();
        return consumer;
    }

    class FtpDeleteEndpoint extends FtpEndpoint<FTPFile> {
        private final boolean secure;

        FtpDeleteEndpoint(String uri, FtpComponentExt component, FtpConfiguration configuration, boolean secure) {
            super(uri, component, configuration);
            this.secure = secure;
        }

        @Override
        public RemoteFileOperations<FTPFile> createRemoteFileOperations() throws Exception {
            FtpOperationsDelete operations = new FtpOperationsDelete(secure ? new FTPSClient() : new FTPClient(),
                    getFtpClientConfig());
            operations.setEndpoint(this);
            return operations;
        }
    }

    class FtpOperationsDelete extends FtpOperations {
        FtpOperationsDelete(FTPClient client, FTPClientConfig config) {
            super(client, config);
        }

        /** A "retrieve" deletes the remote file and its done file, if there is one. */
        @Override
        public boolean retrieveFile(String name, Exchange exchange, long size) {
            boolean isDeleted = deleteFile(name);
            String doneFileName = getDoneFileName(name);
            if (existsFile(doneFileName)) {
                // The done file is deleted first and always, whatever happened to the main file.
                // The && keeps the result false if the main deletion failed: main fails and done
                // succeeds gives false.
                isDeleted = deleteFile(doneFileName) && isDeleted;
            }
            return isDeleted;
        }
    }
}
