package com.ericsson.cms.epgmgmt.client.model;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Client-side view of one program record, marked for GWT RPC. Equality covers every scalar field
 * plus the user data values. Ordering uses only the numeric program id, so compareTo can return 0
 * for two programs that equals treats as different.
 */
public class UiProgram extends UIUserDatas implements IsSerializable, Comparable<UiProgram> {

	private String providerId;
	/**
	 * Must hold a decimal int for compareTo to work. Both equals and hashCode include it.
	 */
	private String programId;
	private String advisoryDesc1;
	private String advisoryDesc2;
	private String advisoryDesc3;
	private String advisoryDesc4;
	private String advisoryDesc5;
	private String advisoryDesc6;
	private String altSyndicateEpiNum;
	private String altTitle;
	private String colorCode;
	private String countryOfOrigin;
	private String description1;
	private String description2;
	private String episodeTitle;
	/**
	 * This and orgAirDate are mutable Dates shared by reference with any copy. Changing one in
	 * place after hashing changes the program's hash.
	 */
	private Date gameDatetime;
	private String gameTimezone;
	private String genreDesc1;
	private String genreDesc2;
	private String genreDesc3;
	private String genreDesc4;
	private String genreDesc5;
	private String genreDesc6;
	private String holiday;
	private String language;
	private Boolean madeForTv;
	private String mpaaRating;
	private String netSynSource;
	private String netSynType;
	private Date orgAirDate;
	private String orgStudio;
	private String programLanguage;
	private String reducedDescription1;
	private String reducedDescription2;
	private String reducedDescription3;
	private String reducedDescription4;
	private String reducedTitle1;
	private String reducedTitle2;
	private String reducedTitle3;
	private String reducedTitle4;
	private String runTime;
	private String showType;
	private String sourceType;
	private String starRating;
	private String syndicateEpisodeNum;
	private String title;
	private String uniqueId;
	private String yearProgram;
	/**
	 * The same list instance is given to any copy made by copy(). It is not part of equals or
	 * hashCode.
	 */
	private List<UiEntityMapping> userDataNames = new ArrayList<>();
	/**
	 * Not carried over by copy(), so a copy starts with an empty list. It is not part of equals or
	 * hashCode.
	 */
	private List<UIGeneric> generics = new ArrayList<>();
	/**
	 * Not carried over by copy() and never compared, so a copy always starts as false.
	 */
	private boolean isEmptyRecord = false;
	
	public UiProgram() {
		super();
	}
	
