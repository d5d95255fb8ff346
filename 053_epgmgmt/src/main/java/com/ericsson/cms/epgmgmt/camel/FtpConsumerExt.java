package com.ericsson.cms.epgmgmt.camel;

import java.util.List;

import org.apache.camel.Processor;
import org.apache.camel.component.file.GenericFile;
import org.apache.camel.component.file.GenericFileProcessStrategy;
import org.apache.camel.component.file.remote.FtpConsumer;
import org.apache.camel.component.file.remote.RemoteFileEndpoint;
import org.apache.camel.component.file.remote.RemoteFileOperations;
import org.apache.commons.net.ftp.FTPFile;

/**
 * FTP consumer whose connection can be cut off from outside when its task's route is removed,
 * and which reports missing done files to its endpoint.
 */
public class FtpConsumerExt extends FtpConsumer {

    public FtpConsumerExt(RemoteFileEndpoint<FTPFile> endpoint, Processor processor, RemoteFileOperations<FTPFile> operations,
            GenericFileProcessStrategy<FTPFile> processStrategy) {
        super(endpoint, processor, operations, processStrategy);
    }

    /**
     * A file whose done file is missing is skipped, as by the FTP consumer; the endpoint records
     * the missing done file for the poll's report.
     */
    @Override
    protected boolean isMatched(GenericFile<FTPFile> file, String doneFileName, List<FTPFile> files) {
        boolean matched = super.isMatched(file, doneFileName, files);
        if (!matched && doneFileName != null && getEndpoint() instanceof EpgDoneFileRecorder) {
            ((EpgDoneFileRecorder) getEndpoint()).recordMissingDoneFile(doneFileName);
        }
        return matched;
    }

    @Override
    public void forceDisconnect() {
        super.forceDisconnect();
    }
}
