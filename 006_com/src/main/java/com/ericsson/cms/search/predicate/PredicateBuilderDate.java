/*
 * Turns date predicates into Elasticsearch range and bool queries that compare whole calendar
 * days. Each do* method resolves the field key and raw value through PredicateUtil, parses the
 * value with DateUtil, and truncates it to local midnight with clearTime. It then formats the day
 * boundaries as offset-less strings with toElasticSearchDateString; the create* methods do the
 * same from a key and a Date already in hand. Bounds are half-open: day D is covered by gte D
 * 00:00 and lt D+1 00:00, and the predicate's not flag swaps a bound for its complement. The
 * *Today methods start from getTodayCalendar instead of a parsed value.
 */
package com.ericsson.cms.search.predicate;

import com.ericsson.cms.criteria.Predicate;
import com.sysavio.metadatamanager.util.DateParseException;
import com.sysavio.metadatamanager.util.DateUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;

public class PredicateBuilderDate {
    private static Logger logger = Logger.getLogger(PredicateBuilderDate.class);

    /**
     * The pattern has no zone designator, so strings carry no offset and SimpleDateFormat formats
     * and parses them in the JVM default time zone.
     */
    private static String ES_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    private PredicateBuilderDate() {
    }

    /**
     * Builds a fresh Calendar in the default zone and locale at midnight of the current day; each
     * call returns a new instance, so callers may add days to it without affecting other calls.
     */
    public static Calendar getTodayCalendar() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /**
     * Truncates cal in place to 00:00:00.000 of its own day; every day-boundary calculation below
     * runs this before adding days, so bounds always fall on midnights.
     */
    public static void clearTime(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    /**
     * A new SimpleDateFormat is built per call because SimpleDateFormat keeps mutable state and
     * must not be shared between threads; e.g. a Date at 09:05:07.250 local time formats to its
     * day followed by T09:05:07.250.
     */
    public static String toElasticSearchDateString(Date date) {
        DateFormat esFormat = new SimpleDateFormat(ES_DATE_FORMAT);
        String strDate = esFormat.format(date);
        return strDate;
    }

    /**
     * Inverse of toElasticSearchDateString; a string that does not match the pattern gives null
     * rather than an exception, so callers need a null check.
     */
    public static Date parseElasticSearchDateString(String str) {
        DateFormat esFormat = new SimpleDateFormat(ES_DATE_FORMAT);
        try {
            Date date = esFormat.parse(str);
            return date;
        }
        catch (ParseException ex) {
            return null;
        }
    }

    // equals
    public static QueryBuilder doEquals(Predicate predicate) {
        // Matches the whole local day containing the value: e.g. a value parsed to 14:25 on day D
        // gives from = D 00:00:00.000 and to = D+1 00:00:00.000, queried as gte from and lt to. A
        // null key yields null, so no query is built.
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null) {
            return null;
        }

        // getFirstRawStringValue throws a RuntimeException when the predicate is not a
        // PredicateRightValue or has no values, rather than returning null.
        String value = PredicateUtil.getFirstRawStringValue(predicate, key);
        if (value == null) {
            return null;
        }

        Date date = null;
        try {
            // A parse failure is logged and turned into a null query instead of propagating.
            date = DateUtil.convertDate(value.trim());
        }
        catch (DateParseException ex) {
            logger.error("Invalid date " + value.trim());
            return null;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        PredicateBuilderDate.clearTime(cal);

        String strDateFrom = PredicateBuilderDate.toElasticSearchDateString(cal.getTime());

        // Adding one DATE lets Calendar handle month and year rollover, so the last day of a month
        // correctly ends at the first midnight of the next.
        cal.add(Calendar.DATE, 1);
        String strDateTo = PredicateBuilderDate.toElasticSearchDateString(cal.getTime());

        // A null not flag counts as false.
        boolean isNot = predicate.getNot() == null ? false: predicate.getNot();
        // Negation is the complement of the day: two should clauses match values before the day's
        // start or at or after the next day's start.
        if (isNot) {
            return QueryBuilders.boolQuery()
                    .should(QueryBuilders.rangeQuery(key).lt(strDateFrom))
                    .should(QueryBuilders.rangeQuery(key).gte(strDateTo));
        }
        else {
            return QueryBuilders.rangeQuery(key).gte(strDateFrom).lt(strDateTo);
        }
    }
    
    /**
     * Same one-day window as doEquals without negation, for callers that already hold a key and a
     * Date.
     */
    public static QueryBuilder createEqualsFilter(String key, Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        PredicateBuilderDate.clearTime(cal);

        String strDateFrom = PredicateBuilderDate.toElasticSearchDateString(cal.getTime());

        cal.add(Calendar.DATE, 1);
        String strDateTo = PredicateBuilderDate.toElasticSearchDateString(cal.getTime());

        return QueryBuilders.rangeQuery(key).gte(strDateFrom).lt(strDateTo);
    }    

    // lessThan
    public static QueryBuilder doLessThan(Predicate predicate) {
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null) {
            return null;
        }

        String value = PredicateUtil.getFirstRawStringValue(predicate, key);
        if (value == null) {
            return null;
        }

        Date date = null;
        try {
            date = DateUtil.convertDate(value.trim());
        }
        catch (Exception ex) {
            logger.error("Invalid date " + value.trim());
            return null;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        PredicateBuilderDate.clearTime(cal);

        // Strictly before the value's day: lt its midnight excludes every time on that day, and
        // the negated form gte the same midnight keeps that day and later.
        String strDateFrom = PredicateBuilderDate.toElasticSearchDateString(cal.getTime());

        boolean isNot = predicate.getNot() == null ? false: predicate.getNot();
        if (isNot) {
            return QueryBuilders.rangeQuery(key)
                    .gte(strDateFrom);
        }
        else {
            return QueryBuilders.rangeQuery(key)
                    .lt(strDateFrom);
        }
    }

    // lessThanEqual
    public static QueryBuilder doLessThanEqual(Predicate predicate) {
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null) {
            return null;
        }

        String value = PredicateUtil.getFirstRawStringValue(predicate, key);
        if (value == null) {
            return null;
        }

        Date date = null;
        try {
            date = DateUtil.convertDate(value.trim());
        }
        catch (Exception ex) {
            logger.error("Invalid date " + value.trim());
            return null;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        PredicateBuilderDate.clearTime(cal);
        // Bounding at the next midnight includes the whole value day: day D gives lt D+1 00:00,
        // and negated gives gte D+1 00:00.
        cal.add(Calendar.DATE, 1);
        String strDateTo = PredicateBuilderDate.toElasticSearchDateString(cal.getTime());

        boolean isNot = predicate.getNot() == null ? false: predicate.getNot();
        if (isNot) {
            return QueryBuilders.rangeQuery(key)
                    .gte(strDateTo);
        }
        else {
            return QueryBuilders.rangeQuery(key)
                    .lt(strDateTo);
        }
    }
    
    /**
     * Filter form of the non-negated branch of doLessThanEqual.
     */
    public static QueryBuilder createLessThanEqualFilter(String key, Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        PredicateBuilderDate.clearTime(cal);
        cal.add(Calendar.DATE, 1);
        String strDateTo = PredicateBuilderDate.toElasticSearchDateString(cal.getTime());
        return QueryBuilders.rangeQuery(key).lt(strDateTo);
    }    


    // greaterThan
    public static QueryBuilder doGreaterThan(Predicate predicate) {
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null) {
            return null;
        }

        String value = PredicateUtil.getFirstRawStringValue(predicate, key);
        if (value == null) {
            return null;
        }

        Date date = null;
        try {
            date = DateUtil.convertDate(value.trim());
        }
        catch (Exception ex) {
            logger.error("Invalid date " + value.trim());
            return null;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        PredicateBuilderDate.clearTime(cal);
        // Strictly after the value's day, so the bound is the following midnight: day D gives gte
        // D+1 00:00, and negation lt D+1 00:00 keeps D and earlier.
        cal.add(Calendar.DATE, 1);
        String strDateTo = PredicateBuilderDate.toElasticSearchDateString(cal.getTime());

        boolean isNot = predicate.getNot() == null ? false: predicate.getNot();
        if (isNot) {
            return QueryBuilders.rangeQuery(key)
                    .lt(strDateTo);
        }
        else {
            return QueryBuilders.rangeQuery(key)
                    .gte(strDateTo);
        }
    }

    // greaterThanEqual
    public static QueryBuilder doGreaterThanEqual(Predicate predicate) {
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null) {
            return null;
        }

        String value = PredicateUtil.getFirstRawStringValue(predicate, key);
        if (value == null) {
            return null;
        }

        Date date = null;
        try {
            date = DateUtil.convertDate(value.trim());
        }
        catch (Exception ex) {
            logger.error("Invalid date " + value.trim());
            return null;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        PredicateBuilderDate.clearTime(cal);

        // Starting at the value day's midnight includes that whole day; negation gives lt the same
        // midnight.
        String strDateFrom = PredicateBuilderDate.toElasticSearchDateString(cal.getTime());

        boolean isNot = predicate.getNot() == null ? false: predicate.getNot();
        if (isNot) {
            return QueryBuilders.rangeQuery(key)
                    .lt(strDateFrom);
        }
        else {
            return QueryBuilders.rangeQuery(key)
                    .gte(strDateFrom);
        }
    }

    /**
     * Filter form of the non-negated branch of doGreaterThanEqual.
     */
    public static QueryBuilder createGreaterThanEqualFilter(String key, Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        PredicateBuilderDate.clearTime(cal);
        String strDateFrom = PredicateBuilderDate.toElasticSearchDateString(cal.getTime());
        return QueryBuilders.rangeQuery(key).gte(strDateFrom);
    }    

    public static QueryBuilder doEqualsToday(Predicate predicate) {
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null) {
            return null;
        }

        // Same day window as doEquals but anchored on the current day; the predicate's values are
        // not read.
        Calendar cal = PredicateBuilderDate.getTodayCalendar();
        String strDateFrom = PredicateBuilderDate.toElasticSearchDateString(cal.getTime());

        cal.add(Calendar.DATE, 1);
        String strDateTo = PredicateBuilderDate.toElasticSearchDateString(cal.getTime());

        boolean isNot = predicate.getNot() == null ? false: predicate.getNot();
        if (isNot) {
            return QueryBuilders.boolQuery()
                    .should(QueryBuilders.rangeQuery(key).lt(strDateFrom))
                    .should(QueryBuilders.rangeQuery(key).gte(strDateTo));
        }
        else {
            return QueryBuilders.rangeQuery(key).gte(strDateFrom).lt(strDateTo);
        }
    }

