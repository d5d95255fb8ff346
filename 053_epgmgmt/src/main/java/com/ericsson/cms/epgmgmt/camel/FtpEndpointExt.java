package com.ericsson.cms.epgmgmt.camel;

import java.util.List;

import org.apache.camel.FailedToCreateConsumerException;
import org.apache.camel.FailedToCreateProducerException;
import org.apache.camel.Processor;
import org.apache.camel.component.file.GenericFileProducer;
import org.apache.camel.component.file.remote.FtpConfiguration;
import org.apache.camel.component.file.remote.FtpEndpoint;
import org.apache.camel.component.file.remote.RemoteFileComponent;
import org.apache.camel.component.file.remote.RemoteFileConsumer;
import org.apache.commons.net.ftp.FTPFile;

/**
 * FTP endpoint whose consumers are {@link FtpConsumerExt} and whose producers remember, per route,
 * the FTP connections they are sending on, so that removing an export task's route can cut off its
 * transfers ({@link #stopFtpOperations(String)}).
 */
public class FtpEndpointExt extends FtpEndpoint<FTPFile> implements EpgDoneFileRecorder {

    private final RemoteTransferTracker tracker = new RemoteTransferTracker("FTP");

    public FtpEndpointExt(String uri, RemoteFileComponent<FTPFile> component, FtpConfiguration configuration) {
        super(uri, component, configuration);
    }

    @Override
    protected RemoteFileConsumer<FTPFile> buildConsumer(Processor processor) {
        try {
            return new FtpConsumerExt(this, processor, createRemoteFileOperations(),
                    processStrategy != null ? processStrategy : createGenericFileStrategy());
        } catch (Exception e) {
            throw new FailedToCreateConsumerException(this, e);
        }
    }

    @Override
    protected GenericFileProducer<FTPFile> buildProducer() {
        try {
            return tracker.newProducer(this, createRemoteFileOperations());
        } catch (Exception e) {
            throw new FailedToCreateProducerException(this, e);
        }
    }

    /**
     * Force-disconnects the FTP connections that producers are using for exchanges of the given
     * route; a transfer in progress fails.
     */
    public void stopFtpOperations(String routeId) {
        tracker.stopOperations(routeId);
    }

    @Override
    public void recordMissingDoneFile(String doneFileName) {
        tracker.recordMissingDoneFile(doneFileName);
    }

    @Override
    public List<String> getDoneFileMissingList() {
        return tracker.getDoneFileMissingList();
    }

    @Override
    public void cleanupDoneFileMissingList() {
        tracker.cleanupDoneFileMissingList();
    }
}
