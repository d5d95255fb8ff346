package com.ericsson.cms.scheduler.entities;

/**
 * The kind of a schedule rule; each constant lists the parameters, in order, that the rule must
 * carry.
 */
public enum ScheduleRuleType {

	/**
	 * This schedule rule type requires two parameters:
	 * 
	 * 1. Start Date: dd/MM/yyyy HH:mm (same as actual startDate)
	 * 2. End Date: HH:mm (so the end date takes place one day later if this appears before 1st point above)
	 */
	ON_DATE,
	/**
	 * This schedule rule type requires two parameters:
	 * 
	 * 1. Start Date: dd/MM/yyyy HH:mm (same as actual startDate)
	 * 2. Execution Rate: every N days
	 */
	EVERY_N_DAYS,
	/**
	 * This schedule rule type requires three parameters:
	 * 
	 * 1. Start Date: dd/MM/yyyy HH:mm (same as actual startDate)
	 * 2. Execution Rate: every N weeks
	 * 3. Execution Day: one of (SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY) (0-6)
	 */
	ON_DAY_EVERY_N_WEEKS,
	/**
	 * This schedule rule type requires one parameter:
	 * 
	 * 1. Delta Days: the delta of days from the metadata records of a given title to the desired execution date
	 * 
	 * So the execution date will be dateOfRecord + deltaDays (moved to midnight for the day), where dateOfRecord
	 * comes from the layer 1 metadata record for the given title.
	 */
	N_DAYS_FROM_METADATA,
	/**
	 * Every N hours or minutes from the start date: the count and its unit.
	 */
	EVERY_N_HOURMINS;

}
