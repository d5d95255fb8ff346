package com.ericsson.cms.epgmgmt.camel;

import java.util.List;

import org.apache.camel.FailedToCreateConsumerException;
import org.apache.camel.FailedToCreateProducerException;
import org.apache.camel.Processor;
import org.apache.camel.component.file.GenericFileProducer;
import org.apache.camel.component.file.remote.FtpsConfiguration;
import org.apache.camel.component.file.remote.FtpsEndpoint;
import org.apache.camel.component.file.remote.RemoteFileComponent;
import org.apache.camel.component.file.remote.RemoteFileConsumer;
import org.apache.commons.net.ftp.FTPFile;

/**
 * FTPS endpoint whose consumers are {@link FtpsConsumerExt} and whose producers remember, per route,
 * the FTPS connections they are sending on, so that removing an export task's route can cut off its
 * transfers ({@link #stopFtpsOperations(String)}).
 */
public class FtpsEndpointExt extends FtpsEndpoint implements EpgDoneFileRecorder {

    private final RemoteTransferTracker tracker = new RemoteTransferTracker("FTPS");

    public FtpsEndpointExt(String uri, RemoteFileComponent<FTPFile> component, FtpsConfiguration configuration) {
        super(uri, component, configuration);
    }

    @Override
    protected RemoteFileConsumer<FTPFile> buildConsumer(Processor processor) {
        try {
            return new FtpsConsumerExt(this, processor, createRemoteFileOperations(),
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
     * Force-disconnects the FTPS connections that producers are using for exchanges of the given
     * route; a transfer in progress fails.
     */
    public void stopFtpsOperations(String routeId) {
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
