/*
 * Maps one row of the PROGRAM table to a Java object whose fields match its columns one to one.
 * The getters and setters do no checking or conversion. Text columns are Strings with declared
 * lengths, two columns are timestamps and one is a Y/N flag. The schedules that point at a program
 * are reached through an inverse one-to-many set. The JPA provider handles persistence, loading
 * that set and enforcing column constraints; the class itself holds no logic beyond a short
 * toString summary.
 */
package com.ericsson.cms.epgmgmt.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Type;

@Entity
@Table(name = "PROGRAM")
public class Program extends BaseEntity implements Serializable {

	/**
	 * Kept constant so that serialized instances stay readable after compatible field changes;
	 * changing it makes previously serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Primary key stored in PROGRAM_ID; the detail entities in this package use a column of the
	 * same name as both their key and their join column, so this value is what ties them to a
	 * program.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "PROGRAM_ID", unique = true, nullable = false)
	private String programId;

	/**
	 * The six advisory columns are independent optional slots of up to 100 characters; nothing
	 * here orders them, removes duplicates or requires them to be filled from the first slot
	 * onward.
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
	 * Column lengths describe the schema only; the setters accept strings of any length, so an
	 * overlong value is caught, if at all, by the database when the provider flushes.
	 */
	@Column(name = "ALT_SYNDICATE_EPI_NUM", length = 100)
	private String altSyndicateEpiNum;

	@Column(name = "ALT_TITLE", length = 1000)
	private String altTitle;

	@Column(name = "COLOR_CODE", length = 100)
	private String colorCode;

	@Column(name = "COUNTRY_OF_ORIGIN", length = 100)
	private String countryOfOrigin;

	/**
	 * DESCRIPTION1 is one of five data columns mapped nullable = false, along with LANGUAGE,
	 * ORG_STUDIO, REDUCED_TITLE1 and TITLE; the object can exist with them null, but inserting or
	 * updating it then fails.
	 */
	@Column(name = "DESCRIPTION1", nullable = false, length = 2000)
	private String description1;

	@Column(name = "DESCRIPTION2", length = 2000)
	private String description2;

	@Column(name = "EPISODE_TITLE", length = 1000)
	private String episodeTitle;

	/**
	 * TIMESTAMP keeps both date and time of day; the zone is held separately as text in
	 * GAME_TIMEZONE and this class never applies it to the Date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "GAME_DATETIME")
	private Date gameDatetime;

	@Column(name = "GAME_TIMEZONE", length = 100)
	private String gameTimezone;

	/**
	 * Like the advisory slots, the six genre columns are independent optional values with no
	 * ordering or uniqueness enforced here.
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

	/**
	 * Required language column; the separate PROGRAM_LANGUAGE column is optional, and the class
	 * keeps the two values independent of each other.
	 */
	@Column(name = "LANGUAGE", nullable = false, length = 100)
	private String language;

	/**
	 * The yes_no type stores true as 'Y' and false as 'N' in the one-character column; a null
	 * Boolean is stored as null, so readers must handle three states.
	 */
	@Type(type = "yes_no")
	@Column(name = "MADE_FOR_TV", length = 1)
	private Boolean madeForTv;

	@Column(name = "MPAA_RATING", length = 1000)
	private String mpaaRating;

	@Column(name = "NET_SYN_SOURCE", length = 100)
	private String netSynSource;

	@Column(name = "NET_SYN_TYPE", length = 100)
	private String netSynType;

	/**
	 * Stored with date and time like GAME_DATETIME; null is allowed.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "ORG_AIR_DATE")
	private Date orgAirDate;

	/**
	 * Required column: a null studio makes the insert or update fail.
	 */
	@Column(name = "ORG_STUDIO", nullable = false, length = 100)
	private String orgStudio;

	@Column(name = "PROGRAM_LANGUAGE", length = 100)
	private String programLanguage;

	/**
	 * The reduced descriptions allow 1000 characters against 2000 for DESCRIPTION1 and
	 * DESCRIPTION2; nothing here derives them from the full descriptions or shortens text to fit.
	 */
	@Column(name = "REDUCED_DESCRIPTION1", length = 1000)
	private String reducedDescription1;

	@Column(name = "REDUCED_DESCRIPTION2", length = 1000)
	private String reducedDescription2;

