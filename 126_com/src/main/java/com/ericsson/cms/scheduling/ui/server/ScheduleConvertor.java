/*
 * Converts scheduled jobs in both directions between the scheduler's entity form (Job,
 * ScheduleRule with a list of string parameters) and the UI form (UIJob, ScheduleInfo with typed
 * fields). convertJob and convertUIJob copy the plain job fields and hand the schedule to
 * convertScheduleRule and convertScheduleInfo. Each schedule type has a fixed positional parameter
 * layout that the two schedule methods must agree on: the writer fills the list in order and the
 * reader picks values by list index. Start and end dates travel as yyyy-MM-dd text on the UI side
 * and are parsed and formatted through the one formatter held by the instance.
 */
package com.ericsson.cms.scheduling.ui.server;

import com.ericsson.cms.scheduler.ISchedulerCallback;
import com.ericsson.cms.scheduler.entities.Job;
import com.ericsson.cms.scheduler.entities.ScheduleRule;
import com.ericsson.cms.scheduler.entities.ScheduleRuleParameter;
import com.ericsson.cms.scheduler.entities.ScheduleRuleType;
import com.ericsson.cms.scheduling.ui.client.data.BeforeAfter;
import com.ericsson.cms.scheduling.ui.client.data.DayOfWeek;
import com.ericsson.cms.scheduling.ui.client.data.ScheduleInfo;
import com.ericsson.cms.scheduling.ui.client.data.ScheduleType;
import com.ericsson.cms.scheduling.ui.client.data.UIJob;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ScheduleConvertor {

    /**
     * Formatter for the yyyy-MM-dd text, working in the JVM default time zone; it is used both to
     * parse incoming dates and to format outgoing ones, and convertScheduleInfo switches it to
     * strict parsing.
     */
    private DateFormat df;

    public ScheduleConvertor() {
        df = new SimpleDateFormat("yyyy-MM-dd");
    }

    /**
     * Returns null for a null job. Otherwise it copies the fields one by one and converts the rule
     * via convertScheduleRule. The associated entities are added into a new HashSet, so repeated
     * ids collapse to one, and the job's collection must not be null because addAll throws on
     * null. The callback class is carried as its fully qualified name and left unset when the job
     * has none.
     */
    public UIJob convertJob(Job job) {
        UIJob uiJob = null;
        if (job != null) {
            uiJob = new UIJob();
            uiJob.setId(job.getId());
            uiJob.setName(job.getName());

            ScheduleInfo scheduleInfo = convertScheduleRule(job.getRule());
            uiJob.setScheduleInfo(scheduleInfo);

            uiJob.setAssociatedEntityType(job.getAssociatedEntityType());
            Set<Long> associatedEntities = new HashSet<Long>();
            associatedEntities.addAll(job.getAssociatedEntities());
            uiJob.setAssociatedEntities(associatedEntities);
            uiJob.setAssociationDescription(job.getAssociationDescription());

            Class<? extends ISchedulerCallback> callbackClass = job.getCallbackClass();
            if (callbackClass != null) {
                uiJob.setCallbackClass(callbackClass.getName());
            }

            uiJob.setActive(job.isActive());
        }
        return uiJob;
    }

    /**
     * Reverse of convertJob: null gives null, and the schedule is rebuilt through
     * convertScheduleInfo, which can throw IllegalArgumentException for a malformed start or end
     * date.
     */
    @SuppressWarnings("deprecation")
    public Job convertUIJob(UIJob uiJob) {
        Job job = null;
        if (uiJob != null) {
            job = new Job();
            job.setId(uiJob.getId());
            job.setName(uiJob.getName());

            ScheduleRule rule = convertScheduleInfo(uiJob.getScheduleInfo());
            job.setRule(rule);

            job.setAssociatedEntityType(uiJob.getAssociatedEntityType());
            job.setAssociatedEntities(uiJob.getAssociatedEntities());
            job.setAssociationDescription(uiJob.getAssociationDescription());
            job.setActive(uiJob.isActive());
        }
        return job;
    }

    /**
     * Returns null for null input. Otherwise it builds one parameter per field of the chosen
     * schedule type. Each parameter gets an order number from 1 upward and is appended in that
     * same order, because convertScheduleRule reads the parameters back by list index, not by the
     * order field. It then parses the optional start and end dates.
     */
    public ScheduleRule convertScheduleInfo(ScheduleInfo scheduleInfo) {
        ScheduleRule scheduleRule = null;
        if (scheduleInfo != null) {
            scheduleRule = new ScheduleRule();
            List<ScheduleRuleParameter> scheduleRuleParams = new ArrayList<ScheduleRuleParameter>();
            scheduleRule.setParams(scheduleRuleParams);

            ScheduleRuleType scheduleRuleType = null;

            ScheduleType scheduleType = scheduleInfo.getScheduleType();
            ScheduleRuleParameter ruleParamTime;
            // Switching on a null schedule type throws NullPointerException. A type without a case
            // below leaves the rule type null and the parameter list empty.
            switch (scheduleType) {
                case ON_DATE:

                    // Schedule rule type:
                    scheduleRuleType = ScheduleRuleType.ON_DATE;

                    // Schedule rule parameters:
                    ScheduleRuleParameter ruleParamDate = new ScheduleRuleParameter();
                    // ON_DATE layout: date text first, time text second, both passed through
                    // unchanged.
                    ruleParamDate.setOrder(1);
                    ruleParamDate.setValue(scheduleInfo.getSpecificDate());
                    scheduleRuleParams.add(ruleParamDate);

                    ruleParamTime = new ScheduleRuleParameter();
                    ruleParamTime.setOrder(2);
                    ruleParamTime.setValue(scheduleInfo.getSpecificTime());
                    scheduleRuleParams.add(ruleParamTime);
                    break;

                case EVERY_N_DAYS:

                    // Schedule rule type:
                    scheduleRuleType = ScheduleRuleType.EVERY_N_DAYS;

                    // Schedule rule parameters:
                    ScheduleRuleParameter ruleParamNDays = new ScheduleRuleParameter();
                    // The day count is stored as text, e.g. 7 becomes "7", which
                    // convertScheduleRule turns back into 7 with Integer.parseInt.
                    ruleParamNDays.setOrder(1);
                    ruleParamNDays.setValue(String.valueOf(scheduleInfo.getnDays()));
                    scheduleRuleParams.add(ruleParamNDays);

                    ruleParamTime = new ScheduleRuleParameter();
                    ruleParamTime.setOrder(2);
                    ruleParamTime.setValue(scheduleInfo.getSpecificTime());
                    scheduleRuleParams.add(ruleParamTime);

                    break;
                case ON_DAY_EVERY_N_WEEKS:

                    // Schedule rule type:
                    scheduleRuleType = ScheduleRuleType.ON_DAY_EVERY_N_WEEKS;

                    // Schedule rule parameters:
                    ScheduleRuleParameter ruleParamDay = new ScheduleRuleParameter();
                    ruleParamDay.setOrder(1);
                    // The day is stored as its text form. The reverse uses DayOfWeek.valueOf, so
                    // the day only comes back if this text is the constant's name; a null day
                    // becomes "null", which the reverse rejects and leaves unset.
                    ruleParamDay.setValue(String.valueOf(scheduleInfo.getDayOfWeek()));
                    scheduleRuleParams.add(ruleParamDay);

                    ScheduleRuleParameter ruleParamNWeeks = new ScheduleRuleParameter();
                    // Week interval second, e.g. 2 becomes "2"; the time moves to third place in
                    // this layout.
                    ruleParamNWeeks.setOrder(2);
                    ruleParamNWeeks.setValue(String.valueOf(scheduleInfo.getnWeeks()));
                    scheduleRuleParams.add(ruleParamNWeeks);

                    ruleParamTime = new ScheduleRuleParameter();
                    ruleParamTime.setOrder(3);
                    ruleParamTime.setValue(scheduleInfo.getSpecificTime());
                    scheduleRuleParams.add(ruleParamTime);

                    break;

                case N_DAYS_FROM_METADATA:

                    // Schedule rule type:
                    scheduleRuleType = ScheduleRuleType.N_DAYS_FROM_METADATA;

                    // Schedule rule parameters:
                    ruleParamNDays = new ScheduleRuleParameter();
                    ruleParamNDays.setOrder(1);
                    ruleParamNDays.setValue(String.valueOf(scheduleInfo.getnDays()));
                    scheduleRuleParams.add(ruleParamNDays);

                    ScheduleRuleParameter ruleParamBeforeAfter = new ScheduleRuleParameter();
                    ruleParamBeforeAfter.setOrder(2);
                    // Same round-trip rule as the day of week: BeforeAfter.valueOf on the reading
                    // side must accept this text.
                    ruleParamBeforeAfter.setValue(String.valueOf(scheduleInfo.getBeforeAfter()));
                    scheduleRuleParams.add(ruleParamBeforeAfter);

                    ScheduleRuleParameter ruleParamMetadataField = new ScheduleRuleParameter();
                    ruleParamMetadataField.setOrder(3);
                    // A null metadata field is stored as the literal text "null", and
                    // convertScheduleRule hands that text back unchanged.
                    ruleParamMetadataField.setValue(String.valueOf(scheduleInfo.getMetadataField()));
                    scheduleRuleParams.add(ruleParamMetadataField);

                    ruleParamTime = new ScheduleRuleParameter();
                    // Time is always the last parameter, so its index differs by type: second,
                    // third or fourth.
                    ruleParamTime.setOrder(4);
                    ruleParamTime.setValue(scheduleInfo.getSpecificTime());
                    scheduleRuleParams.add(ruleParamTime);

                    break;
            }
            // Null when the schedule type matched no case above.
            scheduleRule.setType(scheduleRuleType);

            String strStartDate = scheduleInfo.getStrStartDate();
            String strEndDate = scheduleInfo.getStrEndDate();

            Date startDate = null;
            Date endDate = null;
            // Strict parsing rejects impossible dates such as "2020-02-30" instead of rolling them
            // over to 2020-03-01.
            df.setLenient(false);
            // A null or empty start text leaves the start date null.
            if (strStartDate != null && !strStartDate.isEmpty()) {
                try {
                    startDate = df.parse(strStartDate);
                } catch (Exception e) {
                    // The checked parse failure is rethrown unchecked, carrying the offending text
                    // and the original cause.
                    throw new IllegalArgumentException("Invalid start date: " + strStartDate, e);
                }
            }
            scheduleRule.setStartDate(startDate);

            // Same rule as the start date: a null or empty end text leaves the end date null.
            if (strEndDate != null && !strEndDate.isEmpty()) {
                try {

                    // set the time component of the date to be the end of the given day
                    endDate = df.parse(strEndDate);
                    // Moves the parsed midnight to the last millisecond of the same day, so the
                    // end date covers the whole day, e.g. 2020-03-10 00:00:00.000 becomes
                    // 23:59:59.999 in the format's time zone, also on a day with a daylight-saving
                    // shift.
                    Calendar endCal = Calendar.getInstance(df.getTimeZone());
                    endCal.setTime(endDate);
                    endCal.add(Calendar.DAY_OF_MONTH, 1);
                    long endDateTime = endCal.getTimeInMillis();
                    endDateTime -= 1;
                    endDate = new Date(endDateTime);
                } catch (Exception e) {
                    // A failure in parsing or in the day arithmetic surfaces as the same unchecked
                    // exception type as a bad start date.
                    throw new IllegalArgumentException("Invalid end date: " + strEndDate, e);
                }
            }
            scheduleRule.setEndDate(endDate);
        }
        return scheduleRule;
    }

    /**
     * Returns null for null input. Otherwise it picks the UI schedule type from the rule type and
     * reads each parameter by list position. Every read is guarded by the list size, so a short or
     * null list just leaves the later fields unset. A value that fails to parse is skipped, not
     * reported, and the field keeps whatever a new ScheduleInfo holds.
     */
    public ScheduleInfo convertScheduleRule(ScheduleRule scheduleRule) {
        ScheduleInfo scheduleInfo = null;
        if (scheduleRule != null) {
            scheduleInfo = new ScheduleInfo();

            ScheduleRuleType scheduleRuleType = scheduleRule.getType();

            ScheduleType scheduleType = null;
            List<ScheduleRuleParameter> scheduleRuleParams = null;
            int numScheduleRuleParams = 0;

            // Switching on a null rule type throws NullPointerException.
            switch (scheduleRuleType) {

                // On Date
                case ON_DATE:
                    scheduleType = ScheduleType.ON_DATE;
                    scheduleRuleParams = scheduleRule.getParams();

                    if (scheduleRuleParams != null) {
                        numScheduleRuleParams = scheduleRuleParams.size();
                        if (numScheduleRuleParams > 0) {
                            ScheduleRuleParameter scheduleRuleParam = scheduleRuleParams.get(0);
                            String specificDate = scheduleRuleParam.getValue();
                            scheduleInfo.setSpecificDate(specificDate);
                        }
                        if (numScheduleRuleParams > 1) {
                            ScheduleRuleParameter scheduleRuleParam = scheduleRuleParams.get(1);
                            String specificTime = scheduleRuleParam.getValue();
                            scheduleInfo.setSpecificTime(specificTime);
                        }
                    }
                    break;

                // every N days at a specific time
                case EVERY_N_DAYS:
                    scheduleType = ScheduleType.EVERY_N_DAYS;
                    scheduleRuleParams = scheduleRule.getParams();

                    if (scheduleRuleParams != null) {
                        numScheduleRuleParams = scheduleRuleParams.size();
                        if (numScheduleRuleParams > 0) {
                            ScheduleRuleParameter scheduleRuleParam = scheduleRuleParams.get(0);
                            String strnDays = scheduleRuleParam.getValue();
                            try {
                                // parseInt("7") gives 7. Non-numeric text, or null, throws
                                // NumberFormatException, which is swallowed so nDays keeps its
                                // default.
                                int nDays = Integer.parseInt(strnDays);
                                scheduleInfo.setnDays(nDays);
                            } catch (NumberFormatException e) {
                            }
                        }
                        if (numScheduleRuleParams > 1) {
                            ScheduleRuleParameter scheduleRuleParam = scheduleRuleParams.get(1);
                            String specificTime = scheduleRuleParam.getValue();
                            scheduleInfo.setSpecificTime(specificTime);
                        }
                    }
                    break;

                // every given day of the week after the given number of weeks in specific time
                case ON_DAY_EVERY_N_WEEKS:
                    scheduleType = ScheduleType.ON_DAY_EVERY_N_WEEKS;
                    scheduleRuleParams = scheduleRule.getParams();

                    if (scheduleRuleParams != null) {
                        numScheduleRuleParams = scheduleRuleParams.size();
                        if (numScheduleRuleParams > 0) {
                            ScheduleRuleParameter scheduleRuleParam = scheduleRuleParams.get(0);
                            String strDayOfWeek = scheduleRuleParam.getValue();
                            try {
                                // valueOf throws IllegalArgumentException for an unknown name and
                                // NullPointerException for null, so the catch is broad, not just
                                // for number errors.
                                DayOfWeek dayOfWeek = DayOfWeek.valueOf(strDayOfWeek);
                                scheduleInfo.setDayOfWeek(dayOfWeek);
                            } catch (Exception e) {
                            }
                        }
                        if (numScheduleRuleParams > 1) {
                            ScheduleRuleParameter scheduleRuleParam = scheduleRuleParams.get(1);
                            String strnWeeks = scheduleRuleParam.getValue();
                            try {
                                int nWeeks = Integer.parseInt(strnWeeks);
                                scheduleInfo.setnWeeks(nWeeks);
                            } catch (NumberFormatException e) {
                            }
                        }
                        // The time is third here because the day and the week interval come first
                        // in this layout.
                        if (numScheduleRuleParams > 2) {
                            ScheduleRuleParameter scheduleRuleParam = scheduleRuleParams.get(2);
                            String specificTime = scheduleRuleParam.getValue();
                            scheduleInfo.setSpecificTime(specificTime);
                        }
                    }
                    break;

                // N days before or after a given metadata field at a specific time
                case N_DAYS_FROM_METADATA:
                    scheduleType = ScheduleType.N_DAYS_FROM_METADATA;
                    scheduleRuleParams = scheduleRule.getParams();

                    if (scheduleRuleParams != null) {
                        numScheduleRuleParams = scheduleRuleParams.size();
                        if (numScheduleRuleParams > 0) {
                            ScheduleRuleParameter scheduleRuleParam = scheduleRuleParams.get(0);
                            String strnDays = scheduleRuleParam.getValue();
                            try {
                                int nDays = Integer.parseInt(strnDays);
                                scheduleInfo.setnDays(nDays);
                            } catch (NumberFormatException e) {
                            }
                        }
                        if (numScheduleRuleParams > 1) {
                            ScheduleRuleParameter scheduleRuleParam = scheduleRuleParams.get(1);
                            String strBeforeAfter = scheduleRuleParam.getValue();
                            try {
                                // Like the day of week, an unknown or null value leaves
                                // beforeAfter unset, not failing the conversion.
                                BeforeAfter beforeAfter = BeforeAfter.valueOf(strBeforeAfter);
                                scheduleInfo.setBeforeAfter(beforeAfter);
                            } catch (Exception e) {
                            }
                        }
                        if (numScheduleRuleParams > 2) {
                            ScheduleRuleParameter scheduleRuleParam = scheduleRuleParams.get(2);
                            String metadataField = scheduleRuleParam.getValue();
                            // Copied as raw text, with no check against known fields.
                            scheduleInfo.setMetadataField(metadataField);
                        }
                        if (numScheduleRuleParams > 3) {
                            ScheduleRuleParameter scheduleRuleParam = scheduleRuleParams.get(3);
                            String specificTime = scheduleRuleParam.getValue();
                            scheduleInfo.setSpecificTime(specificTime);
                        }
                    }
                    break;
            }

            // Null when the rule type matched no case above, in which case no parameters were
            // read.
            scheduleInfo.setScheduleType(scheduleType);

            Date startDate = scheduleRule.getStartDate();
            Date endDate = scheduleRule.getEndDate();

            if (startDate != null) {
                // Formatting keeps only the calendar day in the formatter's time zone; any time of
                // day on the start date is dropped.
                String strStartDate = df.format(startDate);
                scheduleInfo.setStrStartDate(strStartDate);
            }

            if (endDate != null) {
                // An end date made by convertScheduleInfo lies at 23:59:59.999 of its day, so it
                // formats back to the same day, e.g. "2020-03-10" round-trips as "2020-03-10".
                String strEndDate = df.format(endDate);
                scheduleInfo.setStrEndDate(strEndDate);
            }
        }
        return scheduleInfo;
    }
}
