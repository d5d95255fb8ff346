/*
 * Runs as a Callable that loads every station row, plus station generics when they are supported,
 * through a StationLoader, then puts each station on a shared blocking queue for a consumer. Steps
 * run in a fixed order: load first, then queue, then always a final station whose number is "done"
 * to mark the end of the stream. The returned ProducerExportResult records whether the run
 * finished and how many stations were loaded.
 */
package com.ericsson.cms.epgmgmt.export.worker.producer;

import com.ericsson.cms.epgmgmt.export.bo.GenericType;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDSTATION;
import com.ericsson.cms.epgmgmt.export.worker.future.ProducerExportResult;
import com.ericsson.cms.epgmgmt.export.worker.producer.dataloader.StationLoader;
import com.ericsson.cms.epgmgmt.utility.misc.CombinedKeyUtil;
import com.ericsson.cms.epgmgmt.utility.misc.OrderListValueMap;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;

import javax.sql.DataSource;

/**
 * STATION producer
 * @see RowTypeSGDSTATION
 */
public class StationProducer implements Callable<ProducerExportResult> {

    private final BlockingQueue<RowTypeSGDSTATION> stationQueue;
    private final boolean isStationGenericSupported;
    /**
     * The result is named "station" and starts as false; it becomes true only after loading and
     * queueing both finish without interruption.
     */
    private final ProducerExportResult geProducer = new ProducerExportResult("station", false);

    private final StationLoader stationLoader;

    /**
     * Both maps stay null until load runs, so queueStations depends on load being called first.
     */
    private OrderListValueMap<RowTypeSGDSTATION> stations;
    private OrderListValueMap<GenericType> generics;

    public StationProducer(BlockingQueue<RowTypeSGDSTATION> stationQueue, boolean isStationGenericSupported,DataSource dataSource, long publisherId, final Map<String, String> sqlTemplates) {
        this.stationQueue = stationQueue;
        this.isStationGenericSupported = isStationGenericSupported;
        this.stationLoader = new StationLoader(dataSource, isStationGenericSupported, sqlTemplates);

        geProducer.setPublisherId(publisherId);
    }

    private void load(){
        stationLoader.load();
        stations = stationLoader.getStations();
        generics = stationLoader.getGenerics();
    }

    @Override
    public ProducerExportResult call() {
        try{
            // If loading throws an unchecked exception, the catch below does not handle it, but
            // the finally block still queues the end marker before the exception leaves call.
            load();
            queueStations();
            geProducer.setResult(true);
            geProducer.logResult(stations.size());
        }catch (InterruptedException ex){
            geProducer.handleException(ex);
        }finally{
            // The end marker is queued on success and on interrupt alike, so a consumer waiting on
            // the queue always sees where the stream ends.
            putLastRecord();
        }

        return geProducer;
    }

    /**
     * Put station records into queue
     * @throws InterruptedException
     */
    private void queueStations() throws InterruptedException {
        for (RowTypeSGDSTATION station : stations.getList()){
            // Each station's generics are looked up by the combined key made from its station
            // number and drained into that station's own generic list before the station is
            // queued; this runs only when generics were loaded.
            if (isStationGenericSupported)
                generics.drainTo(CombinedKeyUtil.getCombinedKey(station.getSTATIONNUM()), station.getSTATIONGENERIC());
            // put blocks while the queue is full and throws InterruptedException if the thread is
            // interrupted while it waits.
            stationQueue.put(station);
        }
    }

    /**
     * Last Station record
     */
    private void putLastRecord(){
        try {
            RowTypeSGDSTATION rowSation = new RowTypeSGDSTATION();
            // A station number of "done" marks the end of the stream, not a real station.
            rowSation.setSTATIONNUM("done");
            stationQueue.put(rowSation);
        }catch (InterruptedException ex){
            geProducer.handleException(ex);
        }
    }

}
