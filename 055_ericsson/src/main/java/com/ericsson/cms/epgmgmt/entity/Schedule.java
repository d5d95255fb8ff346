/*
 * Maps one airing of a program on a station to the SCHEDULE table: its time window, duration, part
 * numbering, accessibility and content flags, ratings and eleven free user-data columns. Callers
 * fill it through plain getters and setters. The two named queries read the schedules that overlap
 * a time window for one station, and the overall time span of all schedules. Each Boolean flag is
 * stored as a Y/N character, so it can also be null unless its column forbids that.
 */
package com.ericsson.cms.epgmgmt.entity;

import com.ericsson.cms.epgmgmt.entity.enumeration.LiveTapeDelayEnum;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.Type;

/**
 * Schedule.minMaxTime returns one row of two values: the earliest start and the latest end over
 * every schedule of every station. The aggregates skip null end times, and on an empty table both
 * values are null.
 */
@Entity
@NamedQueries({
// A schedule matches when its start or its end lies in the window, bounds inclusive, or when it
// spans the whole window. For a 10:00–11:00 window, 09:00–10:30 matches by its end, 10:45–12:00 by
// its start and 09:00–12:00 by the last clause. 08:00–10:00 also matches, because BETWEEN includes
// the bound. A row with a null end can match only through its start, and results come back in
// start order.
@NamedQuery(name="Schedule.findIncludeProgByStation",
                query="SELECT sch FROM Schedule sch WHERE sch.station.stationId = :STATIONID AND "+
                             "( "+
                             "(sch.startTime BETWEEN :STARTTIME and :ENDTIME OR sch.endTime BETWEEN :STARTTIME and :ENDTIME) OR "+
                             "(sch.startTime < :STARTTIME and sch.endTime > :ENDTIME) "+
                             ") "+
                             "ORDER BY sch.startTime"
                             ),
@NamedQuery(
                name = "Schedule.minMaxTime",
                query = "SELECT min(sch.startTime), max(sch.endTime) FROM Schedule sch"
)
})
@Table(name="SCHEDULE")
public class Schedule extends BaseEntity implements Serializable {
	// Fixed version id for Java serialization. Changing it makes previously serialized instances
	// fail to deserialize.
	private static final long serialVersionUID = 1L;

	// Ids come from SCHEDULE_SEQ on persist, and a new Schedule reports 0 until then. Precision 19
	// covers any long, since 9223372036854775807 has 19 digits.
	@Id
	@SequenceGenerator(name="SCHEDULE_SCHEDULEID_GENERATOR", sequenceName="SCHEDULE_SEQ")
	@GeneratedValue(strategy=GenerationType.SEQUENCE, generator="SCHEDULE_SCHEDULEID_GENERATOR")
	@Column(name="SCHEDULE_ID", unique=true, nullable=false, precision=19)
	private long scheduleId;

	// Hibernate's yes_no type writes true as 'Y' and false as 'N' in the one-character column. A
	// null Boolean is stored as NULL.
	@Type(type="yes_no")
	@Column(name="BLACKOUT", length=1)
	private Boolean blackout;

	@Type(type="yes_no")
	@Column(name="CABLE_IN_CLASSROOM", length=1)
	private Boolean cableInClassroom;

	// Unlike the other flags, cc must be non-null when the row is written, because its column is
	// declared not nullable.
	@Type(type="yes_no")
	@Column(name="CC", nullable=false, length=1)
	private Boolean cc;

	@Type(type="yes_no")
	@Column(name="DIALOG_RATING")
	private Boolean dialogRating;

	@Column(name="DOLBY", length=100)
	private String dolby;

	// Duration is required and limited to 10 digits, so values above 9999999999 exceed the
	// declared column precision even though Long can hold them.
	@Column(name="DURATION", nullable=false, precision=10)
	private Long duration;

	@Type(type="yes_no")
	@Column(name="DVS", length=1)
	private Boolean dvs;

    // End time is optional at the column level, unlike the required start time.
    @Temporal( TemporalType.TIMESTAMP)
	@Column(name="END_TIME")
    private Date endTime;

	@Type(type="yes_no")
	@Column(name="ENHANCED", length=1)
	private Boolean enhanced;

	@Type(type="yes_no")
	@Column(name="FV_RATING", length=1)
	private Boolean fvRating;

	@Type(type="yes_no")
	@Column(name="HD_TV", length=1)
	private Boolean hdTv;

	@Type(type="yes_no")
	@Column(name="JOINED_IN_PROGRESS", length=1)
	private Boolean joinedInProgress;

	@Type(type="yes_no")
	@Column(name="LANGUAGE_RATING", length=1)
	private Boolean languageRating;

	@Type(type="yes_no")
	@Column(name="LETTERBOX", length=1)
	private Boolean letterbox;

	// The enum is stored by constant name. Renaming a LiveTapeDelayEnum constant leaves existing
	// rows unreadable, while reordering the constants does not affect them.
	@Enumerated(value=EnumType.STRING)
	@Column(name="LIVE_TAPE_DELAY", length=100)
	private LiveTapeDelayEnum liveTapeDelay;

