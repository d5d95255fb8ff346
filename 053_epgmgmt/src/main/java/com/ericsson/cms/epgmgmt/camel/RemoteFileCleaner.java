package com.ericsson.cms.epgmgmt.camel;

import org.apache.camel.Exchange;
import org.apache.camel.component.file.remote.RemoteFileConsumer;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Deletes the source files of an ingest endpoint on its remote server after ingestion: a consumer
 * on the endpoint's URI (same folder, include pattern and done files) whose "retrieve" deletes the
 * file instead of downloading it, run for one poll.
 */
public abstract class RemoteFileCleaner implements ApplicationContextAware {

    protected ApplicationContext applicationContext;

    /**
     * Runs one deleting poll over the files that the endpoint URI selects and returns the consumer
     * (started; the caller stops it).
     */
    public abstract RemoteFileConsumer<?> clean(Exchange exchange, String uri) throws Exception;

    /** The URI without its options. */
    protected String getBaseUri(String uri) {
        int query = uri.indexOf('?');
        return query < 0 ? uri : uri.substring(0, query);
    }

    /** The done file that goes with a source file: the file name with ".done" appended. */
    protected String getDoneFileName(String fileName) {
        return fileName + ".done";
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }
}
