/*
 * Reads generic entry rows with a GenericEntryLoader and moves every row onto a blocking queue
 * that consumers drain. It runs as a Callable whose call() does load, then queue, then result
 * bookkeeping. A sentinel row always goes last, so readers learn the producer has stopped. The
 * ProducerExportResult it returns carries the publisher id, the success flag and any interrupt.
 */
package com.ericsson.cms.epgmgmt.export.worker.producer;

import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDGENERICENTRY;
import com.ericsson.cms.epgmgmt.export.worker.future.ProducerExportResult;
import com.ericsson.cms.epgmgmt.export.worker.producer.dataloader.GenericEntryLoader;
import com.ericsson.cms.epgmgmt.utility.misc.OrderListValueMap;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;

import javax.sql.DataSource;

/**
 * @description entry definitions producer
 */
public class GenericEntryDefiniationProducer implements Callable<ProducerExportResult> {

    private final BlockingQueue<RowTypeSGDGENERICENTRY> genericEntryQueue;
    private final ProducerExportResult geProducer;
    private final GenericEntryLoader genericEntryLoader;
    /**
     * Assigned in load(); queueing and the size checks in call() depend on it being set first.
     */
    private OrderListValueMap<RowTypeSGDGENERICENTRY> genericEntries;

    public GenericEntryDefiniationProducer(
            BlockingQueue<RowTypeSGDGENERICENTRY> genericEntryQueue,
            DataSource dataSource, long publisherId, Map<String, String> sqlTemplates) {
        geProducer = new ProducerExportResult("GenericEntry", false);
        this.genericEntryQueue = genericEntryQueue;
        genericEntryLoader = new GenericEntryLoader(dataSource, sqlTemplates);
        geProducer.setPublisherId(publisherId);
    }

    private void load() throws InterruptedException {
        //@formatter:off
   		genericEntryLoader.load();
   		this.genericEntries = genericEntryLoader.getGenericEntries();
    	//@formatter:on
    }

    @Override
	public ProducerExportResult call() {
		try {
			load();
			queuegenericEntries();
			// Reached only if loading and queueing complete; the count passed to logResultData and
			// checkResultData is the number of loaded entries.
			geProducer.setResult(true);
            geProducer.logResultData(genericEntries.size());
            geProducer.checkResultData(genericEntries.size());
		} 
        catch (InterruptedException ex) 
        {
            // Interrupts are recorded on the result rather than thrown, so the caller always
            // receives geProducer.
            geProducer.handleException(ex);
		}
		finally 
        {
			// Runs whatever happened above, so every consumer still sees the end row.
			putLastRecord();
		}
		return geProducer;
	}

    private void queuegenericEntries() throws InterruptedException {
        //@formatter:off
        this.genericEntryQueue.addAll(genericEntries.getList());
        //@formatter:on
    }

    /**
     *  add a PoisionPiller on the end of queue that all consumers can shut down gracefully
     */
    private void putLastRecord() {
        try {
            RowTypeSGDGENERICENTRY row = new RowTypeSGDGENERICENTRY();
            // A definition id of "done" marks the end-of-data row.
            row.setDefinitionid("done");
            genericEntryQueue.put(row);
        } catch (InterruptedException ex) {
            geProducer.handleException(ex);
        }
    }
}
