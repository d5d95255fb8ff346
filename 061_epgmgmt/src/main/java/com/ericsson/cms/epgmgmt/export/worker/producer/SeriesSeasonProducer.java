/*
 * Loads series and season rows, attaches each row's generic, image, translation and cast entries,
 * and puts the rows on two blocking queues for consumers. call() loads first, queues seasons
 * before series, then appends a row with id "done" to each queue. The four lookup fields are
 * shared state: queueSeason and queueSeries point them at their own data right before inQueue
 * reads them.
 */
package com.ericsson.cms.epgmgmt.export.worker.producer;

import com.ericsson.cms.epgmgmt.export.bo.CASTNAMEROLEType;
import com.ericsson.cms.epgmgmt.export.bo.GenericType;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDSeriesSeason;
import com.ericsson.cms.epgmgmt.export.bo.SeriesSeasonTranslationType;
import com.ericsson.cms.epgmgmt.export.worker.future.ProducerExportResult;
import com.ericsson.cms.epgmgmt.export.worker.producer.dataloader.SeriesSeasonLoader;
import com.ericsson.cms.epgmgmt.utility.misc.OrderListValueMap;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;

import javax.sql.DataSource;

public class SeriesSeasonProducer implements Callable<ProducerExportResult> {

    private final BlockingQueue<RowTypeSGDSeriesSeason> seriesQueue;
    private final BlockingQueue<RowTypeSGDSeriesSeason> seasonQueue;
    private final SeriesSeasonLoader loader;
    /**
     * Reassigned by queueSeason and queueSeries; inQueue reads whichever set was assigned last.
     */
    private OrderListValueMap<GenericType> generics;
    private OrderListValueMap<String> images;
    private OrderListValueMap<CASTNAMEROLEType> casts;
    private OrderListValueMap<SeriesSeasonTranslationType> translation;

    /**
     * Starts as false and is set to true only after both queues are filled without interruption.
     */
    private ProducerExportResult peResult = new ProducerExportResult("SeriesSeason", false);

    public SeriesSeasonProducer(BlockingQueue<RowTypeSGDSeriesSeason> serQueue, BlockingQueue<RowTypeSGDSeriesSeason> seaQueue, DataSource dataSource, Map<String, String> sqlTemplates) {
        this.seriesQueue = serQueue;
        this.seasonQueue = seaQueue;
        this.loader = new SeriesSeasonLoader(dataSource, sqlTemplates);
    }

    /**
     * Same as the other constructor, but also records the publisher id on the result.
     */
    public SeriesSeasonProducer(BlockingQueue<RowTypeSGDSeriesSeason> serQueue, BlockingQueue<RowTypeSGDSeriesSeason> seaQueue, DataSource dataSource, long publisherId, Map<String, String> sqlTemplates) {
        this.seriesQueue = serQueue;
        this.seasonQueue = seaQueue;
        this.loader = new SeriesSeasonLoader(dataSource, sqlTemplates);
        this.peResult.setPublisherId(publisherId);
    }

    @Override
    public ProducerExportResult call() {

        try {

            // Loading comes first; everything queued afterwards is read from the loader.
            loader.load();

            queueSeason();
            queueSeries();

            peResult.setResult(true);
            peResult.logResultData(loader.getTotalDataNumber());
            // The loader's total row count is logged and then checked against the result.
            peResult.checkResultData(loader.getTotalDataNumber());
        } catch (InterruptedException ex) {
            peResult.handleException(ex);

        } finally {
            // Runs after success and after interruption alike, so each queue always receives a
            // closing "done" row.
            putLastRecord(seriesQueue);
            putLastRecord(seasonQueue);
        }

        return peResult;
    }

    private void queueSeason() throws InterruptedException {

        generics = loader.getSeasonGeneric();
        images = loader.getSeasonImage();
        translation = loader.getSeasonTranslation();
        casts  = loader.getSeasonCast();

        inQueue(loader.getSeason().getList(),seasonQueue);


    }

    private void queueSeries() throws InterruptedException {
        generics = loader.getSeriesGeneric();
        images = loader.getSeriesImage();
        translation = loader.getSeriesTranslation();
        casts  = loader.getSeriesCast();

        inQueue(loader.getSeries().getList(),seriesQueue);
    }

    private void inQueue(List<RowTypeSGDSeriesSeason> seriesSeasons, BlockingQueue<RowTypeSGDSeriesSeason> queue) throws InterruptedException {
        for(RowTypeSGDSeriesSeason s:seriesSeasons){
            String seriesSeasonId = s.getSsId();
            // Fills the row's own lists with the entries kept under its id.
            generics.drainTo(seriesSeasonId,s.getGeneric());
            images.drainTo(seriesSeasonId,s.getSsImage());
            translation.drainTo(seriesSeasonId,s.getTranslation());
            casts.drainTo(seriesSeasonId,s.getCastnamerole());

            // put blocks while the queue is full, so a slow consumer holds the producer back; an
            // interrupt here ends the loop.
            queue.put(s);
        }
    }

    private void putLastRecord(BlockingQueue<RowTypeSGDSeriesSeason> sQueue) {
        RowTypeSGDSeriesSeason rowSerieSeason = new RowTypeSGDSeriesSeason();
        rowSerieSeason.setSsId("done");
        try {
            sQueue.put(rowSerieSeason);
        } catch (InterruptedException ex) {
            // The interrupt is recorded instead of thrown, so the second queue's "done" row is
            // still attempted.
            peResult.handleException(ex);
        }
    }
}
