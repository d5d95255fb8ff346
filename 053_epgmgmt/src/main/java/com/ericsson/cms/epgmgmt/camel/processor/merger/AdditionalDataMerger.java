/*
 * Merges additional records into primary records that share the same key, with letter case ignored
 * in keys, and returns the primary map holding the merged rows. Additional records with no primary
 * match are written to the unmatch logger, which is closed after the loop, so setUnmatchLogger
 * must be called before doMergeWork.
 */
package com.ericsson.cms.epgmgmt.camel.processor.merger;

import com.ericsson.cms.epgmgmt.utility.db.dataloader.DataLoaderResult;
import com.ericsson.cms.epgmgmt.utility.misc.MergerUtils;
import com.ericsson.cms.epgmgmt.utility.misc.SimpleLogger;

import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import org.apache.commons.lang.StringUtils;

public class AdditionalDataMerger {
    SimpleLogger logger;
    Map<String, Object[]> primaryRecords = new TreeMap<String, Object[]>(String.CASE_INSENSITIVE_ORDER);

    Map<String, Object[]> additionalRecords = new TreeMap<String, Object[]>(String.CASE_INSENSITIVE_ORDER);

    public Map<String, Object[]> doMergeWork(DataLoaderResult<Object[]> primaryDatas,
            DataLoaderResult<Object[]> additionalDatas) {

        primaryRecords.putAll(primaryDatas.toSimpleMap());
        additionalRecords.putAll(additionalDatas.toSimpleMap());

        mergeDetails();
        return primaryRecords;
    }

    protected void mergeDetails() {
        for (Map.Entry<String, Object[]> entry : additionalRecords.entrySet()) {
            String key = entry.getKey();
            Object[] value = entry.getValue();
            if (primaryRecords.containsKey(key)) {
                Object[] primaryRecord = primaryRecords.get(key);
                // Removing first lets the stored key take the additional record's letter case,
                // because a TreeMap put on an existing key keeps the old key.
                primaryRecords.remove(key);
                value = MergerUtils.getNotNullMergedRecord(primaryRecord, value, null);
                primaryRecords.put(key, value);
            } else {
                logger.getLogger().log(Level.WARNING, StringUtils.join(value, ","));
            }
        }
        logger.close();
    }

    public void setUnmatchLogger(SimpleLogger logger) {
        this.logger = logger;
    }

}