    public static QueryBuilder doLessThanToday(Predicate predicate) {
        String key = PredicateUtil.getElasticSearchKey(predicate);

        if (key == null) {
            return null;
        }

        Calendar cal = PredicateBuilderDate.getTodayCalendar();

        // The first value is a signed day offset from today; a non-integer value makes
        // Integer.parseInt throw NumberFormatException, which is not caught here.
        int addAmount = PredicateUtil.getFirstIntValue(predicate, key);
        
        // E.g. offset -7 gives lt midnight seven days ago, so only values before that day match;
        // offset 0 gives values before today.
        cal.add(Calendar.DATE, addAmount);
        
        String strDateFrom = PredicateBuilderDate.toElasticSearchDateString(cal.getTime());
        
        boolean isNot = predicate.getNot() == null ? false: predicate.getNot();
        if (isNot) {
            return QueryBuilders.rangeQuery(key)
                    .gte(strDateFrom);
        }
        else {
            return QueryBuilders.rangeQuery(key)
                    .lt(strDateFrom);
        }
    }

    // between
    public static QueryBuilder doBetween(Predicate predicate) {
        // Inclusive of both end days: from is the first value's midnight and to is the midnight
        // after the second value's day; the not flag is not consulted.
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null) {
            return null;
        }

        String strFrom = PredicateUtil.getFirstRawStringValue(predicate, key);
        if (strFrom == null) {
            return null;
        }

