package com.ericsson.cms.epgmgmt.utility.misc;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.CollectionUtils;

public final class MergerUtils {

    private MergerUtils() {

    }

    private static final int AN_HOUR_IN_MILLISECONDS = 60 * 60 * 1000;
    private static final int MILLISECONDS_IN_A_SECONDS = 1000;
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * @param time time
     * @return start time
     */
    public static String getStartTime(long time) {
        // Formats in the JVM default time zone and appends a whole-hour offset, e.g. "+01" for
        // UTC+1.
        return new SimpleDateFormat(DATE_FORMAT).format(time) + getTimeZoneOffset(time);
    }

    /**
     * @param time time
     * @return start time - UTC
     */
    public static String getStartTimeInUTC(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(time);
    }
    
    /*
     * Calculate the result of duration in second 
     */
    public static BigDecimal calculateDuration(Object rec, int value){
    	// rec must be a BigDecimal of seconds; intValue drops any fraction. The int arithmetic
    	// truncates: rec 90 with value 1500 gives (90000 - 1500) / 1000 = 88. rec above 2147483
    	// overflows int.
    	return new BigDecimal(( ((BigDecimal)rec).intValue() * MILLISECONDS_IN_A_SECONDS - value)/MILLISECONDS_IN_A_SECONDS);
    }
    
    /*
     * Calculate the milliSeconds of duration 
     */
    public static int getDuarationInMilliSeconds(Object rec){
        // Same BigDecimal precondition and int range as calculateDuration: 90 gives 90000.
        return (((BigDecimal)rec).intValue() * MILLISECONDS_IN_A_SECONDS);
    }
    
    /**
     * @param time time
     * @return time zone offset
     */
    public static String getTimeZoneOffset(long time) {
        TimeZone tz = TimeZone.getDefault();
        // getOffset includes daylight saving in effect at that instant.
        int offsetInMillis = tz.getOffset(time);
        // The sign is taken from the millisecond value and the hour printed unsigned. Only whole
        // hours are written: -18000000 ms gives "-05".
        int offsetHour = Math.abs(offsetInMillis / AN_HOUR_IN_MILLISECONDS);
        String offset = String.format("%02d", offsetHour);
        offset = (offsetInMillis >= 0 ? "+" : "-") + offset;

        return offset;
    }

    /**
     * @param refStationId  ref station id
     * @param refStartTime  ref start time
     * @return combined key of station id and start time
     */
    public static String getReferenceKey(String refStationId, Timestamp refStartTime) {
        String[] keyArrays = new String[2];
        keyArrays[0] = refStationId;
        // The second slot stays null when no start time is given.
        keyArrays[1] = null;
        if (refStartTime != null) {
            keyArrays[1] = MergerUtils.getStartTime(refStartTime.getTime());
        }
        return CombinedKeyUtil.getCombinedKey(keyArrays);
    }
    
    /**
     * @param ignoreColumns ignoreColumns
     * @return new merged object array for record
     */
    public static Object[] getNotNullMergedRecord(Object[] pRecord, Object[] aRecord, List<Integer> ignoreColumns) {
        // Shallow copy, so pRecord itself is left unchanged. aRecord must be at least as long as
        // pRecord.
        Object[] record = pRecord.clone();
        for (int i = 0; i < record.length; i++) {
            // A null ignore list means every column may be overwritten. contains boxes i to
            // Integer, which matches List<Integer> entries.
            if (ignoreColumns == null || !ignoreColumns.contains(i)) {
                Object column = aRecord[i];
                // Null and blank values in aRecord keep the value from pRecord.
                if (column != null && !StringUtils.isBlank(column.toString())) {
                    record[i] = column;
                }
            }
        }
        return record;
    }


    /**
     * @param pRecord base record
     * @param aRecord record to take the merged columns from
     * @param needMergeColumns indexes of the columns to merge
     * @return merged record, or pRecord when no columns are given
     */
    public static Object[] getSpecifiedColumnsMergedRecord(Object[] pRecord, Object[] aRecord,
                                                           List<Integer> needMergeColumns) {
    	if(CollectionUtils.isEmpty(needMergeColumns)){
    	    // Returns the same array, not a copy, so changes to the result also change pRecord.
    	    return pRecord;
        }
    	
        Object[] record = pRecord.clone();
        for (int i = 0; i < record.length; i++) {
            if (needMergeColumns.contains(i)) {
                // Unlike getNotNullMergedRecord, null or blank values from aRecord are copied too.
                record[i] = aRecord[i];
            }
        }
        return record;
    }    
}
