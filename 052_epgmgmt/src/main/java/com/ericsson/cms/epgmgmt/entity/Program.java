/*
 * Maps one row of the PROGRAM table to a JPA entity holding a program's guide data: titles,
 * descriptions, advisories, genres, ratings, dates and thirteen numbered user-data slots. Each of
 * these is a plain field with a getter and setter that store and return the value unchanged. The
 * row is identified by the embedded ProgramPK key, and getProviderId reads the provider id out of
 * that key instead of keeping its own copy. Child ProgramGeneric rows hang off the program through
 * a lazily loaded list owned by the ProgramGeneric side, with cascading and orphan removal. No
 * setter checks a value against the column length declared on its field, so an over-long string is
 * only caught, if at all, when the row is written.
 */
package com.ericsson.cms.epgmgmt.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Type;

/**
 * Every field below maps to a column of PROGRAM; the declared lengths shape the schema but play no
 * part in the Java code, and two fields (refStationId, refStartTime) leave column details to
 * provider defaults.
 */
@Entity
@Table(name = "PROGRAM")
public class Program extends BaseEntity implements Serializable  
 {
   
    /**
     * Fixed serialization id; it stays the same even when fields are added or removed, so older
     * serialized forms are still accepted by the class's current shape.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Composite key with no generated value, so it must be set before the entity is persisted;
     * getProviderId and toString both read from it, and two Program objects stand for the same row
     * only when their keys match.
     */
    @EmbeddedId
    private ProgramPK programId;
    
    /**
     * First of six parallel advisory slots, each its own column rather than a child table, so the
     * entity can hold at most six advisory texts.
     */
    @Column(name = "ADVISORY_DESC1", length = 100)
    private String advisoryDesc1;
    
    @Column(name = "ADVISORY_DESC2", length = 100)
    private String advisoryDesc2;
    
    @Column(name = "ADVISORY_DESC3", length = 100)
    private String advisoryDesc3;
    
    @Column(name = "ADVISORY_DESC4", length = 100)
    private String advisoryDesc4;
    
    @Column(name = "ADVISORY_DESC5", length = 100)
    private String advisoryDesc5;
    
    @Column(name = "ADVISORY_DESC6", length = 100)
    private String advisoryDesc6;
    
    /**
     * Alternate episode number kept as text up to 100 characters; nothing here parses or compares
     * it numerically.
     */
    @Column(name = "ALT_SYNDICATE_EPI_NUM", length = 100)
    private String altSyndicateEpiNum;
    
    /**
     * Alternate title, allowed up to 1000 characters, ten times the length of most descriptor
     * columns.
     */
    @Column(name = "ALT_TITLE", length = 1000)
    private String altTitle;
    
    @Column(name = "COLOR_CODE", length = 100)
    private String colorCode;
    
    @Column(name = "COUNTRY_OF_ORIGIN", length = 100)
    private String countryOfOrigin;
    
    /**
     * Long description up to 2000 characters; description1 is the one that appears in toString,
     * description2 never does.
     */
    @Column(name = "DESCRIPTION1", length = 2000)
    private String description1;
    
    @Column(name = "DESCRIPTION2", length = 2000)
    private String description2;
    
    @Column(name = "EPISODE_TITLE", length = 1000)
    private String episodeTitle;
    
    /**
     * TIMESTAMP keeps both date and time of day; the time zone is held separately as free text in
     * gameTimezone, and nothing in this class ties the two values together.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "GAME_DATETIME")
    private Date gameDatetime;
    
    @Column(name = "GAME_TIMEZONE", length = 100)
    private String gameTimezone;
    
    /**
     * First of six genre slots, laid out the same way as the advisory columns, one column per
     * slot.
     */
    @Column(name = "GENRE_DESC1", length = 100)
    private String genreDesc1;
    
    @Column(name = "GENRE_DESC2", length = 100)
    private String genreDesc2;
    
    @Column(name = "GENRE_DESC3", length = 100)
    private String genreDesc3;
    
    @Column(name = "GENRE_DESC4", length = 100)
    private String genreDesc4;
    
    @Column(name = "GENRE_DESC5", length = 100)
    private String genreDesc5;
    
    @Column(name = "GENRE_DESC6", length = 100)
    private String genreDesc6;
    
    @Column(name = "HOLIDAY", length = 100)    
    private String holiday;
    
    @Column(name = "LANGUAGE", length = 100)
    private String language;
    
    /**
     * Hibernate's yes_no type writes true as 'Y' and false as 'N' into the one-character column; a
     * null Boolean stays null, so this field has three possible states.
     */
    @Type(type = "yes_no")
    @Column(name = "MADE_FOR_TV", length = 1)
    private Boolean madeForTv;
    
    /**
     * Rating stored as free text of up to 1000 characters; no rating scale or parsing is applied
     * here, and starRating below is handled the same way.
     */
    @Column(name = "MPAA_RATING", length = 1000)
    private String mpaaRating;
    
    @Column(name = "NET_SYN_SOURCE", length = 100)
    private String netSynSource;

    @Column(name = "NET_SYN_TYPE", length = 100)
    private String netSynType;

    /**
     * Also mapped as TIMESTAMP, so the time-of-day part of the Date is stored along with the date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "ORG_AIR_DATE")
    private Date orgAirDate;

    @Column(name = "ORG_STUDIO", length = 100)
    private String orgStudio;

    @Column(name = "PROGRAM_LANGUAGE", length = 100)
    private String programLanguage;

    @Column(name = "REDUCED_DESCRIPTION1", length = 1000)
    private String reducedDescription1;

    @Column(name = "REDUCED_DESCRIPTION2", length = 1000)
    private String reducedDescription2;

    @Column(name = "REDUCED_DESCRIPTION3", length = 1000)
    private String reducedDescription3;

    @Column(name = "REDUCED_DESCRIPTION4", length = 1000)
    private String reducedDescription4;

    @Column(name = "REDUCED_TITLE1", length = 1000)
    private String reducedTitle1;

    @Column(name = "REDUCED_TITLE2", length = 1000)
    private String reducedTitle2;

    @Column(name = "REDUCED_TITLE3", length = 1000)
    private String reducedTitle3;

    @Column(name = "REDUCED_TITLE4", length = 1000)
    private String reducedTitle4;

    /**
     * Held as text up to 100 characters and never parsed here, so its format is whatever the
     * caller supplied.
     */
    @Column(name = "RUN_TIME", length = 100)
    private String runTime;

    @Column(name = "SHOW_TYPE", length = 200)
    private String showType;

    @Column(name = "SOURCE_TYPE", length = 100)
    private String sourceType;

    @Column(name = "STAR_RATING", length = 1000)
    private String starRating;

    @Column(name = "SYNDICATE_EPISODE_NUM", length = 100)
    private String syndicateEpisodeNum;

    @Column(name = "TITLE", length = 1000)
    private String title;

    /**
     * Not part of the embedded key and declared without a unique constraint, so the mapping itself
     * does not reject two programs that share this value.
     */
    @Column(name = "UNIQUE_ID", length = 100)
    private String uniqueId;

    /**
     * First of thirteen free-form user-data columns, each up to 1000 characters; they are declared
     * in the order 1, 10 to 13, then 2 to 9, which has no effect on the mapping.
     */
    @Column(name = "USER_DATA1", length = 1000)
    private String userData1;

    @Column(name = "USER_DATA10", length = 1000)
    private String userData10;

    @Column(name = "USER_DATA11", length = 1000)
    private String userData11;

    @Column(name = "USER_DATA12", length = 1000)
    private String userData12;

    @Column(name = "USER_DATA13", length = 1000)
    private String userData13;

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

    @Column(name = "YEAR_PROGRAM", length = 100)
    private String yearProgram;

    /**
     * No length is given, so the column size falls to the persistence provider's default for
     * strings.
     */
    @Column(name = "REF_STATION_ID")
    private String refStationId;
    
    @Column(name = "REF_START_TIME")
    private Date refStartTime;

    //bi-directional one-to-many association to ProgramGeneric
    @OneToMany(mappedBy = "program", orphanRemoval = true, cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    private List<ProgramGeneric> programGenerics;
    
    
    public ProgramPK getProgramId() {
        return programId;
    }

    
    public void setProgramId(ProgramPK programId) {
        this.programId = programId;
    }

    
    public String getAdvisoryDesc1() {
        return advisoryDesc1;
    }

    
    public void setAdvisoryDesc1(String advisoryDesc1) {
        this.advisoryDesc1 = advisoryDesc1;
    }

    
    public String getAdvisoryDesc2() {
        return advisoryDesc2;
    }

    
    public void setAdvisoryDesc2(String advisoryDesc2) {
        this.advisoryDesc2 = advisoryDesc2;
    }

    
    public String getAdvisoryDesc3() {
        return advisoryDesc3;
    }

    
    public void setAdvisoryDesc3(String advisoryDesc3) {
        this.advisoryDesc3 = advisoryDesc3;
    }

    
    public String getAdvisoryDesc4() {
        return advisoryDesc4;
    }

    
    public void setAdvisoryDesc4(String advisoryDesc4) {
        this.advisoryDesc4 = advisoryDesc4;
    }

    
    public String getAdvisoryDesc5() {
        return advisoryDesc5;
    }

    
    public void setAdvisoryDesc5(String advisoryDesc5) {
        this.advisoryDesc5 = advisoryDesc5;
    }

    
    public String getAdvisoryDesc6() {
        return advisoryDesc6;
    }

    
    public void setAdvisoryDesc6(String advisoryDesc6) {
        this.advisoryDesc6 = advisoryDesc6;
    }

    
    public String getAltSyndicateEpiNum() {
        return altSyndicateEpiNum;
    }

    
    public void setAltSyndicateEpiNum(String altSyndicateEpiNum) {
        this.altSyndicateEpiNum = altSyndicateEpiNum;
    }

    
    public String getAltTitle() {
        return altTitle;
    }

    
    public void setAltTitle(String altTitle) {
        this.altTitle = altTitle;
    }

    
    public String getColorCode() {
        return colorCode;
    }

    
    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    
    public String getCountryOfOrigin() {
        return countryOfOrigin;
    }

    
    public void setCountryOfOrigin(String countryOfOrigin) {
        this.countryOfOrigin = countryOfOrigin;
    }

    
    public String getDescription1() {
        return description1;
    }

    
    public void setDescription1(String description1) {
        this.description1 = description1;
    }

    
    public String getDescription2() {
        return description2;
    }

    
    public void setDescription2(String description2) {
        this.description2 = description2;
    }

    
    public String getEpisodeTitle() {
        return episodeTitle;
    }

    
    public void setEpisodeTitle(String episodeTitle) {
        this.episodeTitle = episodeTitle;
    }

    
    /**
     * Returns the stored Date object itself rather than a copy, so a caller that mutates it
     * changes the entity; the same holds for the other Date getters.
     */
    public Date getGameDatetime() {
        return gameDatetime;
    }

    
    /**
     * Keeps the caller's Date reference, so later changes the caller makes to that object also
     * reach this entity.
     */
    public void setGameDatetime(Date gameDatetime) {
        this.gameDatetime = gameDatetime;
    }

    
    public String getGameTimezone() {
        return gameTimezone;
    }

    
    public void setGameTimezone(String gameTimezone) {
        this.gameTimezone = gameTimezone;
    }

    
    public String getGenreDesc1() {
        return genreDesc1;
    }

    
    public void setGenreDesc1(String genreDesc1) {
        this.genreDesc1 = genreDesc1;
    }

    
    public String getGenreDesc2() {
        return genreDesc2;
    }

    
    public void setGenreDesc2(String genreDesc2) {
        this.genreDesc2 = genreDesc2;
    }

    
    public String getGenreDesc3() {
        return genreDesc3;
    }

    
    public void setGenreDesc3(String genreDesc3) {
        this.genreDesc3 = genreDesc3;
    }

    
    public String getGenreDesc4() {
        return genreDesc4;
    }

    
    public void setGenreDesc4(String genreDesc4) {
        this.genreDesc4 = genreDesc4;
    }

    
    public String getGenreDesc5() {
        return genreDesc5;
    }

    
    public void setGenreDesc5(String genreDesc5) {
        this.genreDesc5 = genreDesc5;
    }

    
    public String getGenreDesc6() {
        return genreDesc6;
    }

    
    public void setGenreDesc6(String genreDesc6) {
        this.genreDesc6 = genreDesc6;
    }

    
    public String getHoliday() {
        return holiday;
    }

    
    public void setHoliday(String holiday) {
        this.holiday = holiday;
    }

    
    public String getLanguage() {
        return language;
    }

    
    public void setLanguage(String language) {
        this.language = language;
    }

    
    /**
     * Can return null when the column is null; unboxing the result straight into a boolean would
     * then throw NullPointerException.
     */
    public Boolean getMadeForTv() {
        return madeForTv;
    }

    
    public void setMadeForTv(Boolean madeForTv) {
        this.madeForTv = madeForTv;
    }

    
    public String getMpaaRating() {
        return mpaaRating;
    }

    
    public void setMpaaRating(String mpaaRating) {
        this.mpaaRating = mpaaRating;
    }

    
    public String getNetSynSource() {
        return netSynSource;
    }

    
    public void setNetSynSource(String netSynSource) {
        this.netSynSource = netSynSource;
    }

    
    public String getNetSynType() {
        return netSynType;
    }

    
    public void setNetSynType(String netSynType) {
        this.netSynType = netSynType;
    }

    
    public Date getOrgAirDate() {
        return orgAirDate;
    }

    
    public void setOrgAirDate(Date orgAirDate) {
        this.orgAirDate = orgAirDate;
    }

    
    public String getOrgStudio() {
        return orgStudio;
    }

    
    public void setOrgStudio(String orgStudio) {
        this.orgStudio = orgStudio;
    }

    
    public String getProgramLanguage() {
        return programLanguage;
    }

    
    public void setProgramLanguage(String programLanguage) {
        this.programLanguage = programLanguage;
    }

    
    public String getReducedDescription1() {
        return reducedDescription1;
    }

    
    public void setReducedDescription1(String reducedDescription1) {
        this.reducedDescription1 = reducedDescription1;
    }

    
    public String getReducedDescription2() {
        return reducedDescription2;
    }

    
    public void setReducedDescription2(String reducedDescription2) {
        this.reducedDescription2 = reducedDescription2;
    }

    
    public String getReducedDescription3() {
        return reducedDescription3;
    }

    
    public void setReducedDescription3(String reducedDescription3) {
        this.reducedDescription3 = reducedDescription3;
    }

    
    public String getReducedDescription4() {
        return reducedDescription4;
    }

    
    public void setReducedDescription4(String reducedDescription4) {
        this.reducedDescription4 = reducedDescription4;
    }

    
    public String getReducedTitle1() {
        return reducedTitle1;
    }

    
    public void setReducedTitle1(String reducedTitle1) {
        this.reducedTitle1 = reducedTitle1;
    }

    
    public String getReducedTitle2() {
        return reducedTitle2;
    }

    
    public void setReducedTitle2(String reducedTitle2) {
        this.reducedTitle2 = reducedTitle2;
    }

    
    public String getReducedTitle3() {
        return reducedTitle3;
    }

    
    public void setReducedTitle3(String reducedTitle3) {
        this.reducedTitle3 = reducedTitle3;
    }

    
    public String getReducedTitle4() {
        return reducedTitle4;
    }

    
    public void setReducedTitle4(String reducedTitle4) {
        this.reducedTitle4 = reducedTitle4;
    }

    
    public String getRunTime() {
        return runTime;
    }

    
    public void setRunTime(String runTime) {
        this.runTime = runTime;
    }

    
    public String getShowType() {
        return showType;
    }

    
    public void setShowType(String showType) {
        this.showType = showType;
    }

    
    public String getSourceType() {
        return sourceType;
    }

    
    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    
    public String getStarRating() {
        return starRating;
    }

    
    public void setStarRating(String starRating) {
        this.starRating = starRating;
    }

    
    public String getSyndicateEpisodeNum() {
        return syndicateEpisodeNum;
    }

    
    public void setSyndicateEpisodeNum(String syndicateEpisodeNum) {
        this.syndicateEpisodeNum = syndicateEpisodeNum;
    }

    
    public String getTitle() {
        return title;
    }

    
    public void setTitle(String title) {
        this.title = title;
    }

    
    public String getUniqueId() {
        return uniqueId;
    }

    
    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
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

    
    public String getUserData12() {
        return userData12;
    }

    
    public void setUserData12(String userData12) {
        this.userData12 = userData12;
    }

    
    public String getUserData13() {
        return userData13;
    }

    
    public void setUserData13(String userData13) {
        this.userData13 = userData13;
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

    
    public String getYearProgram() {
        return yearProgram;
    }

    
    public void setYearProgram(String yearProgram) {
        this.yearProgram = yearProgram;
    }

    
    /**
     * Derived from the embedded key, not from a column of this entity; throws NullPointerException
     * when programId has not been set, as on a freshly constructed Program.
     */
    public Long getProviderId() {
        return programId.getProviderId();
    }


    /**
     * @return the refStationId
     */
    public String getRefStationId() {
        return refStationId;
    }

    /**
     * @param refStationId the refStationId to set
     */
    public void setRefStationId(String refStationId) {
        this.refStationId = refStationId;
    }

    /**
     * @return the refStartTime
     */
    public Date getRefStartTime() {
        return refStartTime;
    }

    /**
     * @param refStatrtTime the refStartTime to set
     */
    public void setRefStartTime(Date refStatrtTime) {
        this.refStartTime = refStatrtTime;
    }

    /**
     * Reads only the key and three scalar fields, so printing never triggers the lazy
     * programGenerics load; null fields print as "null", e.g. title "News", description1 null,
     * language "en" gives "([<key text>] - News - null - en)".
     */
    @Override
    public String toString() {
        return "([" + programId + "] - " + title + " - " + description1 + " - "
                + language + ")";
    }

    /**
     * The list is mapped by the program field of ProgramGeneric and fetched lazily, so the first
     * access must happen while the persistence session is still open; on a new entity that was
     * never loaded or given a list it returns null.
     */
    public List<ProgramGeneric> getProgramGenerics() {
        return programGenerics;
    }


    /**
     * The cascade covers every persistence operation, and with orphanRemoval any ProgramGeneric
     * dropped from the list is deleted on flush. Because ProgramGeneric owns the association, each
     * element also needs its program set to this entity, which this setter does not do.
     */
    public void setProgramGenerics(List<ProgramGeneric> programGenerics) {
        this.programGenerics = programGenerics;
    }

}
