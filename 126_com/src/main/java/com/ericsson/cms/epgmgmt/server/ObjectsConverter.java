/*
 * Turns the persistence entities Schedule, Program and Station into the client-side UiSchedule,
 * UiProgram and UiStation models by passing each entity getter's value to the matching setter. The
 * methods are static, keep no state and build a new UI object per call, so they can be called in
 * any order. The schedule conversion leaves the program out: a caller that needs it, as the
 * program guide search does, converts schedule.getProgram() on its own and attaches it with
 * setUiProgram. Only the live/tape/delay value changes type on the way; every other value is
 * passed on as the getter returns it.
 */
package com.ericsson.cms.epgmgmt.server;

import com.ericsson.cms.epgmgmt.client.model.UiProgram;
import com.ericsson.cms.epgmgmt.client.model.UiSchedule;
import com.ericsson.cms.epgmgmt.client.model.UiStation;
import com.ericsson.cms.epgmgmt.client.model.enumeration.LiveTapeDelayEnum;
import com.ericsson.cms.epgmgmt.entity.Program;
import com.ericsson.cms.epgmgmt.entity.Schedule;
import com.ericsson.cms.epgmgmt.entity.Station;

public class ObjectsConverter {

    /**
     * Fills a new UiSchedule with the flags, ratings, timing, part numbering and user data slots 1
     * to 11 of one schedule, leaving its program unset; a null schedule throws a
     * NullPointerException at the first getter.
     */
    static public UiSchedule createUiSchedule(Schedule schedule) {
        UiSchedule uiSchedule = new UiSchedule();
        uiSchedule.setStereo(schedule.getStereo());
        uiSchedule.setDolby(schedule.getDolby());
        uiSchedule.setSap(schedule.getSap());
        uiSchedule.setTvRating(schedule.getTvRating());
        uiSchedule.setDialogRating(schedule.getDialogRating());
        uiSchedule.setFvRating(schedule.getFvRating());
        uiSchedule.setLanguageRating(schedule.getLanguageRating());
        uiSchedule.setSexRating(schedule.getSexRating());
        uiSchedule.setViolenceRating(schedule.getViolenceRating());
        uiSchedule.setScheduleLanguage(schedule.getScheduleLanguage());
        
        // The entity and the client each have their own live/tape/delay enum, so the value is
        // mapped constant by constant; Live is the starting value, so an entity constant other
        // than the three handled here ends up as Live.
        LiveTapeDelayEnum playMode = LiveTapeDelayEnum.Live;
        // A switch on an enum dereferences it, so a schedule whose getLiveTapeDelay() returns null
        // throws a NullPointerException here instead of falling back to Live.
        switch(schedule.getLiveTapeDelay()) {
        	case Live:
        		playMode = LiveTapeDelayEnum.Live;
        		break;
        	case Tape:
        		playMode = LiveTapeDelayEnum.Tape;
        		break;
        	case Delay:
        		playMode = LiveTapeDelayEnum.Delay;
        		break;
        }
        uiSchedule.setLiveTapeDelay(playMode);
        
        // Duration, start time and end time are passed on unchanged; nothing here checks that they
        // agree with one another.
        uiSchedule.setDuration(schedule.getDuration());
        uiSchedule.setPremiereFinale(schedule.getPremiereFinale());
        uiSchedule.setStartTime(schedule.getStartTime());
        uiSchedule.setEndTime(schedule.getEndTime());
        uiSchedule.setNoOfParts(schedule.getNoOfParts());
        uiSchedule.setPartNumber(schedule.getPartNumber());
        uiSchedule.setThreeD(schedule.getThreeD());
        uiSchedule.setBlackout(schedule.getBlackout());
        uiSchedule.setCableInClassroom(schedule.getCableInClassroom());
        uiSchedule.setCc(schedule.getCc());
        uiSchedule.setDvs(schedule.getDvs());
        uiSchedule.setEnhanced(schedule.getEnhanced());
        uiSchedule.setHdTv(schedule.getHdTv());
        uiSchedule.setJoinedInProgress(schedule.getJoinedInProgress());
        uiSchedule.setLetterbox(schedule.getLetterbox());
        uiSchedule.setRepeat(schedule.getRepeat());
        uiSchedule.setRequestRecord(schedule.getRequestRecord());
        uiSchedule.setSubtitled(schedule.getSubtitled());
        // Schedules carry user data slots 1 to 11 in this conversion, while programs carry 1 to 13
        // below.
        uiSchedule.setUserData1(schedule.getUserData1());
        uiSchedule.setUserData2(schedule.getUserData2());
        uiSchedule.setUserData3(schedule.getUserData3());
        uiSchedule.setUserData4(schedule.getUserData4());
        uiSchedule.setUserData5(schedule.getUserData5());
        uiSchedule.setUserData6(schedule.getUserData6());
        uiSchedule.setUserData7(schedule.getUserData7());
        uiSchedule.setUserData8(schedule.getUserData8());
        uiSchedule.setUserData9(schedule.getUserData9());
        uiSchedule.setUserData10(schedule.getUserData10());
        uiSchedule.setUserData11(schedule.getUserData11());
        
    	return uiSchedule;
    	
    }

