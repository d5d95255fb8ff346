package com.ericsson.cms.search.util;

import com.ericsson.neptune.es.CmsTransportClient;

import org.apache.log4j.Logger;
import org.elasticsearch.client.transport.TransportClient;

/**
 * This class is a wrapper for an ElasticSearch transport client.
 * As such it will maintain a handle to a {@code CmsTransportClient} client.
 * The client will be closed when this connection is closed.
 */
public class ElasticSearchConnection {
    
    /** for logging */
    private static Logger logger = Logger.getLogger(ElasticSearchConnection.class);
    
    /** The configuration file of the connection, below the product folder. */
    public static final String CONFIG_FILE = "conf/contentMgmt/ElasticSearch.properties";

    private static ElasticSearchConnection instance;

    private CmsTransportClient client;

    /**
     * The one connection of the server, opened on first use with the configuration file of the
     * product folder (setting com.sysavio.cms.product.dir).
     */
    public static synchronized ElasticSearchConnection getInstance() {
        if (instance == null) {
            instance = new ElasticSearchConnection(
                new java.io.File(System.getProperty("com.sysavio.cms.product.dir", "."), CONFIG_FILE).getPath());
        }
        return instance;
    }

    public CmsTransportClient getClient() {
        return client;
    }
            
    public ElasticSearchConnection(final String configFile) {
        logger.info("Creating ElasticSearch connection...");
        client = new CmsTransportClient(configFile);
    }
    
    public void close() {
        try {
            // A failure on close is logged and not rethrown, so callers can always call close.
            client.close();
            synchronized (ElasticSearchConnection.class) {
                if (instance == this) {
                    instance = null;
                }
            }
        } catch (Exception ex) {
            logger.error(ex);
        }        
    }
    
    public long getWriteTimeoutMs() {
        return client.getSettings().getWriteTimeoutMs();
    }
    
    public long getReadTimeoutMs() {
        return client.getSettings().getReadTimeoutMs();
    }
    
    public TransportClient getTransportClient() {
        return client.getTransportClient();
    }
    
    /**
     * Fixed one-second pause between retries. An interrupt only cuts the pause short and is not
     * passed on.
     */
    private void sleep() {
        try {
          Thread.sleep(1000);
        } catch (Exception ex) {
          // nothing to do here
        }
    }
    
    public interface Command {
        boolean run(final ElasticSearchConnection connection);
    }
    
    public interface CommandResults {
        boolean wasSuccessful();
    }
    
    public interface CommandWithResults<A extends CommandResults> {
        A run(final ElasticSearchConnection connection);
    }
    
    /**
     * Run a command once.
     * @param command to run
     * @return true if the command was successful
     */
    public boolean runCommandOnce(final Command command) {
        return command.run(this);
    }
    
    /**
     * Run a command until it successfully completes or the write timeout expires.
     * @param command to run
     * @return true if the command was successful
     */
    public boolean runCommandHA(final Command command) {
        // The command always runs at least once, even with a zero write timeout. Elapsed time is
        // checked only after a failed run and a one-second pause, so the total can pass the write
        // timeout by up to one pause plus one run.
        long startMs = System.currentTimeMillis();
        while (true) {
            if (command.run(this)) {
                return true;
            }
            sleep();
            long nowMs = System.currentTimeMillis();
            if ((nowMs - startMs) > this.getWriteTimeoutMs()) {
                return false;
            }
        }
    }
}
