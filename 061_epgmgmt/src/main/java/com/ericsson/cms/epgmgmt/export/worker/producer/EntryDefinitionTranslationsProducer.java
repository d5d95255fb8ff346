/*
 * Loads entry translation rows through an EntryTranslationLoader and copies all of them onto a
 * shared blocking queue. It then returns a ProducerExportResult that records how the export went.
 * call() is the only entry point: load() fills the entryTranslations field, and queueing reads
 * that field. An end-of-data row is put last even after an interrupt.
 */
package com.ericsson.cms.epgmgmt.export.worker.producer;

import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDENTRYTRANSLATION;
import com.ericsson.cms.epgmgmt.export.worker.future.ProducerExportResult;
import com.ericsson.cms.epgmgmt.export.worker.producer.dataloader.EntryTranslationLoader;
import com.ericsson.cms.epgmgmt.utility.misc.OrderListValueMap;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;

import javax.sql.DataSource;

/**
 * @description entry definition translations producer
 */
public class EntryDefinitionTranslationsProducer implements Callable<ProducerExportResult> {

    /**
     * Shared with the consumers; this class only writes rows into it.
     */
    private final BlockingQueue<RowTypeSGDENTRYTRANSLATION> entryTranslationQueue;
    private final ProducerExportResult geProducer;
    private final EntryTranslationLoader entryTranslationLoader;
    /**
     * Null until load() runs, so call() must load before queueing or reading the size.
     */
    private OrderListValueMap<RowTypeSGDENTRYTRANSLATION> entryTranslations;

    public EntryDefinitionTranslationsProducer(
            BlockingQueue<RowTypeSGDENTRYTRANSLATION> entryTranslationQueue,
            DataSource dataSource, long publisherId, Map<String, String> sqlTemplates) {
        geProducer = new ProducerExportResult("entryTranslation", false);
        this.entryTranslationQueue = entryTranslationQueue;
        entryTranslationLoader = new EntryTranslationLoader(dataSource, sqlTemplates);
        geProducer.setPublisherId(publisherId);
    }

    private void load() throws InterruptedException {
        //@formatter:off
   		entryTranslationLoader.load();
   		this.entryTranslations = entryTranslationLoader.getEntryTranslations();
    	//@formatter:on
    }

    @Override
	public ProducerExportResult call() {
		try {
			load();
			queueentryTranslations();
			// Success and the row count are recorded only when both loading and queueing finish;
			// an interrupt skips straight to handleException.
			geProducer.setResult(true);
            geProducer.logResultData(entryTranslations.size());
            geProducer.checkResultData(entryTranslations.size());
		} 
        catch (InterruptedException ex) 
        {
            geProducer.handleException(ex);
		}
		finally 
        {
			// In finally, so consumers blocked on the queue get the end marker on success and on
			// interrupt alike.
			putLastRecord();
		}
		return geProducer;
	}

    private void queueentryTranslations() throws InterruptedException {
        //@formatter:off
        this.entryTranslationQueue.addAll(entryTranslations.getList());
        //@formatter:on
    }

    /**
     *  add a PoisionPiller on the end of queue that all consumers can shut down gracefully
     */
    private void putLastRecord() {
        try {
            RowTypeSGDENTRYTRANSLATION row = new RowTypeSGDENTRYTRANSLATION();
            // The definition id "done" turns this otherwise empty row into the sentinel.
            row.setDefinitionid("done");
            // put waits for free capacity when the queue is bounded, so the marker is not dropped.
            entryTranslationQueue.put(row);
        } catch (InterruptedException ex) {
            geProducer.handleException(ex);
        }
    }
}