        Date dateFrom = null;
        try {
            dateFrom = DateUtil.convertDate(strFrom.trim());
        }
        catch (Exception ex) {
            logger.error("Invalid date " + strFrom.trim());
            return null;
        }

        // The second value is read only after the first parses, so an invalid first date returns
        // null before a missing second value can throw.
        String strTo = PredicateUtil.getSecondRawStringValue(predicate, key);
        if (strTo == null) {
            return null;
        }

        Date dateTo = null;
        try {
            dateTo = DateUtil.convertDate(strTo.trim());
        }
        catch (Exception ex) {
            logger.error("Invalid date " + strTo.trim());
            return null;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(dateFrom);
        PredicateBuilderDate.clearTime(cal);

        String strDateFrom = PredicateBuilderDate.toElasticSearchDateString(cal.getTime());

        // The same Calendar is reused: setTime replaces its instant, and clearTime truncates again
        // before the extra day is added.
        cal.setTime(dateTo);
        PredicateBuilderDate.clearTime(cal);
        cal.add(Calendar.DATE, 1);
        String strDateTo = PredicateBuilderDate.toElasticSearchDateString(cal.getTime());

        return QueryBuilders.rangeQuery(key)
                .gte(strDateFrom)
                .lt(strDateTo);
    }

    public static QueryBuilder doGreaterThanToday(Predicate predicate) {
        String key = PredicateUtil.getElasticSearchKey(predicate);

        if (key == null) {
            return null;
        }

        Calendar cal = PredicateBuilderDate.getTodayCalendar();

        // Offsets today by N days, then adds one more so the target day itself is excluded: N = 0
        // gives gte tomorrow's midnight, and N = -1 gives gte today's midnight.
        int addAmount = PredicateUtil.getFirstIntValue(predicate, key);
        cal.add(Calendar.DATE, addAmount);
        cal.add(Calendar.DATE, 1);
        String strDateTo = PredicateBuilderDate.toElasticSearchDateString(cal.getTime());

        boolean isNot = predicate.getNot() == null ? false: predicate.getNot();
        if (isNot) {
            return QueryBuilders.rangeQuery(key)
                    .lt(strDateTo);
        }
        else {
            return QueryBuilders.rangeQuery(key)
                    .gte(strDateTo);
        }
    }
}
