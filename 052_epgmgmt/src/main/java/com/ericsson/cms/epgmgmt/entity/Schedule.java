/*
 * Maps one row of the SCHEDULE table: a timed airing keyed by provider and schedule id. Each row
 * carries its station, program id, start time, duration in seconds, and many Y/N flags and
 * free-text fields. The three named queries read rows for one provider and station, either sorted
 * by start time or matched on an exact start time. getEndTime derives the end of the airing from
 * startTime and duration, so both must be set before it is called. Child SCHEDULE_GENERIC rows
 * hang off scheduleGenerics and are saved and deleted together with their schedule.
 */
package com.ericsson.cms.epgmgmt.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Type;

/**
 * The persistent object for the SCHEDULE table.
 * 
 */
@Entity
@NamedQueries({
		// Every query filters on the provider part of the embedded key and on the station, and
		// needs PROVIDER_ID and STATIONID bound. The first returns all of a station's airings in
		// start-time order. The second also needs STARTTIME and ENDTIME; JPQL between includes
		// both ends, so an airing starting exactly at ENDTIME is returned. The third matches one
		// exact start time and sets no order. Callers look queries up by these exact names,
		// including the spelling of findSchduleByTimeRange.
		@NamedQuery(name = "Schedule.findIncludeProgByStation", query = "SELECT sch FROM Schedule sch WHERE "
				+ "sch.scheduleId.providerId=:PROVIDER_ID and sch.stationId = :STATIONID  order by sch.startTime"),
		@NamedQuery(name = "Schedule.findSchduleByTimeRange", query = "SELECT sch FROM Schedule sch where "
				+ "sch.scheduleId.providerId=:PROVIDER_ID and "
				+ "sch.stationId = :STATIONID and sch.startTime between :STARTTIME and :ENDTIME order by sch.startTime"),
		@NamedQuery(name = "Schedule.findIncludeProgByStationAndProgram", query = "SELECT sch FROM Schedule sch WHERE "
				+ "sch.scheduleId.providerId=:PROVIDER_ID and "
				+ "sch.stationId = :STATIONID AND sch.startTime = :STARTTIME") })
@Table(name = "SCHEDULE")
public class Schedule extends BaseEntity implements Serializable {
	// Kept fixed at 1; changing it makes instances serialized under the old value unreadable.
	private static final long serialVersionUID = 1L;

	// Composite key of provider id and schedule id. The persistence context matches instances
	// through SchedulePK's equals and hashCode, so both parts must be set before persisting.
	@EmbeddedId
	private SchedulePK scheduleId;

	// Hibernate's yes_no type stores true as Y and false as N in a one-character column. A null
	// Boolean is stored as a null column and read back as null, so callers must handle three
	// states. Every Boolean flag in this class below uses the same mapping.
	@Type(type = "yes_no")
	@Column(name = "BLACKOUT", length = 1)
	private Boolean blackout;

	@Type(type = "yes_no")
	@Column(name = "CABLE_IN_CLASSROOM", length = 1)
	private Boolean cableInClassroom;

	// Unlike the other flags, this column is declared not null, so a flush with cc left null
	// fails.
	@Type(type = "yes_no")
	@Column(name = "CC", nullable = false, length = 1)
	private Boolean cc;

	// The same Y/N mapping, but without an explicit length.
	@Type(type = "yes_no")
	@Column(name = "DIALOG_RATING")
	private Boolean dialogRating;

	@Column(name = "DOLBY", length = 100)
	private String dolby;

	// Held in seconds, as getEndTime converts it with TimeUnit.SECONDS. The column is not null,
	// and getEndTime needs it set.
	@Column(name = "DURATION", nullable = false, precision = 10)
	private Long duration;

	@Type(type = "yes_no")
	@Column(name = "DVS", length = 1)
	private Boolean dvs;

	@Type(type = "yes_no")
	@Column(name = "ENHANCED", length = 1)
	private Boolean enhanced;

	@Type(type = "yes_no")
	@Column(name = "FV_RATING", length = 1)
	private Boolean fvRating;

	@Type(type = "yes_no")
	@Column(name = "HD_TV", length = 1)
	private Boolean hdTv;

