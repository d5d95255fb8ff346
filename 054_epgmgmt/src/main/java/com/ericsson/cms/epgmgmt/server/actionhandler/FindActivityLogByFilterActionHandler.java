/*
 * Serves one page of the alarm activity log for a filter and returns the converted rows together
 * with the total match count. The filter's start and end dates are parsed from short-format
 * strings. The count query and the page query receive the same filter values, and the page window
 * is derived from the count. Each row is converted with a map of partner id to partner name built
 * from all partners. Both managers are injected through setters before execute runs.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.ActivityLogResult;
import com.ericsson.cms.epgmgmt.client.model.UIActivityLog;
import com.ericsson.cms.epgmgmt.entity.EpgAlarmActivityLog;
import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.utils.ActivityLogConverter;
import com.ericsson.cms.epgmgmt.server.utils.StandardDateFormatConverter;
import com.ericsson.cms.epgmgmt.service.IAlarmActivityLogManager;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.FindActivityLogByFilterAction;
import com.ericsson.cms.epgmgmt.shared.FindActivityLogByFilterResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class FindActivityLogByFilterActionHandler implements
        ActionHandler<FindActivityLogByFilterAction, FindActivityLogByFilterResult> {

    private IAlarmActivityLogManager aalManager;
    private IPartnerManager partnerManager;

    @Override
    public Class<FindActivityLogByFilterAction> getActionType() {
        return FindActivityLogByFilterAction.class;
    }

    @Override
    public FindActivityLogByFilterResult execute(FindActivityLogByFilterAction action) throws DispatchException {
        // get total count of action log

        Date startDate = StandardDateFormatConverter.toDateWithShortFormat(action.getActivityLog().getStartDate());
        Date endDate = StandardDateFormatConverter.toDateWithShortFormat(action.getActivityLog().getEndDate());

        // The long count is cast to int. The total drives the window below and is also returned to
        // the caller.
        int totalCount = (int) aalManager.getCountAlaramActivityLogByFilter(
                action.getActivityLog().getSeverity(),
                action.getActivityLog().getComponent(),
                action.getActivityLog().getSourceId(),
                action.getActivityLog().getSourceType(),
                startDate, endDate);

        // Offsets are counted back from the end of the total rather than from zero. With 25 rows
        // and length 10, page 1 starts at 15 and page 2 at 5, each taking 10 rows.
        int start = totalCount - action.getPageNumber() * action.getLength();
        int count = action.getLength();

        // A window that runs past the front is clamped to offset 0 and shortened to the rows that
        // remain. Page 3 of the example gives start -5, so start becomes 0 and count becomes 25 -
        // 2*10 = 5.
        if (start < 0) {
            start = 0;
            count = totalCount - (action.getPageNumber() - 1) * action.getLength();
        }

        List<UIActivityLog> uiActivityLogList = new ArrayList<UIActivityLog>();
        // The sort property and direction from the action are passed to the manager along with the
        // window and the same filter values as the count.
        List<EpgAlarmActivityLog> activityLogResult = aalManager.getAlaramActivityLogByFilter(
                start, count, action.getSortProperty(), action.isAscending(),
                action.getActivityLog().getSeverity(),
                action.getActivityLog().getComponent(),
                action.getActivityLog().getSourceId(),
                action.getActivityLog().getSourceType(),
                startDate, endDate);

        // Built once per request from every partner, not only those in the page. If two partners
        // share an id, the last name wins.
        Map<Long, String> names = getPartnerNames();
        for (EpgAlarmActivityLog aal : activityLogResult) {
            uiActivityLogList.add(ActivityLogConverter.createUIActivityLog(aal, names));
        }
        return new FindActivityLogByFilterResult(new ActivityLogResult(uiActivityLogList, totalCount));

    }

    private Map<Long, String> getPartnerNames() {
        List<Partner> partners = partnerManager.getAllPartners();
        Map<Long, String> m = new HashMap<Long, String>(partners.size());
        for (Partner p:partners) {
            m.put(p.getId(), p.getName());
        }
        return m;
    }

    /**
     * Setter injection. execute uses both managers without a null check, so both must be set
     * first.
     */
    @Autowired
    public void setAalManager(IAlarmActivityLogManager aalManager) {
        this.aalManager = aalManager;
    }

    @Autowired
    public void setPartnerManager(IPartnerManager partnerManager) {
        this.partnerManager = partnerManager;
    }

}
