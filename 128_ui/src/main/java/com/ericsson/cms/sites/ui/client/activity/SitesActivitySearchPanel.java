/*
 * A GWT panel that collects site-activity search criteria and hands them to a results view through
 * browser history. The constructor builds the form, then starts loading sites; after the site list
 * arrives, a chained server-time call fills both date boxes and hides the busy indicator. Changing
 * the distribution site asks the server for matching tracking sites, and enables or disables the
 * tracking fields depending on the answer. On Search, validate() checks the date range against the
 * stored server time; only then is the static searchForm filled and the history token pushed.
 */
package com.ericsson.cms.sites.ui.client.activity;

import com.ericsson.cms.sites.ui.client.IUISiteService;
import com.ericsson.cms.sites.ui.client.IUISiteServiceAsync;
import com.ericsson.cms.sites.ui.client.entities.UISite;
import com.ericsson.cms.sites.ui.client.i18n.SitesConstants;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.user.datepicker.client.DateBox;
import com.sysavio.cms.portal.ui.title.client.model.title.UIDistributionStatus;
import com.sysavio.cms.portal.ui.title.client.model.title.UITrackingStatus;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.DateBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HTMLWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.FormContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.ResizableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.servertime.internal.IServerTimeService;
import com.sysavio.neptune.widgettoolkit.client.widget.servertime.internal.IServerTimeServiceAsync;
import com.sysavio.neptune.widgettoolkit.client.widget.servertime.internal.ServerTime;

import java.util.List;

public class SitesActivitySearchPanel extends Composite {

    /**
     * Visible width in characters, sized to fit the ten characters of a yyyy-MM-dd date.
     */
    private static final int DATE_BOX_LENGTH = 10;
    /**
     * Used as the format of both date boxes, so typed text must follow this pattern to parse into
     * a value.
     */
    static final DateTimeFormat DATE_FORMAT =
        DateTimeFormat.getFormat("yyyy-MM-dd");
    private VerticalContainer mainContainer;
    private MessageArea messageArea;
    private HeaderPanel header;
    private ResizableContainer resizableContainer;
    private FormContainer formContainer;
    private ListBoxWidget<UISite> distSiteWidget;
    private ListBoxWidget<UIDistributionStatus> distStatusWidget;
    private ListBoxWidget<UISite> trackSiteWidget;
    private ListBoxWidget<UITrackingStatus> trackStatusWidget;
    private DateBoxWidget fromDateBox;
    private DateBoxWidget toDateBox;
    /**
     * One indicator is shared by every async call here; each success and failure path ends by
     * hiding it.
     */
    private BusyIndicator busyIndicator = new BusyIndicator();
    private IUISiteServiceAsync service =
        (IUISiteServiceAsync) GWT.create(IUISiteService.class);
    private IServerTimeServiceAsync timeService =
        (IServerTimeServiceAsync) GWT.create(IServerTimeService.class);
    private SitesConstants constants =
        (SitesConstants) GWT.create(SitesConstants.class);
    /**
     * Stays null until the server-time call succeeds; while it is null, validate skips its
     * future-date check.
     */
    private ServerTime serverTime;
    /**
     * Static, so the last submitted criteria are shared by every instance of this panel; null
     * until the first valid search, then replaced by a new object on each later one.
     */
    static SearchForm searchForm;

    /**
     * buildComponents must run first, because initWidget needs mainContainer and the load
     * callbacks fill widgets that it creates.
     */
    public SitesActivitySearchPanel() {
        buildComponents();
        loadData();
        initWidget(mainContainer);
    }

