package com.ericsson.cms.epgmgmt.camel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.camel.Exchange;
import org.apache.camel.FailedToCreateConsumerException;
import org.apache.camel.FailedToCreateProducerException;
import org.apache.camel.Processor;
import org.apache.camel.component.file.GenericFileProducer;
import org.apache.camel.component.file.remote.FtpsConfiguration;
import org.apache.camel.component.file.remote.FtpsEndpoint;
import org.apache.camel.component.file.remote.RemoteFileComponent;
import org.apache.camel.component.file.remote.RemoteFileConsumer;
import org.apache.camel.component.file.remote.RemoteFileOperations;
import org.apache.camel.component.file.remote.RemoteFileProducer;
import org.apache.commons.net.ftp.FTPFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FTPS endpoint whose consumers are {@link FtpsConsumerExt} and whose producers remember, per route,
 * the FTPS connections they are sending on, so that removing an export task's route can cut off its
 * transfers ({@link #stopFtpsOperations(String)}).
 */
public class FtpsEndpointExt extends FtpsEndpoint implements EpgDoneFileRecorder {

    private static final Logger logger = LoggerFactory.getLogger(FtpsEndpointExt.class);

    private final Map<String, List<RemoteFileOperations<FTPFile>>> operationsByRoute = new ConcurrentHashMap<>();

    private final List<String> doneFileMissingList = new CopyOnWriteArrayList<>();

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
            return new RouteTrackingProducer(this, createRemoteFileOperations());
        } catch (Exception e) {
            throw new FailedToCreateProducerException(this, e);
        }
    }

    /**
     * Force-disconnects the FTPS connections that producers are using for exchanges of the given
     * route; a transfer in progress fails.
     */
    public void stopFtpsOperations(String routeId) {
        List<RemoteFileOperations<FTPFile>> operations = operationsByRoute.remove(routeId);
        if (operations == null) {
            return;
        }
        for (RemoteFileOperations<FTPFile> operation : operations) {
            try {
                operation.forceDisconnect();
            } catch (Exception e) {
                logger.warn("Failed to disconnect FTPS transfer of route " + routeId, e);
            }
        }
    }

    @Override
    public void recordMissingDoneFile(String doneFileName) {
        if (!doneFileMissingList.contains(doneFileName)) {
            doneFileMissingList.add(doneFileName);
        }
    }

    @Override
    public List<String> getDoneFileMissingList() {
        return doneFileMissingList;
    }

    @Override
    public void cleanupDoneFileMissingList() {
        doneFileMissingList.clear();
    }

    private class RouteTrackingProducer extends RemoteFileProducer<FTPFile> {

        RouteTrackingProducer(FtpsEndpointExt endpoint, RemoteFileOperations<FTPFile> operations) {
            super(endpoint, operations);
        }

        @Override
        public void process(Exchange exchange) throws Exception {
            String routeId = exchange.getFromRouteId();
            if (routeId == null) {
                super.process(exchange);
                return;
            }
            List<RemoteFileOperations<FTPFile>> operations = operationsByRoute.computeIfAbsent(routeId,
                    k -> new CopyOnWriteArrayList<>());
            operations.add(getOperations());
            try {
                super.process(exchange);
            } finally {
                operations.remove(getOperations());
            }
        }
    }
}