	/**
	 * Builds a new program with the same scalar values and its own user data array. Any new scalar
	 * field has to be assigned here as well, or copies will hold null for it.
	 */
	public UiProgram copy() {
		UiProgram newProgram = new UiProgram();
		
		newProgram.providerId=this.providerId;
		newProgram.programId=this.programId;
		newProgram.advisoryDesc1=this.advisoryDesc1;
		newProgram.advisoryDesc2=this.advisoryDesc2;
		newProgram.advisoryDesc3=this.advisoryDesc3;
		newProgram.advisoryDesc4=this.advisoryDesc4;
		newProgram.advisoryDesc5=this.advisoryDesc5;
		newProgram.advisoryDesc6=this.advisoryDesc6;
		newProgram.altSyndicateEpiNum=this.altSyndicateEpiNum;
		newProgram.altTitle=this.altTitle;
		newProgram.colorCode=this.colorCode;
		newProgram.countryOfOrigin=this.countryOfOrigin;
		newProgram.description1=this.description1;
		newProgram.description2=this.description2;
		newProgram.episodeTitle=this.episodeTitle;
		newProgram.gameDatetime=this.gameDatetime;
		newProgram.gameTimezone=this.gameTimezone;
		newProgram.genreDesc1=this.genreDesc1;
		newProgram.genreDesc2=this.genreDesc2;
		newProgram.genreDesc3=this.genreDesc3;
		newProgram.genreDesc4=this.genreDesc4;
		newProgram.genreDesc5=this.genreDesc5;
		newProgram.genreDesc6=this.genreDesc6;
		newProgram.holiday=this.holiday;
		newProgram.language=this.language;
		newProgram.madeForTv=this.madeForTv;
		newProgram.mpaaRating=this.mpaaRating;
		newProgram.netSynSource=this.netSynSource;
		newProgram.netSynType=this.netSynType;
		newProgram.orgAirDate=this.orgAirDate;
		newProgram.orgStudio=this.orgStudio;
		newProgram.programLanguage=this.programLanguage;
		newProgram.reducedDescription1=this.reducedDescription1;
		newProgram.reducedDescription2=this.reducedDescription2;
		newProgram.reducedDescription3=this.reducedDescription3;
		newProgram.reducedDescription4=this.reducedDescription4;
		newProgram.reducedTitle1=this.reducedTitle1;
		newProgram.reducedTitle2=this.reducedTitle2;
		newProgram.reducedTitle3=this.reducedTitle3;
		newProgram.reducedTitle4=this.reducedTitle4;
		newProgram.runTime=this.runTime;
		newProgram.showType=this.showType;
		newProgram.sourceType=this.sourceType;
		newProgram.starRating=this.starRating;
		newProgram.syndicateEpisodeNum=this.syndicateEpisodeNum;
		newProgram.title=this.title;
		newProgram.uniqueId=this.uniqueId;
		newProgram.yearProgram=this.yearProgram;
		newProgram.scheduleTimeZone=this.scheduleTimeZone;
		newProgram.scheduleTimeZoneOffsetInMinutes=this.scheduleTimeZoneOffsetInMinutes;

		// Copies the values into a fresh array of the same length, so writing into the copy's
		// array leaves this one untouched. getUserDatas() must not be null here, since its length
		// is read.
		newProgram.setUserDatas(Lists.newArrayList(this.getUserDatas()).toArray(new String[this.getUserDatas().length]));
		// Passes the same list instance, so adding or removing names through either program
		// affects both.
		newProgram.setUserDataNames(this.getUserDataNames());
		
		return newProgram;
	}
	
