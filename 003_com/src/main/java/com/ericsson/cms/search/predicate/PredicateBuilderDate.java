package com.ericsson.cms.search.predicate;

import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValueUtils;
import com.ericsson.cms.search.exception.PredicateValidateException;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.util.DateParseException;
import com.sysavio.metadatamanager.util.DateUtil;
import com.sysavio.neptune.util.GlobalDateFormatUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;

/**
 * The Class contains method to work with Date predicate.
 */
public class PredicateBuilderDate {
	/** The Constant LOG_PREFIX_INVALID_DATE. */
	private static final String LOG_PREFIX_INVALID_DATE = "Invalid date ";

	/** The logger. */
	private static Logger logger = new TitleWoContextLogger( Logger.getLogger(PredicateBuilderDate.class));

	/**
	 * Never used.
	 */
	private PredicateBuilderDate() {

	}

	/**
	 * Get calendar set to 00:00:00.0.
	 *
	 * @return    instance of calendar
	 */
	public static Calendar getTodayCalendar() {
		// This is midnight in the JVM default time zone, which Calendar.getInstance uses.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		return cal;
	}

	/**
	 * Helper function. Clear time from the calendar.
	 *
	 * @param cal      the calendar
	 * @param isDateTime flag if time should be used
	 */
	public static void clearTime(Calendar cal, boolean isDateTime) {
		// Milliseconds are always dropped so bounds fall on whole seconds. Date-only values also
		// lose the time of day.
		cal.set(Calendar.MILLISECOND, 0);
		if (!isDateTime) {
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
		}
	}

	/**
	 * Return ElasticSearch representation of date.
	 *
	 * @param date the date
	 * @return the ES string
	 */
	static String toElasticSearchDateString(Date date) {
		// Same pattern that parseElasticSearchDateString reads, with no zone designator.
		return GlobalDateFormatUtil.formatDateTime(date, "yyyy-MM-dd'T'HH:mm:ss.SSS");
	}

