/*
 * Shows the results of a site activity search on two tabs, one for distribution sites and one for
 * tracking sites. The constructor builds both tabs and starts loading the distribution data
 * straight away. Tracking data loads only when its tab is selected. Every query, export link and
 * the tracking tab's enabled state is read from the static SitesActivitySearchPanel.searchForm, so
 * that form must be set before this panel is built. A flag per tab stops a tab from loading again
 * once it has loaded. Export buttons send the browser to a server URL built from the form, and
 * Cancel returns to the search anchor.
 */
package com.ericsson.cms.sites.ui.client.activity;

import com.ericsson.cms.sites.ui.client.IUISiteService;
import com.ericsson.cms.sites.ui.client.IUISiteServiceAsync;
import com.ericsson.cms.sites.ui.client.entities.SiteActivityTable;
import com.ericsson.cms.sites.ui.client.entities.SiteActivityTables;
import com.ericsson.cms.sites.ui.client.entities.UISiteType;
import com.ericsson.cms.sites.ui.client.i18n.I18nSitesConstants;
import com.ericsson.cms.sites.ui.client.i18n.I18nSitesMessages;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HyperlinkWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.InlineLabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.ResizableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.List;

/**
 * This class renders the Site Activity Search Result for the distribution and
 * tracking site activity in different tabs.
 */
public class SitesActivityResultsPanel extends Composite {

    /**
     * GWT.create returns the async RPC proxy for the site service interface, which both data loads
     * go through.
     */
    private IUISiteServiceAsync service = GWT.create(IUISiteService.class);
    private I18nSitesConstants constants = new I18nSitesConstants();
    private I18nSitesMessages messages = new I18nSitesMessages();

    /**
     * CSS class names applied to the result tables and site links, so their look is set by the
     * page's stylesheet.
     */
    private static final String TABLE_STYLE = "sitesActivity-resultsTable";
    private static final String HEADER_ROW_STYLE = "sitesActivity-resultsTable-header";
    private static final String HEADER_TEXT_STYLE = "sitesActivity-resultsTable-header-text";
    private static final String DATA_ROW_STYLE = "sitesActivity-resultsTable-data";
    private static final String SITE_NAME_STYLE = "sitesActivity-resultsTable-siteName";

    private VerticalContainer mainContainer;

    private MessageArea messageArea;

    private HeaderPanel header;

    private ResizableContainer resizableContainer;

    private VerticalContainer distTablesContainer;

    private VerticalContainer trackTablesContainer;

    /**
     * One indicator is shared by both loads; every callback hides it, and so does onUnload.
     */
    private BusyIndicator busyIndicator = new BusyIndicator();

    /**
     * Becomes true only after a successful render, so a failed load is retried the next time its
     * tab is selected, while a loaded tab is not fetched again.
     */
    private boolean distSitesLoaded;

    private boolean trackSitesLoaded;

    /**
     * Constructor for SitesActivityResultsPanel.
     */
    public SitesActivityResultsPanel() {
        super();
        // The build must come before the load, because the load writes to messageArea and
        // distTablesContainer, which are created here.
        buildComponents();
        loadDistSitesData();
        initWidget(mainContainer);
    }

    private void buildComponents() {
        final String distSitesTabName = constants.distSitesTabName();
        String trackSitesTabName = constants.trackSitesTabName();

        mainContainer = new VerticalContainer();
        mainContainer.setWidth("100%");
        mainContainer.setSpacing(2);

        // Header
        header = new HeaderPanel(constants.sitesActivitySearchResultsHeader());
        mainContainer.add(header);

        // Message Area
        messageArea = new MessageArea();
        messageArea.reset();
        mainContainer.add(messageArea);

        // Dist Sites
        distTablesContainer = new VerticalContainer();
        distTablesContainer.setWidth("100%");
        distTablesContainer.setSpacing(2);

        // The distribution container becomes tab index 0. Its title string is also the key that
        // addButton uses to attach buttons to this tab.
        resizableContainer = new ResizableContainer(distTablesContainer, distSitesTabName, null);
        // The header and message area are passed to the container as height-offsetting widgets,
        // with an extra offset of 10 set next.
        resizableContainer.addHeightOffsettingWidget(header);
        resizableContainer.addHeightOffsettingWidget(messageArea);
        resizableContainer.setOffsetHeight(10);
        mainContainer.add(resizableContainer);

        // Each tab gets its own export button tied to its site type, plus a cancel button.
        resizableContainer.addButton(distSitesTabName, makeExportButton(UISiteType.DISTRIBUTION));
        resizableContainer.addButton(distSitesTabName, makeCancelButton());

        // Track Sites
        trackTablesContainer = new VerticalContainer();
        trackTablesContainer.setWidth("100%");
        // Added second, so this tab is index 1 in the selection handler below.
        resizableContainer.addTab(trackTablesContainer, trackSitesTabName);
        resizableContainer.addButton(trackSitesTabName, makeExportButton(UISiteType.TRACKING));
        resizableContainer.addButton(trackSitesTabName, makeCancelButton());

        // Register tab select listener
        resizableContainer.addSelectionHandler(new SelectionHandler<Integer>() {
            @Override
            public void onSelection(SelectionEvent<Integer> event) {
                // Indexes follow the order in which the tabs were added: 0 for distribution, 1 for
                // tracking. Any other index is ignored.
                switch (event.getSelectedItem()) {
                case 0: // Dist Sites Tab
                    loadDistSitesData();
                    break;
                case 1: // Track Sites Tab
                    loadTrackSitesData();
                    break;
                }
            }
        });

        // Enable/disable the Track Sites tab depending on whether a Track Site
        // was selected or not.
        resizableContainer.setTabEnabled(trackSitesTabName, SitesActivitySearchPanel.searchForm.trackSiteEnabled);
    }

