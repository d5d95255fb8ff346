/*
 * Resolves overlapping schedule entries, station by station, for the partner whose id is held in
 * the CURRENT_PARTNER_ID system property. The partner's type is looked up through the remote
 * executor and decides which database operation runs on the local executor: an export one for
 * Receiver partners, otherwise an ingest one given the before/after day parameters. The "Resolve
 * Strategy" parameter picks the crop strategy. For each station the strategy turns the schedule
 * timestamps into changed durations and a list of conflicting start times. Conflicts are deleted
 * and the changed durations are then written back.
 */
package com.ericsson.cms.epgmgmt.custom.rule.implement;

import com.ericsson.cms.epgmgmt.custom.manager.PartnerTypeLoader;
import com.ericsson.cms.epgmgmt.custom.manager.interfaces.IOverlappingResolveStrategy;
import com.ericsson.cms.epgmgmt.custom.manager.interfaces.IScheduleDBOperation;
import com.ericsson.cms.epgmgmt.custom.rule.Context;
import com.ericsson.cms.epgmgmt.custom.rule.ISqlExecutor;
import com.ericsson.cms.epgmgmt.custom.rule.param.Parameter;
import com.ericsson.cms.epgmgmt.custom.rule.param.StringParameter;
import com.ericsson.cms.epgmgmt.entity.ScheduleDuration;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScheduleDurationOverlappingManagerRule extends BaseCustomNormalizationRule{


    public static final String TYPE_CROP_EARILER = "CROP_THE_EARLIER";
    public static final String TYPE_CROP_LATER = "CROP_THE_LATER";
    public static final String FIELD_NAME_CROP_TYPE = "Resolve Strategy";
    public static final String TODAY_BEFOR_DAYS = "Time Period - Start Date (days before now)";
    public static final String TODAY_AFTER_DAYS = "Time Period - End Date (days after now)";

    // The parameter is not used; the rule reads the inherited context field.
    public void innerExecute(Context executionContext) throws Exception {
        // The cast unboxes the property as a Long, so a missing value throws NullPointerException
        // and a value of another type throws ClassCastException.
        long partnerId = (long) context.getEpgSystemProperty("CURRENT_PARTNER_ID");
        String cropType = (String) context.getRuleParameterValue(FIELD_NAME_CROP_TYPE);
        // Only the partner type comes from the remote executor; every schedule read and write
        // below goes through the local one.
        PartnerTypeEnum partnerType = getPartnerType(context.getRemoteSqlExecutor(), partnerId);
        if (logger.isInfoEnabled()) {
            logger.info("Start verify the overlapping schedule, partnerId:{},cropType:{}, PartnerTypeEnum:{}",partnerId,cropType, partnerType);
        }
        this.scheduleOverlappingReduceDuration(getScheduleDBOperation(partnerType, context.getLocalSqlExecutor(), partnerId),
                                                getOverlappingResolveStrategy(cropType));
        logger.info("End of verify the overlapping schedule");
    }

    private IScheduleDBOperation getScheduleDBOperation(PartnerTypeEnum partnerType, ISqlExecutor sqlExecutor, long partnerId) {
        // Only Receiver gets the export operation, which takes no partner id or day window; any
        // other type, such as Provider, gets the ingest operation.
        if(partnerType == PartnerTypeEnum.Receiver){
            return new ExportReduceScheduleDuration(logger, sqlExecutor);
        }else{
            Integer beforTodayDays = (Integer) context.getRuleParameterValue(TODAY_BEFOR_DAYS);
            Integer afterTodayDays = (Integer) context.getRuleParameterValue(TODAY_AFTER_DAYS);
            return new IngestReduceScheduleDuration(logger, sqlExecutor, partnerId, beforTodayDays, afterTodayDays);
        }
    }


    private IOverlappingResolveStrategy getOverlappingResolveStrategy(String cropType) {
        // The match ignores case, so "crop_the_earlier" also selects crop-earlier; any other
        // value, null included, falls through to crop-later.
        if(TYPE_CROP_EARILER.equalsIgnoreCase(cropType)){
            return new CropEarlierResolveStrategy();
        }else{
            return new CropLaterResolveStrategy();
        }
    }

    private void scheduleOverlappingReduceDuration(IScheduleDBOperation reduceScheduleDuration, IOverlappingResolveStrategy overlappingResolveStrategy) {
        // A null or empty station list ends the run with only a log line.
        List<String> stationIDs = reduceScheduleDuration.queryStationID();

        if(stationIDs == null || stationIDs.isEmpty()){
            logger.info("There's no station for this rule");
            return;
        }
        logger.info("stationIDs number:{}",stationIDs.size());
        for (String stationID : stationIDs) {
            List<ScheduleDuration> scheduleDurations;
            // A new list for each station keeps one station's conflicts out of the next station's
            // delete.
            List<Timestamp> conflictTimestamps = new ArrayList<>();
            List<Timestamp> timestamps = reduceScheduleDuration.queryScheduleByStation(stationID);
            // Besides returning the durations to update, apply adds conflicting start times to
            // conflictTimestamps as a side effect.
            scheduleDurations = overlappingResolveStrategy.apply(timestamps, conflictTimestamps);
            // The delete runs before the empty check, so a station whose overlaps were all
            // conflicts still has those rows removed even though nothing is updated.
            if(!conflictTimestamps.isEmpty()) reduceScheduleDuration.batchDeleteSchedule(conflictTimestamps, stationID);
            if(scheduleDurations.isEmpty()) {
                logger.info("There's no overlap schedule for current station {}",stationID);
                continue;
            }
            reduceScheduleDuration.batchUpdateSchedule(scheduleDurations, stationID);
        }

    }

    @Override
    public List<String> validate(Map<String, Parameter> parameters) {
        List<String> errors = new ArrayList<>();
        // The cast assumes the strategy parameter is a StringParameter.
        StringParameter param = (StringParameter)parameters.get(FIELD_NAME_CROP_TYPE);
        String cropType = param.getValue();
        // Both checks ignore case, matching the selection in getOverlappingResolveStrategy; an
        // empty returned list means the parameters are valid.
        if(!TYPE_CROP_EARILER.equalsIgnoreCase(cropType) && !TYPE_CROP_LATER.equalsIgnoreCase(cropType))
            errors.add("The overlapping resolve strategy type must be "+TYPE_CROP_EARILER+" or "+TYPE_CROP_LATER+" .");
        return errors;
    }

    /**
     * Query the partner type of the current target company.
     * @param sqlExecutor executor used for the query.
     * @param partnerId, the partner id need to be query.
     * @return PartnerTypeEnum
     */
    private PartnerTypeEnum getPartnerType(ISqlExecutor sqlExecutor, long partnerId) throws Exception {
        // A new loader is built on every call, bound to the given executor and partner id.
        PartnerTypeLoader partnerTypeDao = new PartnerTypeLoader(sqlExecutor, partnerId);
        return partnerTypeDao.queryPartnerType();
    }

}
