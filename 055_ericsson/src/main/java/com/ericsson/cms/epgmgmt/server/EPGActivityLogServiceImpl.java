/*
 * Returns one page of alarm activity log entries that match a severity, component and date range,
 * converted for the UI and paired with the total match count. The filter's millisecond dates
 * become Date objects. The manager is asked first for the count, which sets the page window, and
 * then for the rows themselves. Each entity row passes through ObjectsConverter before it is
 * returned.
 */
package com.ericsson.cms.epgmgmt.server;

import com.ericsson.cms.epgmgmt.client.model.ActivityLogResult;
import com.ericsson.cms.epgmgmt.client.model.UIActivityLog;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGActivityLogService;
import com.ericsson.cms.epgmgmt.entity.EpgAlarmActivityLog;
import com.ericsson.cms.epgmgmt.service.IAlarmActivityLogManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * EPG Alarm Activity implementation class.
 */
public class EPGActivityLogServiceImpl implements IEPGActivityLogService,NeptuneRemoteService {

	/**
	 * Local Bean instance for Alarm Activity Manager.
	 */
	private IAlarmActivityLogManager aalManager = (IAlarmActivityLogManager) InjectionUtil.injectInstance("cms/AlarmActivityLogManager/local", IAlarmActivityLogManager.class);

	/**
	 * {@inheritDoc}
	 */
	public String getRelativePath() {
		return "service/epgmgmt/IEPGActivityLogService";
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Class<?> getServiceImplementation() {
		return this.getClass();
	}
	
	/**
	 * {@inheritDoc}
	 * @see com.ericsson.cms.epgmgmt.client.rpc.IEPGActivityLogService#findActivityLogByFilter (int, int, java.lang.String, boolean, com.ericsson.cms.epgmgmt.client.model.UIActivityLog)
	 */
	@Override
	public ActivityLogResult findActivityLogByFilter(int pageNumber, int length, String sortProperty, boolean isAscending, UIActivityLog uiActivityLog) throws NeptuneException {
		Date startDate = new Date(uiActivityLog.getStartDate());
		Date endDate = new Date(uiActivityLog.getEndDate());

		// The count has to come first because the page window below is measured back from the end
		// of the filtered set.
		int totalCount = (int) aalManager.getCountAlaramActivityLogByFilter(uiActivityLog.getSeverity(),uiActivityLog.getComponent(), startDate, endDate);

		// Pages are taken from the end of the set. With 25 matches and length 10, page 1 gives
		// start 15 and page 3 gives start -5, which the branch clamps to start 0 with length 25 -
		// 20 = 5.
		int start = totalCount - (pageNumber * length);
		if (start < 0) {
			start = 0;
			length = totalCount - ((pageNumber - 1) * length);
		}
		List<UIActivityLog> uiActivityLogList = new ArrayList<UIActivityLog>();

		List<EpgAlarmActivityLog> activityLogResult = aalManager.getAlaramActivityLogByFilter(start, length, sortProperty,isAscending,uiActivityLog.getSeverity(),uiActivityLog.getComponent(), startDate,endDate);

		for (EpgAlarmActivityLog aal : activityLogResult) {
			uiActivityLogList.add(ObjectsConverter.createUIActivityLog(aal));
		}
		// The total is the full filtered count, not the size of this page.
		return new ActivityLogResult(uiActivityLogList, totalCount);
	}
}