	@Column(name = "REDUCED_DESCRIPTION3", length = 1000)
	private String reducedDescription3;

	@Column(name = "REDUCED_DESCRIPTION4", length = 1000)
	private String reducedDescription4;

	/**
	 * Only the first reduced title is required; titles two to four are optional.
	 */
	@Column(name = "REDUCED_TITLE1", nullable = false, length = 1000)
	private String reducedTitle1;

	@Column(name = "REDUCED_TITLE2", length = 1000)
	private String reducedTitle2;

	@Column(name = "REDUCED_TITLE3", length = 1000)
	private String reducedTitle3;

	@Column(name = "REDUCED_TITLE4", length = 1000)
	private String reducedTitle4;

	/**
	 * Run time is free text, not a number or duration, so any arithmetic on it needs parsing by
	 * the caller.
	 */
	@Column(name = "RUN_TIME", length = 100)
	private String runTime;

	@Column(name = "SHOW_TYPE", length = 200)
	private String showType;

	@Column(name = "SOURCE_TYPE", length = 100)
	private String sourceType;

	/**
	 * Ratings are kept as free text up to 1000 characters with no set of allowed values checked
	 * here.
	 */
	@Column(name = "STAR_RATING", length = 1000)
	private String starRating;

	@Column(name = "SYNDICATE_EPISODE_NUM", length = 100)
	private String syndicateEpisodeNum;

	/**
	 * Required title, also one of the four values printed by toString.
	 */
	@Column(name = "TITLE", nullable = false, length = 1000)
	private String title;

	@Column(name = "UNIQUE_ID", length = 100)
	private String uniqueId;

	/**
	 * Thirteen optional 1000-character user data columns, declared in the lexical order 1, 10 to
	 * 13, then 2 to 9; each is independent and none is required.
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

	/**
	 * The program year is text, not a number or date, so no range is checked.
	 */
	@Column(name = "YEAR_PROGRAM", length = 100)
	private String yearProgram;

	/**
	 * Inverse side of the link: mappedBy means the program field on Schedule owns the foreign key,
	 * so adding to or removing from this set alone writes nothing. With no cascade, saving or
	 * deleting a Program does not save or delete its schedules, and the set is loaded lazily by
	 * default.
	 */
	@OneToMany(mappedBy = "program")
	private Set<Schedule> schedules;

	/**
	 * Null on a new instance until it is set or the entity is loaded.
	 */
	public String getProgramId() {
		return this.programId;
	}

	/**
	 * Stores the key without checks; changing the key of an already managed instance is normally
	 * rejected by the provider at flush.
	 */
	public void setProgramId(String programId) {
		this.programId = programId;
	}

	/**
	 * Each getter returns the stored value as is, including null; no defaults are substituted.
	 */
	public String getAdvisoryDesc1() {
		return this.advisoryDesc1;
	}

	/**
	 * Each setter stores its argument without validation, so length and null rules are checked
	 * only when the row is written.
	 */
	public void setAdvisoryDesc1(String advisoryDesc1) {
		this.advisoryDesc1 = advisoryDesc1;
	}

	public String getAdvisoryDesc2() {
		return this.advisoryDesc2;
	}

	public void setAdvisoryDesc2(String advisoryDesc2) {
		this.advisoryDesc2 = advisoryDesc2;
	}

	public String getAdvisoryDesc3() {
		return this.advisoryDesc3;
	}

	public void setAdvisoryDesc3(String advisoryDesc3) {
		this.advisoryDesc3 = advisoryDesc3;
	}

	public String getAdvisoryDesc4() {
		return this.advisoryDesc4;
	}

	public void setAdvisoryDesc4(String advisoryDesc4) {
		this.advisoryDesc4 = advisoryDesc4;
	}

	public String getAdvisoryDesc5() {
		return this.advisoryDesc5;
	}

	public void setAdvisoryDesc5(String advisoryDesc5) {
		this.advisoryDesc5 = advisoryDesc5;
	}

	public String getAdvisoryDesc6() {
		return this.advisoryDesc6;
	}

	public void setAdvisoryDesc6(String advisoryDesc6) {
		this.advisoryDesc6 = advisoryDesc6;
	}

	public String getAltSyndicateEpiNum() {
		return this.altSyndicateEpiNum;
	}

