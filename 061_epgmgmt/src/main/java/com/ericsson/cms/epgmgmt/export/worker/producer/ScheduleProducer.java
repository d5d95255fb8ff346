/*
 * Loads schedule rows with their generics, event ids and series attributes, and serves them in two
 * ways. call fills and queues every schedule, followed by a marker row with key "done".
 * getSchedulesAssoicatedWithProgram returns the filled schedules of one program, which
 * ProgramProducer uses in the mixed format. Both paths go through the synchronized load, so the
 * data is read once and reused by any later caller. In the mixed format GuideDataProducer does not
 * submit call, so only the lookup path runs.
 */
package com.ericsson.cms.epgmgmt.export.worker.producer;

import com.ericsson.cms.epgmgmt.export.bo.EventIdType;
import com.ericsson.cms.epgmgmt.export.bo.GenericType;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDSCHEDULE;
import com.ericsson.cms.epgmgmt.export.bo.SeriesAttributeType;
import com.ericsson.cms.epgmgmt.export.bo.SeriesInformation;
import com.ericsson.cms.epgmgmt.export.bo.TableTypeSGDSCHEDULE;
import com.ericsson.cms.epgmgmt.export.worker.future.ProducerExportResult;
import com.ericsson.cms.epgmgmt.export.worker.producer.dataloader.ScheduleLoader;
import com.ericsson.cms.epgmgmt.utility.misc.CombinedKeyUtil;
import com.ericsson.cms.epgmgmt.utility.misc.OrderListValueMap;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;

import javax.sql.DataSource;

public class ScheduleProducer implements Callable<ProducerExportResult> {

    private final BlockingQueue<RowTypeSGDSCHEDULE> scheduleQueue;

    private ProducerExportResult geProducer = null;

    private final ScheduleLoader scheduleLoader;

    /**
     * Keyed by the combined key of each schedule's program id, so all schedules of one program sit
     * under one key.
     */
    private OrderListValueMap<RowTypeSGDSCHEDULE> schedules;

    private OrderListValueMap<GenericType> generics;

    private OrderListValueMap<EventIdType> eventIds;

    private OrderListValueMap<SeriesAttributeType> seriesAttibutes;

    // guarded by the synchronized load(), which may be called from several threads
    private boolean isLoaded = false;

    /**
     * Not final: setPublisherId changes what later results report, including ProgramProducer's,
     * which reads it through getPublisherId.
     */
    private long publisherId;

    /**
     * constructor for ScheduleProducer
     * 
     * @param scheduleQueue
     * @param dataSource
     * @param publisherId
     */
    public ScheduleProducer(final BlockingQueue<RowTypeSGDSCHEDULE> scheduleQueue, final DataSource dataSource,
            final long publisherId, final Map<String, String> sqlTemplates) {
        this.scheduleQueue = scheduleQueue;
        scheduleLoader = new ScheduleLoader(dataSource, sqlTemplates);
        this.publisherId = publisherId;
    }

    private synchronized void load() {
        // Later calls return at once. Because the method is synchronized, a second thread waits
        // until the first load ends and then sees the flag set.
        if (isLoaded) {
            return;
        }

        scheduleLoader.load();

        schedules = scheduleLoader.getSchedules();
        generics = scheduleLoader.getGenerics();
        eventIds = scheduleLoader.getEventIds();
        seriesAttibutes = scheduleLoader.getSeriesAttibute();
        // Set last, so a load that throws leaves the flag false and the next caller loads again.
        isLoaded = true;
    }

    @Override
    public ProducerExportResult call() {
        try {
            geProducer = new ProducerExportResult("Schedule", false);
            geProducer.setPublisherId(getPublisherId());
            load();
            queueSchedules();
            geProducer.setResult(true);
            // The count is the total number of rows in the schedule map, the same rows just
            // queued.
            geProducer.logResult(schedules.size());
        } catch (InterruptedException ex) {
            geProducer.handleException(ex);
        } finally {
            putLastRecord();
        }

        return geProducer;
    }

    private void queueSchedules() throws InterruptedException {
        List<RowTypeSGDSCHEDULE> scheduleList = schedules.getList();
        for (RowTypeSGDSCHEDULE schedule : scheduleList) {
            fillExtraFields(schedule);
            scheduleQueue.put(schedule);
        }
    }

    public TableTypeSGDSCHEDULE getSchedulesAssoicatedWithProgram(final String programId) {
        load();
        TableTypeSGDSCHEDULE schedulesResult = new TableTypeSGDSCHEDULE();
        String programIDKey = CombinedKeyUtil.getCombinedKey(programId);
        // A program with no schedules yields an empty table.
        if (schedules.containsKey(programIDKey)) {
            List<RowTypeSGDSCHEDULE> rowSchedules = schedules.getValues(programIDKey);
            for (RowTypeSGDSCHEDULE rowSchedule : rowSchedules) {
                fillExtraFields(rowSchedule);
                schedulesResult.getRow().add(rowSchedule);
            }

        }
        return schedulesResult;
    }

    private void fillExtraFields(final RowTypeSGDSCHEDULE rowSchedule) {
        String programId = rowSchedule.getDATABASEKEY();
        String programIDKey = CombinedKeyUtil.getCombinedKey(programId);
        // Generics and event ids are looked up by the same program id key that groups the
        // schedules.
        generics.drainTo(programIDKey, rowSchedule.getSCHEDULEGENERIC());
        eventIds.drainTo(programIDKey, rowSchedule.getEVENTID());
        if (seriesAttibutes.containsKey(programIDKey)) {
            fillSeriesLink(rowSchedule, programIDKey);
        }
    }

    private void fillSeriesLink(final RowTypeSGDSCHEDULE rowSchedule, final String programIDKey) {
        SeriesInformation seriesInformation = rowSchedule.getSERIESLINK();
        // Series attributes are added only to an existing series link; none is created here.
        if (seriesInformation == null) {
            return;
        }
        
        for (SeriesAttributeType seriesAttibute : seriesAttibutes.getValues(programIDKey)) {
            final String attibuteType = seriesAttibute.getAttributeType();
            // Attributes of type seriesId are skipped in any letter case: "SeriesID" is dropped,
            // while any other type is added.
            if (!attibuteType.equalsIgnoreCase("seriesId")) {
                seriesInformation.getSeriesAttribute().add(seriesAttibute);
            }
        }

    }

    private void putLastRecord() {
        try {
            RowTypeSGDSCHEDULE rowSchedule = new RowTypeSGDSCHEDULE();
            // The end marker carries only the key "done" and is queued whether the run succeeded
            // or was interrupted.
            rowSchedule.setDATABASEKEY("done");
            scheduleQueue.put(rowSchedule);
        } catch (InterruptedException ex) {
            geProducer.handleException(ex);
        }
    }

    /**
     * @return the publisherId
     */
    public long getPublisherId() {
        return publisherId;
    }

    /**
     * @param publisherId
     *            the publisherId to set
     */
    public void setPublisherId(final long publisherId) {
        this.publisherId = publisherId;
    }
}