	/**
	 * Hashes the same scalar fields that equals compares, but not the user data. This stays
	 * consistent with equals, since equal programs always share these fields; programs differing
	 * only in user data simply collide. A field may be compared in equals without being hashed,
	 * but any field hashed here must also be compared in equals.
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(this.advisoryDesc1, this.advisoryDesc2, this.advisoryDesc3, this.advisoryDesc4, this.advisoryDesc5,
				this.advisoryDesc6,	this.altSyndicateEpiNum, this.altTitle, this.colorCode,	this.countryOfOrigin, this.description1,
				this.description2, this.episodeTitle, this.gameDatetime, this.gameTimezone, this.genreDesc1, this.genreDesc2, this.genreDesc3,
				this.genreDesc4, this.genreDesc5, this.genreDesc6,this.holiday, this.language, this.madeForTv, this.mpaaRating, this.netSynSource, this.netSynType, this.orgAirDate,
				this.orgStudio, this.programId, this.programLanguage, this.providerId, this.reducedDescription1,
				this.reducedDescription2, this.reducedDescription3,
				this.reducedDescription4,
				this.reducedTitle1, this.reducedTitle2, this.reducedTitle3,
				this.reducedTitle4, this.runTime, this.showType,
				this.sourceType, this.starRating, this.syndicateEpisodeNum,
				this.title, this.uniqueId, this.yearProgram );
		
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires an exact class match, so an instance of a subclass is never equal to a plain
		// UiProgram. This keeps equals symmetric.
		if (getClass() != obj.getClass()) {
			return false;
		}
		UiProgram other = (UiProgram) obj;
		// The user data check runs last. The two list copies are built only for programs whose
		// scalar fields already all match.
		return		
		Objects.equal(this.advisoryDesc1, other.advisoryDesc1) &&
		Objects.equal(this.advisoryDesc2, other.advisoryDesc2) &&
		Objects.equal(this.advisoryDesc3, other.advisoryDesc3) &&
		Objects.equal(this.advisoryDesc4, other.advisoryDesc4) &&
		Objects.equal(this.advisoryDesc5, other.advisoryDesc5) &&
		Objects.equal(this.advisoryDesc6, other.advisoryDesc6) &&
		Objects.equal(this.altSyndicateEpiNum, other.altSyndicateEpiNum) &&
		Objects.equal(this.altTitle, other.altTitle) &&
		Objects.equal(this.colorCode, other.colorCode) &&
		Objects.equal(this.countryOfOrigin, other.countryOfOrigin) &&
		Objects.equal(this.description1, other.description1) &&
		Objects.equal(this.description2, other.description2) &&
		Objects.equal(this.episodeTitle, other.episodeTitle) &&
		Objects.equal(this.gameDatetime, other.gameDatetime) &&
		Objects.equal(this.gameTimezone, other.gameTimezone) &&
		Objects.equal(this.genreDesc1, other.genreDesc1) &&
		Objects.equal(this.genreDesc2, other.genreDesc2) &&
		Objects.equal(this.genreDesc3, other.genreDesc3) &&
		Objects.equal(this.genreDesc4, other.genreDesc4) &&
		Objects.equal(this.genreDesc5, other.genreDesc5) &&
		Objects.equal(this.genreDesc6, other.genreDesc6) &&
		Objects.equal(this.holiday, other.holiday) &&
		Objects.equal(this.language, other.language) &&
		Objects.equal(this.madeForTv, other.madeForTv) &&
		Objects.equal(this.mpaaRating, other.mpaaRating) &&
		Objects.equal(this.netSynSource, other.netSynSource) &&
		Objects.equal(this.netSynType, other.netSynType) &&
		Objects.equal(this.orgAirDate, other.orgAirDate) &&
		Objects.equal(this.orgStudio, other.orgStudio) &&
		Objects.equal(this.programId, other.programId) &&
		Objects.equal(this.programLanguage, other.programLanguage) &&
		Objects.equal(this.providerId, other.providerId) &&
		Objects.equal(this.reducedDescription1, other.reducedDescription1) &&
		Objects.equal(this.reducedDescription2, other.reducedDescription2) &&
		Objects.equal(this.reducedDescription3, other.reducedDescription3) &&
		Objects.equal(this.reducedDescription4, other.reducedDescription4) &&
		Objects.equal(this.reducedTitle1, other.reducedTitle1) &&
		Objects.equal(this.reducedTitle2, other.reducedTitle2) &&
		Objects.equal(this.reducedTitle3, other.reducedTitle3) &&
		Objects.equal(this.reducedTitle4, other.reducedTitle4) &&
		Objects.equal(this.runTime, other.runTime) &&
		Objects.equal(this.showType, other.showType) &&
		Objects.equal(this.sourceType, other.sourceType) &&
		Objects.equal(this.starRating, other.starRating) &&
		Objects.equal(this.syndicateEpisodeNum, other.syndicateEpisodeNum) &&
		Objects.equal(this.title, other.title) &&
		Objects.equal(this.uniqueId, other.uniqueId) &&
		Objects.equal(this.yearProgram, other.yearProgram) &&
		isUserDataEquals(this.getUserDatas(), other.getUserDatas());
	}

	/**
	 * Compares two user data arrays element by element, in order, and null elements match each
	 * other. Arrays of different length are unequal, e.g. {"a"} and {"a", null}. Neither array may
	 * itself be null, as Guava's newArrayList rejects a null array.
	 */
	private boolean isUserDataEquals(String[] leftValues, String[] rightValues) {
		List<String> leftList = Lists.newArrayList(leftValues); 
		List<String> rightList = Lists.newArrayList(rightValues); 
		
		return leftList.equals(rightList);
	}

