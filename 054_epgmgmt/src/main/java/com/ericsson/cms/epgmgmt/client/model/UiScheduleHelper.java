/*
 * Converts schedules between the persistence entity and the client model, in both directions.
 * createUiSchedule flattens a Schedule into a UiSchedule and resolves its program through the
 * program manager. covertScheduleGenericToUiGeneric does the same for generic rows. The reverse
 * path runs createSchedule, then createScheduleWithPartialProperties, then
 * updateScheduleWithPartialProperties. That last step always copies timing, program and station
 * fields, and copies each property group only when the group's name is in the copy-group list.
 * Groups that are skipped keep the target's values, with some null flags turned into false.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.ericsson.cms.epgmgmt.entity.Schedule;
import com.ericsson.cms.epgmgmt.entity.ScheduleGeneric;
import com.ericsson.cms.epgmgmt.entity.ScheduleGenericPK;
import com.ericsson.cms.epgmgmt.entity.SchedulePK;
import com.ericsson.cms.epgmgmt.server.utils.ProgramGuideUtil;
import com.ericsson.cms.epgmgmt.service.IEPGProgramManager;
import com.ericsson.cms.epgmgmt.shared.CopyScheduleAction;
import com.ericsson.cms.epgmgmt.shared.ProgramPropertyGroupEnum;
import com.ericsson.cms.epgmgmt.util.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.CollectionUtils;

/**
 * The Class UiScheduleHelper.
 * 
 */
public class UiScheduleHelper {

	/**
	 * Reads the schedule id and start time without null checks, so both must be set on the entity.
	 * The numeric provider id becomes a string through String.valueOf.
	 */
	public static UiSchedule createUiSchedule(Schedule schedule,
			IEPGProgramManager programManager) {
		UiSchedule uiSchedule = new UiSchedule();
		SchedulePK pk = schedule.getScheduleId();
		// copy primary key field
		uiSchedule.setProviderId(String.valueOf(pk.getProviderId()));
		uiSchedule.setScheduleId(pk.getScheduleId());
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
		uiSchedule.setLiveTapeDelay(schedule.getLiveTapeDelay());
		uiSchedule.setDuration(schedule.getDuration());
		uiSchedule.setPremiereFinale(schedule.getPremiereFinale());

		// The start time goes over as epoch milliseconds. The expired time goes over as a string
		// in the DateUtils default format, which copyBasicProperties parses back with
		// strToLocalDate.
		uiSchedule.setStartTime(schedule.getStartTime().getTime());
		uiSchedule
				.setExpiredTime(DateUtils.formatToDefaultString(schedule
						.getExpiredTime()));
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
		// Packs the eleven user data fields in a fixed order. copyUserDataProperties unpacks them
		// by the same index, so the two orders must stay aligned.
		uiSchedule.setUserDatas(new String[] { schedule.getUserData1(),
				schedule.getUserData2(), schedule.getUserData3(),
				schedule.getUserData4(), schedule.getUserData5(),
				schedule.getUserData6(), schedule.getUserData7(),
				schedule.getUserData8(), schedule.getUserData9(),
				schedule.getUserData10(), schedule.getUserData11() });
		uiSchedule.setRefStartTime(schedule.getRefStartTime());
		uiSchedule.setRefStationId(schedule.getRefStationId());
		// The program found here becomes uiProgram, whose programId is read back when a Schedule
		// is rebuilt from this object.
		UiProgram uiProgram = ProgramGuideUtil.findProgram(schedule,
				programManager);
		uiSchedule.setUiProgram(uiProgram);
		uiSchedule.setStationId(schedule.getStationId());
		return uiSchedule;
	}

