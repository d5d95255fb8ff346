/*
 * Wraps a paginated overrides list bound from a UiBinder template. It keeps the selected UIMSO and
 * forwards that UIMSO, refresh requests and size changes to the inner list.
 */
package com.ericsson.cms.sites.ui.client.msooverrides;

import com.ericsson.cms.sites.ui.client.i18n.I18nSitesMessages;
import com.ericsson.cms.sites.ui.client.msooverrides.list.PaginatedOverridesListPanel;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.ui.title.client.msooverrides.UIMSO;

/**
 * Panel that lists the overrides for a UIMSO
 * 
 * 
 */
public class OverridesListPanel extends Composite {

	/**
	 * UIBinder template to use this widget
	 * 
	 */
	interface MyUiBinder extends UiBinder<Widget, OverridesListPanel> {
	}

	/**
	 * The binder is generated once by GWT.create and shared by all instances.
	 */
	private static MyUiBinder uiBinder = (MyUiBinder) GWT
			.create(MyUiBinder.class);

	private I18nSitesMessages messages=new I18nSitesMessages();
	
	/**
	 * Paginated list of overrides, bound from the UIBinder template
	 * 
	 */
	@UiField
	PaginatedOverridesListPanel paginatedOverridesListPanel;

	/**
	 * UIMSO this panel reflects
	 */
	private UIMSO uiMSO;

	public OverridesListPanel() {
		// Binding injects paginatedOverridesListPanel, which every other method forwards to, so it
		// must happen before initWidget adopts the bound root.
		Widget view = uiBinder.createAndBindUi(OverridesListPanel.this);

		initWidget(view);
	}

	public UIMSO getUiMSO() {
		return uiMSO;
	}

	public void setUiMSO(UIMSO uiMSO) {
		this.uiMSO = uiMSO;
		// The inner list gets the same reference, so both agree on the current UIMSO.
		paginatedOverridesListPanel.setUiMSO(uiMSO);
	}

	public void refresh() {
		// Nothing is refreshed until a UIMSO is set; after that, the inner list receives a
		// localized message built from the UIMSO's toString.
		if (uiMSO != null) {
			paginatedOverridesListPanel.refresh(messages.refreshCalledForUIMSO(uiMSO.toString()));
		}
	}

	public void updateSize(int width, int height) {
	    paginatedOverridesListPanel.updateSize(width, height);
	}

}