	public void setAltSyndicateEpiNum(String altSyndicateEpiNum) {
		this.altSyndicateEpiNum = altSyndicateEpiNum;
	}

	public String getAltTitle() {
		return this.altTitle;
	}

	public void setAltTitle(String altTitle) {
		this.altTitle = altTitle;
	}

	public String getColorCode() {
		return this.colorCode;
	}

	public void setColorCode(String colorCode) {
		this.colorCode = colorCode;
	}

	public String getCountryOfOrigin() {
		return this.countryOfOrigin;
	}

	public void setCountryOfOrigin(String countryOfOrigin) {
		this.countryOfOrigin = countryOfOrigin;
	}

	/**
	 * Never null once loaded from a valid row, since the column is required; may be null on a new
	 * object.
	 */
	public String getDescription1() {
		return this.description1;
	}

	public void setDescription1(String description1) {
		this.description1 = description1;
	}

	public String getDescription2() {
		return this.description2;
	}

	public void setDescription2(String description2) {
		this.description2 = description2;
	}

	public String getEpisodeTitle() {
		return this.episodeTitle;
	}

	public void setEpisodeTitle(String episodeTitle) {
		this.episodeTitle = episodeTitle;
	}

	/**
	 * Returns the same Date object the entity holds, so mutating it changes the entity's state and
	 * can be written on the next flush.
	 */
	public Date getGameDatetime() {
		return this.gameDatetime;
	}

	/**
	 * Keeps the caller's Date reference; later changes to that object by the caller also change
	 * this entity.
	 */
	public void setGameDatetime(Date gameDatetime) {
		this.gameDatetime = gameDatetime;
	}

	public String getGameTimezone() {
		return this.gameTimezone;
	}

	public void setGameTimezone(String gameTimezone) {
		this.gameTimezone = gameTimezone;
	}

	public String getGenreDesc1() {
		return this.genreDesc1;
	}

	public void setGenreDesc1(String genreDesc1) {
		this.genreDesc1 = genreDesc1;
	}

	public String getGenreDesc2() {
		return this.genreDesc2;
	}

	public void setGenreDesc2(String genreDesc2) {
		this.genreDesc2 = genreDesc2;
	}

	public String getGenreDesc3() {
		return this.genreDesc3;
	}

	public void setGenreDesc3(String genreDesc3) {
		this.genreDesc3 = genreDesc3;
	}

	public String getGenreDesc4() {
		return this.genreDesc4;
	}

	public void setGenreDesc4(String genreDesc4) {
		this.genreDesc4 = genreDesc4;
	}

	public String getGenreDesc5() {
		return this.genreDesc5;
	}

	public void setGenreDesc5(String genreDesc5) {
		this.genreDesc5 = genreDesc5;
	}

	public String getGenreDesc6() {
		return this.genreDesc6;
	}

	public void setGenreDesc6(String genreDesc6) {
		this.genreDesc6 = genreDesc6;
	}

	public String getHoliday() {
		return this.holiday;
	}

	public void setHoliday(String holiday) {
		this.holiday = holiday;
	}

