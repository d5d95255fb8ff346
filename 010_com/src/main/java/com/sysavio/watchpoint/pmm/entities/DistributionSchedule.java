package com.sysavio.watchpoint.pmm.entities;

import java.util.Date;

/**
 * Represents a Distribution Schedule. Distribution Schedules represent
 * Distribution Lists scheduled from and used by the Scheduler interface
 * to communicate Pitch Lists. 
 *
 */

public class DistributionSchedule extends Schedule {

	private static final long serialVersionUID = -9175705518061060501L;
	
	/**
	 * Transient, so it is not kept through Java serialization.
	 */
	protected transient String partner;
	
	public DistributionSchedule() {
	}

	/**
	 * Instantiate the PitchList supplying a contextID and pitchDate.
	 * To be used for Distribution (non-source) Partners. 
	 * 
	 * @param contextID The contextID of the destination tracking partner
	 * @param pitchDate The date the Pitch List becomes active
	 */
	
	public DistributionSchedule(Long contextID, Date pitchDate) {
		// A null source partner marks a distribution (non-source) schedule.
		super(null, pitchDate);
		this.contextID = contextID;
	}
	
	/**
	 * Instantiate the PitchList supplying a sourcePartnerID, contextID and pitchDate.
	 * To be used for Source Partners. 
	 * 
	 * @param sourcePartnerID
	 * @param contextID
	 * @param pitchDate
	 */
	public DistributionSchedule(Long sourcePartnerID, Long contextID, Date pitchDate) {
		super(sourcePartnerID, pitchDate);
		this.contextID = contextID;
	}


	public Date getPitchDate() {
		return date;
	}
	
	/**
	 * Goes through setDate, so seconds and milliseconds are truncated.
	 */
	public void setPitchDate(Date date) {
		this.setDate(date);
	}
	
	public String getPartner() {
		return partner;
	}
	
	public void setPartner(String partner) {
		this.partner = partner;
	}
	
	/**
	 * Always reports PITCH, whichever constructor was used.
	 */
	public TitleListType getType() {
		return TitleListType.PITCH;
	}
	
	public String toString() {
		return super.toString() + ", pitch date " + getPitchDate();
	}

}