    /**
     * Fills a new UiProgram with one program's titles, descriptions, advisory and genre texts,
     * ratings, identifiers and user data slots 1 to 13; a null program, such as a schedule without
     * one, throws a NullPointerException at the first getter.
     */
    static public UiProgram createUiProgram(Program program) {
        UiProgram uiProgram=new UiProgram();
        uiProgram.setAdvisoryDesc1(program.getAdvisoryDesc1());
        uiProgram.setAdvisoryDesc2(program.getAdvisoryDesc2());
        uiProgram.setAdvisoryDesc3(program.getAdvisoryDesc3());
        uiProgram.setAdvisoryDesc4(program.getAdvisoryDesc4());
        uiProgram.setAdvisoryDesc5(program.getAdvisoryDesc5());
        uiProgram.setAdvisoryDesc6(program.getAdvisoryDesc6());
        uiProgram.setAltSyndicateEpiNum(program.getAltSyndicateEpiNum());
        uiProgram.setAltTitle(program.getAltTitle());
        uiProgram.setColorCode(program.getColorCode());
        uiProgram.setCountryOfOrigin(program.getCountryOfOrigin());
        uiProgram.setDescription1(program.getDescription1());
        uiProgram.setDescription2(program.getDescription2());
        uiProgram.setEpisodeTitle(program.getEpisodeTitle());
        uiProgram.setGameDatetime(program.getGameDatetime());
        uiProgram.setGameTimezone(program.getGameTimezone());
        uiProgram.setGenreDesc1(program.getGenreDesc1());
        uiProgram.setGenreDesc2(program.getGenreDesc2());
        uiProgram.setGenreDesc3(program.getGenreDesc3());
        uiProgram.setGenreDesc4(program.getGenreDesc4());
        uiProgram.setGenreDesc5(program.getGenreDesc5());
        uiProgram.setGenreDesc6(program.getGenreDesc6());
        uiProgram.setHoliday(program.getHoliday());
        uiProgram.setLanguage(program.getLanguage());
        uiProgram.setMadeForTv(program.getMadeForTv());
        uiProgram.setMpaaRating(program.getMpaaRating());
        uiProgram.setNetSynSource(program.getNetSynSource());
        uiProgram.setNetSynType(program.getNetSynType());
        uiProgram.setOrgAirDate(program.getOrgAirDate());
        uiProgram.setOrgStudio(program.getOrgStudio());
        uiProgram.setProgramId(program.getProgramId());
        uiProgram.setProgramLanguage(program.getProgramLanguage());
        uiProgram.setReducedDescription1(program.getReducedDescription1());
        uiProgram.setReducedDescription2(program.getReducedDescription2());
        uiProgram.setReducedDescription3(program.getReducedDescription3());
        uiProgram.setReducedDescription4(program.getReducedDescription4());
        uiProgram.setReducedTitle1(program.getReducedTitle1());
        uiProgram.setReducedTitle2(program.getReducedTitle2());
        uiProgram.setReducedTitle3(program.getReducedTitle3());
        uiProgram.setReducedTitle4(program.getReducedTitle4());
        // The program's run time is copied as is and is independent of the duration copied for
        // each schedule.
        uiProgram.setRunTime(program.getRunTime());
        uiProgram.setShowType(program.getShowType());
        uiProgram.setSourceType(program.getSourceType());
        uiProgram.setStarRating(program.getStarRating());
        uiProgram.setSyndicateEpisodeNum(program.getSyndicateEpisodeNum());
        uiProgram.setTitle(program.getTitle());
        uiProgram.setUniqueId(program.getUniqueId());
        uiProgram.setUserData1(program.getUserData1());
        uiProgram.setUserData2(program.getUserData2());
        uiProgram.setUserData3(program.getUserData3());
        uiProgram.setUserData4(program.getUserData4());
        uiProgram.setUserData5(program.getUserData5());
        uiProgram.setUserData6(program.getUserData6());
        uiProgram.setUserData7(program.getUserData7());
        uiProgram.setUserData8(program.getUserData8());
        uiProgram.setUserData9(program.getUserData9());
        uiProgram.setUserData10(program.getUserData10());
        uiProgram.setUserData11(program.getUserData11());
        uiProgram.setUserData12(program.getUserData12());
        uiProgram.setUserData13(program.getUserData13());
        uiProgram.setYearProgram(program.getYearProgram());
        return uiProgram;
    }

    /**
     * Builds a light station carrying only name, id, call sign and affiliation, which covers the
     * three keys the program guide search can sort stations by; every other UiStation property
     * stays as a new UiStation has it.
     */
    static public UiStation createBasicUiStation(Station station) {
    	UiStation uiStation=new UiStation();
    	uiStation.setStationName(station.getStationName());
    	uiStation.setStationId(station.getStationId());
    	// The call sign is filled from getCallSign() and the affiliation from getAffiliation().
    	uiStation.setCallSign(station.getCallSign());
    	uiStation.setAffiliation(station.getAffiliation());
    	return uiStation;
    }
}