    /*
     * Builds the layout of this panel.
     */
    public void buildComponents() {
        mainContainer = new VerticalContainer();
        mainContainer.setWidth("100%");
        mainContainer.setSpacing(2);
        messageArea = new MessageArea();
        messageArea.reset();
        header = new HeaderPanel("Sites Activity");
        // Build fields of search form.
        formContainer = new FormContainer(HasHorizontalAlignment.ALIGN_LEFT);
        // Each change of distribution site triggers a server call that rebuilds the tracking-site
        // list.
        distSiteWidget = new ListBoxWidget<UISite>();
        distSiteWidget.addChangeHandler(new ChangeHandler() {

            @Override
            public void onChange(ChangeEvent event) {
                reloadTrackingSites();
            }
        });
        // Unlike the site lists, the status lists get no "All" entry.
        distStatusWidget = new ListBoxWidget<UIDistributionStatus>();
        distStatusWidget.addItem("Distribution Failed",
            UIDistributionStatus.FAILED);
        distStatusWidget.addItem("Distributed",
            UIDistributionStatus.DISTRIBUTED);
        trackSiteWidget = new ListBoxWidget<UISite>();
        trackStatusWidget = new ListBoxWidget<UITrackingStatus>();
        trackStatusWidget.addItem("Deployment Failed",
            UITrackingStatus.DEPLOYMENT_FAILED);
        trackStatusWidget.addItem("Not Deployed",
            UITrackingStatus.NOT_DEPLOYED);
        trackStatusWidget.addItem("Deployed", UITrackingStatus.DEPLOYED);
        formContainer.addRow("Distribution Site", distSiteWidget);
        formContainer.addRow("Distribution Status", distStatusWidget);
        formContainer.addRow("Tracking Site", trackSiteWidget);
        formContainer.addRow("Tracking Status", trackStatusWidget);
        formContainer.addRow("Date Range", getDateRangeWidget(), true);
        resizableContainer =
            new ResizableContainer(formContainer, "Search", null);
        resizableContainer.addHeightOffsettingWidget(header);
        resizableContainer.addHeightOffsettingWidget(messageArea);
        resizableContainer.setOffsetHeight(10);
        ButtonWidget searchButton = new ButtonWidget("Search");
        searchButton.removeStyleName("gwt-Button");
        searchButton.addStyleName("ebBtn");
        searchButton.addStyleName("ebBtn_color_darkBlue");
        searchButton.addStyleName("search_button_icon");
        searchButton.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // Clearing first means only errors from this click are shown.
                messageArea.reset();
                if (validate()) {
                    searchForm = new SearchForm();
                    searchForm.distSiteId = distSiteWidget.getSelectedItem() == null ? null
                        : distSiteWidget.getSelectedItem().getId();
                    searchForm.distStatus =
                        distStatusWidget.getSelectedItem();
                    // Tracking criteria are read only while the tracking list is enabled;
                    // reloadTrackingSites disables it when the chosen distribution site has no
                    // tracking sites, and both values then stay null.
                    searchForm.trackSiteEnabled =
                        trackSiteWidget.isEnabled();
                    searchForm.trackSiteId = null;
                    searchForm.trackStatus = null;
                    if (searchForm.trackSiteEnabled) {
                        searchForm.trackSiteId =
                            trackSiteWidget.getSelectedItem() == null ? null : trackSiteWidget.getSelectedItem().getId();
                        searchForm.trackStatus =
                            trackStatusWidget.getSelectedItem();
                    }
                    // The raw box text is stored, not the parsed Date; validate has already
                    // confirmed that both texts parse.
                    searchForm.fromDateStr =
                        fromDateBox.getTextBox().getText();
                    searchForm.toDateStr =
                        toDateBox.getTextBox().getText();
                    // The token is pushed only after searchForm is fully populated, so anything
                    // reacting to it sees complete criteria.
                    History.newItem("Sites.Activity.Results");
                }
            }
        });
        resizableContainer.addButton("Search", searchButton);
        mainContainer.add(header);
        mainContainer.add(messageArea);
        mainContainer.add(resizableContainer);
    }

    /**
     * Assigns the fromDateBox and toDateBox fields, which validate and the click handler read
     * later; both boxes share a single format object.
     */
    private Widget getDateRangeWidget() {
        HorizontalContainer container = new HorizontalContainer();
        container.setVerticalAlignment(HasVerticalAlignment.ALIGN_TOP);
        fromDateBox = new DateBoxWidget();
        fromDateBox.getTextBox().setVisibleLength(DATE_BOX_LENGTH);
        DateBox.DefaultFormat fmt = new DateBox.DefaultFormat(DATE_FORMAT);
        fromDateBox.setFormat(fmt);
        container.add(fromDateBox);
        container.add(new HTMLWidget("&nbsp;&nbsp;"));
        container.add(new LabelWidget("to"));
        container.add(new HTMLWidget("&nbsp;&nbsp;"));
        toDateBox = new DateBoxWidget();
        toDateBox.getTextBox().setVisibleLength(DATE_BOX_LENGTH);
        toDateBox.setFormat(fmt);
        container.add(toDateBox);
        return container;
    }

    /**
     * On failure the chained date call is never made, so the date boxes stay empty and serverTime
     * stays null; validate will then reject every search until the date fields are typed in by
     * hand.
     */
    private void loadData() {
        busyIndicator.center();
        service.getAllSites(new NeptuneAsyncCallback<List<UISite>>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
                messageArea.setErrorMessage("Unable to get list of sites."
                    + getFailureMessageSuffix(caught));
                busyIndicator.hide();
            }

            @Override
            public void onNeptuneSuccess(List<UISite> result) {
                // Clearing before re-adding keeps repeated loads from duplicating entries; the
                // leading "All" entry carries a null site, which later becomes a null id.
                distSiteWidget.clear();
                distSiteWidget.addItem("All", null);
                trackSiteWidget.clear();
                trackSiteWidget.addItem("All", null);
                for (UISite site : result) {
                    // Only DISTRIBUTION and TRACKING sites are kept; for example, a result of
                    // [distribution A, tracking B] yields the lists "All, A" and "All, B".
                    switch (site.getType()) {
                        case DISTRIBUTION:
                            distSiteWidget.addItem(site.getName(), site);
                            break;
                        case TRACKING:
                            trackSiteWidget.addItem(site.getName(), site);
                            break;
                        default:
                            // do nothing
                            break;
                    }
                }
                // The busy indicator is left visible here on purpose; the chained call hides it
                // once the date arrives.
                setDateRangeToServerDate();
            }
        });
    }

    /**
     * Both boxes get the same server date, so the default range is a single day; storing the
     * result enables validate's future-date check.
     */
    private void setDateRangeToServerDate() {
        timeService.getCurrentTime(new NeptuneAsyncCallback<ServerTime>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
                messageArea.setErrorMessage("Unable to get server time."
                    + getFailureMessageSuffix(caught));
                busyIndicator.hide();
            }

            @Override
            public void onNeptuneSuccess(ServerTime result) {
                serverTime = result;
                fromDateBox.setValue(result.getDate());
                toDateBox.setValue(result.getDate());
                busyIndicator.hide();
            }
        });
    }

    private void reloadTrackingSites() {
        busyIndicator.center();
        // Selecting "All" passes a null id to the service.
        Integer distSiteId =
            distSiteWidget.getSelectedItem() == null ? null : distSiteWidget.getSelectedItem().getId();
        service.getAllTrackingSites(distSiteId,
            new NeptuneAsyncCallback<List<UISite>>() {

                @Override
                public void onNeptuneFailure(Throwable caught) {
                    messageArea.setErrorMessage("Unable to get list of tracking sites."
                        + getFailureMessageSuffix(caught));
                    busyIndicator.hide();
                }

                @Override
                public void onNeptuneSuccess(List<UISite> result) {
                    // A null result and an empty one are treated alike: both disable the tracking
                    // site and status widgets and leave only "All" in the list. On failure, the
                    // previous list and enabled state are kept.
                    boolean emptyResult = result == null
                        ? true : result.isEmpty();
                    trackSiteWidget.setEnabled(!emptyResult);
                    trackStatusWidget.setEnabled(!emptyResult);
                    trackSiteWidget.clear();
                    trackSiteWidget.addItem("All", null);
                    if (result != null) {
                        for (UISite site : result) {
                            trackSiteWidget.addItem(site.getName(), site);
                        }
                    }
                    busyIndicator.hide();
                }
            });
    }

    /**
     * Collects every failed rule into one HTML message and returns true only when none failed; the
     * order check and the future check can both report on the same click.
     */
    private boolean validate() {
        boolean error = false;
        StringBuilder html = new StringBuilder();
        html.append("<ul>");
        // DateBox yields null when its text is empty or does not parse with DATE_FORMAT, so one
        // message covers both missing and malformed input.
        if (fromDateBox.getValue() == null ||
            toDateBox.getValue() == null) {
            html.append("Provide Date Range values in YYYY-MM-DD format.");
            error = true;
        } else {
            // after() is strict, so equal dates pass: from 2024-03-05 to 2024-03-05 is valid,
            // while from 2024-03-06 to 2024-03-05 is rejected.
            if (fromDateBox.getValue().after(toDateBox.getValue())) {
                html.append("For Date Range field, the From Date should not be later than To Date.");
                error = true;
            }
            // serverTime is set only once the server-time call succeeds; if that call failed or
            // has not returned yet, the future-date check is skipped.
            if (serverTime != null && toDateBox.getValue().after(serverTime.getDate())) {
                html.append("Values of Date Range field should not be in the future.");
                error = true;
            }
        }
        html.append("</ul>");
        if (error) {
            messageArea.setErrorHTML(html.toString());
        }
        return !error;
    }

    /**
     * Yields " | <reason>: <message>", where the reason label comes from the localized constants;
     * a null throwable leaves the message part empty.
     */
    private String getFailureMessageSuffix(Throwable caught) {
        return " | "
            + constants.reason()
            + ": "
            + (caught != null ? caught.getLocalizedMessage() : "");
    }

    @Override
    protected void onUnload() {
        // Hiding here keeps the popup from lingering when the panel is removed while a call is
        // still pending.
        if (busyIndicator != null) {
            busyIndicator.hide();
        }
        super.onUnload();
    }

    /**
     * A plain holder for criteria, filled by the Search click handler; null site ids stand for
     * "All", and null tracking values mean the tracking fields were disabled.
     */
    static class SearchForm {

        Integer distSiteId;
        Integer trackSiteId;
        UIDistributionStatus distStatus;
        UITrackingStatus trackStatus;
        String fromDateStr;
        String toDateStr;
        boolean trackSiteEnabled;
    }
}