	/**
	 * May be null only before the entity is persisted; the required column rejects null on write.
	 */
	public String getLanguage() {
		return this.language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * Returns a Boolean that may be null; unboxing it straight into a boolean throws
	 * NullPointerException.
	 */
	public Boolean getMadeForTv() {
		return this.madeForTv;
	}

	public void setMadeForTv(Boolean madeForTv) {
		this.madeForTv = madeForTv;
	}

	public String getMpaaRating() {
		return this.mpaaRating;
	}

	public void setMpaaRating(String mpaaRating) {
		this.mpaaRating = mpaaRating;
	}

	public String getNetSynSource() {
		return this.netSynSource;
	}

	public void setNetSynSource(String netSynSource) {
		this.netSynSource = netSynSource;
	}

	public String getNetSynType() {
		return this.netSynType;
	}

	public void setNetSynType(String netSynType) {
		this.netSynType = netSynType;
	}

	/**
	 * As with getGameDatetime, this returns the shared mutable Date rather than a copy.
	 */
	public Date getOrgAirDate() {
		return this.orgAirDate;
	}

	/**
	 * Stores the reference as given; null clears the original air date.
	 */
	public void setOrgAirDate(Date orgAirDate) {
		this.orgAirDate = orgAirDate;
	}

	/**
	 * Required value; null here fails the write, not this call.
	 */
	public String getOrgStudio() {
		return this.orgStudio;
	}

	public void setOrgStudio(String orgStudio) {
		this.orgStudio = orgStudio;
	}

	public String getProgramLanguage() {
		return this.programLanguage;
	}

	public void setProgramLanguage(String programLanguage) {
		this.programLanguage = programLanguage;
	}

	public String getReducedDescription1() {
		return this.reducedDescription1;
	}

	public void setReducedDescription1(String reducedDescription1) {
		this.reducedDescription1 = reducedDescription1;
	}

	public String getReducedDescription2() {
		return this.reducedDescription2;
	}

	public void setReducedDescription2(String reducedDescription2) {
		this.reducedDescription2 = reducedDescription2;
	}

	public String getReducedDescription3() {
		return this.reducedDescription3;
	}

	public void setReducedDescription3(String reducedDescription3) {
		this.reducedDescription3 = reducedDescription3;
	}

	public String getReducedDescription4() {
		return this.reducedDescription4;
	}

	public void setReducedDescription4(String reducedDescription4) {
		this.reducedDescription4 = reducedDescription4;
	}

	/**
	 * Required like title; the other reduced titles may stay null.
	 */
	public String getReducedTitle1() {
		return this.reducedTitle1;
	}

	public void setReducedTitle1(String reducedTitle1) {
		this.reducedTitle1 = reducedTitle1;
	}

	public String getReducedTitle2() {
		return this.reducedTitle2;
	}

	public void setReducedTitle2(String reducedTitle2) {
		this.reducedTitle2 = reducedTitle2;
	}

	public String getReducedTitle3() {
		return this.reducedTitle3;
	}

	public void setReducedTitle3(String reducedTitle3) {
		this.reducedTitle3 = reducedTitle3;
	}

	public String getReducedTitle4() {
		return this.reducedTitle4;
	}

	public void setReducedTitle4(String reducedTitle4) {
		this.reducedTitle4 = reducedTitle4;
	}

	/**
	 * Returns the raw text exactly as stored; no unit or format is enforced.
	 */
	public String getRunTime() {
		return this.runTime;
	}

	public void setRunTime(String runTime) {
		this.runTime = runTime;
	}

	public String getShowType() {
		return this.showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	public String getSourceType() {
		return this.sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public String getStarRating() {
		return this.starRating;
	}

	public void setStarRating(String starRating) {
		this.starRating = starRating;
	}

	public String getSyndicateEpisodeNum() {
		return this.syndicateEpisodeNum;
	}

	public void setSyndicateEpisodeNum(String syndicateEpisodeNum) {
		this.syndicateEpisodeNum = syndicateEpisodeNum;
	}

	/**
	 * Required column; a new object returns null until a title is set.
	 */
	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUniqueId() {
		return this.uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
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

	public String getUserData12() {
		return this.userData12;
	}

	public void setUserData12(String userData12) {
		this.userData12 = userData12;
	}

	public String getUserData13() {
		return this.userData13;
	}

	public void setUserData13(String userData13) {
		this.userData13 = userData13;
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

	public String getYearProgram() {
		return this.yearProgram;
	}

	public void setYearProgram(String yearProgram) {
		this.yearProgram = yearProgram;
	}

	/**
	 * Returns the live collection, possibly a provider-managed lazy one; iterating it after the
	 * session has closed may fail with a lazy-initialization error, and it is null on a new object
	 * until set.
	 */
	public Set<Schedule> getSchedules() {
		return this.schedules;
	}

	/**
	 * Replacing the set changes no Schedule rows, because this side does not own the link.
	 */
	public void setSchedules(Set<Schedule> schedules) {
		this.schedules = schedules;
	}

	/**
	 * Reads only plain fields and never the schedules set, so printing a detached or partly loaded
	 * Program does not trigger a lazy load.
	 */
	@Override
	public String toString() {
		// For id P1, title News, description Daily and language en this yields "([P1] - News -
		// Daily - en)"; null fields print as "null".
		String retVal = "([" + this.programId + "] - " + this.title + " - "
				+ this.description1 + " - " + this.language + ")";
		return retVal;
	}
}