    private ButtonWidget makeCancelButton() {

        ButtonWidget cancelButton = new ButtonWidget(constants.buttonLabelCancel(), new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                History.newItem(SitesActivityPanel.SITES_ACTIVITY_ANCHOR);
            }
        });
        // Replaces GWT's default button class with the page's ebBtn style.
        cancelButton.removeStyleName("gwt-Button");
        cancelButton.addStyleName("ebBtn");
        return cancelButton;
    }

    private ButtonWidget makeExportButton(final UISiteType siteType) {

        ButtonWidget exportButton = new ButtonWidget(constants.buttonLabelExport(), new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Builds a relative URL from the current form. For example, a distribution export
                // with distSiteId 5 and trackSiteId 7 begins
                // "ExportSitesActivity?siteType=DISTRIBUTION&distSiteId=5&trackSiteId=7&distStatus=",
                // followed by the status and date parameters.
                StringBuilder sb = new StringBuilder();
                sb.append("ExportSitesActivity?");
                // Both statuses are sent as enum constant names, so the server receives the
                // constant's name, not a display label.
                append("siteType", siteType.name(), sb);
                sb.append("&");
                append("distSiteId", String.valueOf(SitesActivitySearchPanel.searchForm.distSiteId), sb);
                sb.append("&");
                append("trackSiteId", String.valueOf(SitesActivitySearchPanel.searchForm.trackSiteId), sb);
                sb.append("&");
                append("distStatus", SitesActivitySearchPanel.searchForm.distStatus.name(), sb);
                sb.append("&");
                append("trackStatus", SitesActivitySearchPanel.searchForm.trackStatus.name(), sb);
                sb.append("&");
                // Dates are sent as the strings the form already holds, without reformatting; only
                // query-string encoding is applied.
                append("fromDate", SitesActivitySearchPanel.searchForm.fromDateStr, sb);
                sb.append("&");
                append("toDate", SitesActivitySearchPanel.searchForm.toDateStr, sb);

                // Navigates the browser to the export URL and replaces the current history entry
                // rather than adding a new one.
                Window.Location.replace(sb.toString());
            }

            private void append(String name, String value, StringBuilder sb) {
                // URL.encodeQueryString escapes reserved characters and turns spaces into '+', so
                // values with '&' or '=' cannot break the parameter list.
                sb.append(name).append("=").append(URL.encodeQueryString(value));
            }
        });
        exportButton.removeStyleName("gwt-Button");
        exportButton.addStyleName("ebBtn");
        exportButton.addStyleName("export_button_icon");
        return exportButton;
    }

    private void loadDistSitesData() {
        if (distSitesLoaded) {
            return;
        }
        // Clears an error left by an earlier failed load before the new request starts.
        messageArea.reset();
        busyIndicator.center();
        // The distribution call takes the distribution id and status first, then the two dates,
        // then the tracking id. The tracking call below uses the same order with the two ids
        // swapped.
        service.getDistSiteActivity(SitesActivitySearchPanel.searchForm.distSiteId,
                SitesActivitySearchPanel.searchForm.distStatus, SitesActivitySearchPanel.searchForm.fromDateStr,
                SitesActivitySearchPanel.searchForm.toDateStr, SitesActivitySearchPanel.searchForm.trackSiteId,

                new NeptuneAsyncCallback<SiteActivityTables>() {
                    @Override
                    public void onNeptuneFailure(Throwable caught) {
                        messageArea.setErrorMessage(constants.unableGetDistSitesActivity()
                                + getFailureMessageSuffix(caught));
                        busyIndicator.hide();
                    }

                    @Override
                    public void onNeptuneSuccess(SiteActivityTables result) {
                        // Appends to the container without clearing it first; the loaded flag
                        // keeps a second successful render from happening.
                        renderTables(result, distTablesContainer);
                        distSitesLoaded = true;
                        busyIndicator.hide();
                    }
                });
    }

    private void loadTrackSitesData() {
        if (trackSitesLoaded) {
            return;
        }
        messageArea.reset();
        busyIndicator.center();
        service.getTrackSiteActivity(SitesActivitySearchPanel.searchForm.trackSiteId,
                SitesActivitySearchPanel.searchForm.trackStatus, SitesActivitySearchPanel.searchForm.fromDateStr,
                SitesActivitySearchPanel.searchForm.toDateStr, SitesActivitySearchPanel.searchForm.distSiteId,

                new NeptuneAsyncCallback<SiteActivityTables>() {
                    @Override
                    public void onNeptuneFailure(Throwable caught) {
                        messageArea.setErrorMessage(constants.unableGetTrackSitesActivity()
                                + getFailureMessageSuffix(caught));
                        busyIndicator.hide();
                    }

                    @Override
                    public void onNeptuneSuccess(SiteActivityTables result) {
                        renderTables(result, trackTablesContainer);
                        trackSitesLoaded = true;
                        busyIndicator.hide();
                    }
                });
    }

    /**
     * Renders each returned site as a link plus its own table. Every table repeats the result's
     * single header row in row 0, then its data rows. For example, 3 header names and 2 data rows
     * give rows 0 to 2 and columns 0 to 2.
     */
    private void renderTables(SiteActivityTables result, VerticalContainer container) {

        for (SiteActivityTable table : result.getTables()) {
            // The link target is a history token such as "Sites.View?id=42", so clicking it
            // changes the anchor and opens that site's view.
            HyperlinkWidget siteNameWidget = new HyperlinkWidget(table.getSiteName(), "Sites.View"
                    + "?id=" + table.getSiteId());
            siteNameWidget.addStyleName(SITE_NAME_STYLE);
            container.add(siteNameWidget);

            FlexTableContainer flexTable = new FlexTableContainer();
            flexTable.addStyleName(TABLE_STYLE);
            container.add(flexTable);

            // Row and column are reset for every site table, so each table starts at cell (0,0).
            int row = 0;
            int col = 0;

            // Header
            flexTable.getRowFormatter().addStyleName(row, HEADER_ROW_STYLE);
            for (String headerColumn : result.getHeaderRow()) {
                InlineLabelWidget headerColumnWidget = new InlineLabelWidget(headerColumn);
                headerColumnWidget.addStyleName(HEADER_TEXT_STYLE);
                flexTable.setWidget(row, col, headerColumnWidget);
                flexTable.getCellFormatter().setAlignment(row, col, HasHorizontalAlignment.ALIGN_CENTER,
                        HasVerticalAlignment.ALIGN_MIDDLE);
                col++;
            }
            row++;

            for (List<SiteActivityTable.Column> dataRow : table.getDataRows()) {
                flexTable.getRowFormatter().addStyleName(row, DATA_ROW_STYLE);
                // Only the column goes back to 0 for each data row; the row keeps counting on
                // after the header.
                col = 0;
                for (SiteActivityTable.Column dataCol : dataRow) {
                    // Each cell shows the widget that the column object supplies, not plain text.
                    flexTable.setWidget(row, col, dataCol.getWidget());
                    flexTable.getCellFormatter().setAlignment(row, col, HasHorizontalAlignment.ALIGN_CENTER,
                            HasVerticalAlignment.ALIGN_MIDDLE);
                    col++;
                }
                row++;
            }
            // Hands the finished table element to the page's global sorttable script, which must
            // already be loaded on the host window.
            enableSort(flexTable.getElement());
        }
    }

    /**
     * Get failure message suffix.
     * 
     * @param caught
     *            The cause of failure.
     * @return Failure message suffix.
     */
    private String getFailureMessageSuffix(Throwable caught) {
        // A null cause gives an empty suffix, so only the base error text is shown.
        return caught != null ? messages.errReason(caught.getLocalizedMessage()) : "";
    }

    /**
     * JSNI method; $wnd is the host page's window, where the sorttable object is expected to live.
     */
    private static native void enableSort(Element target)/*-{
		$wnd.sorttable.makeSortable(target);
    }-*/;

    @Override
    protected void onUnload() {
        // Hides the indicator if the panel is removed while a request is still pending, so it does
        // not stay on screen after the view changes.
        if (busyIndicator != null) {
            busyIndicator.hide();
        }
        super.onUnload();
    }

}
