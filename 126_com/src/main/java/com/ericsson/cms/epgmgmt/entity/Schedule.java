/*
 * Maps one airing of a program on a station to a row of the SCHEDULE table. Each row holds start
 * and end times, a duration, a set of yes/no feature flags, rating and text fields, and eleven
 * free-form user data columns. Each airing refers to one Program and one Station through required
 * foreign keys. The Station side lists its airings through a collection mapped by the station
 * field here. The named query returns the airings of one station that overlap a time window,
 * sorted by start time. Apart from toString, the methods only store and return field values and
 * check nothing about how times, duration and flags relate.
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
 * The named query keeps an airing if it starts inside the window, ends inside it, or starts before
 * and ends after it. JPQL BETWEEN includes both bounds. For a window of 10:00 to 11:00, an airing
 * of 09:30–10:15 matches on its end, 10:30–12:00 matches on its start, and 09:00–12:00 matches on
 * the last clause. An airing of 08:00–10:00 also matches, because its end equals STARTTIME. A row
 * with a null END_TIME can match only through the start clause. Callers must bind STATIONID,
 * STARTTIME and ENDTIME.
 */
@Entity
@Table(name = "SCHEDULE")
@NamedQueries(
                @NamedQuery(name = "Schedule.findIncludeProgByStation", query = "SELECT sch FROM Schedule sch WHERE sch.station.stationId = :STATIONID "
                                + "AND ( (sch.startTime BETWEEN :STARTTIME and :ENDTIME OR sch.endTime BETWEEN :STARTTIME and :ENDTIME) OR (sch.startTime < :STARTTIME and sch.endTime > :ENDTIME) ) ORDER BY sch.startTime"))
public class Schedule extends BaseEntity implements Serializable {

   private static final long serialVersionUID = 1L;
   /**
    * The primary key is drawn from the database sequence SCHEDULE_SEQ when the row is first
    * persisted. Because it is a primitive long, an object that was never saved reads 0 here, not
    * null.
    */
   @Id
   @GeneratedValue(generator = "SCHEDULE_SCHEDULEID_GENERATOR", strategy = GenerationType.SEQUENCE)
   @SequenceGenerator(name = "SCHEDULE_SCHEDULEID_GENERATOR", sequenceName = "SCHEDULE_SEQ")
   @Column(name = "SCHEDULE_ID", unique = true, nullable = false, precision = 19)
   private long scheduleId;
   /**
    * Each field mapped with the Hibernate yes_no type is stored as a single Y or N character, and
    * a null Boolean is written as a null column. The same holds for every flag below that carries
    * this annotation.
    */
   @Type(type = "yes_no")
   @Column(name = "BLACKOUT", length = 1)
   private Boolean blackout;
   @Type(type = "yes_no")
   @Column(name = "CABLE_IN_CLASSROOM", length = 1)
   private Boolean cableInClassroom;
   /**
    * Unlike the other flags, the CC column is NOT NULL. This must therefore be set to true or
    * false before the row is inserted, or the insert is rejected.
    */
   @Type(type = "yes_no")
   @Column(name = "CC", nullable = false, length = 1)
   private Boolean cc;
   @Type(type = "yes_no")
   @Column(name = "DIALOG_RATING")
   private Boolean dialogRating;
   @Column(name = "DOLBY", length = 100)
   private String dolby;
   /**
    * This is a required column. Nothing in this class derives it from startTime and endTime or
    * compares it with them, so callers keep all three consistent themselves.
    */
   @Column(name = "DURATION", nullable = false, precision = 10)
   private Long duration;
   @Type(type = "yes_no")
   @Column(name = "DVS", length = 1)
   private Boolean dvs;
   /**
    * The end time may be null, unlike startTime. With a null end, the named query can only match
    * this row by its start time.
    */
   @Temporal(TemporalType.TIMESTAMP)
   @Column(name = "END_TIME")
   private Date endTime;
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
   /**
    * The value is stored as the enum constant's name, so reordering LiveTapeDelayEnum constants
    * leaves stored rows readable. Renaming a constant makes rows holding the old name fail to
    * load.
    */
   @Enumerated(EnumType.STRING)
   @Column(name = "LIVE_TAPE_DELAY", length = 100)
   private LiveTapeDelayEnum liveTapeDelay;
   /**
    * No rule here ties partNumber to noOfParts. Either may be null, and a part number larger than
    * the part count is accepted as is.
    */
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
   /**
    * This is a required column, so a null language makes the insert fail.
    */
   @Column(name = "SCHEDULE_LANGUAGE", nullable = false, length = 100)
   private String scheduleLanguage;
   @Type(type = "yes_no")
   @Column(name = "SEX_RATING", length = 1)
   private Boolean sexRating;
   /**
    * Start time is required. The named query uses it both in the window test and to order its
    * results.
    */
   @Temporal(TemporalType.TIMESTAMP)
   @Column(name = "START_TIME", nullable = false)
   private Date startTime;
   @Type(type = "yes_no")
   @Column(name = "STEREO", length = 1)
   private Boolean stereo;
   @Type(type = "yes_no")
   @Column(name = "SUBTITLED", length = 1)
   private Boolean subtitled;
   @Type(type = "yes_no")
   @Column(name = "THREE_D", length = 1)
   private Boolean threeD;
   @Column(name = "TV_RATING", length = 1000)
   private String tvRating;
   /**
    * There are eleven free-form text columns of up to 1000 characters each. The fields follow the
    * column names sorted as text, so USER_DATA10 and USER_DATA11 sit between USER_DATA1 and
    * USER_DATA2.
    */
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
   /**
    * The program is loaded eagerly. When the schedule is fetched by id, the join fetch mode pulls
    * the program in the same SQL select. When the schedule is loaded through a query, Hibernate
    * does not apply the join mode and fetches the program with a separate select instead.
    */
   @ManyToOne(fetch = FetchType.EAGER)
   @JoinColumn(name = "PROGRAM_ID", nullable = false)
   @Fetch(FetchMode.JOIN)
   private Program program;
   /**
    * This side owns the STATION_ID foreign key that Station.schedules maps by. As a many-to-one
    * with no fetch type given, JPA loads it eagerly.
    */
   @ManyToOne
   @JoinColumn(name = "STATION_ID", nullable = false)
   private Station station;