	/**
	 * @return the providerId
	 */
	public String getProviderId() {
		return providerId;
	}

	/**
	 * @param providerId the providerId to set
	 */
	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	/**
	 * @return the programId
	 */
	public String getProgramId() {
		return programId;
	}

	/**
	 * @param programId the programId to set
	 */
	public void setProgramId(String programId) {
		this.programId = programId;
	}

	/**
	 * @return the advisoryDesc1
	 */
	public String getAdvisoryDesc1() {
		return advisoryDesc1;
	}

	/**
	 * @param advisoryDesc1 the advisoryDesc1 to set
	 */
	public void setAdvisoryDesc1(String advisoryDesc1) {
		this.advisoryDesc1 = advisoryDesc1;
	}

	/**
	 * @return the advisoryDesc2
	 */
	public String getAdvisoryDesc2() {
		return advisoryDesc2;
	}

	/**
	 * @param advisoryDesc2 the advisoryDesc2 to set
	 */
	public void setAdvisoryDesc2(String advisoryDesc2) {
		this.advisoryDesc2 = advisoryDesc2;
	}

	/**
	 * @return the advisoryDesc3
	 */
	public String getAdvisoryDesc3() {
		return advisoryDesc3;
	}

	/**
	 * @param advisoryDesc3 the advisoryDesc3 to set
	 */
	public void setAdvisoryDesc3(String advisoryDesc3) {
		this.advisoryDesc3 = advisoryDesc3;
	}

	/**
	 * @return the advisoryDesc4
	 */
	public String getAdvisoryDesc4() {
		return advisoryDesc4;
	}

	/**
	 * @param advisoryDesc4 the advisoryDesc4 to set
	 */
	public void setAdvisoryDesc4(String advisoryDesc4) {
		this.advisoryDesc4 = advisoryDesc4;
	}

	/**
	 * @return the advisoryDesc5
	 */
	public String getAdvisoryDesc5() {
		return advisoryDesc5;
	}

	/**
	 * @param advisoryDesc5 the advisoryDesc5 to set
	 */
	public void setAdvisoryDesc5(String advisoryDesc5) {
		this.advisoryDesc5 = advisoryDesc5;
	}

	/**
	 * @return the advisoryDesc6
	 */
	public String getAdvisoryDesc6() {
		return advisoryDesc6;
	}

	/**
	 * @param advisoryDesc6 the advisoryDesc6 to set
	 */
	public void setAdvisoryDesc6(String advisoryDesc6) {
		this.advisoryDesc6 = advisoryDesc6;
	}

	/**
	 * @return the altSyndicateEpiNum
	 */
	public String getAltSyndicateEpiNum() {
		return altSyndicateEpiNum;
	}

	/**
	 * @param altSyndicateEpiNum the altSyndicateEpiNum to set
	 */
	public void setAltSyndicateEpiNum(String altSyndicateEpiNum) {
		this.altSyndicateEpiNum = altSyndicateEpiNum;
	}

	/**
	 * @return the altTitle
	 */
	public String getAltTitle() {
		return altTitle;
	}

	/**
	 * @param altTitle the altTitle to set
	 */
	public void setAltTitle(String altTitle) {
		this.altTitle = altTitle;
	}

	/**
	 * @return the colorCode
	 */
	public String getColorCode() {
		return colorCode;
	}

	/**
	 * @param colorCode the colorCode to set
	 */
	public void setColorCode(String colorCode) {
		this.colorCode = colorCode;
	}

	/**
	 * @return the countryOfOrigin
	 */
	public String getCountryOfOrigin() {
		return countryOfOrigin;
	}

	/**
	 * @param countryOfOrigin the countryOfOrigin to set
	 */
	public void setCountryOfOrigin(String countryOfOrigin) {
		this.countryOfOrigin = countryOfOrigin;
	}

