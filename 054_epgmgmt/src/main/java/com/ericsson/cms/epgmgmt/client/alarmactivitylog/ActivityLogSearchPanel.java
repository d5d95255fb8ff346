/*
 * Collects activity-log search criteria and, when the search button is clicked, checks them, saves
 * the list selections to cookies and puts a new ActivityLogSearchResultPanel built from the filter
 * into the result panel the caller supplied. The severity and component lists are filled from
 * their enums, each item's value holding the numeric enum value as text, and their last selection
 * is restored from cookies on creation. Validation writes its errors to the shared message area
 * and marks the offending date box. The search button is enabled only for users with view
 * permission.
 */
package com.ericsson.cms.epgmgmt.client.alarmactivitylog;

import com.ericsson.cms.epgmgmt.client.auth.AuthManager;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIActivityLog;
import com.ericsson.cms.epgmgmt.client.model.enumeration.PluginLogComponentEnum;
import com.ericsson.cms.epgmgmt.client.model.enumeration.PluginLogSeverityEnum;
import com.ericsson.cms.epgmgmt.client.partner.PartnerListBox;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.client.utils.CookieStore;
import com.ericsson.cms.epgmgmt.client.utils.DateConvert;
import com.ericsson.cms.epgmgmt.client.utils.MessageAreaUtils;
import com.ericsson.cms.epgmgmt.client.utils.StandardDateFormatter;
import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.ericsson.cms.epgmgmt.client.widget.EpgDateBox;
import com.ericsson.cms.epgmgmt.client.widget.basic.ButtonWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.TypedListBoxWidget;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.SimplePanel;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IValueConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.StringConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityLogSearchPanel extends Composite
{
    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
    /**
     * Created by createSeverityList during construction; getFilter and saveFilterToCookie read its
     * selection on each click.
     */
    private TypedListBoxWidget<String> severityListBox;
    private TypedListBoxWidget<String> componentListBox;
    private final PartnerListBox partnerListBox = new PartnerListBox();
    private EpgDateBox startDate;
    private EpgDateBox endDate;
    private final ButtonWidget searchButton;
    private final VerticalContainer mainContainer = new VerticalContainer();
    /**
     * Owned by the enclosing page; reset here on construction and again at the start of each
     * validation.
     */
    private final MessageArea messageArea;
    public ActivityLogSearchPanel(final SimplePanel resultPanel, final MessageArea messageArea)
    {
        mainContainer.addStyleName("content");
        this.messageArea = messageArea;
        messageArea.reset();
        final HorizontalContainer searchWidget = new HorizontalContainer();
        // Make first column {severity}, {start date}, {button}
        final int innerSpacing = 10;
        // innerSpacing is the pixel cell spacing shared by all three layout tables.
        final FlexTable firstColumn = new FlexTable();
        firstColumn.setCellSpacing(innerSpacing);
        // The button is created before the lists and date boxes exist; this works because its
        // handler reads those fields only when clicked, and the button must exist before
        // verifyPermissions runs at the end of the constructor.
        searchButton = createSearchButton(resultPanel);
        firstColumn.setWidget(0, 0, createLabel(constants.activityLogSeverityLabel()));
        firstColumn.setWidget(0, 1, createSeverityList());
        // The date labels carry the mandatory marker because validate rejects missing dates.
        firstColumn.setWidget(1, 0, WidgetUtils.createLabelWithMandatoryTail(constants.activityLogStartDateLabel()));
        firstColumn.setWidget(1, 1, createStartDate());
        firstColumn.setWidget(2, 1, searchButton);
        searchWidget.add(firstColumn);
        // Make second column {component}, {end date}
        final FlexTable secondColumn = new FlexTable();
        secondColumn.setCellSpacing(innerSpacing);
        secondColumn.setWidget(0, 0, createLabel(constants.activityLogComponentLabel()));
        secondColumn.setWidget(0, 1, createComponentListBox());
        secondColumn.setWidget(1, 0, WidgetUtils.createLabelWithMandatoryTail(constants.activityLogEndDateLabel()));
        secondColumn.setWidget(1, 1, createEndDate());
        searchWidget.add(secondColumn);
        // Make third column {source type}, {partner}
        final FlexTable thirdColumn = new FlexTable();
        thirdColumn.setCellSpacing(innerSpacing);
        thirdColumn.setWidget(0, 0, createLabel(constants.activityLogSourceTypeLabel()));
        // The partner list box sits in the third column beside the source-type label.
        thirdColumn.setWidget(0, 1, partnerListBox);

        searchWidget.add(thirdColumn);

        mainContainer.add(searchWidget);
        verifyPermissions();
        initWidget(mainContainer);
        setHeight("100%");
    }   
    private EpgDateBox createStartDate()
    {
        startDate = new EpgDateBox();
        // Both date boxes default to the current moment, and the end box is created no earlier
        // than the start box, so an untouched form passes the date-order check in validate.
        startDate.setValue(new Date());
        startDate.setTextWidth("115px");
        return startDate;
    }
    private EpgDateBox createEndDate()
    {
        endDate = new EpgDateBox();
        endDate.setValue(new Date());
        endDate.setWidth("145px");
        endDate.setMainWidth("165px");
        return endDate;
    }
    private TypedListBoxWidget<String> createSeverityList()
    {
        severityListBox = new TypedListBoxWidget<String>((IValueConverter) new StringConverter());
        severityListBox.setWidth("139px");
        for(final PluginLogSeverityEnum severity : PluginLogSeverityEnum.values())
        {
            final String severityLabel = getSeverityLabel(severity);
            // Items carry the enum's numeric value as a string; getFilter parses it back with
            // Integer.parseInt to look up the enum.
            severityListBox.addItem(severityLabel, Integer.toString(severity.getValue()));
        }
        // Restores the last saved selection under the same cookie key that saveFilterToCookie
        // writes.
        CookieStore.restoreFromCookie(severityListBox, "epgac:serverity");
        return severityListBox;
    }
    /**
     * Uses the localized text for every severity except ALL, which shows its enum toString
     * instead.
     */
    private String getSeverityLabel(final PluginLogSeverityEnum severity)
    {
        String severityLabel = constants.getString(severity.getLocalizeKey());
        if(severity.equals(PluginLogSeverityEnum.ALL))
        {
            severityLabel = severity.toString();
        }
        return severityLabel;
    }
    private ButtonWidget createSearchButton(final SimplePanel resultPanel)
    {
        return ButtonFactory.createSearchButton(new ClickHandler(){
            @Override
            public void onClick(ClickEvent event)
            {
                // Stops on any validation error; otherwise the filter is built and remembered in
                // cookies, and a fresh result panel replaces whatever the result panel held.
                if(validate() == false) 
                    return;
                final UIActivityLog filter = getFilter();
                saveFilterToCookie(filter);
                final ActivityLogSearchResultPanel result = new ActivityLogSearchResultPanel(filter);
                resultPanel.setWidget(result);
            }
        });
    }

    /**
     * Stores the severity, component and source type selections; the partner id is stored, as a
     * long, only when a partner is selected.
     */
    private void saveFilterToCookie(final UIActivityLog filter)
    {
        CookieStore.store("epgac:serverity", severityListBox.getSelectedItem());
        CookieStore.store("epgac:component", componentListBox.getSelectedItem());
        CookieStore.store("epgac:sourceType", partnerListBox.getSelectedSourceTypeId());
        if(partnerListBox.getSelectedPartnerId() != null)
        {
            CookieStore.store("epgac:sourceId", partnerListBox.getSelectedPartnerId().longValue());
        }
    }

    private TypedListBoxWidget<String> createComponentListBox()
    {
        componentListBox = new TypedListBoxWidget<String>((IValueConverter) new StringConverter());
        componentListBox.setWidth("139px");
        for(final PluginLogComponentEnum component: PluginLogComponentEnum.values())
        {
            // Every component uses localized text except ALL, which keeps its enum toString, as in
            // the severity list.
            String componentLabel = constants.getString(component.getLocalizedKey());
            if(component.equals(PluginLogComponentEnum.ALL))
                componentLabel = component.toString();
            componentListBox.addItem(componentLabel, Integer.toString(component.getValue()));
        }
        CookieStore.restoreFromCookie(componentListBox, "epgac:component");
        return componentListBox;
    }
    private boolean validate()
    {
        // Clears earlier messages so only the errors from this check are shown.
        messageArea.reset();
        final Date stDate = startDate.getValue();
        final Date edDate = endDate.getValue();
        final List<String> errors = new ArrayList<String>();
        // The format check and the missing-value check for each date are independent, so one box
        // can report both; all errors are gathered before anything is shown.
        if(startDate.isInvalidDate())
            addError(errors, startDate, constants.programSearchStartdateFilterFormat());
        if(stDate == null)
            addError(errors, startDate, constants.activityLogStartDateRequired());
        if(endDate.isInvalidDate())
            addError(errors, endDate, constants.programSearchEnddateFilterFormat());
        if(edDate == null)
            addError(errors, endDate, constants.activityLogEndDateRequired());
        // The end date must be on or after the start date: a start of 10:00 and an end of 09:00 on
        // the same day fails, while equal values pass; this check runs only when both dates are
        // present.
        if(stDate != null && edDate != null 
                && !edDate.after(stDate) 
                && !edDate.equals(stDate))
        {
            addError(errors, endDate, constants.activityLogDateValidation());
        }
        // Valid only when no error was collected; otherwise all messages are shown together in the
        // message area.
        final boolean validated = CollectionUtils.isEmpty(errors);
        if(!validated)
        {
            MessageAreaUtils.displayErrorMessages("", errors, "", messageArea);
            return false;
        }
        return true;
    }
    /**
     * Records the message and puts the date box into its error state with the same text.
     */
    private void addError(final List<String> errors, final EpgDateBox dateBox, final String msg)
    {
       errors.add(msg);
       dateBox.setErrorState(msg);
    }

    private void verifyPermissions()
    {
        // disable the search button if user has no view permission
        searchButton.setEnabled(AuthManager.isAuthorized("EPGManager_View"));
    }
    /**
     * Turns the current selections into a UIActivityLog: severity is stored by the enum name
     * looked up from the numeric item value, and a component value with no matching enum falls
     * back to ALL.
     */
    private UIActivityLog getFilter()
    {
        final UIActivityLog uiActivityLog = new UIActivityLog();
        final String severity = PluginLogSeverityEnum.getEnumNameByValue(Integer.parseInt(severityListBox.getSelectedItem()));
        uiActivityLog.setSeverity(severity);
        PluginLogComponentEnum component = PluginLogComponentEnum.getEnumByValue(Integer.parseInt(componentListBox.getSelectedItem()));
        if(component == null)
        {
            component = PluginLogComponentEnum.ALL;
        }
        uiActivityLog.setComponent(component.name());
        // The source id is set only when a partner is selected, so a search by source type alone
        // leaves it unset.
        uiActivityLog.setSourceType(partnerListBox.getSourceType());
        if(partnerListBox.getSelectedPartnerId() != null)
        {
            uiActivityLog.setSourceId(partnerListBox.getSelectedPartnerId());
        }
        // Both dates are sent as text in the standard date format, not as Date objects.
        uiActivityLog.setStartDate(DateConvert.formatDate(StandardDateFormatter.getStandardDateFormat(), startDate.getValue()));
        uiActivityLog.setEndDate(DateConvert.formatDate(StandardDateFormatter.getStandardDateFormat(), endDate.getValue()));
        return uiActivityLog;
    }
    private LabelWidget createLabel(final String msg)
    {
        final LabelWidget label = new LabelWidget(msg);
        label.addStyleName("epg-program-guide-label");
        return label;
    }
}