   public long getScheduleId() {
      return scheduleId;
   }

   public void setScheduleId(long scheduleId) {
      this.scheduleId = scheduleId;
   }

   public Boolean getBlackout() {
      return blackout;
   }

   public void setBlackout(Boolean blackout) {
      this.blackout = blackout;
   }

   public Boolean getCableInClassroom() {
      return cableInClassroom;
   }

   public void setCableInClassroom(Boolean cableInClassroom) {
      this.cableInClassroom = cableInClassroom;
   }

   public Boolean getCc() {
      return cc;
   }

   public void setCc(Boolean cc) {
      this.cc = cc;
   }

   public Boolean getDialogRating() {
      return dialogRating;
   }

   public void setDialogRating(Boolean dialogRating) {
      this.dialogRating = dialogRating;
   }

   public String getDolby() {
      return dolby;
   }

   public void setDolby(String dolby) {
      this.dolby = dolby;
   }

   public Long getDuration() {
      return duration;
   }

   public void setDuration(Long duration) {
      this.duration = duration;
   }

   public Boolean getDvs() {
      return dvs;
   }

   public void setDvs(Boolean dvs) {
      this.dvs = dvs;
   }

   public Date getEndTime() {
      return endTime;
   }

   public void setEndTime(Date endTime) {
      this.endTime = endTime;
   }

   public Boolean getEnhanced() {
      return enhanced;
   }

   public void setEnhanced(Boolean enhanced) {
      this.enhanced = enhanced;
   }

   public Boolean getFvRating() {
      return fvRating;
   }

   public void setFvRating(Boolean fvRating) {
      this.fvRating = fvRating;
   }

   public Boolean getHdTv() {
      return hdTv;
   }

   public void setHdTv(Boolean hdTv) {
      this.hdTv = hdTv;
   }

   public Boolean getJoinedInProgress() {
      return joinedInProgress;
   }

   public void setJoinedInProgress(Boolean joinedInProgress) {
      this.joinedInProgress = joinedInProgress;
   }

   public Boolean getLanguageRating() {
      return languageRating;
   }

   public void setLanguageRating(Boolean languageRating) {
      this.languageRating = languageRating;
   }

   public Boolean getLetterbox() {
      return letterbox;
   }

   public void setLetterbox(Boolean letterbox) {
      this.letterbox = letterbox;
   }

   public LiveTapeDelayEnum getLiveTapeDelay() {
      return liveTapeDelay;
   }

   public void setLiveTapeDelay(LiveTapeDelayEnum liveTapeDelay) {
      this.liveTapeDelay = liveTapeDelay;
   }

   public Long getNoOfParts() {
      return noOfParts;
   }

   public void setNoOfParts(Long noOfParts) {
      this.noOfParts = noOfParts;
   }

   public Long getPartNumber() {
      return partNumber;
   }

