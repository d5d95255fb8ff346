/*
 * Merges generic records from an additional provider into the primary record map, driven by a set
 * of standalone additional schedule ids and two maps that pair primary or reference schedule ids
 * with additional schedule ids. The constructor first drops from the set every id that also
 * appears as a value in either map, so each such schedule is handled only through its pairing.
 * mergeDetails then runs three steps in a fixed order: it copies standalone additional records
 * into the primary map, merges paired additional records into their primary schedules, and finally
 * copies each reference schedule's records under its additional schedule id. The last step reads
 * primaryRecords, so it must run after the first two have written to it.
 */
package com.ericsson.cms.epgmgmt.camel.processor.merger;

import com.ericsson.cms.epgmgmt.utility.misc.CombinedKeyUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.CollectionUtils;

public class AdditionalScheduleGenericDataMerger extends AdditionalGenericDataMerger {
    /**
     * Ids of additional schedules whose records are copied straight into the primary map. This is
     * the caller's own set, so the constructor's removals change it.
     */
    private Set<String> additionalScheduleIds;
    private Map<String, String> primaryToAddtionalScheduleIdMap;
    private Map<String, String> referenceToAdditionalScheduleIdMap;

    public AdditionalScheduleGenericDataMerger(Set<String> additionalScheduleIds, Map<String, String> primaryToAddtionalScheduleIdMap, Map<String, String> referenceToAdditionalScheduleIdMap) {
        this.additionalScheduleIds = additionalScheduleIds;
        this.primaryToAddtionalScheduleIdMap = primaryToAddtionalScheduleIdMap;
        this.referenceToAdditionalScheduleIdMap = referenceToAdditionalScheduleIdMap;
        removeDuplicatedScheduleId();
    }

    /**
     * Removes, through the iterator, each id that is a value in either map. Removing inside a
     * for-each loop would throw ConcurrentModificationException.
     */
    private void removeDuplicatedScheduleId() {
        Iterator<String> iter = additionalScheduleIds.iterator();
        while (iter.hasNext()) {
            if (isMapValueContains(iter.next())) {
                iter.remove();
            }
        }
    }

    /**
     * Checks map values, not keys. Each call scans both value collections.
     */
    private boolean isMapValueContains(String scheduleId) {
        return primaryToAddtionalScheduleIdMap.values().contains(scheduleId) || referenceToAdditionalScheduleIdMap.values().contains(scheduleId);
    }

    @Override
    protected void mergeDetails() {
        addAdditionalGenericsToPrimary();
        mergeAdditionalGenericToPrimary();
        mergeReferenceToAdditional();
    }

    /**
     * For each standalone id, the records matched to it in additionalRecords are written into
     * primaryRecords, replacing entries with the same key.
     */
    private void addAdditionalGenericsToPrimary() {
        if (CollectionUtils.isEmpty(additionalScheduleIds)) {
            return;
        }
        for (String scheduleId : additionalScheduleIds) {
            primaryRecords.putAll(getIdMatchedRecords(scheduleId, additionalRecords));
        }
    }

    /**
     * For each pair, the additional schedule's records are passed to the inherited
     * mergeAdditionalGenerics together with the primary schedule id.
     */
    private void mergeAdditionalGenericToPrimary() {
        if (CollectionUtils.isEmpty(primaryToAddtionalScheduleIdMap)) {
            return;
        }
        for (Map.Entry<String, String> entry : primaryToAddtionalScheduleIdMap.entrySet()) {
            String primaryScheduleId = entry.getKey();
            Map<String, Object[]> theAdditionals = getIdMatchedRecords(entry.getValue(), additionalRecords);
            mergeAdditionalGenerics(primaryScheduleId, theAdditionals);
        }
    }

    /**
     * Reference records are looked up in primaryRecords, not in additionalRecords, so this step
     * sees what the earlier steps wrote.
     */
    private void mergeReferenceToAdditional() {
        if (CollectionUtils.isEmpty(referenceToAdditionalScheduleIdMap)) {
            return;
        }
        for (Map.Entry<String, String> entry : referenceToAdditionalScheduleIdMap.entrySet()) {
            String referenceScheduleId = entry.getKey();
            Map<String, Object[]> referenceGenerics = getIdMatchedRecords(referenceScheduleId, primaryRecords);
            String additionalScheduleId = entry.getValue();
            Map<String, Object[]> additionalGenerics = getIdMatchedRecords(additionalScheduleId, additionalRecords);
            mergeReferenceToAdditional(referenceGenerics, additionalGenerics, additionalScheduleId);
        }
    }

    /**
     * Each reference key is split on "|", its first part is replaced with the additional schedule
     * id, and the parts are recombined, so "R1|x|y" yields a key whose first part is the
     * additional id. The value array is cloned before updateIdInValueArray runs, so the reference
     * record's own array is not changed.
     */
    private void mergeReferenceToAdditional(Map<String, Object[]> referenceGenerics, Map<String, Object[]> additionalGenerics, String additionalScheduleId) {
        Map<String, Object[]> mergedMap = new HashMap<>();
        for(Map.Entry<String, Object[]> entry : referenceGenerics.entrySet()) {
            String[] keys = StringUtils.split(entry.getKey(), "|");
            // Only combined keys of exactly three parts are copied to the additional schedule
            if (keys == null || keys.length != 3) {
                continue;
            }
            keys[0] = additionalScheduleId;
            String updatedKey = CombinedKeyUtil.getCombinedKey(keys);
            mergedMap.put(updatedKey, updateIdInValueArray(entry.getValue().clone(), additionalScheduleId));
        }
        // Additional entries are written after the rekeyed copies, so on a key clash the
        // additional schedule's own record wins.
        for (Map.Entry<String, Object[]> entry : additionalGenerics.entrySet()) {
            mergedMap.put(entry.getKey(), entry.getValue());
        }
        primaryRecords.putAll(mergedMap);
    }

}
