/*
 * GWT-serializable value object for one scheduled airing on a station, extending UIUserDatas for
 * its user data values. Most members are plain accessors. The computed ones derive the end time
 * from startTime plus duration, report whether a reference station and reference start time are
 * both set, and read the title and program id through the attached UiProgram. copy builds a new
 * schedule field by field, duplicating the program and the user data array but sharing lists and
 * Date objects with the source. The time zone name and offset default to "UTC" and 0 and can be
 * set together through setScheduleTimeZoneInfo.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Date;
import java.util.List;

public class UiSchedule extends UIUserDatas implements IsSerializable {

    private String  providerId;

    private String  scheduleId;

    private String  stationId;

    /**
     * These flags are Boolean wrappers, so null stays distinct from false; of the flags, only cc
     * starts with a value, true.
     */
    private Boolean blackout;

    private Boolean cableInClassroom;

    private Boolean cc           = true;

    private Boolean dialogRating;

    private String  dolby;

    // in seconds
    private long    duration     = 1800;

    private Boolean dvs;

    private Boolean enhanced;

    private Boolean fvRating;

    private Boolean hdTv;

    private Boolean joinedInProgress;

    private Boolean languageRating;

    private Boolean letterbox;

    private String  liveTapeDelay;

    private Long    noOfParts;

    private Long    partNumber;

    private String  premiereFinale;

    private Boolean repeat;

    private Boolean requestRecord;

    private Boolean sap;

    private String  scheduleLanguage;

    private Boolean sexRating;

    /**
     * Epoch milliseconds: getStartTimeWithDateType passes it straight to new Date(long), and
     * getEndTime adds milliseconds to it.
     */
    private long    startTime;

    private Date    updateDate;

    private Boolean stereo;

    private Boolean subtitled;

    private Boolean threeD;

    private String  tvRating;

    private Boolean violenceRating;

    /**
     * This and refStartTime are read together by isUpdateSchedule.
     */
    private String  refStationId;

    private Date    refStartTime;

    private String  expiredTime;

    private UiProgram          uiProgram;

    /**
     * Shared by reference with any copy made through copy, as is generics.
     */
    private List<UiEntityMapping> userDataNames;

    private List<UIGeneric> generics;

    /**
     * Name and offset are separate fields, so setScheduleTimeZone alone leaves the offset as it
     * was.
     */
    private String scheduleTimeZone = "UTC";
    
    private int scheduleTimeZoneOffsetInMinutes = 0;

    
    /**
     * Assigns each field of this class. Strings and wrappers are immutable, but the two Date
     * objects are mutable and shared, so changing updateDate or refStartTime in place through one
     * instance shows in the other.
     */
    public UiSchedule copy() {
        UiSchedule uiSchedule = new UiSchedule();
        uiSchedule.providerId = providerId;
        uiSchedule.scheduleId = scheduleId;
        uiSchedule.stationId = stationId;
        uiSchedule.blackout = blackout;
        uiSchedule.cableInClassroom = cableInClassroom;
        uiSchedule.cc = cc;
        uiSchedule.dialogRating = dialogRating;
        uiSchedule.dolby = dolby;
        uiSchedule.duration = duration;
        uiSchedule.dvs = dvs;
        uiSchedule.enhanced = enhanced;
        uiSchedule.fvRating = fvRating;
        uiSchedule.hdTv = hdTv;
        uiSchedule.joinedInProgress = joinedInProgress;

        uiSchedule.languageRating = languageRating;
        uiSchedule.letterbox = letterbox;
        uiSchedule.liveTapeDelay = liveTapeDelay;
        uiSchedule.noOfParts = noOfParts;
        uiSchedule.partNumber = partNumber;
        uiSchedule.premiereFinale = premiereFinale;
        uiSchedule.repeat = repeat;
        uiSchedule.requestRecord = requestRecord;
        uiSchedule.sap = sap;
        uiSchedule.scheduleLanguage = scheduleLanguage;
        uiSchedule.sexRating = sexRating;
        uiSchedule.startTime = startTime;
        uiSchedule.updateDate = updateDate;
        uiSchedule.stereo = stereo;
        uiSchedule.subtitled = subtitled;
        uiSchedule.threeD = threeD;
        uiSchedule.tvRating = tvRating;
        uiSchedule.violenceRating = violenceRating;
        // Only the program is duplicated, through its own copy(). A schedule with no program
        // throws NullPointerException here.
        uiSchedule.uiProgram = uiProgram.copy();
        uiSchedule.refStartTime = refStartTime;
        uiSchedule.refStationId = refStationId;
        uiSchedule.expiredTime = expiredTime;
        // Builds a fresh String array from the user data values, so the copy can replace entries
        // without touching the source. Reading .length requires the source array to be non-null.
        uiSchedule.setUserDatas(Lists.newArrayList(this.getUserDatas()).toArray(new String[this.getUserDatas().length]));
        // The user data names list and the generics list below are the same list objects as in the
        // source, so adding to one adds to both.
        uiSchedule.setUserDataNames(this.getUserDataNames());
        uiSchedule.generics = this.generics;

        uiSchedule.scheduleTimeZone =  this.scheduleTimeZone;
        uiSchedule.scheduleTimeZoneOffsetInMinutes = this.scheduleTimeZoneOffsetInMinutes;
        
        return uiSchedule;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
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

    /**
     * Boxes the primitive duration; setDuration unboxes its argument, so passing null throws
     * NullPointerException.
     */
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

    /**
     * Duration is in seconds and startTime in milliseconds, hence the factor 1000. A start of
     * 1,000,000 with the default 1800 s gives 1,000,000 + 1,800,000 = 2,800,000.
     */
    public long getEndTime() {
        return startTime + duration * 1000;
    }

    /**
     * Builds a new Date on every call, so changing the returned object does not affect the
     * schedule.
     */
    public Date getEndTimeWithDateType() {
        return new Date(getEndTime());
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

    public String getLiveTapeDelay() {
        return liveTapeDelay;
    }

    public void setLiveTapeDelay(String liveTapeDelay) {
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

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * A new Date on each call, built from the millisecond start time.
     */
    public Date getStartTimeWithDateType() {
        return new Date(startTime);
    }

    public void setStartTime(long startTime) {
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

    public Boolean getViolenceRating() {
        return violenceRating;
    }

    public void setViolenceRating(Boolean violenceRating) {
        this.violenceRating = violenceRating;
    }

    public void setUiProgram(UiProgram uiProgram) {
        this.uiProgram = uiProgram;
    }

    public UiProgram getUiProgram() {
        return uiProgram;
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

    public void setRefStartTime(Date refStartTime) {
        this.refStartTime = refStartTime;
    }

    /**
     * True only when the reference station id is neither null nor empty and a reference start time
     * is set; either one alone gives false.
     */
    public boolean isUpdateSchedule() {

        return !Strings.isNullOrEmpty(getRefStationId())
                && getRefStartTime() != null;
    }

    /**
     * Needs a program to be set; with none this throws NullPointerException, as does getProgramId.
     */
    public String getProgramTitle() {
        return getUiProgram().getTitle();
    }
    
    public List<UiEntityMapping> getUserDataNames() {
        return userDataNames;
    }

    public void setUserDataNames(List<UiEntityMapping> userDataNames) {
        this.userDataNames = userDataNames;
    }

    public String getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(String expiredTime) {
        this.expiredTime = expiredTime;
    }

    public List<UIGeneric> getGenerics() {
        return generics;
    }

    public void setGenerics(List<UIGeneric> generics) {
        this.generics = generics;
    }

    public String getProgramId() {
        return getUiProgram().getProgramId();
    }

    /**
     * Titles longer than 50 characters are cut to the first 50 plus "...", giving 53 characters. A
     * title of exactly 50 characters, or a null title, is returned unchanged.
     */
    public String getElipsedProgramTitle() {
        String title = getProgramTitle();
        if (title != null && title.length() > 50){
            title = title.substring(0, 50) + "...";
        }

        return title;
    }

    /**
     * @return the scheduleTimeZone
     */
    public String getScheduleTimeZone() {
        return scheduleTimeZone;
    }

    /**
     * @param timeZone the scheduleTimeZone to set
     */
    public void setScheduleTimeZone(String timeZone) {
        this.scheduleTimeZone = timeZone;
    }

    /**
     * Sets only the offset, leaving the zone name as it was; setScheduleTimeZoneInfo changes both
     * together.
     */
    public void setScheduleTimeZoneOffset(int timeZoneOffsetInMinutes){
        this.scheduleTimeZoneOffsetInMinutes = timeZoneOffsetInMinutes;
    }

    public int getScheduleTimeZoneOffset(){
        return this.scheduleTimeZoneOffsetInMinutes;
    }

    /**
     * Sets name and offset in one call; nothing here checks that the offset matches the named
     * zone.
     */
    public void setScheduleTimeZoneInfo(String timeZone, int timeZoneOffsetInMinutes) {
        this.scheduleTimeZoneOffsetInMinutes = timeZoneOffsetInMinutes;
        this.scheduleTimeZone = timeZone;
    }
}