	/**
	 * @return the description1
	 */
	public String getDescription1() {
		return description1;
	}

	/**
	 * @param description1 the description1 to set
	 */
	public void setDescription1(String description1) {
		this.description1 = description1;
	}

	/**
	 * @return the description2
	 */
	public String getDescription2() {
		return description2;
	}

	/**
	 * @param description2 the description2 to set
	 */
	public void setDescription2(String description2) {
		this.description2 = description2;
	}

	/**
	 * @return the episodeTitle
	 */
	public String getEpisodeTitle() {
		return episodeTitle;
	}

	/**
	 * @param episodeTitle the episodeTitle to set
	 */
	public void setEpisodeTitle(String episodeTitle) {
		this.episodeTitle = episodeTitle;
	}

	/**
	 * @return the gameDatetime
	 */
	public Date getGameDatetime() {
		return gameDatetime;
	}

	/**
	 * @param gameDatetime the gameDatetime to set
	 */
	public void setGameDatetime(Date gameDatetime) {
		this.gameDatetime = gameDatetime;
	}

	/**
	 * @return the gameTimezone
	 */
	public String getGameTimezone() {
		return gameTimezone;
	}

	/**
	 * @param gameTimezone the gameTimezone to set
	 */
	public void setGameTimezone(String gameTimezone) {
		this.gameTimezone = gameTimezone;
	}

	/**
	 * @return the genreDesc1
	 */
	public String getGenreDesc1() {
		return genreDesc1;
	}

	/**
	 * @param genreDesc1 the genreDesc1 to set
	 */
	public void setGenreDesc1(String genreDesc1) {
		this.genreDesc1 = genreDesc1;
	}

	/**
	 * @return the genreDesc2
	 */
	public String getGenreDesc2() {
		return genreDesc2;
	}

	/**
	 * @param genreDesc2 the genreDesc2 to set
	 */
	public void setGenreDesc2(String genreDesc2) {
		this.genreDesc2 = genreDesc2;
	}

	/**
	 * @return the genreDesc3
	 */
	public String getGenreDesc3() {
		return genreDesc3;
	}

	/**
	 * @param genreDesc3 the genreDesc3 to set
	 */
	public void setGenreDesc3(String genreDesc3) {
		this.genreDesc3 = genreDesc3;
	}

	/**
	 * @return the genreDesc4
	 */
	public String getGenreDesc4() {
		return genreDesc4;
	}

	/**
	 * @param genreDesc4 the genreDesc4 to set
	 */
	public void setGenreDesc4(String genreDesc4) {
		this.genreDesc4 = genreDesc4;
	}

	/**
	 * @return the genreDesc5
	 */
	public String getGenreDesc5() {
		return genreDesc5;
	}

	/**
	 * @param genreDesc5 the genreDesc5 to set
	 */
	public void setGenreDesc5(String genreDesc5) {
		this.genreDesc5 = genreDesc5;
	}

	/**
	 * @return the genreDesc6
	 */
	public String getGenreDesc6() {
		return genreDesc6;
	}

	/**
	 * @param genreDesc6 the genreDesc6 to set
	 */
	public void setGenreDesc6(String genreDesc6) {
		this.genreDesc6 = genreDesc6;
	}

	/**
	 * @return the holiday
	 */
	public String getHoliday() {
		return holiday;
	}

	/**
	 * @param holiday the holiday to set
	 */
	public void setHoliday(String holiday) {
		this.holiday = holiday;
	}

	/**
	 * @return the language
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * @param language the language to set
	 */
	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * @return the madeForTv
	 */
	public Boolean getMadeForTv() {
		return madeForTv;
	}

	/**
	 * @param madeForTv the madeForTv to set
	 */
	public void setMadeForTv(Boolean madeForTv) {
		this.madeForTv = madeForTv;
	}

	/**
	 * @return the mpaaRating
	 */
	public String getMpaaRating() {
		return mpaaRating;
	}

