/*
 * Loads all headend rows and puts them on the headend queue, attaching each headend's generic
 * entries first when the format asks for it. It then always queues a marker row whose headend id
 * is "done". Loading runs inside call, on the producer's pool thread, before the try block.
 */
package com.ericsson.cms.epgmgmt.export.worker.producer;

import com.ericsson.cms.epgmgmt.export.bo.GenericType;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDHEADEND;
import com.ericsson.cms.epgmgmt.export.worker.future.ProducerExportResult;
import com.ericsson.cms.epgmgmt.export.worker.producer.dataloader.HeadendLoader;
import com.ericsson.cms.epgmgmt.utility.misc.CombinedKeyUtil;
import com.ericsson.cms.epgmgmt.utility.misc.OrderListValueMap;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;

import javax.sql.DataSource;

public class HeadendProducer implements Callable<ProducerExportResult> {

    private final BlockingQueue<RowTypeSGDHEADEND> headendQueue;

    /**
     * Set by GuideDataProducer from the format; when false, generics are still loaded but never
     * attached.
     */
    private final boolean isHeGenericSupported;

    /**
     * Result named "headend"; it turns true only after every row has been queued.
     */
    private final ProducerExportResult geProducer;

    private OrderListValueMap<RowTypeSGDHEADEND> headends;

    private OrderListValueMap<GenericType> generic;

    private final HeadendLoader headendLoader;
    /**
     * constructor for HeadendProducer
     * @param headendQueue
     * @param isHeGenericSupported
     * @param dataSource
     * @param publisherId 
     */
    public HeadendProducer(final BlockingQueue<RowTypeSGDHEADEND> headendQueue, final boolean isHeGenericSupported,
            final DataSource dataSource, final long publisherId, final Map<String, String> sqlTemplates) {
        geProducer = new ProducerExportResult("headend", false);
        this.headendQueue = headendQueue;
        this.isHeGenericSupported = isHeGenericSupported;
        headendLoader = new HeadendLoader(dataSource, sqlTemplates);
        geProducer.setPublisherId(publisherId);
    }

    /**
     * Replaces both maps from the loader; call runs this first, so the fields stay null until
     * then.
     */
    private void load() {
        headendLoader.load();
        headends = headendLoader.getHeadends();
        generic = headendLoader.getGenerics();
    }

    @Override
    public ProducerExportResult call() {
        load();
        try {
            for (RowTypeSGDHEADEND headend : headends.getList()) {
                String headendId = headend.getHEHEADENDID();
                if (isHeGenericSupported) {
                    // Generics are looked up by the combined key of the headend id alone.
                    String headendIdKey = CombinedKeyUtil.getCombinedKey(headendId);
                    generic.drainTo(headendIdKey, headend.getHEGENERIC());
                }
                // put waits for space if the queue is bounded, which paces this producer to its
                // consumer.
                headendQueue.put(headend);
            }
            geProducer.setResult(true);
            geProducer.logResult(headends.size());
        } catch (InterruptedException ex) {
            geProducer.handleException(ex);
        } finally {
            // In finally so the marker follows success or interruption. Catching
            // InterruptedException clears the thread's interrupt status, so this put can still go
            // through.
            putLastRecord();
        }
        return geProducer;
    }
    
    /**
     * The marker carries only the id "done"; all its other fields keep their defaults.
     */
    private void putLastRecord() {
        RowTypeSGDHEADEND rowHeadend = new RowTypeSGDHEADEND();
        rowHeadend.setHEHEADENDID("done");
        try {
            headendQueue.put(rowHeadend);
        } catch (InterruptedException ex) {
            geProducer.handleException(ex);
        }
    }

}
