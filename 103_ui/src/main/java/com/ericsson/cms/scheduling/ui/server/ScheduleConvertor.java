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

/**
 * 
 * Helper to translate scheduling engine data into user interface consumable data and viceversa
 *
 */
public class ScheduleConvertor
{	
	/**
	 * SimpleDateFormat is not thread-safe and this instance is shared by every call on one
	 * convertor, so one convertor must not be used from several threads at once.
	 */
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Builds a new job object to be consumed by the user interface
	 * @param job
	 * 		scheduling engine job
	 * @return
	 * 		user interface job
	 */
	public UIJob convertJob(final Job job)
	{
		UIJob uiJob = null;
		
		// if the job is not null
		if (job != null)
		{
			// create an empty object
			uiJob = new UIJob();
			// set the id
			uiJob.setId(job.getId());
			// set the job name
			uiJob.setName(job.getName());
			
			// set schedule info
			uiJob.setScheduleInfo(convertScheduleRule(job.getRule()));
			
			// set job association type
			uiJob.setAssociatedEntityType(job.getAssociatedEntityType());
			
			// create a new set for the job's associated entities
			Set<Long> associatedEntities = new HashSet<Long>();
			// add all the associated entities from the scheduling job
			associatedEntities.addAll(job.getAssociatedEntities());
			// set the associated entities to the new ui-consumable job 
			uiJob.setAssociatedEntities(associatedEntities);
			
			// set job association description
			uiJob.setAssociationDescription(job.getAssociationDescription());
		
			// get job callback class
			Class<? extends ISchedulerCallback> callbackClass = job.getCallbackClass();
			// if the class is not null
			if (callbackClass != null)
			{
				// set the callback class' name
				uiJob.setCallbackClass(callbackClass.getName());
			}
			
			// set the job active flag
			uiJob.setActive(job.isActive());
		}
		return uiJob;
	}	
	
	/**
	 * Builds a new job object to be consumed by the scheduling engine
	 * @param uiJob
	 * 		user interface job
	 * @return
	 * 		scheduling engine job
	 */
	public Job convertUIJob(final UIJob uiJob)
	{
		Job job = null;
		
		// if the ui job is not null
		if (uiJob != null)
		{
			// create an empty object
			job = new Job();
			// set the job id
			job.setId(uiJob.getId());
			// set the name of the job
			job.setName(uiJob.getName());
			
			// set the schedule rule
			job.setRule(convertScheduleInfo(uiJob.getScheduleInfo()));
			
			// set the association type
			job.setAssociatedEntityType(uiJob.getAssociatedEntityType());
			// set the associated entities
			job.setAssociatedEntities(uiJob.getAssociatedEntities());
			// set the association description
			job.setAssociationDescription(uiJob.getAssociationDescription());
			
			// set the job active flag
			job.setActive(uiJob.isActive());
		}
		return job;
	}
	
