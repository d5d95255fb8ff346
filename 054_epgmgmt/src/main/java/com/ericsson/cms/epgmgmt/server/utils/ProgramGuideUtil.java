/*
 * Converts between program-guide entities and their UI models. findProgram resolves a schedule
 * through the program manager or falls back to a placeholder, and createUiProgram copies entity
 * fields across. In the other direction, createProgramFromUIProgram keys a new entity and passes
 * updateProgramFromUIProgram either the action's include groups or the full list from
 * generateFullCopyGroups. That group list only decides whether generic name/value entries are
 * rebuilt. createSort maps the UI filter's sort type to a sort property.
 */
package com.ericsson.cms.epgmgmt.server.utils;

import com.ericsson.cms.epgmgmt.client.model.UIGeneric;
import com.ericsson.cms.epgmgmt.client.model.UiProgram;
import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideFilter;
import com.ericsson.cms.epgmgmt.entity.Program;
import com.ericsson.cms.epgmgmt.entity.ProgramGeneric;
import com.ericsson.cms.epgmgmt.entity.ProgramGenericPK;
import com.ericsson.cms.epgmgmt.entity.ProgramPK;
import com.ericsson.cms.epgmgmt.entity.Schedule;
import com.ericsson.cms.epgmgmt.entity.enumeration.PGSortPropertyEnum;
import com.ericsson.cms.epgmgmt.service.IEPGProgramManager;
import com.ericsson.cms.epgmgmt.shared.CopyScheduleAction;
import com.ericsson.cms.epgmgmt.shared.ProgramPropertyGroupEnum;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.NoResultException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public final class ProgramGuideUtil {
    
    private static Logger logger = LoggerFactory.getLogger(ProgramGuideUtil.class);

    private ProgramGuideUtil() {
    }

    /**
     * Only CALLSIGN, STATIONID and AFFILIATION have a mapping; any other sort type returns null,
     * which callers need to handle. A null sort type makes the switch itself throw
     * NullPointerException.
     */
    public static PGSortPropertyEnum createSort(UiProgramGuideFilter uiProgramGuideFilter) {
        PGSortPropertyEnum sort = null;
        switch (uiProgramGuideFilter.getSortType()) {
            case CALLSIGN:
                sort = PGSortPropertyEnum.CALLSIGN;
                break;
            case STATIONID:
                sort = PGSortPropertyEnum.STATIONID;
                break;
            case AFFILIATION:
                sort = PGSortPropertyEnum.AFFILIATION;
                break;
            default:
                break;
        }

        return sort;
    }

    /**
     * A non-blank program id triggers a lookup keyed by that id and the provider id as text, and
     * NoResultException is logged and treated as not found. Without a program id, a reference
     * station id plus a start time gives a bare program instead of the placeholder. All remaining
     * cases end in createEmptyUiProgram.
     */
    public static UiProgram findProgram(Schedule schedule, IEPGProgramManager programManager) {
        Program program = null;
        if (StringUtils.isNotBlank(schedule.getProgramId())) {
            try {
                // A null return is handled like a failed lookup by the null check below.
                program = programManager.getProgram(schedule.getProgramId(), String.valueOf(schedule.getProviderId()));
            }catch(NoResultException ex) {
                logger.warn("Catch exception:", ex);
                program = null;
            }
        } else if (StringUtils.isNotBlank(schedule.getRefStationId()) && schedule.getRefStartTime() != null) {
            // The bare program carries only the schedule's provider id and an empty program id, so
            // createUiProgram copies its unset fields and does not flag the result as an empty
            // record.
            program = new Program();
            program.setProgramId(new ProgramPK(schedule.getProviderId(), ""));
        }

        // Example: a schedule with a blank program id and no reference station id arrives here
        // with program still null.
        if (program == null) {
            return createEmptyUiProgram(schedule);
        }
        return createUiProgram(program);
    }

    /**
     * Placeholder for a schedule without a usable program: provider id as text, title "NA", and
     * the empty-record flag set.
     */
    private static UiProgram createEmptyUiProgram(Schedule schedule) {
        UiProgram uiProgram = new UiProgram();
        // A blank id such as "   " is replaced by "" rather than copied as is.
        String prgId = StringUtils.isBlank(schedule.getProgramId()) ? "" : schedule.getProgramId();
        uiProgram.setProviderId(String.valueOf(schedule.getProviderId()));
        uiProgram.setProgramId(prgId);
        uiProgram.setTitle("NA");
        uiProgram.setEmptyRecord(true);
        return uiProgram;
    }

    /**
     * Copies the entity's fields one to one into a new UI program.
     */
    public static UiProgram createUiProgram(Program program) {
        UiProgram uiProgram = new UiProgram();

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
        // The composite key is split into a string provider id and a program id; a null key object
        // makes this line throw NullPointerException.
        uiProgram.setProviderId(String.valueOf(program.getProgramId().getProviderId()));
        uiProgram.setProgramId(program.getProgramId().getProgramId());
        uiProgram.setProgramLanguage(program.getProgramLanguage());
        uiProgram.setReducedDescription1(program.getReducedDescription1());
        uiProgram.setReducedDescription2(program.getReducedDescription2());
        uiProgram.setReducedDescription3(program.getReducedDescription3());
        uiProgram.setReducedDescription4(program.getReducedDescription4());
        uiProgram.setReducedTitle1(program.getReducedTitle1());
        uiProgram.setReducedTitle2(program.getReducedTitle2());
        uiProgram.setReducedTitle3(program.getReducedTitle3());
        uiProgram.setReducedTitle4(program.getReducedTitle4());
        uiProgram.setRunTime(program.getRunTime());
        uiProgram.setShowType(program.getShowType());
        uiProgram.setSourceType(program.getSourceType());
        uiProgram.setStarRating(program.getStarRating());
        uiProgram.setSyndicateEpisodeNum(program.getSyndicateEpisodeNum());
        uiProgram.setTitle(program.getTitle());
        uiProgram.setUniqueId(program.getUniqueId());
        // The thirteen user-data columns are packed in order, index 0 holding user data 1 through
        // index 12 holding user data 13; updateProgramFromUIProgram unpacks the array in that same
        // order.
        uiProgram.setUserDatas(new String[] { program.getUserData1(), program.getUserData2(), program.getUserData3(),
                program.getUserData4(), program.getUserData5(), program.getUserData6(), program.getUserData7(),
                program.getUserData8(), program.getUserData9(), program.getUserData10(), program.getUserData11(),
                program.getUserData12(), program.getUserData13() });
        uiProgram.setYearProgram(program.getYearProgram());

        return uiProgram;
    }

    /**
     * Program id, asset and name come from each entry's composite key, and the provider id becomes
     * text. A null or empty input yields a new empty list, so the result is never null.
     */
    public static List<UIGeneric> convertProgramGenericToUiGeneric(List<ProgramGeneric> programGenerics) {
        List<UIGeneric> uiGenerics = new ArrayList<UIGeneric>();
        if (CollectionUtils.isEmpty(programGenerics)) {
            return uiGenerics;
        }
        for (ProgramGeneric pg : programGenerics) {
            UIGeneric ug = new UIGeneric();
            ug.setId(pg.getProgramGenericId().getProgramId());
            ug.setAsset(pg.getProgramGenericId().getAsset());
            ug.setName(pg.getProgramGenericId().getName());
            ug.setValue(pg.getValue());
            ug.setProviderId(String.valueOf(pg.getProgramGenericId().getProviderId()));
            uiGenerics.add(ug);
        }
        return uiGenerics;
    }

    /**
     * For paste program also known as copy full program
     */
    public static List<String> generateFullCopyGroups() {
        // Seven groups as their enum string forms, in a fresh list on each call. Including
        // PROGRAM_GENERIC is what makes a full paste rebuild the generic entries in
        // convertUiGenericToProgramGeneric.
        List<String> copyGroups = new ArrayList<String>();
        copyGroups.add(ProgramPropertyGroupEnum.AUDIO.toString());
        copyGroups.add(ProgramPropertyGroupEnum.VIDEO.toString());
        copyGroups.add(ProgramPropertyGroupEnum.BASIC.toString());
        copyGroups.add(ProgramPropertyGroupEnum.RATING.toString());
        copyGroups.add(ProgramPropertyGroupEnum.USER_DATA.toString());
        copyGroups.add(ProgramPropertyGroupEnum.SCHEDULE_GENERIC.toString());
        copyGroups.add(ProgramPropertyGroupEnum.PROGRAM_GENERIC.toString());
        return copyGroups;
    }

    /**
     * The key comes straight from the UI program's provider and program ids. With a null action
     * the full group list is used, so generic entries are rebuilt. Otherwise the action's include
     * groups decide.
     */
    public static Program createProgramFromUIProgram(UiProgram uiProgram, CopyScheduleAction action) {
        Program program = new Program();
        ProgramPK pk = new ProgramPK(uiProgram.getProviderId(), uiProgram.getProgramId());
        program.setProgramId(pk);
        if (null != action) {
            updateProgramFromUIProgram(uiProgram, program, action.getIncludeGroup());
        } else {
            // if convert for paste full program, then include all attribute
            updateProgramFromUIProgram(uiProgram, program, generateFullCopyGroups());
        }

        return program;
    }

    /**
     * Full-copy shorthand: the null action selects every group from generateFullCopyGroups.
     */
    public static Program createProgramFromUIProgram(UiProgram uiProgram) {
        return createProgramFromUIProgram(uiProgram, null);
    }

    /**
     * Writes the UI values over the entity's fields whatever the include groups say, and leaves
     * the key alone. includeGroups only gates the generic entries and must not be null, since
     * contains is called on it.
     */
    public static void updateProgramFromUIProgram(UiProgram uiProgram, Program program, List<String> includeGroups) {

        program.setAdvisoryDesc1(uiProgram.getAdvisoryDesc1());
        program.setAdvisoryDesc2(uiProgram.getAdvisoryDesc2());
        program.setAdvisoryDesc3(uiProgram.getAdvisoryDesc3());
        program.setAdvisoryDesc4(uiProgram.getAdvisoryDesc4());
        program.setAdvisoryDesc5(uiProgram.getAdvisoryDesc5());
        program.setAdvisoryDesc6(uiProgram.getAdvisoryDesc6());
        program.setAltSyndicateEpiNum(uiProgram.getAltSyndicateEpiNum());
        program.setAltTitle(uiProgram.getAltTitle());
        program.setColorCode(uiProgram.getColorCode());
        program.setCountryOfOrigin(uiProgram.getCountryOfOrigin());
        program.setDescription1(uiProgram.getDescription1());
        program.setDescription2(uiProgram.getDescription2());
        program.setEpisodeTitle(uiProgram.getEpisodeTitle());
        program.setGameDatetime(uiProgram.getGameDatetime());
        program.setGameTimezone(uiProgram.getGameTimezone());
        program.setGenreDesc1(uiProgram.getGenreDesc1());
        program.setGenreDesc2(uiProgram.getGenreDesc2());
        program.setGenreDesc3(uiProgram.getGenreDesc3());
        program.setGenreDesc4(uiProgram.getGenreDesc4());
        program.setGenreDesc5(uiProgram.getGenreDesc5());
        program.setGenreDesc6(uiProgram.getGenreDesc6());
        program.setHoliday(uiProgram.getHoliday());
        program.setLanguage(uiProgram.getLanguage());
        program.setMadeForTv(uiProgram.getMadeForTv());
        program.setMpaaRating(uiProgram.getMpaaRating());
        program.setNetSynSource(uiProgram.getNetSynSource());
        program.setNetSynType(uiProgram.getNetSynType());
        program.setOrgAirDate(uiProgram.getOrgAirDate());
        program.setOrgStudio(uiProgram.getOrgStudio());
        program.setProgramLanguage(uiProgram.getProgramLanguage());
        program.setReducedDescription1(uiProgram.getReducedDescription1());
        program.setReducedDescription2(uiProgram.getReducedDescription2());
        program.setReducedDescription3(uiProgram.getReducedDescription3());
        program.setReducedDescription4(uiProgram.getReducedDescription4());
        program.setReducedTitle1(uiProgram.getReducedTitle1());
        program.setReducedTitle2(uiProgram.getReducedTitle2());
        program.setReducedTitle3(uiProgram.getReducedTitle3());
        program.setReducedTitle4(uiProgram.getReducedTitle4());
        program.setRunTime(uiProgram.getRunTime());
        program.setShowType(uiProgram.getShowType());
        program.setSourceType(uiProgram.getSourceType());
        program.setStarRating(uiProgram.getStarRating());
        program.setSyndicateEpisodeNum(uiProgram.getSyndicateEpisodeNum());
        program.setTitle(uiProgram.getTitle());
        program.setUniqueId(uiProgram.getUniqueId());
        int i = 0;
        // The array needs at least thirteen entries, as createUiProgram builds it. A shorter array
        // throws ArrayIndexOutOfBoundsException and a null one throws NullPointerException. i runs
        // from 0 to 12 for user data 1 to 13.
        String[] userDatas = uiProgram.getUserDatas();
        program.setUserData1(userDatas[i++]);
        program.setUserData2(userDatas[i++]);
        program.setUserData3(userDatas[i++]);
        program.setUserData4(userDatas[i++]);
        program.setUserData5(userDatas[i++]);
        program.setUserData6(userDatas[i++]);
        program.setUserData7(userDatas[i++]);
        program.setUserData8(userDatas[i++]);
        program.setUserData9(userDatas[i++]);
        program.setUserData10(userDatas[i++]);
        program.setUserData11(userDatas[i++]);
        program.setUserData12(userDatas[i++]);
        program.setUserData13(userDatas[i]);
        program.setYearProgram(uiProgram.getYearProgram());
        convertUiGenericToProgramGeneric(uiProgram, program, includeGroups);
    }

    /**
     * Without PROGRAM_GENERIC in the groups, the entity's generic list is not touched. Otherwise
     * it gets a new list: each entry is keyed by the program's provider id plus the UI generic's
     * id, asset and name, and points back to the program.
     */
    private static void convertUiGenericToProgramGeneric(UiProgram uiProgram, Program program,
            List<String> includeGroups) {
        if (!includeGroups.contains(ProgramPropertyGroupEnum.PROGRAM_GENERIC.toString())) {
            return;
        }
        List<ProgramGeneric> programGenerics = new ArrayList<ProgramGeneric>();
        if (!CollectionUtils.isEmpty(uiProgram.getGenerics())) {
            for (UIGeneric ig : uiProgram.getGenerics()) {
                ProgramGeneric pg = new ProgramGeneric();
                pg.setProgramGenericId(new ProgramGenericPK(program.getProviderId(), ig.getId(), ig.getAsset(), ig
                        .getName()));
                pg.setValue(ig.getValue());
                pg.setProgram(program);
                programGenerics.add(pg);
            }
        }
        // Set even when empty, so a UI program without generics clears the entity's list.
        program.setProgramGenerics(programGenerics);
    }
}
