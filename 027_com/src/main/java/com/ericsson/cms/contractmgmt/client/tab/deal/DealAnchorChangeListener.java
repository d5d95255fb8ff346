/*
 * Reacts to navigation anchor changes for the deal list panel by opening a deal detail view. An
 * anchor naming dealId fetches that deal from the contract service and shows it. One naming only
 * contractId fetches the contract and shows a blank-named deal attached to it. Anything else,
 * including null, goes to the deal table unchanged. Both fetching branches reset the table before
 * the asynchronous call and report failures with a browser alert.
 */
package com.ericsson.cms.contractmgmt.client.tab.deal;

import com.ericsson.cms.contractmgmt.client.model.UiContract;
import com.ericsson.cms.contractmgmt.client.model.UiDeal;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerService;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;

public class DealAnchorChangeListener implements WidgetMenuItem.AnchorChangeListener {
	private static final String DEAL_ID = "dealId";
	private static final String CONTRACT_ID = "contractId";
    private static final String PARAMETER_DELIMITER = "&";
    private static final String VALUE_DELIMITER = "=";
    private final DealListPanel widget;

    public DealAnchorChangeListener(DealListPanel listPanel) {
        this.widget = listPanel;
    }

    public void anchorChanged(String anchor) {
    	long dealId = 0;
    	long contractId = 0;

        if( anchor != null && anchor.contains(DEAL_ID) ){
            widget.getDealTable().reset();
            // Drops the first five characters, then reads each name=value pair. The last pair
            // named dealId, in any letter case, wins, and dealId stays 0 if none matches. A
            // non-numeric value makes parseLong throw. For example, a remainder of
            // "dealId=42&tab=2" gives 42.
            anchor = anchor.substring(5);
            final String[] params = anchor.split(PARAMETER_DELIMITER);
            for (String p : params) {
                final String[] paramValue = p.split(VALUE_DELIMITER);
                if (paramValue[0].equalsIgnoreCase(DEAL_ID)) {
                	dealId = Long.parseLong(paramValue[1]);
                }
            }
            final IContractManagerServiceAsync cmService = (IContractManagerServiceAsync) GWT.create(IContractManagerService.class);
            cmService.getDeal(dealId, new NeptuneAsyncCallback<UiDeal>() {

				@Override
				public void onNeptuneFailure(Throwable caught) {
                    Window.alert(caught.getLocalizedMessage());
				}

				@Override
				public void onNeptuneSuccess(UiDeal result) {
				    widget.getDealTable().showDetailView(new UiDealRecord(result));
				}
			});
        } else if( anchor != null && !anchor.contains(DEAL_ID) && anchor.contains(CONTRACT_ID)){
            widget.getDealTable().reset();
            // Same parsing as the deal branch, but seven characters are dropped and contractId is
            // matched.
            anchor = anchor.substring(7);
            final String[] params = anchor.split(PARAMETER_DELIMITER);
            for (String p : params) {
                final String[] paramValue = p.split(VALUE_DELIMITER);
                if (paramValue[0].equalsIgnoreCase(CONTRACT_ID)) {
                	contractId = Long.parseLong(paramValue[1]);
                }
            }
            final UiDeal uiDeal = new UiDeal();
            final IContractManagerServiceAsync cmService = (IContractManagerServiceAsync) GWT.create(IContractManagerService.class);
            cmService.getContract(contractId, new NeptuneAsyncCallback<UiContract>() {

				@Override
				public void onNeptuneFailure(Throwable caught) {
                    Window.alert(caught.getLocalizedMessage());
				}

				@Override
				public void onNeptuneSuccess(UiContract result) {
				    // The deal shown is a fresh object with an empty name and the fetched
				    // contract, not a deal loaded from the service.
				    uiDeal.setName("");
				    uiDeal.setContract(result);
				    widget.getDealTable().showDetailView(new UiDealRecord(uiDeal));
				}
			});
        } else {
            // Only this branch clears the panel messages before handing the anchor to the table.
            widget.clearMessages();
            widget.getDealTable().setAnchor(anchor);
        }
    }
}