	// Part count and part number are independent nullable columns, and this class does not relate
	// one to the other.
	@Column(name="NO_OF_PARTS", precision=10)
	private Long noOfParts;

	@Column(name="PART_NUMBER", precision=10)
	private Long partNumber;

	@Column(name="PREMIERE_FINALE", length=100)
	private String premiereFinale;

	@Type(type="yes_no")
	@Column(name="REPEAT", length=1)
	private Boolean repeat;

	@Type(type="yes_no")
	@Column(name="REQUEST_RECORD", length=1)
	private Boolean requestRecord;

	@Type(type="yes_no")
	@Column(name="SAP", length=1)
	private Boolean sap;

	// Language is a required column of up to 100 characters and must be set before the row is
	// written.
	@Column(name="SCHEDULE_LANGUAGE", nullable=false, length=100)
	private String scheduleLanguage;

	@Type(type="yes_no")
	@Column(name="SEX_RATING", length=1)
	private Boolean sexRating;

    // Start time is required, and both named queries read it.
    @Temporal( TemporalType.TIMESTAMP)
	@Column(name="START_TIME", nullable=false)
    private Date startTime;

	@Type(type="yes_no")
	@Column(name="STEREO", length=1)
	private Boolean stereo;

	@Type(type="yes_no")
	@Column(name="SUBTITLED", length=1)
	private Boolean subtitled;

	@Type(type="yes_no")
	@Column(name="THREE_D", length=1)
	private Boolean threeD;

	// This rating is free text of up to 1000 characters, not a Y/N flag like the other rating
	// fields.
	@Column(name="TV_RATING", length=1000)
	private String tvRating;

	// The eleven user-data columns are unstructured text of up to 1000 characters each. They are
	// declared in text order: 1, then 10 and 11, then 2 to 9.
	@Column(name="USER_DATA1", length=1000)
	private String userData1;

	@Column(name="USER_DATA10", length=1000)
	private String userData10;

	@Column(name="USER_DATA11", length=1000)
	private String userData11;

	@Column(name="USER_DATA2", length=1000)
	private String userData2;

	@Column(name="USER_DATA3", length=1000)
	private String userData3;

	@Column(name="USER_DATA4", length=1000)
	private String userData4;

	@Column(name="USER_DATA5", length=1000)
	private String userData5;

	@Column(name="USER_DATA6", length=1000)
	private String userData6;

	@Column(name="USER_DATA7", length=1000)
	private String userData7;

	@Column(name="USER_DATA8", length=1000)
	private String userData8;

	@Column(name="USER_DATA9", length=1000)
	private String userData9;

	@Type(type="yes_no")
	@Column(name="VIOLENCE_RATING", length=1)
	private Boolean violenceRating;

	//many-to-one association to Program
    @ManyToOne(fetch=FetchType.EAGER)
	@JoinColumn(name="PROGRAM_ID", nullable=false)
	@Fetch(FetchMode.JOIN)
    private Program program;

	//many-to-one association to Station
	@ManyToOne
	@JoinColumn(name="STATION_ID", nullable=false)
    private Station station;

	// JPA needs this no-argument constructor to instantiate the rows it loads. Every field starts
	// null, except the id, which starts at 0.
	public Schedule() {
	}

	public long getScheduleId() {
		return this.scheduleId;
	}

	public void setScheduleId(long scheduleId) {
		this.scheduleId = scheduleId;
	}

	// The flag getters return the wrapper, so a caller that unboxes a null flag gets a
	// NullPointerException.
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

	// Returns the stored Date itself, so mutating it changes this schedule's end time.
	public Date getEndTime() {
		return this.endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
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

	public LiveTapeDelayEnum getLiveTapeDelay() {
		return this.liveTapeDelay;
	}

	public void setLiveTapeDelay(LiveTapeDelayEnum liveTapeDelay) {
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

	// Keeps the caller's Date object as is, so later changes to that Date change the schedule's
	// start time.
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

	// Program is mapped eager, so it is loaded together with the schedule, and this getter returns
	// it without a further lazy load.
	public Program getProgram() {
		return this.program;
	}

	public void setProgram(Program program) {
		this.program = program;
	}

	// Station uses the JPA default for many-to-one, which is also eager. The overlap query filters
	// on this station's stationId.
	public Station getStation() {
		return this.station;
	}

	public void setStation(Station station) {
		this.station = station;
	}

	// Output has the shape [id] - program - start - end - duration, with the program rendered by
	// its own toString.
	@Override
	public String toString() {
		// Prints null in place of a program that has not been set yet; a persisted schedule always
		// has one because PROGRAM_ID is not nullable.
		String retVal = "[" + this.scheduleId + "] - " + this.program + " - " + this.startTime + " - " + this.endTime + " - " + this.duration;
		return retVal;
	}
}
