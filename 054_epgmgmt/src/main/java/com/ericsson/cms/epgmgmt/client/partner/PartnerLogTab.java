/*
 * Shows up to fifty of a partner's most recent execution logs in a plain table with no buttons.
 * reload runs when the tab is selected or when refreshData swaps the partner; it rebuilds the
 * header row, and for a partner with a positive id it asks the dispatch service for the first page
 * sorted by start date descending. The answer fills rows from 1 onward. The constructor builds
 * only the widget and loads nothing.
 */
package com.ericsson.cms.epgmgmt.client.partner;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.ExecutionLogFilter;
import com.ericsson.cms.epgmgmt.client.model.UIExecutionLog;
import com.ericsson.cms.epgmgmt.client.model.UIPartner;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.shared.ExecutionLogResult;
import com.ericsson.cms.epgmgmt.shared.FindExecutionLogAction;
import com.google.gwt.user.client.ui.FlexTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The latest jobs of a partner (newest first): task, start and end, status, run time.
 */
public class PartnerLogTab extends AbstractPartnerTab {

    /**
     * The only page asked for, so older logs beyond it never appear.
     */
    private static final int PAGE_SIZE = 50;

    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

    private final IEPGDispatchServiceAsync dispatchService = EPGDispatchServiceAsync.getInstance();

    private final FlexTable table = new FlexTable();

    private UIPartner partner;

    public PartnerLogTab(UIPartner partner) {
        this.partner = partner;
        table.setStyleName("epg-table");
        initWidget(table, null);
    }

    /** Loads the log of the given partner (a new one has none). */
    public void refreshData(UIPartner partner) {
        this.partner = partner;
        reload();
    }

    @Override
    public void reload() {
        // Everything, header included, is removed and the header rewritten, so a reload for a
        // partner without logs leaves no rows from the previous one.
        table.removeAllRows();
        String[] heads = { constants.jobJobNameLabel(), constants.jobStartDateLabel(), constants.jobEndDateLabel(),
                constants.jobStatusLabel(), constants.jobExecutionTimeLable() };
        for (int i = 0; i < heads.length; i++) {
            table.setText(0, i, heads[i]);
        }
        table.getRowFormatter().setStyleName(0, "epg-table-header");
        // A null partner or an id of 0 or less means nothing is stored yet, so the table keeps
        // only its header and no request is sent.
        if (partner == null || partner.getId() <= 0) {
            return;
        }
        ExecutionLogFilter filter = new ExecutionLogFilter();
        filter.setPartnerId(partner.getId());
        filter.setPartnerType(partner.getPartnerType().toString());
        filter.setPageNumber(0);
        filter.setPageSize(PAGE_SIZE);
        filter.setSortProperty("startDate");
        // Descending on startDate together with page 0 makes this page the newest logs.
        filter.setAscending(false);
        dispatchService.execute(new FindExecutionLogAction(filter), new UIHandler<ExecutionLogResult>() {
            @Override
            public void onSuccess(ExecutionLogResult result) {
                // Rows are written after the reply arrives, starting under the header, in the
                // order the server returns the logs.
                int row = 1;
                for (UIExecutionLog log : result.getLogs()) {
                    table.setText(row, 0, log.getTaskName());
                    table.setText(row, 1, log.getStartDate());
                    table.setText(row, 2, log.getEndDate());
                    table.setText(row, 3, log.getStatus());
                    table.setText(row, 4, log.getExecutionTime());
                    row++;
                }
            }
        });
    }

    @Override
    public String getName() {
        return "partnerLogTab";
    }

    @Override
    public String getDisplayName() {
        return constants.logDisplayMsgTab();
    }

    @Override
    public List<String> validate() {
        return new ArrayList<String>();
    }
}
