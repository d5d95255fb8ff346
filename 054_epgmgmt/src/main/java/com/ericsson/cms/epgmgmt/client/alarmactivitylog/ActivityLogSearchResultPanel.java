/*
 * Shows activity-log search results in a captioned, paged table that stays hidden until its data
 * provider reports a successful load through the callback from showWidget. The constructor gives
 * the filter to ActivityLogDataProvider and shares one 25-row page feature between the provider
 * and the table. It also adds a toolbar with refresh and CSV export buttons. Export reuses the
 * same filter to build a download URL and refuses any range of more than 100 days.
 */
package com.ericsson.cms.epgmgmt.client.alarmactivitylog;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIActivityLog;
import com.ericsson.cms.epgmgmt.client.model.UIActivityLogRecord;
import com.ericsson.cms.epgmgmt.client.utils.DateUtils;
import com.ericsson.cms.epgmgmt.client.utils.DownLoadTextFileRequestBuilder;
import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.ericsson.cms.epgmgmt.client.widget.RefreshButtonWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.ButtonWidget;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.BookmarkFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.PageFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

public class ActivityLogSearchResultPanel extends Composite {
	private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
	private final static int DEFAULT_PAGE_SIZE = 25;
	private RefreshButtonWidget refreshButtonWidget;
	private ButtonWidget exportBtn;
	
	@SuppressWarnings("unchecked")
	public ActivityLogSearchResultPanel(final UIActivityLog filter){
		
		final VerticalContainer mainContainer = new VerticalContainer();
		final Widget resultPanel = WidgetUtils.createCaptionWidget(constants.searchResults(), mainContainer);
		// Hidden at first; only the success callback built by showWidget makes it visible, so a
		// failed load leaves it hidden.
		resultPanel.setVisible(false);
		final ActivityLogDataProvider dataProvider = new ActivityLogDataProvider(showWidget(resultPanel));
		
		dataProvider.setActivityLogFilter(filter);
		
		final Table table = new Table<Long, UIActivityLogRecord>(dataProvider);
		final PageFeatureImpl pageFeature = new PageFeatureImpl();
		pageFeature.setPageSize(DEFAULT_PAGE_SIZE);
		
		// The provider and the table hold the same PageFeatureImpl, so both work with the same
		// 25-row page size.
		dataProvider.setParentPageFeature(pageFeature);
		table.addPageFeature(pageFeature);
		table.addBookmarkFeature(new BookmarkFeatureImpl());
		// The table is initialized before the refresh button is bound to it and before the first
		// refresh at the end of the constructor.
		table.initialize(null);
		refreshButtonWidget = new RefreshButtonWidget();
		refreshButtonWidget.setTable(table);
		
		exportBtn = ButtonFactory.createExportImageButton(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				doExport(filter);
			}
		});
		
		exportBtn.setTitle(constants.buttonLabelExportCSVTip());
		refreshButtonWidget.insertButtonAtFirstColumn(exportBtn);
		refreshButtonWidget.setStyleName("epg-activitylog-datatable-toolbar");
		
		// DataTable puts the toolbar at the left of the table's bottom panel.
		final DataTable epgActivityLogTable = new DataTable(table, refreshButtonWidget);
		epgActivityLogTable.getElement().setId("epgActivityLogTable");
		
		mainContainer.add(epgActivityLogTable);		
		// The caption panel, not mainContainer, becomes this composite's root, so its visibility
		// controls the whole panel.
		initWidget(resultPanel);
		// Starts the first load; a successful load reveals the panel.
		refreshButtonWidget.refreshTable();
	}
	
	private void doExport(final UIActivityLog filter) {
		
		// Example: if DateUtils reports 101 days between start and end, an alert is shown and no
		// download starts; 100 days is still accepted.
		if(DateUtils.daysBetween(filter.getStartDate(), filter.getEndDate())>100){
			PopupBuilder.alert(constants.exportMaximumDayPeriod());
			return;
		}
		
		// Each value passes through String.valueOf, so a null object is sent as the text null.
		// Each value is then query-encoded so that spaces, ampersands or equals signs cannot split
		// the parameter list.
		final String url = "services/activitylogs/actions/download?start_date=" + URL.encodeQueryString(String.valueOf(filter.getStartDate())) + 
				"&end_date="+URL.encodeQueryString(String.valueOf(filter.getEndDate()))+
				"&serverity=" + URL.encodeQueryString(String.valueOf(filter.getSeverity())) +
				"&component=" + URL.encodeQueryString(String.valueOf(filter.getComponent()))+
				"&partner_type=" + URL.encodeQueryString(String.valueOf(filter.getSourceType()))+
				"&partner_id=" + URL.encodeQueryString(String.valueOf(filter.getSourceId())); 
		
		DownLoadTextFileRequestBuilder.fromRequestURL(url)
		.executeGetDownload();
		
	}
	
	private AsyncCallback<Void> showWidget(final Widget widget) {
		return new AsyncCallback<Void>() {
			// Failures are ignored, so the widget keeps whatever visibility it has.
			@Override public void onFailure(final Throwable caught) {}
			@Override public void onSuccess(final Void result) {
				widget.setVisible(true);
			}
		};
	}
}
