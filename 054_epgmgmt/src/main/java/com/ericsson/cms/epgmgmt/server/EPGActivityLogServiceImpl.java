/*
 * Serves activity-log searches and partner lists to remote clients. findActivityLogByFilter turns
 * the filter's start and end times into dates and counts the matching alarm logs. It then works
 * out a window counted back from the end of the results, fetches that window and converts each
 * entry with ObjectsConverter. The partner lists come from the partner manager, and
 * createUIPartner maps each entity to a provider or publisher view.
 */
package com.ericsson.cms.epgmgmt.server;

import com.ericsson.cms.epgmgmt.client.model.ActivityLogResult;
import com.ericsson.cms.epgmgmt.client.model.UIActivityLog;
import com.ericsson.cms.epgmgmt.client.model.UIPartner;
import com.ericsson.cms.epgmgmt.client.model.UIProvider;
import com.ericsson.cms.epgmgmt.client.model.UIPublisher;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGActivityLogService;
import com.ericsson.cms.epgmgmt.entity.EpgAlarmActivityLog;
import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.Publisher;
import com.ericsson.cms.epgmgmt.lifecycle.ApplicationContextUtil;
import com.ericsson.cms.epgmgmt.service.IAlarmActivityLogManager;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EPGActivityLogServiceImpl implements IEPGActivityLogService, NeptuneRemoteService {
	/**
	 * Resolved per instance when the object is built. partnerManager below is static, and each
	 * constructor call reassigns it for all instances.
	 */
	private final IAlarmActivityLogManager aalManager = (IAlarmActivityLogManager) ApplicationContextUtil.getBean("alarmActivityLogManager",
			IAlarmActivityLogManager.class);
	private static IPartnerManager partnerManager;

	public EPGActivityLogServiceImpl() {
		partnerManager = (IPartnerManager) ApplicationContextUtil.getBean("partnerManager", IPartnerManager.class);
	}

	@Override
	public String getRelativePath() {
		return "service/epgmgmt/IEPGActivityLogService";
	}

	@Override
	public Class<?> getServiceImplementation() {
		return this.getClass();
	}

	@Override
	public ActivityLogResult findActivityLogByFilter(int pageNumber, int length, String sortProperty, boolean isAscending, UIActivityLog uiActivityLog)
			throws NeptuneException {
		Date startDate = new Date(uiActivityLog.getStartDate());
		Date endDate = new Date(uiActivityLog.getEndDate());
		int totalCount = (int) aalManager.getCountAlaramActivityLogByFilter(uiActivityLog.getSeverity(), uiActivityLog.getComponent(), uiActivityLog.getSourceId(),
				uiActivityLog.getSourceType(), startDate, endDate);
		// Pages are counted back from the end of the result set. For example, with 25 matches and
		// length 10, page 1 gives start 15 and count 10.
		int start = totalCount - pageNumber * length;
		int count = length;
		// The oldest page runs past row 0, so the window is cut at 0. For example, with 25
		// matches, length 10 and page 3, start is -5, which becomes start 0 with count 25 - 20 =
		// 5.
		if (start < 0) {
			start = 0;
			count = totalCount - (pageNumber - 1) * length;
		}
		List<UIActivityLog> uiActivityLogList = new ArrayList<UIActivityLog>();
		List<EpgAlarmActivityLog> activityLogResult = aalManager.getAlaramActivityLogByFilter(start, count, sortProperty, isAscending, uiActivityLog.getSeverity(),
				uiActivityLog.getComponent(), uiActivityLog.getSourceId(), uiActivityLog.getSourceType(), startDate, endDate);
		for (EpgAlarmActivityLog aal : activityLogResult) {
			// The request filter is passed along with each entity so the converter can use both.
			uiActivityLogList.add(ObjectsConverter.createUIActivityLog(aal, uiActivityLog));
		}
		return new ActivityLogResult(uiActivityLogList, totalCount);
	}

	@Override
	public List<UIPartner> getProviders() {
		List<UIPartner> ps = new ArrayList<UIPartner>();
		List<Provider> dbPs = partnerManager.getAllProviders();
		for (Provider s : dbPs) {
			ps.add(createUIPartner(s));
		}
		return ps;
	}

	@Override
	public List<UIPartner> getAllPartner() {
		List<UIPartner> ps = new ArrayList<UIPartner>();
		List<Partner> partners = partnerManager.getPartners();
		for (Partner partner : partners) {
			ps.add(createUIPartner(partner));
		}
		return ps;
	}

	/**
	 * Only id and name are copied. A Provider entity becomes a UIProvider, and every other partner
	 * becomes a UIPublisher.
	 */
	private UIPartner createUIPartner(Partner partner) {
		UIPartner p;
		if (partner instanceof Provider) {
			p = new UIProvider();
		} else {
			p = new UIPublisher();
		}
		p.setId(partner.getId());
		p.setName(partner.getName());
		return p;
	}

	@Override
	public List<UIPartner> getPublishers() {
		List<UIPartner> ps = new ArrayList<UIPartner>();
		List<Publisher> dbPs = partnerManager.getAllPublishers();
		for (Publisher s : dbPs) {
			ps.add(createUIPartner(s));
		}
		return ps;
	}
}