	/**
	 * Builds the schedule rule from the user interface to be consumed by the scheduling engine
	 * @param scheduleInfo
	 * 			schedule information to be converted to a schedule rule and to be used to create jobs
	 * @return
	 * 		schedule rule
	 */	
	public ScheduleRule convertScheduleInfo(final ScheduleInfo scheduleInfo)
	{
		ScheduleRule scheduleRule = null;
		
		// if the ui schedule info is not null
		if (scheduleInfo != null)
		{
			// create an empty object
			scheduleRule = new ScheduleRule();
			
			// initialize schedule rule params
			List<ScheduleRuleParameter> scheduleRuleParams = new ArrayList<ScheduleRuleParameter>();
			// The list is attached before it is filled, so the rule sees every parameter added
			// below.
			scheduleRule.setParams(scheduleRuleParams);
			
			ScheduleRuleType scheduleRuleType = null;
			
			// A null schedule type throws NullPointerException at the switch; an unknown type
			// leaves the rule type null and the parameter list empty.
			ScheduleType scheduleType = scheduleInfo.getScheduleType();
			// switch the schedule type
			switch(scheduleType)
			{
				case ON_DATE:
				{
					scheduleRuleType = ScheduleRuleType.ON_DATE;
					
					// create a new schedule rule param for the date
					ScheduleRuleParameter ruleParamDate = new ScheduleRuleParameter();
					// Order numbers start at 1 and follow list position; convertScheduleRule reads
					// parameters by list index, so the add order here must match the index order
					// read back there.
					ruleParamDate.setOrder(1);
					// set the value as a string
					ruleParamDate.setValue(scheduleInfo.getSpecificDate());
					// add the param to the list
					scheduleRuleParams.add(ruleParamDate);
					
					// create a new schedule rule param for time
					ScheduleRuleParameter ruleParamTime = new ScheduleRuleParameter();
					ruleParamTime.setOrder(2);
					// set the value as a string
					ruleParamTime.setValue(scheduleInfo.getSpecificTime());
					// add the param to the list
					scheduleRuleParams.add(ruleParamTime);
					break;
				}
				case EVERY_N_DAYS:
				{
					scheduleRuleType = ScheduleRuleType.EVERY_N_DAYS;
					
					// create a new schedule rule param for the n days
					ScheduleRuleParameter ruleParamNDays = new ScheduleRuleParameter();
					// getnDays is turned into text with String.valueOf, so convertScheduleRule
					// must parse it back with Integer.parseInt.
					ruleParamNDays.setOrder(1);
					// set the value as a string
					ruleParamNDays.setValue(String.valueOf(scheduleInfo.getnDays()));
					// add the param to the list
					scheduleRuleParams.add(ruleParamNDays);
					
					// create a new schedule rule param for time
					ScheduleRuleParameter ruleParamTime = new ScheduleRuleParameter();
					ruleParamTime.setOrder(2);
					// set the value as a string
					ruleParamTime.setValue(scheduleInfo.getSpecificTime());
					// add the param to the list
					scheduleRuleParams.add(ruleParamTime);					
					break;
				}
				case ON_DAY_EVERY_N_WEEKS:
				{
					scheduleRuleType = ScheduleRuleType.ON_DAY_EVERY_N_WEEKS;
					
					// create a new schedule rule param for the day of the week
					ScheduleRuleParameter ruleParamDay = new ScheduleRuleParameter();
					// The day of week is stored by String.valueOf, and read back with
					// DayOfWeek.valueOf, which only succeeds if that text equals the enum constant
					// name; a null day is stored as "null" and is dropped on the way back.
					ruleParamDay.setOrder(1);
					// set the value as a string
					ruleParamDay.setValue(String.valueOf(scheduleInfo.getDayOfWeek()));
					// add the param to the list
					scheduleRuleParams.add(ruleParamDay);
					
					// create a new schedule rule param for the n weeks
					ScheduleRuleParameter ruleParamNWeeks = new ScheduleRuleParameter();
					ruleParamNWeeks.setOrder(2);
					// set the value as a string
					ruleParamNWeeks.setValue(String.valueOf(scheduleInfo.getnWeeks()));
					// add the param to the list
					scheduleRuleParams.add(ruleParamNWeeks);
					
					// create a new schedule rule param for the time
					ScheduleRuleParameter ruleParamTime = new ScheduleRuleParameter();
					ruleParamTime.setOrder(3);
					// set the value as a string
					ruleParamTime.setValue(scheduleInfo.getSpecificTime());
					// add the param to the list
					scheduleRuleParams.add(ruleParamTime);
					break;
				}
				case N_DAYS_FROM_METADATA:
				{
					scheduleRuleType = ScheduleRuleType.N_DAYS_FROM_METADATA;
					
					// create a new schedule rule param for the n days
					ScheduleRuleParameter ruleParamNDays = new ScheduleRuleParameter();
					ruleParamNDays.setOrder(1);
					// set the value as a string
					ruleParamNDays.setValue(String.valueOf(scheduleInfo.getnDays()));
					// add the param to the list
					scheduleRuleParams.add(ruleParamNDays);					
					
					// create a new schedule rule param for before/after
					ScheduleRuleParameter ruleParamBeforeAfter = new ScheduleRuleParameter();
					ruleParamBeforeAfter.setOrder(2);
					// set the value as a string
					ruleParamBeforeAfter.setValue(String.valueOf(scheduleInfo.getBeforeAfter()));
					// add the param to the list
					scheduleRuleParams.add(ruleParamBeforeAfter);
					
					// create a new schedule rule param for the metadata key
					ScheduleRuleParameter ruleParamMetadataField = new ScheduleRuleParameter();
					ruleParamMetadataField.setOrder(3);
					// set the value as a string
					ruleParamMetadataField.setValue(String.valueOf(scheduleInfo.getMetadataField()));
					// add the param to the list
					scheduleRuleParams.add(ruleParamMetadataField);
					
					// create a new schedule rule param for the time
					ScheduleRuleParameter ruleParamTime = new ScheduleRuleParameter();
					ruleParamTime.setOrder(4);
					// set the value as a string
					ruleParamTime.setValue(scheduleInfo.getSpecificTime());
					// add the param to the list
					scheduleRuleParams.add(ruleParamTime);
					break;
				}
				case EVERY_N_HOURMINS:
				{
					scheduleRuleType = ScheduleRuleType.EVERY_N_HOURMINS;
					
					// create a new schedule rule param for the n hours/mins
					ScheduleRuleParameter ruleParamNHourMins = new ScheduleRuleParameter();
					ruleParamNHourMins.setOrder(1);
					// set the value as a string
					ruleParamNHourMins.setValue(String.valueOf(scheduleInfo.getnHourMins()));
					// add the param to the list
					scheduleRuleParams.add(ruleParamNHourMins);	
					
					// create a new schedule rule param for the time unit
					ScheduleRuleParameter ruleParamUnit = new ScheduleRuleParameter();
					// Time unit and specific time are stored as given, so null values stay null.
					ruleParamUnit.setOrder(2);
					// set the value as a string
					ruleParamUnit.setValue(scheduleInfo.getTimeUnit());
					// add the param to the list
					scheduleRuleParams.add(ruleParamUnit);
					
					// create a new schedule rule param for time
					ScheduleRuleParameter ruleParamTime = new ScheduleRuleParameter();
					ruleParamTime.setOrder(3);
					// set the value as a string
					ruleParamTime.setValue(scheduleInfo.getSpecificTime());
					// add the param to the list
					scheduleRuleParams.add(ruleParamTime);						
					break;
				}
				default:
					break;
			}
			
			scheduleRule.setType(scheduleRuleType);
			
			// convert the start date and end date
			String strStartDate = scheduleInfo.getStrStartDate();
			String strEndDate = scheduleInfo.getStrEndDate();
			
			Date startDate = null;
			Date endDate = null;
			// make the date format strict
			df.setLenient(false);

			// if the start date is not null or empty
			if (strStartDate != null && !strStartDate.isEmpty())
			{
				// An unparsable start date is reported to the caller.
				try
				{
					startDate = df.parse(strStartDate);
				}
				catch (Exception e)
				{
					throw new IllegalArgumentException("Invalid start date: " + strStartDate, e);
				}
			}
			
			// if end date is not null or empty
			if (strEndDate != null && !strEndDate.isEmpty())
			{
				// An unparsable end date is reported to the caller.
				try
				{
					// parse end date
					endDate = df.parse(strEndDate);
					// Example: "2020-03-05" parses to local midnight; the next day's midnight less
					// 1 ms gives 23:59:59.999 of the same day, so the whole end day is included,
					// also on a day with a clock change.
					Calendar endCal = Calendar.getInstance(df.getTimeZone());
					endCal.setTime(endDate);
					endCal.add(Calendar.DAY_OF_MONTH, 1);
					long endDateTime = endCal.getTimeInMillis();
					// move to the last millisecond of the day
					// 23:59:59.999
					endDateTime -= 1;
					endDate = new Date(endDateTime);
				}
				catch (Exception e)
				{
					throw new IllegalArgumentException("Invalid end date: " + strEndDate, e);
				}
			}
			
			// set dates to the schedule rule
			scheduleRule.setStartDate(startDate);
			scheduleRule.setEndDate(endDate);
		}
		
		return scheduleRule;
	}
	
