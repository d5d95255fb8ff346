/*
 * Builds the site activity search form, with distribution site and status, tracking site and
 * status, and a date range. The constructor fetches all sites and sorts them by type into the two
 * site lists, then fetches the server time to preset both dates. Changing the distribution site
 * fetches its tracking sites again and turns the tracking fields on or off to match. A Search
 * click that passes validation copies the selections into the static searchForm and pushes a
 * history token. The busy indicator is centered before each remote call and hidden when that chain
 * of calls ends or fails.
 */
package com.ericsson.cms.sites.ui.client.activity;

import com.ericsson.cms.sites.ui.client.IUISiteService;
import com.ericsson.cms.sites.ui.client.IUISiteServiceAsync;
import com.ericsson.cms.sites.ui.client.entities.UISite;
import com.ericsson.cms.sites.ui.client.i18n.I18nSitesConstants;
import com.ericsson.cms.ui.common.client.widgets.CustomPopupDateBox;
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
     * History token pushed after a valid search; the submitted values are left in the static
     * searchForm.
     */
    private static final String SITES_ACTIVITY_RESULTS_ANCHOR = "Sites.Activity.Results";
    /**
     * Visible width of each date text box, matching the ten characters of the yyyy-MM-dd pattern.
     */
    private static final int DATE_BOX_LENGTH = 10;
    /**
     * Package-visible pattern used by both date boxes to show a picked date and to parse typed
     * text.
     */
    static final DateTimeFormat DATE_FORMAT = DateTimeFormat.getFormat("yyyy-MM-dd");
    
    private VerticalContainer mainContainer;
    private MessageArea messageArea;
    private HeaderPanel header;
    private ResizableContainer resizableContainer;
    private FormContainer formContainer;
    private ListBoxWidget<UISite> distSiteWidget;
    private ListBoxWidget<UIDistributionStatus> distStatusWidget;
    private ListBoxWidget<UISite> trackSiteWidget;
    private ListBoxWidget<UITrackingStatus> trackStatusWidget;
    private DateBox fromDateBox;
    private DateBox toDateBox;
    
    private BusyIndicator busyIndicator;

    // Save off the search form that the user has submitted.
    static SearchForm searchForm;

    private IUISiteServiceAsync service;
    private IServerTimeServiceAsync timeService;
    private I18nSitesConstants constants;
    /**
     * Stays null until the server-time call succeeds; validate skips the future-date check while
     * it is null.
     */
    private ServerTime serverTime;

    /**
     * The order matters: constants must exist before buildComponents reads labels from them, the
     * widgets must exist before loadData's callbacks fill them, and initWidget wraps the finished
     * container last.
     */
    public SitesActivitySearchPanel() {
        busyIndicator = new BusyIndicator();
        service = GWT.create(IUISiteService.class);
        timeService = GWT.create(IServerTimeService.class);
        constants = new I18nSitesConstants();

        buildComponents();
        loadData();

        initWidget(mainContainer);
    }

    /**
     * Creates every widget and assigns the fields, so the click handler and callbacks refer to the
     * instances made here. The page is laid out as header, message area, then the resizable form
     * with its Search button.
     */
    public void buildComponents() {
        mainContainer = new VerticalContainer();
        mainContainer.setWidth("100%");
        mainContainer.setSpacing(2);

        messageArea = new MessageArea();
        messageArea.reset();

        // build header.
        header = new HeaderPanel(constants.sitesActivityHeader());

        formContainer = new FormContainer(HasHorizontalAlignment.ALIGN_LEFT);
        distSiteWidget = new ListBoxWidget<UISite>();
        // A new distribution site limits the tracking site list to that site's tracking sites.
        distSiteWidget.addChangeHandler(new ChangeHandler() {
                @Override
                public void onChange(ChangeEvent event) {
                    reloadTrackingSites();
                }
            });
        
        distStatusWidget = new ListBoxWidget<UIDistributionStatus>();
        // This list has no null All entry, unlike the two site lists.
        distStatusWidget.addItem(constants.itemNameDistFailed(), UIDistributionStatus.FAILED);
        distStatusWidget.addItem(constants.itemNameDistribution(), UIDistributionStatus.DISTRIBUTED);
        
        // Filled by loadData and later by reloadTrackingSites.
        trackSiteWidget = new ListBoxWidget<UISite>();
        trackStatusWidget = new ListBoxWidget<UITrackingStatus>();
        trackStatusWidget.addItem(constants.itemNameDeployFailed(), UITrackingStatus.DEPLOYMENT_FAILED);
        trackStatusWidget.addItem(constants.itemNameNotDeploy(), UITrackingStatus.NOT_DEPLOYED);
        trackStatusWidget.addItem(constants.itemNameDeployed(), UITrackingStatus.DEPLOYED);

        formContainer.addRow(constants.formItemNameDistributionSite(), distSiteWidget);
        formContainer.addRow(constants.formItemNameDistStatus(), distStatusWidget);
        formContainer.addRow(constants.formItemNameTrackingSite(), trackSiteWidget);
        formContainer.addRow(constants.formItemNameTrackingStatus(), trackStatusWidget);
        formContainer.addRow(constants.formItemNameDateRange(), getDateRangeWidget(), true);
        
        // The header and message area count as height offsets, plus 10 more, so the form's height
        // allows for the widgets above it.
        resizableContainer = new ResizableContainer(formContainer, constants.tabTitleSearch(), null);
        resizableContainer.addHeightOffsettingWidget(header);
        resizableContainer.addHeightOffsettingWidget(messageArea);
        resizableContainer.setOffsetHeight(10);
        
        ButtonWidget searchButton = new ButtonWidget(constants.buttonLabelSearch());
        // Swaps the default GWT button style for the ebBtn classes.
        searchButton.removeStyleName("gwt-Button");
        searchButton.addStyleName("ebBtn");
        searchButton.addStyleName("ebBtn_color_darkBlue");
        searchButton.addStyleName("search_button_icon");
        searchButton.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    // Clears errors left from an earlier click before validate may post new ones.
                    messageArea.reset();
                    if (validate()) {
                        // A new object is assigned on each valid click, so an earlier form is
                        // never changed in place.
                        searchForm = new SearchForm();
                        // The All entry holds null, so choosing it stores a null site id.
                        searchForm.distSiteId = distSiteWidget.getSelectedItem() == null ? null : distSiteWidget.getSelectedItem().getId();
                        searchForm.distStatus = distStatusWidget.getSelectedItem();
                        // The tracking widgets are disabled when the chosen distribution site has
                        // no tracking sites. In that case trackSiteId and trackStatus stay null
                        // whatever the lists show.
                        searchForm.trackSiteEnabled = trackSiteWidget.isEnabled();
                        searchForm.trackSiteId = null;
                        searchForm.trackStatus = null;
                        if (searchForm.trackSiteEnabled) {
                            searchForm.trackSiteId = trackSiteWidget.getSelectedItem() == null ? null : trackSiteWidget.getSelectedItem().getId();
                            searchForm.trackStatus = trackStatusWidget.getSelectedItem();
                        }
                        // The raw box text is stored, not the Date. Validation has already
                        // required both boxes to parse, so the text follows the yyyy-MM-dd
                        // pattern.
                        searchForm.fromDateStr = fromDateBox.getTextBox().getText();
                        searchForm.toDateStr = toDateBox.getTextBox().getText();
                        History.newItem(SITES_ACTIVITY_RESULTS_ANCHOR);
                    }
                }
            });
        resizableContainer.addButton(constants.buttonLabelSearch(), searchButton);

        mainContainer.add(header);
        mainContainer.add(messageArea);
        mainContainer.add(resizableContainer);
    }

    private Widget getDateRangeWidget() {
        HorizontalContainer container = new HorizontalContainer();
        container.setVerticalAlignment(HasVerticalAlignment.ALIGN_TOP);
        fromDateBox = new CustomPopupDateBox();
        fromDateBox.getTextBox().setVisibleLength(DATE_BOX_LENGTH);
        // One Format instance is shared by both boxes, so they parse and display dates the same
        // way.
        DateBox.Format fmt = new DateBox.DefaultFormat(DATE_FORMAT);
        fromDateBox.setFormat(fmt);
        container.add(fromDateBox);
        container.add(new HTMLWidget("&nbsp;&nbsp;"));
        container.add(new LabelWidget("to"));
        container.add(new HTMLWidget("&nbsp;&nbsp;"));
        toDateBox = new CustomPopupDateBox();
        toDateBox.getTextBox().setVisibleLength(DATE_BOX_LENGTH);
        toDateBox.setFormat(fmt);
        container.add(toDateBox);
        return container;
    }
    
    /**
     * First step of the load chain. The indicator centered here is hidden only by a failure in
     * either call or by the server-time success.
     */
    private void loadData() {
        busyIndicator.center();
        service.getAllSites(new NeptuneAsyncCallback<List<UISite>>() {
                public void onNeptuneFailure(Throwable caught) {
                    messageArea.setErrorMessage(constants.unableGetSites());
                    busyIndicator.hide();
                }

                @Override
                public void onNeptuneSuccess(List<UISite> result) {
                    distSiteWidget.clear();
                    // Both lists are rebuilt from scratch, with a null All entry always at the
                    // top.
                    distSiteWidget.addItem(constants.itemNameAll(), null);
                    trackSiteWidget.clear();
                    trackSiteWidget.addItem(constants.itemNameAll(), null);
                    for (UISite uiSite : result) {
                        // Sites of any other type go into neither list.
                        switch (uiSite.getType()) {
                        case DISTRIBUTION:
                            distSiteWidget.addItem(uiSite.getName(), uiSite);
                            break;
                        case TRACKING:
                            trackSiteWidget.addItem(uiSite.getName(), uiSite);
                            break;
                        }
                    }
                    // The server-time call starts only after the sites have loaded. If getAllSites
                    // fails, the dates are not preset and validate will ask for a date range.
                    setDateRangeToServerDate();
                }
            });
    }
    
    /**
     * Sets both boxes to the server's current date, so the default range covers that single day.
     */
    private void setDateRangeToServerDate() {
        timeService.getCurrentTime(new NeptuneAsyncCallback<ServerTime>() {
                public void onNeptuneFailure(Throwable caught) {
                    messageArea.setErrorMessage(constants.unableGetServerTime());
                    busyIndicator.hide();
                }

                @Override
                public void onNeptuneSuccess(ServerTime result) {
                    // Kept so validate can reject a to-date later than the server date.
                    serverTime = result;
                    fromDateBox.setValue(result.getDate());
                    toDateBox.setValue(result.getDate());
                    busyIndicator.hide();
                }
            });
    }

    /**
     * Asks for the tracking sites of the selected distribution site, passing null when All is
     * selected.
     */
    private void reloadTrackingSites() {
        busyIndicator.center();
        Integer distSiteId = distSiteWidget.getSelectedItem() == null ? null
            : distSiteWidget.getSelectedItem().getId();
        service.getAllTrackingSites(distSiteId, new NeptuneAsyncCallback<List<UISite>>() {
                public void onNeptuneFailure(Throwable caught) {
                    messageArea.setErrorMessage(constants.unableGetTrackingSites());
                    busyIndicator.hide();
                }

                @Override
                public void onNeptuneSuccess(List<UISite> result) {
                    // A null or empty result disables both tracking widgets, and the site list is
                    // still reset to just All. A failure leaves the list and enabled state
                    // unchanged.
                    boolean emptyResult = result == null || result.isEmpty();
                    trackSiteWidget.setEnabled(!emptyResult);
                    trackStatusWidget.setEnabled(!emptyResult);
                    trackSiteWidget.clear();
                    trackSiteWidget.addItem(constants.itemNameAll(), null);
                    if (!emptyResult) {
                        for (UISite uiSite : result) {
                            trackSiteWidget.addItem(uiSite.getName(), uiSite);
                        }
                    }
                    busyIndicator.hide();
                }
            });
    }
    
    /**
     * Gathers every failed check into one HTML list and shows it only if some check failed. If the
     * from-date is after the to-date and the to-date is also after the server date, both messages
     * are added.
     */
    private boolean validate() {
        boolean error = false;
        
        StringBuilder html = new StringBuilder();
        html.append("<ul>");
        
        // getValue is null when a box is empty or its text does not parse with the date format, so
        // both boxes must hold a valid date.
        if (fromDateBox.getValue() != null && toDateBox.getValue() != null) {
            if (fromDateBox.getValue().after(toDateBox.getValue())) {
                html.append(constants.errFromDateLaterThanToDate());
                error = true;
            }
            // Needs serverTime, which is set only when the server-time call succeeds. Both calls
            // run one after the other at load, so a search clicked before then, or after either
            // call failed, has no server date and skips this check.
            if (serverTime != null && toDateBox.getValue().after(serverTime.getDate())) {
                html.append(constants.errDateRangeInFuture());
                error = true;
            }
        } else {
            html.append(constants.errProvideDateRangeValues());
            error = true;
        }
        html.append("</ul>");
        // The message area is left untouched when all checks pass, so messageArea.reset in the
        // click handler is what clears it.
        if(error){
            messageArea.setErrorHTML(html.toString());
        }
        return !error;
    }
    
    /**
     * Plain holder for one submitted search; ids are null for All, and the tracking fields are
     * null when tracking was disabled.
     */
    static class SearchForm {
        Integer distSiteId;
        Integer trackSiteId;
        UIDistributionStatus distStatus;
        UITrackingStatus trackStatus;
        String fromDateStr;
        String toDateStr;
        /**
         * Records whether the tracking fields counted for this search, so null tracking values can
         * be told apart from an All selection.
         */
        boolean trackSiteEnabled;
    }

    @Override
    protected void onUnload() {
        // Hides the indicator when the panel leaves the page, for example after the history change
        // or while a call is still pending, so it does not stay centered over the next view.
        if (busyIndicator != null)
            busyIndicator.hide();
        super.onUnload();
    }
}