	/**
	 * Returns a new, empty list for null or empty input, never null. Each entity's composite key
	 * is split into the flat provider id, id, asset and name fields.
	 */
	public static List<UIGeneric> covertScheduleGenericToUiGeneric(
			List<ScheduleGeneric> scheduleGenerics) {
		UIGeneric ug;
		List<UIGeneric> uiGenerics = new ArrayList<UIGeneric>();
		if (CollectionUtils.isEmpty(scheduleGenerics)) {
			return uiGenerics;
		}
		for (ScheduleGeneric sg : scheduleGenerics) {
			ug = new UIGeneric();
			ug.setProviderId(String.valueOf(sg.getId().getProviderId()));
			ug.setId(sg.getId().getScheduleId());
			ug.setAsset(sg.getId().getAsset());
			ug.setName(sg.getId().getName());
			ug.setValue(sg.getValue());
			uiGenerics.add(ug);
		}
		return uiGenerics;
	}

	/**
	 * Passing no copy action selects the full-copy path, which keeps or generates the schedule id
	 * and copies every property group.
	 */
	public static Schedule createSchedule(UiSchedule uiSchedule) {
		return createScheduleWithPartialProperties(uiSchedule, null);
	}

	/**
	 * Changes the given schedule in place. copyGroups must not be null, because every copy step
	 * calls contains on it.
	 */
	public static void updateScheduleWithPartialProperties(Schedule schedule,
			UiSchedule uiSchedule, List<String> copyGroups) {
		copyBasicProperties(schedule, uiSchedule);
		copyAudioProperties(uiSchedule, copyGroups, schedule);
		copyRatingProperties(uiSchedule, copyGroups, schedule);
		copyVideoProperties(uiSchedule, copyGroups, schedule);
		copyUserDataProperties(uiSchedule, copyGroups, schedule);
		// copyGenerics builds keys from schedule.getScheduleId(), so the id must already be set;
		// both calls in createScheduleWithPartialProperties set it first.
		copyGenerics(uiSchedule, copyGroups, schedule);

		// The nested UI program must be present, since its program id is read with no null check.
		schedule.setProgramId(uiSchedule.getUiProgram().getProgramId());
		schedule.setStationId(uiSchedule.getStationId());
		schedule.setRefStationId(uiSchedule.getRefStationId());
		schedule.setRefStartTime(uiSchedule.getRefStartTime());
	}

	/**
	 * Runs for every call, whatever copy groups are given.
	 */
	private static void copyBasicProperties(Schedule schedule,
			UiSchedule uiSchedule) {
		schedule.setStartTime(uiSchedule.getStartTimeWithDateType());
		schedule.setDuration(uiSchedule.getDuration());
		schedule.setExpiredTime(DateUtils.strToLocalDate(uiSchedule
				.getExpiredTime()));
	}

	public static Schedule createScheduleWithPartialProperties(
			UiSchedule uiSchedule, CopyScheduleAction action) {
		Schedule schedule = new Schedule();
		// On the copy path the new schedule gets a random UUID under the target provider, so it
		// does not reuse the source schedule's key. Only the groups in the action's include list
		// are copied.
		if (isCopySchedule(action)) {
			// set provider to appointed provider.
			schedule.setScheduleId(new SchedulePK(action.getToProvider(), UUID
					.randomUUID().toString()));
			updateScheduleWithPartialProperties(schedule, uiSchedule,
					action.getIncludeGroup());
		} else {
			// keep the existing schedule id, or generate one if blank
			schedule.setScheduleId(new SchedulePK(uiSchedule.getProviderId(),
					StringUtils.isNotBlank(uiSchedule.getScheduleId()) ? uiSchedule
							.getScheduleId() : UUID.randomUUID().toString()));
			updateScheduleWithPartialProperties(schedule, uiSchedule,
					ProgramGuideUtil.generateFullCopyGroups());

		}
		return schedule;
	}

	private static boolean isCopySchedule(CopyScheduleAction action) {
		return null != action;
	}