	/**
	 * Builds a new schedule information object to be consumed by the user interface
	 * @param scheduleRule
	 * 		schedule rule
	 * @return
	 * 		schedule information suitable to be used by the user interface
	 */
	public ScheduleInfo convertScheduleRule(final ScheduleRule scheduleRule)
	{
		ScheduleInfo scheduleInfo = null;
		
		if (scheduleRule != null)
		{
			scheduleInfo = new ScheduleInfo();
			
			// A null rule type throws NullPointerException at the switch; an unknown type yields a
			// null schedule type.
			ScheduleRuleType scheduleRuleType = scheduleRule.getType();
			
			ScheduleType scheduleType = null;
			List<ScheduleRuleParameter> scheduleRuleParams = null;
			int numScheduleRuleParams = 0;
			
			// switch on the schedule rule type
			switch(scheduleRuleType)
			{
				case ON_DATE:
				{
					scheduleType = ScheduleType.ON_DATE;
					// get the parameters
					scheduleRuleParams = scheduleRule.getParams();
					if (scheduleRuleParams != null)
					{
						numScheduleRuleParams = scheduleRuleParams.size();
						// Missing trailing parameters leave the matching fields unset rather than
						// failing; a null parameter list leaves every field unset.
						if (numScheduleRuleParams > 0)
						{
							ScheduleRuleParameter scheduleRuleParam = scheduleRuleParams.get(0);
							String specificDate = scheduleRuleParam.getValue();
							// set the specific date
							scheduleInfo.setSpecificDate(specificDate);
						}
						
						if (numScheduleRuleParams > 1)
						{
							ScheduleRuleParameter scheduleRuleParam = scheduleRuleParams.get(1);
							String specificTime = scheduleRuleParam.getValue();
							// set the scheduled time
							scheduleInfo.setSpecificTime(specificTime);
						}						
					}
					break;
				}
				case EVERY_N_DAYS:
				{
					scheduleType = ScheduleType.EVERY_N_DAYS;
					// get the parameters
					scheduleRuleParams = scheduleRule.getParams();
					if (scheduleRuleParams != null)
					{
						numScheduleRuleParams = scheduleRuleParams.size();
						if (numScheduleRuleParams > 0)
						{
							ScheduleRuleParameter scheduleRuleParam = scheduleRuleParams.get(0);
							String strnDays = scheduleRuleParam.getValue();
							// A value that is not a whole number is skipped and nDays keeps the
							// ScheduleInfo default.
							try
							{
								int nDays = Integer.parseInt(strnDays);
								// set the n number of days
								scheduleInfo.setnDays(nDays);
							}
							catch(NumberFormatException ex){}
						}
						
						if (numScheduleRuleParams > 1)
						{
							ScheduleRuleParameter scheduleRuleParam = scheduleRuleParams.get(1);
							String specificTime = scheduleRuleParam.getValue();
							// set the scheduled time
							scheduleInfo.setSpecificTime(specificTime);
						}						
					}
					break;
				}
				case ON_DAY_EVERY_N_WEEKS:
				{
					scheduleType = ScheduleType.ON_DAY_EVERY_N_WEEKS;
					// get the parameters
					scheduleRuleParams = scheduleRule.getParams();
					if (scheduleRuleParams != null)
					{
						numScheduleRuleParams = scheduleRuleParams.size();
						if (numScheduleRuleParams > 0)
						{
							ScheduleRuleParameter scheduleRuleParam = scheduleRuleParams.get(0);
							String strDayOfWeek = scheduleRuleParam.getValue();
							try
							{
								// Catches Exception because valueOf throws NullPointerException on
								// a null value as well as IllegalArgumentException on an unknown
								// name.
								DayOfWeek dayOfWeek = DayOfWeek.valueOf(strDayOfWeek);
								// set the specific day of the week
								scheduleInfo.setDayOfWeek(dayOfWeek);
							}
							catch(Exception ex){}
						}
						
						if (numScheduleRuleParams > 1)
						{
							ScheduleRuleParameter scheduleRuleParam = scheduleRuleParams.get(1);
							String strnWeeks = scheduleRuleParam.getValue();
							try
							{
								int nWeeks = Integer.parseInt(strnWeeks);
								// set the specific n weeks
								scheduleInfo.setnWeeks(nWeeks);								
							}
							catch(NumberFormatException ex){}
						}
						
						if (numScheduleRuleParams > 2)
						{
							ScheduleRuleParameter scheduleRuleParam = scheduleRuleParams.get(2);
							String specificTime = scheduleRuleParam.getValue();
							// set the scheduled time
							scheduleInfo.setSpecificTime(specificTime);
						}						
					}
					break;
				}
				case N_DAYS_FROM_METADATA:
				{
					scheduleType = ScheduleType.N_DAYS_FROM_METADATA;
					// get the parameters
					scheduleRuleParams = scheduleRule.getParams();
					if (scheduleRuleParams != null)
					{
						numScheduleRuleParams = scheduleRuleParams.size();
						if (numScheduleRuleParams > 0)
						{
							ScheduleRuleParameter scheduleRuleParam = scheduleRuleParams.get(0);
							String strnDays = scheduleRuleParam.getValue();
							try
							{
								int nDays = Integer.parseInt(strnDays);
								// set the specific n days
								scheduleInfo.setnDays(nDays);								
							}
							catch(NumberFormatException ex){}
						}
						
						if (numScheduleRuleParams > 1)
						{
							ScheduleRuleParameter scheduleRuleParam = scheduleRuleParams.get(1);
							String strBeforeAfter = scheduleRuleParam.getValue();
							try
							{
								BeforeAfter beforeAfter = BeforeAfter.valueOf(strBeforeAfter);
								// set the specific before/after
								scheduleInfo.setBeforeAfter(beforeAfter);
							}
							catch(Exception ex){}
						}
						
						if (numScheduleRuleParams > 2)
						{
							ScheduleRuleParameter scheduleRuleParam = scheduleRuleParams.get(2);
							String metadataField = scheduleRuleParam.getValue();
							// set the metadata key
							scheduleInfo.setMetadataField(metadataField);
						}
						
						if (numScheduleRuleParams > 3)
						{
							ScheduleRuleParameter scheduleRuleParam = scheduleRuleParams.get(3);
							String specificTime = scheduleRuleParam.getValue();
							// set the scheduled time
							scheduleInfo.setSpecificTime(specificTime);
						}						
					}
					break;
				}
				case EVERY_N_HOURMINS:
				{
					scheduleType = ScheduleType.EVERY_N_HOURMINS;
					// get the parameters
					scheduleRuleParams = scheduleRule.getParams();
					if (scheduleRuleParams != null)
					{
						numScheduleRuleParams = scheduleRuleParams.size();
						if (numScheduleRuleParams > 0)
						{
							ScheduleRuleParameter scheduleRuleParam = scheduleRuleParams.get(0);
							String strnHourMins = scheduleRuleParam.getValue();
							try
							{
								int nHourMins = Integer.parseInt(strnHourMins);
								// set the specific n hours/mins
								scheduleInfo.setnHourMins(nHourMins);								
							}
							catch(NumberFormatException ex){}
						}
						
						if (numScheduleRuleParams > 1)
						{
							ScheduleRuleParameter scheduleRuleParam = scheduleRuleParams.get(1);
							String timeUnit = scheduleRuleParam.getValue();
							// set the specific time unit
							scheduleInfo.setTimeUnit(timeUnit);
						}
						
						if (numScheduleRuleParams > 2)
						{
							ScheduleRuleParameter scheduleRuleParam = scheduleRuleParams.get(2);
							String specificTime = scheduleRuleParam.getValue();
							// set the scheduled time
							scheduleInfo.setSpecificTime(specificTime);
						}						
					}
					break;
				}
				default:
					break;
			}
			// set schedule type
			scheduleInfo.setScheduleType(scheduleType);
			
			Date startDate = scheduleRule.getStartDate();
			Date endDate = scheduleRule.getEndDate();
			
			// if there is a start date
			if (startDate != null)
			{
				// Only the day is kept, so the end date's 23:59:59.999 from convertScheduleInfo
				// formats back to the same day and round-trips.
				String strStartDate = df.format(startDate);
				// initialize start date
				scheduleInfo.setStrStartDate(strStartDate);				
			}
			
			// if there is an end date
			if (endDate != null)
			{
				String strEndDate = df.format(endDate);
				// initialize end date
				scheduleInfo.setStrEndDate(strEndDate);
			}			
		}
		
		return scheduleInfo;
	}
}
