/*
 * Opens license detail views when the navigation anchor of the license list panel changes. An
 * anchor containing licenseId loads that license through the contract service. One containing
 * dealId but not licenseId loads the deal and shows a fresh license with an empty name attached to
 * it. Every other anchor, null included, is passed to the license table. Both fetching branches
 * reset the table first and show failures in a browser alert.
 */
package com.ericsson.cms.contractmgmt.client.tab.license;

import com.ericsson.cms.contractmgmt.client.model.UiDeal;
import com.ericsson.cms.contractmgmt.client.model.UiLicense;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerService;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;

public class LicenseAnchorChangeListener implements WidgetMenuItem.AnchorChangeListener {
	private static final String LICENSE_ID = "licenseId";
	private static final String DEAL_ID = "dealId";
    private static final String PARAMETER_DELIMITER = "&";
    private static final String VALUE_DELIMITER = "=";
    private final LicenseListPanel widget;

    public LicenseAnchorChangeListener(LicenseListPanel listPanel) {
        this.widget = listPanel;
    }

    public void anchorChanged(String anchor) {
    	long licenseId = 0;
    	long dealId = 0;

        if( anchor != null && anchor.contains(LICENSE_ID)){
            widget.getLicenseTable().reset();
            // Skips five characters, then scans the name=value pairs. The last licenseId pair,
            // matched ignoring case, sets licenseId, which stays 0 when absent. A non-numeric
            // value makes parseLong throw. For example, "licenseId=7&x=1" yields 7.
            anchor = anchor.substring(5);
            final String[] params = anchor.split(PARAMETER_DELIMITER);
            for (String p : params) {
                final String[] paramValue = p.split(VALUE_DELIMITER);
                if (paramValue[0].equalsIgnoreCase(LICENSE_ID)) {
                	licenseId = Long.parseLong(paramValue[1]);
                }
            }
            final IContractManagerServiceAsync cmService = (IContractManagerServiceAsync) GWT.create(IContractManagerService.class);
            cmService.getLicense(licenseId, new NeptuneAsyncCallback<UiLicense>() {

				@Override
				public void onNeptuneFailure(Throwable caught) {
                    Window.alert(caught.getLocalizedMessage());
				}

				@Override
				public void onNeptuneSuccess(UiLicense result) {
				    widget.getLicenseTable().showDetailView(new UiLicenseRecord(result));
				}
			});
        } else if( anchor != null && !anchor.contains(LICENSE_ID) && anchor.contains(DEAL_ID)){
            widget.getLicenseTable().reset();
            // Here seven characters are skipped, and only a dealId pair is read.
            anchor = anchor.substring(7);
            final String[] params = anchor.split(PARAMETER_DELIMITER);
            for (String p : params) {
                final String[] paramValue = p.split(VALUE_DELIMITER);
                if (paramValue[0].equalsIgnoreCase(DEAL_ID)) {
                	dealId = Long.parseLong(paramValue[1]);
                }
            }
            final UiLicense uiLicense = new UiLicense();
            final IContractManagerServiceAsync cmService = (IContractManagerServiceAsync) GWT.create(IContractManagerService.class);
            cmService.getDeal(dealId, new NeptuneAsyncCallback<UiDeal>() {

				@Override
				public void onNeptuneFailure(Throwable caught) {
                    Window.alert(caught.getLocalizedMessage());
				}

				@Override
				public void onNeptuneSuccess(UiDeal result) {
				    // The record shown wraps the new license built above, not one fetched from the
				    // server.
				    uiLicense.setName("");
				    uiLicense.setDeal(result);
				    widget.getLicenseTable().showDetailView(new UiLicenseRecord(uiLicense));
				}
			});
        } else {
        	// Unlike the deal listener, this does not clear panel messages before passing the
        	// anchor on.
        	widget.getLicenseTable().setAnchor(anchor);
       }
    }
}
