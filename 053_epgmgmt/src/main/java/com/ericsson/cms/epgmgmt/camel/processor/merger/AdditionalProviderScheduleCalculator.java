/*
 * Places one schedule record from an additional provider into a map of primary schedules and
 * reports each outcome to a ScheduleAdditionalDataMerger. The constructor reads the record's
 * columns through an AdditionalProviderScheduleParameter. calculate then rejects the record with a
 * warning log unless its station appears among the primaries, a duration is available and its
 * program can be found. An accepted record's time span is compared with each overlapping primary
 * schedule on the same station, and each overlap either merges the two records, drops the primary,
 * or trims the primary's start or duration before the additional record is inserted.
 */
package com.ericsson.cms.epgmgmt.camel.processor.merger;

import com.ericsson.cms.epgmgmt.utility.misc.CombinedKeyUtil;
import com.ericsson.cms.epgmgmt.utility.misc.MergerUtils;
import com.ericsson.cms.epgmgmt.utility.misc.SimpleLogger;
import com.google.common.collect.Lists;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.CollectionUtils;

public class AdditionalProviderScheduleCalculator {

    /**
     * Key under which the additional record, merged or not, is stored in the primary map.
     */
    private final String aKey;

    /**
     * Shallow copy, so column writes here leave the caller's array unchanged while the column
     * values themselves are shared.
     */
    private Object[] aRecord;

    /**
     * Epoch milliseconds; aEndTime stays 0 until calculateEndTime runs inside calculate.
     */
    private long aStartTime;

    private long aEndTime;

    private final AdditionalProviderScheduleParameter parameter;

    private String aStationId;

    private Map<String, Object[]> primaryRecords;

    private final List<Integer> ignoreColumns = new ArrayList<Integer>();

    private ScheduleAdditionalDataMerger merger;

    /**
     * Set once the record has been merged into a primary or reference record, after which
     * addNewSchedule no longer stores the plain record.
     */
    private boolean isMerged = false;

    private SimpleLogger logger;

    /**
     * When both reference fields are non-null, the record points at a primary schedule, which
     * supplies its duration and, without a program id, its content.
     */
    private String aRefStationId;

    private Timestamp aRefStartTime;

    public AdditionalProviderScheduleCalculator(String aKey, Object[] aRecord,
            AdditionalProviderScheduleParameter parameter, ScheduleAdditionalDataMerger merger) {
        this.parameter = parameter;
        this.aKey = aKey;
        // A start time that is null or not a Timestamp throws here, before calculate can run.
        this.aRecord = Arrays.copyOf(aRecord, aRecord.length);
        this.merger = merger;
        this.aStartTime = ((Timestamp) aRecord[parameter.getStartTimeColumnIndex()]).getTime();
        this.aStationId = ((String) aRecord[parameter.getStationIdColumnIndex()]);
        this.aRefStationId = ((String) aRecord[parameter.getRefStationIdColumnIndex()]);
        this.aRefStartTime = ((Timestamp) aRecord[parameter.getRefStartTimeColumnIndex()]);
        this.ignoreColumns.add(Integer.valueOf(parameter.getRefStationIdColumnIndex()));
        this.ignoreColumns.add(Integer.valueOf(parameter.getRefStartTimeColumnIndex()));
        this.ignoreColumns.add(Integer.valueOf(parameter.getScheduleIdColumnIndex()));
    }

    public void calculate(Map<String, Object[]> primaryRecords, SimpleLogger logger) {
        // Every private method reads these two fields, so calculate must run before any of them;
        // all changes go straight into the passed map.
        this.primaryRecords = primaryRecords;
        this.logger = logger;
        // The checks stop at the first failure, so isRefProgramExists, which may ask the merger to
        // load from the master DB, runs only after the station and duration checks pass.
        if ((!isStationIdExistsInPrimaryRecords()) || (!isDurationExists()) || (!isRefProgramExists())) {
            // prepareRecordForLogging overwrites columns of this.aRecord with labelled strings;
            // the record is not used again because the method returns.
            logger.getLogger().log(Level.WARNING, StringUtils.join(prepareRecordForLogging(this.aRecord), ","));
            return;
        }

        // aEndTime must be set before getRelatedPrimaryRecords, whose overlap test reads it.
        calculateEndTime();

        Map<String, Object[]> relatedPrimaryRecords = getRelatedPrimaryRecords(primaryRecords);
        if (CollectionUtils.isEmpty(relatedPrimaryRecords)) {
            // With no overlapping primary on this station, the record is inserted as a new
            // schedule, or built from its reference when it has no program id.
            addNewSchedule();
        } else
            for (Map.Entry<String, Object[]> entry : relatedPrimaryRecords.entrySet())
                processOneLine(entry.getKey(), entry.getValue());
    }

