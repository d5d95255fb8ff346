/*
 * Builds a map of named filter parameters from a program guide filter for subclasses, and holds
 * Spring-injected partner and plugin property managers. The map mixes boolean switches with SQL
 * fragment strings for provider, start time and channels. Caller-supplied extension entries are
 * applied last.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler.base;

import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideFilter;
import com.ericsson.cms.epgmgmt.server.actionhandler.FindProgramsByFilterActionHandler;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.service.IPluginPropertyManager;
import com.ericsson.cms.epgmgmt.util.DateUtils;
import com.ericsson.cms.epgmgmt.utility.time.CalendarUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public abstract class QuickExportActionHandlerBase {
	private IPartnerManager partnerManager;
	private IPluginPropertyManager pluginPropertyManager;

	protected Map<String, Object> createPublishFilterParameterModel(
			UiProgramGuideFilter pgFilter,
			Map<String, Object> extendionFilters) {
		Map<String, Object> pm = new HashMap<String, Object>();
		// The provider id becomes a fragment: provider 42 gives " = 42 ". A null id turns into the
		// text null, and parseLong then throws NumberFormatException.
		String providerIds = String.format(" = %d ",
				Long.parseLong(String.valueOf(pgFilter.getProviderId()).trim()));
		Date startDate = pgFilter.getStartDate();
		// Combines the filter's date with its time field into one instant and writes it back into
		// the Date object returned by getStartDate.
		startDate.setTime(CalendarUtil.constructDateInMilliSeconds(startDate,
				pgFilter.getTime()));
		String scheduleDateFilter = String.format(" s.START_TIME >= %s ",
				DateUtils.dateToSqlTime(startDate));
		// updatedTime is added only when an update date is set, formatted as yyyy-MM-dd HH:mm:ss.
		if (pgFilter.getUpdateDate() != null) {
			pm.put("updatedTime", CalendarUtil.parseDateToString(
					pgFilter.getUpdateDate(), "yyyy-MM-dd HH:mm:ss"));
		}
		String channelIds = pgFilter.getStationIds();
		// Explicit station ids win; the full station list is used only when they are empty.
		if (StringUtils.isEmpty(channelIds)) {
			channelIds = pgFilter.getAllStationIds();
		}
		// If both lists are empty, filterByChannels is false and no channelFilter key is added.
		boolean filterByChannels = StringUtils.isNotEmpty(channelIds);

		pm.put("filterByDate", true);
		pm.put("dateFilter", scheduleDateFilter);
		pm.put("getSpecificProgram", false);

		pm.put("filterByChannels", filterByChannels);
		if (filterByChannels) {
			pm.put(
					"channelFilter",
					String.format(" in (%s) ", FindProgramsByFilterActionHandler
							.addSingleQuote(StringEscapeUtils.escapeSql(channelIds))));
		}

		pm.put("filterByHeadends", false);

		pm.put("provider_id", providerIds);
		pm.put("programStationRelatedSchedule", true);
		pm.put("filterByExpiredTime", false);
		// putAll runs last, so extension entries replace any defaults above that share their
		// names.
		if (extendionFilters != null) {
			pm.putAll(extendionFilters);
		}
		return pm;
	}

	public IPartnerManager getPartnerManager() {
		return partnerManager;
	}

	@Autowired
	public void setPartnerManager(IPartnerManager partnerManager) {
		this.partnerManager = partnerManager;
	}

	public IPluginPropertyManager getPluginPropertyManager() {
		return pluginPropertyManager;
	}

	@Autowired
	public void setPluginPropertyManager(
			IPluginPropertyManager pluginPropertyManager) {
		this.pluginPropertyManager = pluginPropertyManager;
	}
}
