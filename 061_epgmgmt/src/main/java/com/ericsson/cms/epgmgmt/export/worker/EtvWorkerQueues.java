package com.ericsson.cms.epgmgmt.export.worker;

import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDENTRYTRANSLATION;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDGENERICENTRY;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDHEADEND;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDLINEUP;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDMEDIA;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDPROGRAM;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDSCHEDULE;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDSTATION;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDSeriesSeason;
import com.ericsson.cms.epgmgmt.export.worker.constants.GEConstants;
import com.google.common.collect.Queues;

import java.util.concurrent.BlockingQueue;

/**
 * The Class EtvWorkerQueues.
 * <p>
 * This class creates shared data queues to be used by the consumer and producer
 * logic of exporting; each queue hold data object based on related logic
 * </p>
 * 
 * @see RowTypeSGDHEADEND
 */
public class EtvWorkerQueues {

    /** The headend queue. */
    private final BlockingQueue<RowTypeSGDHEADEND> headendQueue;

    /** The lineup queue. */
    private final BlockingQueue<RowTypeSGDLINEUP> lineupQueue;

    /** The station queue. */
    private final BlockingQueue<RowTypeSGDSTATION> stationQueue;

    /** The schedule queue. */
    private final BlockingQueue<RowTypeSGDSCHEDULE> scheduleQueue;

    /** The program queue. */
    private final BlockingQueue<RowTypeSGDPROGRAM> programQueue;

    /** The image queue. */
    private final BlockingQueue<RowTypeSGDMEDIA> imageQueue;

    /** The Entry Translation Queue. */
    private final BlockingQueue<RowTypeSGDENTRYTRANSLATION> entryTranslationQueue;

    /** The GenericEntry Queue. */
    private final BlockingQueue<RowTypeSGDGENERICENTRY> genericEntryQueue;

    /**
     * Holds the same row type as seasonQueue but is a separate queue, so series and season rows
     * never mix.
     */
    private final BlockingQueue<RowTypeSGDSeriesSeason> seriesQueue;

    /**
     * Separate queue with the same element type as seriesQueue. Its getter is getSeasondQueue.
     */
    private final BlockingQueue<RowTypeSGDSeriesSeason> seasonQueue;

    /**
     * Instantiates a new ETV worker queues.
     */
    public EtvWorkerQueues() {
        // Every queue is bounded. A put on a full queue blocks until the other side takes from it,
        // which keeps the producer from running far ahead of the consumer. ArrayBlockingQueue sets
        // aside its full capacity when it is created, so the 1,000,000-slot queues take memory
        // even when they are empty.
        headendQueue = Queues.newArrayBlockingQueue(GEConstants.HEADEND_QUEUE_SIZE);
        lineupQueue = Queues.newArrayBlockingQueue(GEConstants.LINEUP_QUEUE_SIZE);
        stationQueue = Queues.newArrayBlockingQueue(GEConstants.STATION_QUEUE_SIZE);
        scheduleQueue = Queues.newArrayBlockingQueue(GEConstants.SCHEDULE_QUEUE_SIZE);
        programQueue = Queues.newArrayBlockingQueue(GEConstants.PROGRAM_QUEUE_SIZE);
        imageQueue = Queues.newArrayBlockingQueue(GEConstants.IMAGE_QUEUE_SIZE);
        entryTranslationQueue = Queues.newArrayBlockingQueue(GEConstants.TRANSLATION_QUEUE_SIZE);
        genericEntryQueue = Queues.newArrayBlockingQueue(GEConstants.GENERIC_QUEUE_SIZE);
        // Series and season use the same size constant, but each queue gets its own capacity of
        // SERIESSEASON_QUEUE_SIZE.
        seriesQueue = Queues.newArrayBlockingQueue(GEConstants.SERIESSEASON_QUEUE_SIZE);
        seasonQueue = Queues.newArrayBlockingQueue(GEConstants.SERIESSEASON_QUEUE_SIZE);

    }

    /**
     * Gets the headend queue.
     * 
     * @return the headend queue
     */
    public BlockingQueue<RowTypeSGDHEADEND> getHeadendQueue() {
        return headendQueue;
    }

    /**
     * Gets the lineup queue.
     * 
     * @return the lineup queue
     */
    public BlockingQueue<RowTypeSGDLINEUP> getLineupQueue() {
        return lineupQueue;
    }

    /**
     * Gets the station queue.
     * 
     * @return the station queue
     */
    public BlockingQueue<RowTypeSGDSTATION> getStationQueue() {
        return stationQueue;
    }

    /**
     * Gets the schedule queue.
     * 
     * @return the schedule queue
     */
    public BlockingQueue<RowTypeSGDSCHEDULE> getScheduleQueue() {
        return scheduleQueue;
    }

    /**
     * Gets the program queue.
     * 
     * @return the program queue
     */
    public BlockingQueue<RowTypeSGDPROGRAM> getProgramQueue() {
        return programQueue;
    }

    /**
     * Gets the image queue.
     * 
     * @return the image queue
     */
    public BlockingQueue<RowTypeSGDMEDIA> getImageQueue() {
        return imageQueue;
    }

    /**
     * Gets the entry translation queue.
     * 
     * @return the entry translation queue
     */
    public BlockingQueue<RowTypeSGDENTRYTRANSLATION> getEntryTranslationQueue() {
        return entryTranslationQueue;
    }

    /**
     * Gets the generic entry queue.
     * 
     * @return the generic entry queue
     */
    public BlockingQueue<RowTypeSGDGENERICENTRY> getGenericEntryQueue() {
        return genericEntryQueue;
    }

    /**
     * Gets the series queue.
     * 
     * @return the series queue
     */
    public BlockingQueue<RowTypeSGDSeriesSeason> getSeriesQueue() {
        return seriesQueue;
    }

    /**
     * Gets the seasond queue.
     * 
     * @return the seasond queue
     */
    public BlockingQueue<RowTypeSGDSeriesSeason> getSeasondQueue() {
        // The method name is kept as it stands; it returns seasonQueue, not seriesQueue.
        return seasonQueue;
    }
}