    private boolean isDurationExists() {
        // With a reference, the duration must come from the referenced primary record; a missing
        // referenced record counts as no duration.
        if (isUsingReference()) {
            Object[] referencedPrimarySchedule = primaryRecords.get(getReferenceProgramIdKey());
            if (referencedPrimarySchedule == null)
                return false;
            return referencedPrimarySchedule[this.parameter.getDurationColumnIndex()] != null;
        }

        return this.aRecord[this.parameter.getDurationColumnIndex()] != null;
    }

    private boolean isStationIdExistsInPrimaryRecords() {
        for (Map.Entry<String, Object[]> entry : this.primaryRecords.entrySet()) {
            String pStationId = (String) entry.getValue()[this.parameter.getStationIdColumnIndex()];

            // Case-insensitive compare; the scan stops at the first primary record on the same
            // station.
            if (pStationId.equalsIgnoreCase(this.aStationId))
                return true;
        }
        return false;
    }

    private void calculateEndTime() {
        if (isUsingReference()) {
            Object[] referencedPrimarySchedule = primaryRecords.get(getReferenceProgramIdKey());
            // Example: a 10:00 start and a duration that MergerUtils turns into 1,800,000 ms give
            // an end of 10:30.
            this.aEndTime = (this.aStartTime + MergerUtils
                    .getDuarationInMilliSeconds(referencedPrimarySchedule[this.parameter.getDurationColumnIndex()]));
        } else {
            this.aEndTime = (this.aStartTime + MergerUtils
                    .getDuarationInMilliSeconds(this.aRecord[this.parameter.getDurationColumnIndex()]));
        }
    }

    /**
     * Spans are half-open, so a primary ending exactly at aStartTime or starting exactly at
     * aEndTime is not related; for example, primary 10:00 to 11:00 and additional 11:00 to 11:30
     * do not overlap. A new map is returned so processOneLine can remove and re-key entries in
     * primaryRecords while this result is iterated.
     */
    private Map<String, Object[]> getRelatedPrimaryRecords(Map<String, Object[]> primaryRecords) {
        Map<String, Object[]> relatedPrimaryRecords = new HashMap<String, Object[]>();
        for (Map.Entry<String, Object[]> pEntry : primaryRecords.entrySet()) {
            String pKey = pEntry.getKey();
            Object[] pValue = pEntry.getValue();
            long pStartTime = ((Timestamp) pValue[this.parameter.getStartTimeColumnIndex()]).getTime();

            long pEndTime = pStartTime
                    + MergerUtils.getDuarationInMilliSeconds(pValue[this.parameter.getDurationColumnIndex()]);

            // keep only primary schedules of the same station overlapping the additional one
            if ((pEndTime <= this.aStartTime) || (this.aEndTime <= pStartTime)
                    || !this.aStationId.equalsIgnoreCase((String) pValue[this.parameter.getStationIdColumnIndex()]))
                continue;
            relatedPrimaryRecords.put(pKey, pValue);
        }

        return relatedPrimaryRecords;
    }