	/**
	 * Parse elastic search date string.
	 *
	 * @param dateString the date string
	 * @return the date
	 */
	public static Date parseElasticSearchDateString(String dateString) {
		// A new instance is made per call because SimpleDateFormat is not thread-safe. Returns
		// null when the string does not match the pattern.
		DateFormat esFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		try {
			return esFormat.parse(dateString);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Builds predicate with operator: EQUALS.
	 *
	 * @param predicate the predicate
	 * @return the query builder
	 */
	public static QueryBuilder doEquals(Predicate predicate) {
		String key = PredicateUtil.getElasticSearchKey(predicate);
		if (key == null) {
			return null;
		}
		String value = PredicateUtil.getFirstRawStringValue(predicate, key);

		boolean isDateTime;
		Date date;
		try {
			isDateTime = DateUtil.validateCommonDate(value.trim());
			date = DateUtil.convertDate(value.trim());
		} catch (DateParseException ex) {
			logger.error(LOG_PREFIX_INVALID_DATE + value.trim(), ex);
			return null;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		clearTime(cal, isDateTime);

		String strDateFrom = toElasticSearchDateString(cal.getTime());
		// The range [from, to) covers the whole unit of the value. A date matches its entire day,
		// and a date-time matches its entire second.
		reimbursedTime(isDateTime, cal);

		String strDateTo = toElasticSearchDateString(cal.getTime());

		if (isNot(predicate)) {
			// NOT equals matches either side of the range. The bool query holds only should
			// clauses, so at least one of them must match.
			return QueryBuilders.boolQuery().should(QueryBuilders.rangeQuery(key).lt(strDateFrom)).should(QueryBuilders.rangeQuery(key).gte(strDateTo));
		} else {
			return QueryBuilders.rangeQuery(key).gte(strDateFrom).lt(strDateTo);
		}
	}

	/**
	 * Builds predicate with operator: LESS_THAN.
	 *
	 * @param predicate the predicate
	 * @return the query builder
	 */
	public static QueryBuilder doLessThan(Predicate predicate) {
		String key = PredicateUtil.getElasticSearchKey(predicate);
		if (key == null) {
			return null;
		}
		String value = PredicateUtil.getFirstRawStringValue(predicate, key);

		boolean isDateTime;
		Date date;
		try {
			isDateTime = DateUtil.validateCommonDate(value.trim());
			date = DateUtil.convertDate(value.trim());
		} catch (Exception ex) {
			logger.error(LOG_PREFIX_INVALID_DATE + value.trim(), ex);
			return null;

		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		clearTime(cal, isDateTime);

		// A plain date D means before midnight of D, so any time on D itself is excluded.
		String strDateFrom = toElasticSearchDateString(cal.getTime());
		if (isNot(predicate)) {
			return QueryBuilders.rangeQuery(key).gte(strDateFrom);
		} else {
			return QueryBuilders.rangeQuery(key).lt(strDateFrom);
		}
	}

	/**
	 * Builds predicate with operator: LESS_THAN_EQUAL.
	 *
	 * @param predicate the predicate
	 * @return the query builder
	 */
	public static QueryBuilder doLessThanEqual(Predicate predicate) {
		String key = PredicateUtil.getElasticSearchKey(predicate);
		if (key == null) {
			return null;
		}

		String value = PredicateUtil.getFirstRawStringValue(predicate, key);

		boolean isDateTime;
		Date date;
		try {
			isDateTime = DateUtil.validateCommonDate(value.trim());
			date = DateUtil.convertDate(value.trim());
		} catch (Exception ex) {
			logger.error(LOG_PREFIX_INVALID_DATE + value.trim(), ex);
			return null;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		clearTime(cal, isDateTime);

		// The end of the unit is used as an exclusive bound, so "<= D" includes all of day D.
		reimbursedTime(isDateTime, cal);

		String strDateTo = toElasticSearchDateString(cal.getTime());

		if (isNot(predicate)) {
			return QueryBuilders.rangeQuery(key).gte(strDateTo);
		} else {
			return QueryBuilders.rangeQuery(key).lt(strDateTo);
		}
	}


	/**
	 * 	Builds predicate with operator: LESS_THAN_EQUAL.
	 * @param key  
	 * @param value
	 * @return
	 */
	public static QueryBuilder createLessThanEqualFilter(String key, String value) {
		
		// Same upper bound as doLessThanEqual but on a given key and never negated. An unparseable
		// value returns null.
		boolean isDateTime;
		Date date;
		try {
			isDateTime = DateUtil.validateCommonDate(value.trim());
			date = DateUtil.convertDate(value.trim());
		} catch (Exception ex) {
			logger.error(LOG_PREFIX_INVALID_DATE + value.trim(), ex);
			return null;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		clearTime(cal, isDateTime);

		reimbursedTime(isDateTime, cal);

		String strDateTo = toElasticSearchDateString(cal.getTime());
		return   QueryBuilders.rangeQuery(key).lt(strDateTo);
	}

	/**
	 * Builds predicate with operator: GREATER_THAN.
	 *
	 * @param predicate the predicate
	 * @return the query builder
	 */
	public static QueryBuilder doGreaterThan(Predicate predicate) {
		String key = PredicateUtil.getElasticSearchKey(predicate);
		if (key == null) {
			return null;
		}
		String value = PredicateUtil.getFirstRawStringValue(predicate, key);

		boolean isDateTime;
		Date date;
		try {
			isDateTime = DateUtil.validateCommonDate(value.trim());
			date = DateUtil.convertDate(value.trim());
		} catch (Exception ex) {
			logger.error(LOG_PREFIX_INVALID_DATE + value.trim(), ex);
			return null;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		clearTime(cal, isDateTime);

		// The bound starts after the value's unit. So "> D" excludes all of day D, and ">
		// 10:15:30" starts at 10:15:31.000.
		reimbursedTime(isDateTime, cal);

		String strDateTo = toElasticSearchDateString(cal.getTime());
		if (isNot(predicate)) {
			return QueryBuilders.rangeQuery(key).lt(strDateTo);
		} else {
			return QueryBuilders.rangeQuery(key).gte(strDateTo);
		}
	}

	/**
	 * Builds predicate with operator: GREATER_THAN_EQUAL.
	 *
	 * @param predicate the predicate
	 * @return the query builder
	 */
	public static QueryBuilder doGreaterThanEqual(Predicate predicate) {
		String key = PredicateUtil.getElasticSearchKey(predicate);
		if (key == null) {
			return null;
		}
		String value = PredicateUtil.getFirstRawStringValue(predicate, key);

		boolean isDateTime;
		Date date;
		try {
			isDateTime = DateUtil.validateCommonDate(value.trim());
			date = DateUtil.convertDate(value.trim());
		} catch (Exception ex) {
			logger.error(LOG_PREFIX_INVALID_DATE + value.trim(), ex);
			return null;
		}

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		clearTime(cal, isDateTime);

		String strDateFrom = toElasticSearchDateString(cal.getTime());
		if (isNot(predicate)) {
			return QueryBuilders.rangeQuery(key).lt(strDateFrom);
		} else {
			return QueryBuilders.rangeQuery(key).gte(strDateFrom);
		}
	}
	
	
	/**
	 * 	Builds predicate with operator: GREATER_THAN_EQUAL.
	 * @param key  String
	 * @param value 
	 * @return 
	 */
	public static QueryBuilder createGreaterThanEqualFilter(String key, String value) {
		 
		// Same lower bound as doGreaterThanEqual but on a given key and never negated. An
		// unparseable value returns null.
		boolean isDateTime;
		Date date;
		try {
			isDateTime = DateUtil.validateCommonDate(value.trim());
			date = DateUtil.convertDate(value.trim());
		} catch (Exception ex) {
			logger.error(LOG_PREFIX_INVALID_DATE + value.trim(), ex);
			return null;
		}

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		clearTime(cal, isDateTime);

		String strDateFrom = toElasticSearchDateString(cal.getTime());
		
		return  QueryBuilders.rangeQuery(key).gte(strDateFrom);
		 
	}

	/**
	 * Same day window as doEquals, but with no negation and no parsing.
	 */
	public static QueryBuilder createEqualsFilter(String key, Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		clearTime(cal, false);
		String strDateFrom = toElasticSearchDateString(cal.getTime());
		cal.add(Calendar.DATE, 1);
		String strDateTo = toElasticSearchDateString(cal.getTime());
		return QueryBuilders.rangeQuery(key).gte(strDateFrom).lt(strDateTo);
	}

	/**
	 * Upper bound only, before midnight after the given date's day, with no negation.
	 */
	public static QueryBuilder createLessThanEqualFilter(String key, Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		clearTime(cal, false);
		cal.add(Calendar.DATE, 1);
		return QueryBuilders.rangeQuery(key).lt(toElasticSearchDateString(cal.getTime()));
	}

	/**
	 * Lower bound only, at midnight of the given date's day, with no negation.
	 */
	public static QueryBuilder createGreaterThanEqualFilter(String key, Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		clearTime(cal, false);
		return QueryBuilders.rangeQuery(key).gte(toElasticSearchDateString(cal.getTime()));
	}

	/**
	 * Builds predicate with operator: EQUALS_TODAY.
	 *
	 * @param predicate the predicate
	 * @return the query builder
	 */
	public static QueryBuilder doEqualsToday(Predicate predicate) {
		String key = PredicateUtil.getElasticSearchKey(predicate);
		if (key == null) {
			return null;
		}
		Calendar cal = getTodayCalendar();

		String strDateFrom = toElasticSearchDateString(cal.getTime());
		// The next midnight closes today as [midnight, next midnight).
		cal.add(Calendar.DATE, 1);

		String strDateTo = toElasticSearchDateString(cal.getTime());
		if (isNot(predicate)) {
			return QueryBuilders.boolQuery().should(QueryBuilders.rangeQuery(key).lt(strDateFrom)).should(QueryBuilders.rangeQuery(key).gte(strDateTo));
		} else {
			return QueryBuilders.rangeQuery(key).gte(strDateFrom).lt(strDateTo);
		}
	}

	/**
	 * Builds predicate with operator: LESS_THAN_TODAY.
	 *
	 * @param predicate the predicate
	 * @return the query builder
	 */
	public static QueryBuilder doLessThanToday(Predicate predicate) {
		String key = PredicateUtil.getElasticSearchKey(predicate);
		if (key == null) {
			return null;
		}
		Calendar cal = getTodayCalendar();

		int addAmount = PredicateUtil.getFirstIntValue(predicate, key);
		// The first value is a day offset from today's midnight. For example, -7 matches values
		// before midnight seven days ago.
		cal.add(Calendar.DATE, addAmount);

		String strDateFrom = toElasticSearchDateString(cal.getTime());
		if (isNot(predicate)) {
			return QueryBuilders.rangeQuery(key).gte(strDateFrom);
		} else {
			return QueryBuilders.rangeQuery(key).lt(strDateFrom);
		}
	}

	/**
	 * Builds predicate with operator: LESS_THAN_NOW.
	 *
	 * @param predicate the predicate
	 * @return the query builder
	 */
	public static QueryBuilder doLessThanNow(Predicate predicate) {
		String key = PredicateUtil.getElasticSearchKey(predicate);
		if (key == null) {
			return null;
		}
		List<Integer> values;
		try {
			values = PredicateRightValueUtils.splitTextAndTimeUnit(PredicateUtil.getFirstRawStringValue(predicate, key));
		} catch (IllegalArgumentException e) {
			logger.error(e.getMessage());
			// Unparseable dates elsewhere return null, but a malformed amount or unit aborts the
			// build with an exception.
			throw new PredicateValidateException(e);
		}

		Calendar cal = Calendar.getInstance();
		// values holds the amount at index 0 and the Calendar field at index 1. Nothing is
		// truncated, so the bound is the current instant shifted by that amount.
		cal.add(values.get(1), values.get(0));

		String strDateFrom = toElasticSearchDateString(cal.getTime());
		if (isNot(predicate)) {
			return QueryBuilders.rangeQuery(key).gte(strDateFrom);
		} else {
			return QueryBuilders.rangeQuery(key).lt(strDateFrom);
		}
	}

	/**
	 * Checks if is not.
	 *
	 * @param predicate the predicate
	 * @return the boolean
	 */
	private static boolean isNot(Predicate predicate) {
		// A null flag counts as not negated.
		if (predicate.getNot() != null && predicate.getNot()) {
			return true;
		}
		return false;
	}

	/**
	 * Builds predicate with operator: GREATER_THAN_NOW.
	 *
	 * @param predicate the predicate
	 * @return the query builder
	 */
	public static QueryBuilder doGreaterThanNow(Predicate predicate) {
		String key = PredicateUtil.getElasticSearchKey(predicate);
		if (key == null) {
			return null;
		}

		List<Integer> values;
		try {
			values = PredicateRightValueUtils.splitTextAndTimeUnit(PredicateUtil.getFirstRawStringValue(predicate, key));
		} catch (IllegalArgumentException e) {
			logger.error(e.getMessage());
			throw new PredicateValidateException(e);
		}

		Calendar cal = Calendar.getInstance();
		cal.add(values.get(1), values.get(0));

		String strDateTo = toElasticSearchDateString(cal.getTime());
		if (isNot(predicate)) {
			// Uses strict gt here, so the exact boundary instant falls to the NOT branch through
			// lte.
			return QueryBuilders.rangeQuery(key).lte(strDateTo);
		} else {
			return QueryBuilders.rangeQuery(key).gt(strDateTo);
		}
	}

	/**
	 * Builds predicate with operator: BETWEEN.
	 *
	 * @param predicate the predicate
	 * @return the query builder
	 */
	public static QueryBuilder doBetween(Predicate predicate) {
		String key = PredicateUtil.getElasticSearchKey(predicate);
		if (key == null) {
			return null;
		}
		String strFrom = PredicateUtil.getFirstRawStringValue(predicate, key);

		// Each bound keeps its own date/date-time flag, so a date lower bound can pair with a
		// date-time upper bound.
		boolean isFromDateTime;
		Date dateFrom;

		try {
			isFromDateTime = DateUtil.validateCommonDate(strFrom.trim());
			dateFrom = DateUtil.convertDate(strFrom.trim());
		} catch (Exception ex) {
			logger.error(LOG_PREFIX_INVALID_DATE + strFrom.trim(), ex);
			return null;
		}

		String strTo = PredicateUtil.getSecondRawStringValue(predicate, key);

		boolean isToDateTime;
		Date dateTo;
		try {
			isToDateTime = DateUtil.validateCommonDate(strTo.trim());
			dateTo = DateUtil.convertDate(strTo.trim());
		} catch (Exception ex) {
			logger.error(LOG_PREFIX_INVALID_DATE + strTo.trim(), ex);
			return null;
		}

		Calendar cal = Calendar.getInstance();
		cal.setTime(dateFrom);
		clearTime(cal, isFromDateTime);
		
		String strDateFrom = toElasticSearchDateString(cal.getTime());

		// Clears the fields left from the lower bound before the calendar is reused.
		cal.clear();
		cal.setTime(dateTo);
		clearTime(cal, isToDateTime);
	
		reimbursedTime(isToDateTime, cal);

		String strDateTo = toElasticSearchDateString(cal.getTime());

		// Both ends are inclusive at their unit: from starts at the first bound, and to extends to
		// the end of the second bound's unit. NOT matches either side of the range.
		if (isNot(predicate)) {
			return QueryBuilders.boolQuery().should(QueryBuilders.rangeQuery(key).lt(strDateFrom)).should(QueryBuilders.rangeQuery(key).gte(strDateTo));
		} else {
			return QueryBuilders.rangeQuery(key).gte(strDateFrom).lt(strDateTo);
		}

	}

	/**
	 * Builds predicate with operator: GREATER_THAN_TODAY.
	 *
	 * @param predicate the predicate
	 * @return the query builder
	 */
	public static QueryBuilder doGreaterThanToday(Predicate predicate) {
		String key = PredicateUtil.getElasticSearchKey(predicate);
		if (key == null) {
			return null;
		}
		Calendar cal = getTodayCalendar();

		int addAmount = PredicateUtil.getFirstIntValue(predicate, key);
		cal.add(Calendar.DATE, addAmount);
		// Adds one more day so the bound is the midnight after the offset day. With offset 0 this
		// matches from tomorrow on and excludes today.
		cal.add(Calendar.DATE, 1);
		String strDateTo = toElasticSearchDateString(cal.getTime());

		if (isNot(predicate)) {
			return QueryBuilders.rangeQuery(key).lt(strDateTo);
		} else {
			return QueryBuilders.rangeQuery(key).gte(strDateTo);
		}
	}

	/**
	 * Reimbursed time.
	 *
	 * @param isDateTime is this object Date Time. In common case it means Date.
	 * @param cal           calendar
	 */
	private static void reimbursedTime(boolean isDateTime, Calendar cal) {
		// Moves the calendar to the exclusive end of the value's own unit. A date-time moves one
		// second later, so 10:15:30 gives an upper bound of 10:15:31.000. A plain date moves to
		// the next midnight, so day D gives D+1 00:00:00.000.
		if (isDateTime) {
			cal.add(Calendar.SECOND, 1);
		} else {
			cal.add(Calendar.DATE, 1);
		}
	}

}