	/**
	 * When the generic group is not listed, the target's generics list is not touched at all.
	 */
	private static void copyGenerics(UiSchedule uiSchedule,
			List<String> copyGroups, Schedule targetSchedule) {
		// if need not to be copied.
		if (!copyGroups
				.contains(ProgramPropertyGroupEnum.SCHEDULE_GENERIC.toString())) {
			return;
		}
		convertUiGenericToScheduleGeneric(uiSchedule, targetSchedule);
	}

	private static void copyUserDataProperties(UiSchedule uiSchedule,
			List<String> copyGroups, Schedule schedule) {
		// The array is read at indexes 0 through 10 when the user data group is listed, so it must
		// hold at least eleven entries. A shorter array throws ArrayIndexOutOfBoundsException.
		// When the group is not listed, the user data fields are left unchanged.
		String[] userDatas = uiSchedule.getUserDatas();
		int i = 0;
		if (copyGroups.contains(ProgramPropertyGroupEnum.USER_DATA.toString())) {
			schedule.setUserData1(userDatas[i++]);
			schedule.setUserData2(userDatas[i++]);
			schedule.setUserData3(userDatas[i++]);
			schedule.setUserData4(userDatas[i++]);
			schedule.setUserData5(userDatas[i++]);
			schedule.setUserData6(userDatas[i++]);
			schedule.setUserData7(userDatas[i++]);
			schedule.setUserData8(userDatas[i++]);
			schedule.setUserData9(userDatas[i++]);
			schedule.setUserData10(userDatas[i++]);
			schedule.setUserData11(userDatas[i]);
		}
	}

	private static void copyVideoProperties(UiSchedule uiSchedule,
			List<String> copyGroups, Schedule schedule) {
		// The video group also carries language, live/tape delay, premiere/finale and part counts,
		// besides the picture and caption flags.
		if (copyGroups.contains(ProgramPropertyGroupEnum.VIDEO.toString())) {
			schedule.setScheduleLanguage(uiSchedule.getScheduleLanguage());
			schedule.setLiveTapeDelay(uiSchedule.getLiveTapeDelay());
			schedule.setPremiereFinale(uiSchedule.getPremiereFinale());

			schedule.setNoOfParts(uiSchedule.getNoOfParts());
			schedule.setPartNumber(uiSchedule.getPartNumber());
			schedule.setThreeD(uiSchedule.getThreeD());
			schedule.setBlackout(uiSchedule.getBlackout());
			schedule.setCableInClassroom(uiSchedule.getCableInClassroom());
			schedule.setCc(uiSchedule.getCc());
			schedule.setDvs(uiSchedule.getDvs());
			schedule.setEnhanced(uiSchedule.getEnhanced());
			schedule.setHdTv(uiSchedule.getHdTv());
			schedule.setJoinedInProgress(uiSchedule.getJoinedInProgress());
			schedule.setLetterbox(uiSchedule.getLetterbox());
			schedule.setRepeat(uiSchedule.getRepeat());
			schedule.setRequestRecord(uiSchedule.getRequestRecord());
			schedule.setSubtitled(uiSchedule.getSubtitled());

		} else {

			// When video is not copied, the target keeps its own values, but they are normalised.
			// An empty or null language becomes "en", and each null flag below becomes false. Part
			// counts, live/tape delay and premiere/finale are left as they are.
			schedule.setScheduleLanguage(StringUtils.isEmpty(schedule
					.getScheduleLanguage()) ? "en" : schedule
					.getScheduleLanguage());

			schedule.setThreeD(getDefaultBooleanValue(schedule.getThreeD()));
			schedule.setBlackout(getDefaultBooleanValue(schedule.getBlackout()));
			schedule.setCableInClassroom(getDefaultBooleanValue(schedule
					.getCableInClassroom()));
			schedule.setCc(getDefaultBooleanValue(schedule.getCc()));
			schedule.setDvs(getDefaultBooleanValue(schedule.getDvs()));
			schedule.setEnhanced(getDefaultBooleanValue(schedule.getEnhanced()));
			schedule.setHdTv(getDefaultBooleanValue(schedule.getHdTv()));
			schedule.setJoinedInProgress(getDefaultBooleanValue(schedule
					.getJoinedInProgress()));

			schedule.setLetterbox(getDefaultBooleanValue(schedule
					.getLetterbox()));
			schedule.setRepeat(getDefaultBooleanValue(schedule.getRepeat()));
			schedule.setRequestRecord(getDefaultBooleanValue(schedule
					.getRequestRecord()));

			schedule.setSubtitled(getDefaultBooleanValue(schedule
					.getSubtitled()));

		}
	}