	@Type(type = "yes_no")
	@Column(name = "JOINED_IN_PROGRESS", length = 1)
	private Boolean joinedInProgress;

	@Type(type = "yes_no")
	@Column(name = "LANGUAGE_RATING", length = 1)
	private Boolean languageRating;

	@Type(type = "yes_no")
	@Column(name = "LETTERBOX", length = 1)
	private Boolean letterbox;

	@Column(name = "LIVE_TAPE_DELAY", length = 100)
	private String liveTapeDelay;

	// Nothing in this class ties partNumber to noOfParts; any Long, including null, is accepted
	// for either.
	@Column(name = "NO_OF_PARTS", precision = 10)
	private Long noOfParts;

	@Column(name = "PART_NUMBER", precision = 10)
	private Long partNumber;

	@Column(name = "PREMIERE_FINALE", length = 100)
	private String premiereFinale;

	@Type(type = "yes_no")
	@Column(name = "REPEAT", length = 1)
	private Boolean repeat;

	@Type(type = "yes_no")
	@Column(name = "REQUEST_RECORD", length = 1)
	private Boolean requestRecord;

	@Type(type = "yes_no")
	@Column(name = "SAP", length = 1)
	private Boolean sap;

	// Declared not null, so it must be set before persisting.
	@Column(name = "SCHEDULE_LANGUAGE", nullable = false, length = 100)
	private String scheduleLanguage;

	@Type(type = "yes_no")
	@Column(name = "SEX_RATING", length = 1)
	private Boolean sexRating;