   public void setPartNumber(Long partNumber) {
      this.partNumber = partNumber;
   }

   public String getPremiereFinale() {
      return premiereFinale;
   }

   public void setPremiereFinale(String premiereFinale) {
      this.premiereFinale = premiereFinale;
   }

   public Boolean getRepeat() {
      return repeat;
   }

   public void setRepeat(Boolean repeat) {
      this.repeat = repeat;
   }

   public Boolean getRequestRecord() {
      return requestRecord;
   }

   public void setRequestRecord(Boolean requestRecord) {
      this.requestRecord = requestRecord;
   }

   public Boolean getSap() {
      return sap;
   }

   public void setSap(Boolean sap) {
      this.sap = sap;
   }

   public String getScheduleLanguage() {
      return scheduleLanguage;
   }

   public void setScheduleLanguage(String scheduleLanguage) {
      this.scheduleLanguage = scheduleLanguage;
   }

   public Boolean getSexRating() {
      return sexRating;
   }

   public void setSexRating(Boolean sexRating) {
      this.sexRating = sexRating;
   }

   /**
    * This returns the stored Date object itself. A caller that mutates it changes this entity's
    * start time as well.
    */
   public Date getStartTime() {
      return startTime;
   }

   public void setStartTime(Date startTime) {
      this.startTime = startTime;
   }

   public Boolean getStereo() {
      return stereo;
   }

   public void setStereo(Boolean stereo) {
      this.stereo = stereo;
   }

   public Boolean getSubtitled() {
      return subtitled;
   }

   public void setSubtitled(Boolean subtitled) {
      this.subtitled = subtitled;
   }

   public Boolean getThreeD() {
      return threeD;
   }

   public void setThreeD(Boolean threeD) {
      this.threeD = threeD;
   }

   public String getTvRating() {
      return tvRating;
   }

   public void setTvRating(String tvRating) {
      this.tvRating = tvRating;
   }

   public String getUserData1() {
      return userData1;
   }

   public void setUserData1(String userData1) {
      this.userData1 = userData1;
   }

   public String getUserData10() {
      return userData10;
   }

   public void setUserData10(String userData10) {
      this.userData10 = userData10;
   }

   public String getUserData11() {
      return userData11;
   }

   public void setUserData11(String userData11) {
      this.userData11 = userData11;
   }

   public String getUserData2() {
      return userData2;
   }

   public void setUserData2(String userData2) {
      this.userData2 = userData2;
   }

   public String getUserData3() {
      return userData3;
   }

   public void setUserData3(String userData3) {
      this.userData3 = userData3;
   }

   public String getUserData4() {
      return userData4;
   }

   public void setUserData4(String userData4) {
      this.userData4 = userData4;
   }

   public String getUserData5() {
      return userData5;
   }

   public void setUserData5(String userData5) {
      this.userData5 = userData5;
   }

   public String getUserData6() {
      return userData6;
   }

   public void setUserData6(String userData6) {
      this.userData6 = userData6;
   }

   public String getUserData7() {
      return userData7;
   }

   public void setUserData7(String userData7) {
      this.userData7 = userData7;
   }

   public String getUserData8() {
      return userData8;
   }

   public void setUserData8(String userData8) {
      this.userData8 = userData8;
   }

   public String getUserData9() {
      return userData9;
   }

   public void setUserData9(String userData9) {
      this.userData9 = userData9;
   }

   public Boolean getViolenceRating() {
      return violenceRating;
   }

   public void setViolenceRating(Boolean violenceRating) {
      this.violenceRating = violenceRating;
   }

   public Program getProgram() {
      return program;
   }

   /**
    * Setting the program here is what writes PROGRAM_ID.
    */
   public void setProgram(Program program) {
      this.program = program;
   }

   public Station getStation() {
      return station;
   }

   /**
    * Only this field decides STATION_ID in the database. The target Station's schedules set is not
    * updated in memory by this call, so code that reads that set in the same session will not see
    * this airing until it is reloaded.
    */
   public void setStation(Station station) {
      this.station = station;
   }

   /**
    * The output takes the form "[42] - <program> - <start> - <end> - 30". The dates appear in
    * Date's default format in the JVM's time zone, and the station is left out.
    */
   @Override
   public String toString() {
      // An instance whose program has not been set yet prints null in its place. The column itself
      // forbids null, but a new
      // or half-built object can still lack it. It also calls Program.toString, so if that method
      // prints its schedules, output could recurse back into this one.
      String retVal = "[" + this.scheduleId + "] - " + this.program + " - " + this.startTime + " - " + this.endTime + " - " + this.duration;
      return retVal;
   }

}
