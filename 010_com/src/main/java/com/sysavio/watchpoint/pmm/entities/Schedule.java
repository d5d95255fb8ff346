package com.sysavio.watchpoint.pmm.entities;

import java.util.Calendar;
import java.util.Date;

/**
 * Represents a schedule.  A schedule is a list of assets. In source
 * scheduling the schedule represents assets which will air, according to the 
 * source (e.g., channel). In distribution scheduling (which is concerned with 
 * the schedule for distribution lists) the schedule represents assets that reside
 * at a distribution Partner site.
 * 
 *
 *
 */
public abstract class Schedule extends AssetList {

	private static final long serialVersionUID = 2537193450300694285L;

	protected Date date; //in source schedules, the date the schedule becomes active, in distribution sites, the pitch date
	protected Long sourcePartnerID; //source Partner or null for distribution partners (in distribution schedules this represents the assets at the sourcePartner site)
	protected Long contextID; //platform Partner
	protected ScheduleStatus status;
	
	/**
	 * The status of the Schedule is always by default NEW.
	 */
	
	protected Schedule() {
		this.status = ScheduleStatus.NEW;
	}
	
	
	/**
	 * The date is stored through a mutator which resets its seconds and
	 * milliseconds to zero.
	 * 
	 * @param sourcePartnerID
	 * @param date
	 */
	protected Schedule(Long sourcePartnerID, Date date) {
		this.sourcePartnerID = sourcePartnerID;
		this.setDate(date);
		this.status = ScheduleStatus.NEW;
	}
	
	/**
	 * Truncates to the minute, for example 10:15:42.500 becomes 10:15:00.000, in the default time
	 * zone; a null date throws.
	 */
	protected void setDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);		
		this.date = cal.getTime();
	}
	
	public Long getSourcePartnerID() {
		return sourcePartnerID;
	}	

	public void setSourcePartnerID(Long sourcePartnerID) {
		this.sourcePartnerID = sourcePartnerID;
	}

	public Long getContextID() {
		return contextID;
	}

	public void setContextID(Long contextID) {
		this.contextID = contextID;
	}

	public ScheduleStatus getStatus() {
		return status;
	}
	
	public void setStatus(ScheduleStatus status) {
		this.status = status;
	}

	/**
	 * Already minute-truncated, and the stored Date itself is returned, so a caller that mutates
	 * it bypasses the truncation.
	 */
	public Date getDate() {
		return this.date; //READ ONLY! getter/setter value is converted
	}
	
	protected String providerID;	
	
	public String getProviderID() {
		return providerID;
	}
	
	public void setProviderID(String providerID) {
		this.providerID = providerID;
	}	
	
}