	// TIMESTAMP keeps the time of day as well as the date. This field is the sort key of the first
	// two named queries, the range bound of the second and the exact-match value of the third.
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "START_TIME", nullable = false)
	private Date startTime;

	// Optional; may stay null.
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "EXPIRED_TIME")
	private Date expiredTime;
	
	@Type(type = "yes_no")
	@Column(name = "STEREO", length = 1)
	private Boolean stereo;

	@Type(type = "yes_no")
	@Column(name = "SUBTITLED", length = 1)
	private Boolean subtitled;

	@Type(type = "yes_no")
	@Column(name = "THREE_D", length = 1)
	private Boolean threeD;

	// Free text up to 1000 characters, unlike the Y/N rating flags.
	@Column(name = "TV_RATING", length = 1000)
	private String tvRating;

	// Eleven generic text slots of up to 1000 characters each. They are declared in string order
	// (1, 10, 11, 2, ...), not numeric order.
	@Column(name = "USER_DATA1", length = 1000)
	private String userData1;

	@Column(name = "USER_DATA10", length = 1000)
	private String userData10;

	@Column(name = "USER_DATA11", length = 1000)
	private String userData11;

	@Column(name = "USER_DATA2", length = 1000)
	private String userData2;

	@Column(name = "USER_DATA3", length = 1000)
	private String userData3;

	@Column(name = "USER_DATA4", length = 1000)
	private String userData4;

	@Column(name = "USER_DATA5", length = 1000)
	private String userData5;

	@Column(name = "USER_DATA6", length = 1000)
	private String userData6;

	@Column(name = "USER_DATA7", length = 1000)
	private String userData7;

	@Column(name = "USER_DATA8", length = 1000)
	private String userData8;

	@Column(name = "USER_DATA9", length = 1000)
	private String userData9;

	@Type(type = "yes_no")
	@Column(name = "VIOLENCE_RATING", length = 1)
	private Boolean violenceRating;

	// A plain column, not part of the key. ScheduleEventId and ScheduleSeriesAttribute join to
	// this entity on a PROGRAM_ID column together with PROVIDER_ID.
	@Column(name = "PROGRAM_ID")
	private String programId;

	// Bound as STATIONID in all three named queries.
	@Column(name = "STATION_ID")
	private String stationId;
	
	@Column(name = "REF_STATION_ID")
	private String refStationId;

	// Has no @Temporal annotation, unlike startTime and expiredTime.
	@Column(name = "REF_START_TIME")
	private Date refStartTime;

	// The ScheduleGeneric side owns the mapping through its schedule field. With CascadeType.ALL,
	// persisting or removing a schedule does the same to its generics. orphanRemoval deletes a
	// generic row once it is taken out of this list. The list loads lazily, on first access.
	@OneToMany(mappedBy = "schedule", orphanRemoval = true, cascade = {CascadeType.ALL}, fetch = FetchType.LAZY)
	private List<ScheduleGeneric> scheduleGenerics;
	
	
	// Reads through the embedded key, so it throws NullPointerException while scheduleId is unset.
	public Long getProviderId() {
		return scheduleId.getProviderId();
	}
	
	public SchedulePK getScheduleId() {
		return this.scheduleId;
	}

	public void setScheduleId(SchedulePK scheduleId) {
		this.scheduleId = scheduleId;
	}
	
	public Boolean getBlackout() {
		return this.blackout;
	}

	public void setBlackout(Boolean blackout) {
		this.blackout = blackout;
	}

	public Boolean getCableInClassroom() {
		return this.cableInClassroom;
	}

	public void setCableInClassroom(Boolean cableInClassroom) {
		this.cableInClassroom = cableInClassroom;
	}

	public Boolean getCc() {
		return this.cc;
	}

	public void setCc(Boolean cc) {
		this.cc = cc;
	}

	public Boolean getDialogRating() {
		return this.dialogRating;
	}

	public void setDialogRating(Boolean dialogRating) {
		this.dialogRating = dialogRating;
	}

	public String getDolby() {
		return this.dolby;
	}

	public void setDolby(String dolby) {
		this.dolby = dolby;
	}

	public Long getDuration() {
		return this.duration;
	}

	public void setDuration(Long duration) {
		this.duration = duration;
	}

	public Boolean getDvs() {
		return this.dvs;
	}

	public void setDvs(Boolean dvs) {
		this.dvs = dvs;
	}
	
	// Adds duration, in seconds, to startTime. For example, a 20:00:00 start with duration 1800
	// gives 1800000 ms more, so the result is 20:30:00. Throws NullPointerException if startTime
	// or duration is null. A new Date is returned each time; nothing is stored.
	public Date getEndTime() {
		return new Date(startTime.getTime() + TimeUnit.SECONDS.toMillis(duration));
	}

	public Boolean getEnhanced() {
		return this.enhanced;
	}

	public void setEnhanced(Boolean enhanced) {
		this.enhanced = enhanced;
	}

	public Boolean getFvRating() {
		return this.fvRating;
	}

	public void setFvRating(Boolean fvRating) {
		this.fvRating = fvRating;
	}

	public Boolean getHdTv() {
		return this.hdTv;
	}

	public void setHdTv(Boolean hdTv) {
		this.hdTv = hdTv;
	}

	public Boolean getJoinedInProgress() {
		return this.joinedInProgress;
	}

	public void setJoinedInProgress(Boolean joinedInProgress) {
		this.joinedInProgress = joinedInProgress;
	}

	public Boolean getLanguageRating() {
		return this.languageRating;
	}

	public void setLanguageRating(Boolean languageRating) {
		this.languageRating = languageRating;
	}

	public Boolean getLetterbox() {
		return this.letterbox;
	}

	public void setLetterbox(Boolean letterbox) {
		this.letterbox = letterbox;
	}

	public String getLiveTapeDelay() {
		return this.liveTapeDelay;
	}

	public void setLiveTapeDelay(String liveTapeDelay) {
		this.liveTapeDelay = liveTapeDelay;
	}

	public Long getNoOfParts() {
		return this.noOfParts;
	}

	public void setNoOfParts(Long noOfParts) {
		this.noOfParts = noOfParts;
	}

	public Long getPartNumber() {
		return this.partNumber;
	}

	public void setPartNumber(Long partNumber) {
		this.partNumber = partNumber;
	}

	public String getPremiereFinale() {
		return this.premiereFinale;
	}

	public void setPremiereFinale(String premiereFinale) {
		this.premiereFinale = premiereFinale;
	}

	public Boolean getRepeat() {
		return this.repeat;
	}

	public void setRepeat(Boolean repeat) {
		this.repeat = repeat;
	}

	public Boolean getRequestRecord() {
		return this.requestRecord;
	}

	public void setRequestRecord(Boolean requestRecord) {
		this.requestRecord = requestRecord;
	}

	public Boolean getSap() {
		return this.sap;
	}

	public void setSap(Boolean sap) {
		this.sap = sap;
	}

	public String getScheduleLanguage() {
		return this.scheduleLanguage;
	}

	public void setScheduleLanguage(String scheduleLanguage) {
		this.scheduleLanguage = scheduleLanguage;
	}

	public Boolean getSexRating() {
		return this.sexRating;
	}

	public void setSexRating(Boolean sexRating) {
		this.sexRating = sexRating;
	}

	public Date getStartTime() {
		return this.startTime;
	}

	// Stores the caller's Date instance as is, so mutating that Date afterwards changes this
	// entity's start time too.
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Boolean getStereo() {
		return this.stereo;
	}

	public void setStereo(Boolean stereo) {
		this.stereo = stereo;
	}

	public Boolean getSubtitled() {
		return this.subtitled;
	}

	public void setSubtitled(Boolean subtitled) {
		this.subtitled = subtitled;
	}

	public Boolean getThreeD() {
		return this.threeD;
	}

	public void setThreeD(Boolean threeD) {
		this.threeD = threeD;
	}

	public String getTvRating() {
		return this.tvRating;
	}

	public void setTvRating(String tvRating) {
		this.tvRating = tvRating;
	}

	public String getUserData1() {
		return this.userData1;
	}

	public void setUserData1(String userData1) {
		this.userData1 = userData1;
	}

	public String getUserData10() {
		return this.userData10;
	}

	public void setUserData10(String userData10) {
		this.userData10 = userData10;
	}

	public String getUserData11() {
		return this.userData11;
	}

	public void setUserData11(String userData11) {
		this.userData11 = userData11;
	}

	public String getUserData2() {
		return this.userData2;
	}

	public void setUserData2(String userData2) {
		this.userData2 = userData2;
	}

	public String getUserData3() {
		return this.userData3;
	}

	public void setUserData3(String userData3) {
		this.userData3 = userData3;
	}

	public String getUserData4() {
		return this.userData4;
	}

	public void setUserData4(String userData4) {
		this.userData4 = userData4;
	}

	public String getUserData5() {
		return this.userData5;
	}

	public void setUserData5(String userData5) {
		this.userData5 = userData5;
	}

	public String getUserData6() {
		return this.userData6;
	}

	public void setUserData6(String userData6) {
		this.userData6 = userData6;
	}

	public String getUserData7() {
		return this.userData7;
	}

	public void setUserData7(String userData7) {
		this.userData7 = userData7;
	}

	public String getUserData8() {
		return this.userData8;
	}

	public void setUserData8(String userData8) {
		this.userData8 = userData8;
	}

	public String getUserData9() {
		return this.userData9;
	}

	public void setUserData9(String userData9) {
		this.userData9 = userData9;
	}

	public Boolean getViolenceRating() {
		return this.violenceRating;
	}

	public void setViolenceRating(Boolean violenceRating) {
		this.violenceRating = violenceRating;
	}

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public String getProgramId() {
		return programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public String getRefStationId() {
		return refStationId;
	}

	public void setRefStationId(String refStationId) {
		this.refStationId = refStationId;
	}

	public Date getRefStartTime() {
		return refStartTime;
	}

	public void setRefStartTime(Date refStatrtTime) {
		this.refStartTime = refStatrtTime;
	}

	public Date getExpiredTime() {
		return expiredTime;
	}

	public void setExpiredTime(Date expiredTime) {
		this.expiredTime = expiredTime;
	}

	@Override
	public String toString() {
		// Uses only scalar fields and the key, so printing never triggers loading of the lazy
		// scheduleGenerics list. A null key or field prints as null.
		return "[" +this.scheduleId +"] - " + programId + " - " +
				startTime + " - " + duration;
	}

	// Lazily loaded, so reading it after the owning session is closed can throw Hibernate's
	// LazyInitializationException.
	public List<ScheduleGeneric> getScheduleGenerics() {
		return scheduleGenerics;
	}

	// With orphanRemoval, Hibernate tracks the collection instance it loaded. On a managed entity,
	// change that list in place; swapping in a new list can make the next flush fail.
	public void setScheduleGenerics(List<ScheduleGeneric> scheduleGenerics) {
		this.scheduleGenerics = scheduleGenerics;
	}
	
}