    private void processOneLine(String primaryKey, Object[] pRecord) {
        long pStartTime = ((Timestamp) pRecord[this.parameter.getStartTimeColumnIndex()]).getTime();

        long pEndTime = pStartTime + MergerUtils.getDuarationInMilliSeconds(pRecord[this.parameter.getDurationColumnIndex()]);

        // The branches cover every overlap: same start merges; a primary starting later and ending
        // by aEndTime is removed; one starting earlier is shortened; any other starts inside the
        // span and runs past it, so its start moves.
        if (pStartTime == this.aStartTime) {
            addMergedRecord(pRecord);
        } else if ((pStartTime > this.aStartTime) && (pEndTime <= this.aEndTime)) {
            this.primaryRecords.remove(primaryKey);
            addNewSchedule();
        } else if (pStartTime < this.aStartTime) {
            // Example: primary 10:00 for 60 minutes and additional from 10:30 pass 1,800,000 ms of
            // overlap to calculateDuration. A primary covering the span on both sides also takes
            // this branch.
            adjustRecordsDuration(primaryKey, (int) (pEndTime - this.aStartTime));
            addNewSchedule();
        } else if (pEndTime > this.aEndTime) {
            // Example: additional 10:00 to 11:00 and primary 10:30 to 11:30 give 1,800,000 ms, so
            // the primary's new start is 11:00.
            adjustRecordsStartTimeAndDuration(primaryKey, (int) (this.aEndTime - pStartTime));
            addNewSchedule();
        }
    }

    private void addNewSchedule() {
        // Skipped after a merge, so the merged record under aKey is not overwritten by the plain
        // copy.
        if (!this.isMerged)
            addMergedRecord(null);
    }

    private void adjustRecordsDuration(String key, int value) {
        Object[] rec = this.primaryRecords.get(key);
        if (rec == null)
            return;
        int durationColumnIndex = this.parameter.getDurationColumnIndex();
        // Changed in place; the key stays valid because the start time is unchanged.
        rec[durationColumnIndex] = MergerUtils.calculateDuration(rec[durationColumnIndex], value);
    }

    private void adjustRecordsStartTimeAndDuration(String key, int value) {
        Object[] rec = this.primaryRecords.get(key);
        if (rec == null) {
            return;
        }

        // The old key is tied to the old start, so the entry is stored again under a key built
        // from the station id and the new start.
        this.primaryRecords.remove(key);

        int startTimeColumnIndex = this.parameter.getStartTimeColumnIndex();
        int durationColumnIndex = this.parameter.getDurationColumnIndex();
        int stationIdColumnIndex = this.parameter.getStationIdColumnIndex();

        long newStartTime = ((Timestamp) rec[startTimeColumnIndex]).getTime() + value;
        rec[startTimeColumnIndex] = new Timestamp(newStartTime);

        rec[durationColumnIndex] = MergerUtils.calculateDuration(rec[durationColumnIndex], value);

        String[] keyArrays = new String[2];
        keyArrays[0] = ((String) rec[stationIdColumnIndex]);
        keyArrays[1] = MergerUtils.getStartTime(new Date(newStartTime).getTime());

        this.primaryRecords.put(CombinedKeyUtil.getCombinedKey(keyArrays), rec);
    }

    private void addMergedRecord(Object[] pRecord) {
        // With its own program id, the record is stored under aKey either alone or merged with
        // pRecord through getNotNullMergedRecord, with the reference and schedule-id columns
        // passed as ignored. The primary's schedule id is then mapped to the additional one.
        // Without a program id, the content comes from the reference record.
        boolean isProgramIdExists = StringUtils
                .isNotBlank((String) this.aRecord[this.parameter.getProgramIdColumnIndex()]);
        if (isProgramIdExists) {
            if (pRecord == null) {
                this.primaryRecords.put(this.aKey, this.aRecord);
                // A record added without merging has its schedule id listed on the merger.
                this.merger.getAllAddedScheduleIdList()
                        .add((String) this.aRecord[this.parameter.getScheduleIdColumnIndex()]);
            } else {
                this.primaryRecords.put(this.aKey,
                        MergerUtils.getNotNullMergedRecord(pRecord, this.aRecord, getIgnoreColumns()));
                this.isMerged = true;
                this.merger.getAllPrimaryToAdditionalScheduleIdMap().put(
                        (String) pRecord[this.parameter.getScheduleIdColumnIndex()],
                        (String) this.aRecord[this.parameter.getScheduleIdColumnIndex()]);
            }
        } else {
            mergeWithReferenceRecord();
        }
    }

