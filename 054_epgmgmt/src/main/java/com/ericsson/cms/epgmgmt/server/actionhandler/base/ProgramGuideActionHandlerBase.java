/*
 * Abstract base for program guide handlers that holds six Spring-injected services and adds shared
 * logic. hasConflict asks the schedule manager for a schedule at the same provider, station and
 * start time. getScheduleTimeZone and its offset read the system configuration and fall back to
 * UTC and zero. getSortedUserDataMappings makes two mapping lookups for one table, merges them,
 * converts the result to UI form and sorts it.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler.base;

import com.ericsson.cms.epgmgmt.client.model.UiEntityMapping;
import com.ericsson.cms.epgmgmt.client.model.UiSchedule;
import com.ericsson.cms.epgmgmt.config.ConfigPropertiesService;
import com.ericsson.cms.epgmgmt.entity.Schedule;
import com.ericsson.cms.epgmgmt.entity.rule.EntityMapping;
import com.ericsson.cms.epgmgmt.server.utils.EntityMappingUtil;
import com.ericsson.cms.epgmgmt.service.IEPGProgramManager;
import com.ericsson.cms.epgmgmt.service.IEPGScheduleManager;
import com.ericsson.cms.epgmgmt.service.IEntityMappingManager;
import com.ericsson.cms.epgmgmt.service.IHeadendManager;
import com.ericsson.cms.epgmgmt.service.IStationManager;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class ProgramGuideActionHandlerBase {
	private IHeadendManager headendManager;
	private IStationManager stationManager;
	private IEPGProgramManager programManager;
	private IEPGScheduleManager scheduleManager;
	private IEntityMappingManager entityMappingManager;
	private ConfigPropertiesService systemConfig;

	/**
	 * True only when a different schedule occupies the slot. For example, editing schedule ABC at
	 * 10:00 finds ABC itself and returns false, while finding XYZ there returns true. The id
	 * comparison ignores case.
	 */
	protected boolean hasConflict(UiSchedule schedule) {
		Schedule confilictSchedule = scheduleManager.getSchedule(schedule.getProviderId(),
				schedule.getStationId(), schedule.getStartTimeWithDateType());
		return confilictSchedule != null && !confilictSchedule.getScheduleId().getScheduleId().equalsIgnoreCase(schedule.getScheduleId());
	}

	public IHeadendManager getHeadendManager() {
		return headendManager;
	}

	@Autowired
	public void setHeadendManager(IHeadendManager headendManager) {
		this.headendManager = headendManager;
	}

	public IStationManager getStationManager() {
		return stationManager;
	}

	@Autowired
	public void setStationManager(IStationManager stationManager) {
		this.stationManager = stationManager;
	}

	public IEPGProgramManager getProgramManager() {
		return programManager;
	}

	@Autowired
	public void setProgramManager(IEPGProgramManager programManager) {
		this.programManager = programManager;
	}

	public IEPGScheduleManager getScheduleManager() {
		return scheduleManager;
	}

	@Autowired
	public void setScheduleManager(IEPGScheduleManager scheduleManager) {
		this.scheduleManager = scheduleManager;
	}

	public IEntityMappingManager getEntityMappingManager() {
		return entityMappingManager;
	}

	@Autowired
	public void setEntityMappingManager(
			IEntityMappingManager entityMappingManager) {
		this.entityMappingManager = entityMappingManager;
	}

	@Autowired
	public void setSystemConfig(ConfigPropertiesService systemConfig) {
		this.systemConfig = systemConfig;
	}

	public ConfigPropertiesService getSystemConfig() {
	    return systemConfig;
	}
	
	/**
	 * Falls back to UTC when no configuration service was injected, so callers still get a zone
	 * name.
	 */
	public String getScheduleTimeZone() {
		return systemConfig != null ? systemConfig.getScheduleTimezone() : "UTC";
	}
	/**
	 * The offset is in minutes and is zero when configuration is absent, which matches the UTC
	 * fallback.
	 */
	public int getScheduleTimeZoneOffset() {
		return systemConfig != null ? systemConfig.getScheduleTimezoneMinutesOffset() : 0;
	}
	
    protected List<UiEntityMapping> getSortedUserDataMappings(String tableName, String providerId) {
        // The first lookup uses provider id -1 and the second uses the caller's provider, both for
        // the same table.
        List<EntityMapping> tableEntityMappings = getEntityMappingManager().getEntityMappingsByTable(-1L, tableName);
        // Long.parseLong throws NumberFormatException if providerId is null or not numeric, before
        // any merging happens.
        List<EntityMapping> providerEntityMappings = getEntityMappingManager().getEntityMappingsByTable(Long.parseLong(providerId), tableName);
        
        List<EntityMapping> userDataMappings = EntityMappingUtil.mergeEntityMappings(tableEntityMappings, providerEntityMappings);
        
        List<UiEntityMapping> uiUserDataMappings = EntityMappingUtil.getUiUserDataMappings(userDataMappings, tableName);
        // The sort's return value is not used, so it works on the list passed in, and that same
        // list is returned.
        EntityMappingUtil.sortUserDataMappings(uiUserDataMappings);

        return uiUserDataMappings;
    }
}