	/**
	 * @param mpaaRating the mpaaRating to set
	 */
	public void setMpaaRating(String mpaaRating) {
		this.mpaaRating = mpaaRating;
	}

	/**
	 * @return the netSynSource
	 */
	public String getNetSynSource() {
		return netSynSource;
	}

	/**
	 * @param netSynSource the netSynSource to set
	 */
	public void setNetSynSource(String netSynSource) {
		this.netSynSource = netSynSource;
	}

	/**
	 * @return the netSynType
	 */
	public String getNetSynType() {
		return netSynType;
	}

	/**
	 * @param netSynType the netSynType to set
	 */
	public void setNetSynType(String netSynType) {
		this.netSynType = netSynType;
	}

	/**
	 * @return the orgAirDate
	 */
	public Date getOrgAirDate() {
		return orgAirDate;
	}

	/**
	 * @param orgAirDate the orgAirDate to set
	 */
	public void setOrgAirDate(Date orgAirDate) {
		this.orgAirDate = orgAirDate;
	}

	/**
	 * @return the orgStudio
	 */
	public String getOrgStudio() {
		return orgStudio;
	}

	/**
	 * @param orgStudio the orgStudio to set
	 */
	public void setOrgStudio(String orgStudio) {
		this.orgStudio = orgStudio;
	}

	/**
	 * @return the programLanguage
	 */
	public String getProgramLanguage() {
		return programLanguage;
	}

	/**
	 * @param programLanguage the programLanguage to set
	 */
	public void setProgramLanguage(String programLanguage) {
		this.programLanguage = programLanguage;
	}

	/**
	 * @return the reducedDescription1
	 */
	public String getReducedDescription1() {
		return reducedDescription1;
	}

	/**
	 * @param reducedDescription1 the reducedDescription1 to set
	 */
	public void setReducedDescription1(String reducedDescription1) {
		this.reducedDescription1 = reducedDescription1;
	}

	/**
	 * @return the reducedDescription2
	 */
	public String getReducedDescription2() {
		return reducedDescription2;
	}

	/**
	 * @param reducedDescription2 the reducedDescription2 to set
	 */
	public void setReducedDescription2(String reducedDescription2) {
		this.reducedDescription2 = reducedDescription2;
	}

	/**
	 * @return the reducedDescription3
	 */
	public String getReducedDescription3() {
		return reducedDescription3;
	}

	/**
	 * @param reducedDescription3 the reducedDescription3 to set
	 */
	public void setReducedDescription3(String reducedDescription3) {
		this.reducedDescription3 = reducedDescription3;
	}

	/**
	 * @return the reducedDescription4
	 */
	public String getReducedDescription4() {
		return reducedDescription4;
	}

	/**
	 * @param reducedDescription4 the reducedDescription4 to set
	 */
	public void setReducedDescription4(String reducedDescription4) {
		this.reducedDescription4 = reducedDescription4;
	}

	/**
	 * @return the reducedTitle1
	 */
	public String getReducedTitle1() {
		return reducedTitle1;
	}

	/**
	 * @param reducedTitle1 the reducedTitle1 to set
	 */
	public void setReducedTitle1(String reducedTitle1) {
		this.reducedTitle1 = reducedTitle1;
	}

	/**
	 * @return the reducedTitle2
	 */
	public String getReducedTitle2() {
		return reducedTitle2;
	}

	/**
	 * @param reducedTitle2 the reducedTitle2 to set
	 */
	public void setReducedTitle2(String reducedTitle2) {
		this.reducedTitle2 = reducedTitle2;
	}

	/**
	 * @return the reducedTitle3
	 */
	public String getReducedTitle3() {
		return reducedTitle3;
	}

	/**
	 * @param reducedTitle3 the reducedTitle3 to set
	 */
	public void setReducedTitle3(String reducedTitle3) {
		this.reducedTitle3 = reducedTitle3;
	}