    /**
     * Builds the stored record from the referenced primary, passing station id, start time and
     * schedule id as the columns to take from the additional record. A missing reference logs a
     * copy, so this.aRecord keeps its values.
     */
    private void mergeWithReferenceRecord() {
        Object[] refRecord = primaryRecords.get(getReferenceProgramIdKey());
        if (refRecord == null) {
            logger.getLogger().log(Level.WARNING,
                    StringUtils.join(prepareRecordForLogging(Arrays.copyOf(this.aRecord, this.aRecord.length)), ","));
            return;
        }
        this.primaryRecords.put(this.aKey,
                MergerUtils.getSpecifiedColumnsMergedRecord(refRecord, this.aRecord, getNeedReplaceColumns()));
        this.merger.getAllReferenceToAdditionalScheduleIdMap().put(
                (String) refRecord[this.parameter.getScheduleIdColumnIndex()],
                (String) this.aRecord[this.parameter.getScheduleIdColumnIndex()]);

        this.isMerged = true;
    }

    private List<Integer> getIgnoreColumns() {
        return Lists.newArrayList(new Integer[] { Integer.valueOf(this.parameter.getRefStationIdColumnIndex()),
                Integer.valueOf(this.parameter.getRefStartTimeColumnIndex()),
                Integer.valueOf(this.parameter.getScheduleIdColumnIndex()) });
    }

    private List<Integer> getNeedReplaceColumns() {
        return Lists.newArrayList(new Integer[] { Integer.valueOf(this.parameter.getStationIdColumnIndex()),
                Integer.valueOf(this.parameter.getStartTimeColumnIndex()),
                Integer.valueOf(this.parameter.getScheduleIdColumnIndex()) });
    }

    private boolean isRefProgramExists() {
        String pProgramId = (String) this.aRecord[this.parameter.getProgramIdColumnIndex()];
        // With a program id, it exists if the merger has it loaded or loadProgramFromMasterDB
        // returns true; without one, the referenced primary schedule must be in the map.
        if (!StringUtils.isBlank(pProgramId)) {
            if (merger.isProgramLoaded(pProgramId))
                return true;
            else {
                return merger.loadProgramFromMasterDB(pProgramId);
            }
        } else {
            String refKey = getReferenceProgramIdKey();
            return this.primaryRecords.containsKey(refKey);
        }
    }

    private boolean isUsingReference() {
        // One reference field alone is ignored, and the record's own duration is used.
        return (this.aRefStationId != null) && (this.aRefStartTime != null);
    }

    private String getReferenceProgramIdKey() {
        return MergerUtils.getReferenceKey(this.aRefStationId, this.aRefStartTime);
    }

    /**
     * Overwrites five columns of the given array in place with labelled strings and formats the
     * times in UTC, so pass a copy when the record is still needed. A null reference start gets a
     * fixed label.
     */
    private Object[] prepareRecordForLogging(Object[] record) {
        String stationId = (String) record[this.parameter.getStationIdColumnIndex()];
        record[this.parameter.getStationIdColumnIndex()] = ("[Station Id : " + stationId + "]");
        long startTime = ((Timestamp) record[this.parameter.getStartTimeColumnIndex()]).getTime();
        record[this.parameter.getStartTimeColumnIndex()] = ("[Start Time : " + MergerUtils.getStartTimeInUTC(startTime)
                + "]");

        String programId = (String) record[this.parameter.getProgramIdColumnIndex()];
        record[this.parameter.getProgramIdColumnIndex()] = ("[Program Id : " + programId + "]");

        String refStationId = (String) record[this.parameter.getRefStationIdColumnIndex()];
        record[this.parameter.getRefStationIdColumnIndex()] = ("[Reference Station Id : " + refStationId + "]");

        Timestamp ref = (Timestamp) record[this.parameter.getRefStartTimeColumnIndex()];
        if (ref == null) {
            record[this.parameter.getRefStartTimeColumnIndex()] = "[Reference Start Time : null]";
        } else {
            long refStartTime = ((Timestamp) record[this.parameter.getRefStartTimeColumnIndex()]).getTime();
            record[this.parameter.getRefStartTimeColumnIndex()] = ("[Reference Start Time : "
                    + MergerUtils.getStartTimeInUTC(refStartTime) + "]");
        }
        return record;
    }
}