	private static void copyRatingProperties(UiSchedule uiSchedule,
			List<String> copyGroups, Schedule schedule) {

		if (copyGroups.contains(ProgramPropertyGroupEnum.RATING.toString())) {
			schedule.setTvRating(uiSchedule.getTvRating());
			schedule.setDialogRating(uiSchedule.getDialogRating());
			schedule.setFvRating(uiSchedule.getFvRating());
			schedule.setLanguageRating(uiSchedule.getLanguageRating());
			schedule.setSexRating(uiSchedule.getSexRating());
			schedule.setViolenceRating(uiSchedule.getViolenceRating());
		} else {
			// The five flags below are normalised from null to false, and tvRating keeps its
			// current value.
			schedule.setDialogRating(getDefaultBooleanValue(schedule
					.getDialogRating()));
			schedule.setFvRating(getDefaultBooleanValue(schedule.getFvRating()));
			schedule.setLanguageRating(getDefaultBooleanValue(schedule
					.getLanguageRating()));
			schedule.setSexRating(getDefaultBooleanValue(schedule
					.getSexRating()));
			schedule.setViolenceRating(getDefaultBooleanValue(schedule
					.getViolenceRating()));
		}

	}

	/**
	 * @param booleanObject
	 * @return primitive boolean
	 */
	private static boolean getDefaultBooleanValue(Boolean booleanObject) {
		// Unboxes the value, treating null as false. For example, null gives false and
		// Boolean.TRUE gives true.
		return null == booleanObject ? false : booleanObject;

	}

	private static void copyAudioProperties(UiSchedule uiSchedule,
			List<String> copyGroups, Schedule schedule) {
		if (copyGroups.contains(ProgramPropertyGroupEnum.AUDIO.toString())) {
			schedule.setStereo(uiSchedule.getStereo());
			schedule.setDolby(uiSchedule.getDolby());
			schedule.setSap(uiSchedule.getSap());
		} else {
			// When audio is not copied, only stereo and sap are normalised from null to false.
			schedule.setStereo(getDefaultBooleanValue(schedule.getStereo()));
			schedule.setSap(getDefaultBooleanValue(schedule.getSap()));
		}

	}

	/**
	 * Always replaces the schedule's generics list, so an empty or null UI list leaves the
	 * schedule with an empty list. Each entry's key reuses the schedule's provider id and schedule
	 * id, plus the UI asset and name, and points back to the schedule. Two UI entries with the
	 * same asset and name therefore produce two entries with equal keys.
	 */
	private static void convertUiGenericToScheduleGeneric(
			UiSchedule uiSchedule, Schedule schedule) {
		List<ScheduleGeneric> scheduleGenerics = new ArrayList<ScheduleGeneric>();
		if (!CollectionUtils.isEmpty(uiSchedule.getGenerics())) {
			ScheduleGeneric sg;
			for (UIGeneric ug : uiSchedule.getGenerics()) {
				sg = new ScheduleGeneric();
				sg.setId(new ScheduleGenericPK(schedule.getScheduleId()
						.getProviderId(), schedule.getScheduleId()
						.getScheduleId(), ug.getAsset(), ug.getName()));
				sg.setValue(ug.getValue());
				sg.setSchedule(schedule);
				scheduleGenerics.add(sg);
			}
		}
		schedule.setScheduleGenerics(scheduleGenerics);
	}

}
