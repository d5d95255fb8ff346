package com.ericsson.cms.epgmgmt.camel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.camel.Exchange;
import org.apache.camel.component.file.GenericFileProducer;
import org.apache.camel.component.file.remote.RemoteFileEndpoint;
import org.apache.camel.component.file.remote.RemoteFileOperations;
import org.apache.camel.component.file.remote.RemoteFileProducer;
import org.apache.commons.net.ftp.FTPFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * What {@link FtpEndpointExt} and {@link FtpsEndpointExt} keep alike (Camel's FTPS endpoint
 * extends its FTP endpoint, so neither can take it from the other): per route, the connections its
 * producers are sending on, so that removing an export task's route can cut off its transfers, and
 * the done files found missing.
 */
class RemoteTransferTracker {

    private static final Logger logger = LoggerFactory.getLogger(RemoteTransferTracker.class);

    private final String protocol;

    private final Map<String, List<RemoteFileOperations<FTPFile>>> operationsByRoute = new ConcurrentHashMap<>();

    private final List<String> doneFileMissingList = new CopyOnWriteArrayList<>();

    /** @param protocol the endpoint's protocol as the log names it (FTP, FTPS) */
    RemoteTransferTracker(String protocol) {
        this.protocol = protocol;
    }

    /** A producer of the endpoint that remembers its connection while it sends for a route. */
    GenericFileProducer<FTPFile> newProducer(RemoteFileEndpoint<FTPFile> endpoint, RemoteFileOperations<FTPFile> operations) {
        return new RouteTrackingProducer(endpoint, operations);
    }

    /**
     * Force-disconnects the connections that producers are using for exchanges of the given
     * route; a transfer in progress fails.
     */
    void stopOperations(String routeId) {
        List<RemoteFileOperations<FTPFile>> operations = operationsByRoute.remove(routeId);
        if (operations == null) {
            return;
        }
        for (RemoteFileOperations<FTPFile> operation : operations) {
            try {
                operation.forceDisconnect();
            } catch (Exception e) {
                logger.warn("Failed to disconnect " + protocol + " transfer of route " + routeId, e);
            }
        }
    }

    void recordMissingDoneFile(String doneFileName) {
        if (!doneFileMissingList.contains(doneFileName)) {
            doneFileMissingList.add(doneFileName);
        }
    }

    List<String> getDoneFileMissingList() {
        return doneFileMissingList;
    }

    void cleanupDoneFileMissingList() {
        doneFileMissingList.clear();
    }

    private class RouteTrackingProducer extends RemoteFileProducer<FTPFile> {

        RouteTrackingProducer(RemoteFileEndpoint<FTPFile> endpoint, RemoteFileOperations<FTPFile> operations) {
            super(endpoint, operations);
        }

        @Override
        public void process(Exchange exchange) throws Exception {
            String routeId = exchange.getFromRouteId();
            if (routeId == null) {
                super.process(exchange);
                return;
            }
            List<RemoteFileOperations<FTPFile>> operations = operationsByRoute.compute(routeId, (k, list) -> {
                List<RemoteFileOperations<FTPFile>> ops = list != null ? list
                        : new CopyOnWriteArrayList<RemoteFileOperations<FTPFile>>();
                ops.add(getOperations());
                return ops;
            });
            try {
                super.process(exchange);
            } finally {
                operations.remove(getOperations());
            }
        }
    }
}
