/*
 * Static helpers that run on single values: splitting and filtering ';'-separated lists,
 * null-tolerant string comparison and defaulting, strict UTC timestamp parsing, rating-to-star
 * text, service-type code mapping, group ids and random UUIDs. The one piece of shared state is
 * scheduleIdMap, which is static and so shared by every caller. getScheduleId returns "" until
 * setScheduleIdMap has stored a non-empty map under the "ROVI" format.
 */
package com.ericsson.cms.epgmgmt.utility.db.h2;

import com.ericsson.cms.epgmgmt.utility.misc.CombinedKeyUtil;
import com.ericsson.cms.epgmgmt.utility.misc.MergerUtils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.CollectionUtils;

public final class H2AliasUtils {
    /**
     * Divisor for getGroupId, so non-negative ids fall into 30 groups numbered 0 to 29.
     */
    private static final int GROUP_ID_MOD = 30;
    /**
     * Outer key is the plugin format and inner key a combined station/start-time key mapping to a
     * row whose first element is the schedule id.
     */
    private static Map<String, Map<String, Object[]>> scheduleIdMap = new HashMap<String, Map<String, Object[]>>();

    public static Timestamp parseToUTCTimestamp(String date, String format) throws ParseException {
        // Null or empty input yields null rather than a parse error.
        if (StringUtils.isEmpty(date))
        {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
        // over.
        sdf.setLenient(false);
        // " UTC" is appended so a zone pattern such as 'z' at the end of the format reads the date
        // as UTC; without one, DateFormat.parse ignores the trailing text and the default zone
        // applies.
        return new Timestamp(sdf.parse(date + " UTC").getTime());
    }

    /**
     * Get the last one of input string, separated by ';', when the group by was executed.
     *
     * @param input
     * @return Last one of input string.
     */
    public static String getLastFromGenericTable(String input) {
        if (input == null || input.length() == 0) {
            return "";
        }
        // StringUtils.split drops empty tokens, so "a;;b;" gives ["a","b"] and the result is "b".
        String[] inputs = StringUtils.split(input, ";");
        // input made only of separators
        if (inputs.length == 0) {
            return "";
        }
        return inputs[inputs.length - 1];
    }

    /**
     * Delete every occurrence of the specific value from input string which is separated
     * by the ';' character.
     *
     * @param input
     * @param toBeDelete
     * @return output
     */
    public static String updateGenericTableForRemove(String input, String toBeDelete) {
        if (input == null)
        {
            return "";
        } else if (toBeDelete == null)
        {
            return input;
        }
        // String.split keeps inner empty tokens; tokens are trimmed only for the comparison and
        // are kept untrimmed, e.g. "A; b ;C" minus "b" gives "A;C".
        String[] temp = input.split(";");
        List<String> outputPrepare = new ArrayList<String>();
        for (int i = 0; i < temp.length; i++) {
            if (!StringUtils.trim(temp[i]).equalsIgnoreCase(toBeDelete)) {
                outputPrepare.add(temp[i]);
            }
        }
        StringBuilder output = new StringBuilder("");
        for (String str : outputPrepare) {
            output.append(str).append(';');
        }
        if (output.length() > 0) {
            // Strips the trailing ';' added by the loop; when every token was removed, the builder
            // is empty and "" is returned.
            output.delete(output.lastIndexOf(";"), output.length()).append("");
        }
        return output.toString();
    }

    public static boolean isEqualsIgnoreCase(String str1, String str2)
    {
        return StringUtils.equalsIgnoreCase(str1, str2);
    }

    public static boolean isEquals(String str1, String str2)
    {
        return StringUtils.equals(str1, str2);
    }

    public static String decodeAndConcatString(String tobeDecode, String defaultValue, String tobeConcat)
    {
        // Null or blank input returns defaultValue; otherwise the trimmed text gets tobeConcat
        // appended.
        String str = StringUtils.trim(tobeDecode);
        if (StringUtils.isEmpty(str))
        {
            return defaultValue;
        }
        return str + tobeConcat;
    }

    public static String decodeString(String tobeDecode, String defaultValue)
    {
        return decodeAndConcatString(tobeDecode, defaultValue, "");
    }

    public static String convertToStars(String rating) {
        if (StringUtils.isEmpty(rating))
        {
            return "";
        }
        if ("0".equals(rating)) {
            return "";
        }
        // A non-numeric rating throws NumberFormatException.
        int ratingInt = Integer.parseInt(rating);
        // Each two rating points make one star and a leftover point one '+', e.g. "4" gives 2
        // stars and 1 plus, "**+", while "5" gives "***".
        int starCount = (ratingInt + 1) / 2;
        int plusCount = (ratingInt + 1) % 2;
        return StringUtils.repeat("*", starCount) + StringUtils.repeat("+", plusCount);
    }

    public static String mapServiceTypeToHeadendType(String serviceType) {
        Map<String, String> mapping = new HashMap<String, String>();
        mapping.put("CA", "CAB");
        mapping.put("DB", "DBS");
        mapping.put("IP", "IPTV");
        // An unknown code or null returns "".
        if (!mapping.containsKey(serviceType))
        {
            return "";
        }
        return mapping.get(serviceType);
    }

    /**
     * Get the group id by image file id, to be loaded into group_id
     *
     * @param imageFileId the original image file id
     */
    public static int getGroupId(String imageFileId) {
        // Java's remainder keeps the sign, so a negative id gives -29 to 0; a non-numeric id
        // throws NumberFormatException.
        return (int) (Long.parseLong(imageFileId) % GROUP_ID_MOD);
    }

    /**
     * Generate a random Universally Unique Identifier
     *
     * @return
     */
    public static String genUUID()
    {
        return UUID.randomUUID().toString();
    }

    /**
     * get the schedule id from shcedule-id map
     *
     * @param stationId
     * @param startTime
     * @return
     */
    public static String getScheduleId(String stationId, Timestamp startTime)
    {
        // Only the "ROVI" entry is consulted, whatever other formats are stored.
        Map<String, Object[]> roviScheduleIdMap = scheduleIdMap.get("ROVI");
        if (CollectionUtils.isEmpty(roviScheduleIdMap))
        {
            return "";
        }
        // startTime must be non-null; the key joins the station id and the start time formatted by
        // MergerUtils.
        Object[] result = roviScheduleIdMap.get(CombinedKeyUtil.getCombinedKey(new String[] { stationId, MergerUtils.getStartTime(startTime.getTime()) }));
        if (result == null || result.length == 0)
        {
            return "";
        }
        return (String) result[0];
    }

    public static void setScheduleIdMap(String pluginFormat, Map<String, Object[]> scheduleIdMap)
    {
        // Replaces any map previously stored for the same format.
        H2AliasUtils.scheduleIdMap.put(pluginFormat, scheduleIdMap);
    }

}