	/**
	 * @return the reducedTitle4
	 */
	public String getReducedTitle4() {
		return reducedTitle4;
	}

	/**
	 * @param reducedTitle4 the reducedTitle4 to set
	 */
	public void setReducedTitle4(String reducedTitle4) {
		this.reducedTitle4 = reducedTitle4;
	}

	/**
	 * @return the runTime
	 */
	public String getRunTime() {
		return runTime;
	}

	/**
	 * @param runTime the runTime to set
	 */
	public void setRunTime(String runTime) {
		this.runTime = runTime;
	}

	/**
	 * @return the showType
	 */
	public String getShowType() {
		return showType;
	}

	/**
	 * @param showType the showType to set
	 */
	public void setShowType(String showType) {
		this.showType = showType;
	}

	/**
	 * @return the sourceType
	 */
	public String getSourceType() {
		return sourceType;
	}

	/**
	 * @param sourceType the sourceType to set
	 */
	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	/**
	 * @return the starRating
	 */
	public String getStarRating() {
		return starRating;
	}

	/**
	 * @param starRating the starRating to set
	 */
	public void setStarRating(String starRating) {
		this.starRating = starRating;
	}

	/**
	 * @return the syndicateEpisodeNum
	 */
	public String getSyndicateEpisodeNum() {
		return syndicateEpisodeNum;
	}

	/**
	 * @param syndicateEpisodeNum the syndicateEpisodeNum to set
	 */
	public void setSyndicateEpisodeNum(String syndicateEpisodeNum) {
		this.syndicateEpisodeNum = syndicateEpisodeNum;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the uniqueId
	 */
	public String getUniqueId() {
		return uniqueId;
	}

	/**
	 * @param uniqueId the uniqueId to set
	 */
	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	/**
	 * @return the yearProgram
	 */
	public String getYearProgram() {
		return yearProgram;
	}

	/**
	 * @param yearProgram the yearProgram to set
	 */
	public void setYearProgram(String yearProgram) {
		this.yearProgram = yearProgram;
	}

	/**
	 * Orders by programId read as a decimal int, e.g. ids "12" and "7" give 5, so 12 sorts after
	 * 7. Both ids must parse; a null or non-numeric id throws NumberFormatException. All other
	 * fields are ignored.
	 */
	@Override
	public int compareTo(UiProgram o) {
		int thisOne = Integer.parseInt(this.getProgramId());
		int other = Integer.parseInt(o.getProgramId());
		
		return thisOne - other;
	}

	/**
	 * @return the userDataNames
	 */
	public List<UiEntityMapping> getUserDataNames() {
		return userDataNames;
	}

	/**
	 * @param userDataNames the userDataNames to set
	 */
	public void setUserDataNames(List<UiEntityMapping> userDataNames) {
		this.userDataNames = userDataNames;
	}

	public boolean isEmptyRecord() {
		return isEmptyRecord;
	}

	public void setEmptyRecord(boolean isEmptyRecord) {
		this.isEmptyRecord = isEmptyRecord;
	}

	public List<UIGeneric> getGenerics() {
		return generics;
	}

	public void setGenerics(List<UIGeneric> generics) {
		this.generics = generics;
	}

    // Zone and offset (minutes) of the schedule the program is shown in, as on UiSchedule.
    private String scheduleTimeZone = "UTC";

    private int scheduleTimeZoneOffsetInMinutes = 0;

    public String getScheduleTimeZone() {
        return scheduleTimeZone;
    }

    public void setScheduleTimeZone(String timeZone) {
        this.scheduleTimeZone = timeZone;
    }

    public int getScheduleTimeZoneOffset() {
        return scheduleTimeZoneOffsetInMinutes;
    }

    public void setScheduleTimeZoneOffset(int timeZoneOffsetInMinutes) {
        this.scheduleTimeZoneOffsetInMinutes = timeZoneOffsetInMinutes;
    }
}
