/*
 * Builds a form for creating a CIS notification (identity, system and callout URL) for the site
 * held by the owning CISInfoTab, checks it on the client and sends it to the site CIS service. The
 * constructor gets the service and message bundles through GWT.create, then buildUI stacks the
 * header, form and buttons into one vertical container. Save runs validationCISCreate: any errors
 * go to the tab as HTML, otherwise a notification is built and createNotificationItem is called
 * while a busy indicator shows. Cancel, failure and success all end with rootPanel.refresh(), and
 * the result message is shown after that refresh.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.sites.ui.client.entities.UICISNotification;
import com.ericsson.cms.sites.ui.client.entities.UICISNotificationType;
import com.ericsson.cms.sites.ui.client.i18n.SitesConstants;
import com.ericsson.cms.sites.ui.client.i18n.SitesMessages;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.sysavio.neptune.widgettoolkit.client.i18n.NeptuneWidgetConstants;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.FormContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CISCreatePanel extends SimpleContainer {
    private HorizontalContainer buttonPanel;
    private VerticalContainer mainPanel;
    private ButtonWidget saveButton;
    private ButtonWidget cancelButton;
    private LabelWidget headerLabel;
    private TextBoxWidget identityValueWidget;
    private TextBoxWidget systemValueWidget;
    private TextBoxWidget calloutUrlValueWidget;
    /**
     * Created when the field is initialised, so it exists before any save and is shared by
     * handleSaveEvent and both of its callbacks.
     */
    private BusyIndicator busyIndicator = new BusyIndicator();
    private FormContainer basicFormContainer;
    /**
     * The owning tab. It supplies the site being edited and receives the refresh, error and info
     * calls, and is used without null checks by the button handlers and by validation.
     */
    private CISInfoTab rootPanel;

    private IUISiteCISServiceAsync service = null;

    private SitesConstants constants = null;
    private SitesMessages messages = null;
    protected NeptuneWidgetConstants neptuneConstants = null;

    public CISCreatePanel(CISInfoTab rootPanel) {
        service = GWT.create(IUISiteCISService.class);
        constants = GWT.create(SitesConstants.class);
        messages = GWT.create(SitesMessages.class);
        neptuneConstants = GWT.create(NeptuneWidgetConstants.class);

        this.rootPanel = rootPanel;
        // Must run after the bundles are created above, because every label and button text is
        // read from constants while building.
        buildUI();
    }

    private void buildUI() {
        mainPanel = new VerticalContainer();

        buildHeaderPanel();
        buildFormUI();
        buildButtonPanel();

        // The assembled vertical container becomes this container's only child.
        this.setWidget(mainPanel);
    }

    private void buildHeaderPanel() {
        headerLabel = new LabelWidget(constants.cisCreateHeader());
        headerLabel.setStyleName("sites-cisTab-create-header-label");

        HorizontalContainer headerContainer = new HorizontalContainer();
        headerContainer.add(headerLabel);
        headerContainer.setWidth("100%");
        mainPanel.add(headerContainer);
    }

    private void buildFormUI() {

        identityValueWidget = new TextBoxWidget();
        systemValueWidget = new TextBoxWidget();
        calloutUrlValueWidget = new TextBoxWidget();
        calloutUrlValueWidget.addStyleName("sites-cisTab-url-txtbox");

        basicFormContainer = new FormContainer(HasHorizontalAlignment.ALIGN_LEFT);
        basicFormContainer.setWidth("100%");

        basicFormContainer.addRow(constants.cmsIdentity(), identityValueWidget, true);
        basicFormContainer.addRow(constants.cmsSystem(), systemValueWidget, true);

        basicFormContainer.addRow(constants.callOutURL(), calloutUrlValueWidget, true);

        mainPanel.add(basicFormContainer);
    }

    private void buildButtonPanel() {
        buttonPanel = new HorizontalContainer();
        buttonPanel.addStyleName("sites-cisTab-create-button-container");

        saveButton = new ButtonWidget(constants.saveButtonText());
        // Drops the default GWT button style so that the ebBtn classes decide how the button
        // looks; the cancel button does the same.
        saveButton.removeStyleName("gwt-Button");
        saveButton.addStyleName("ebBtn");
        saveButton.addStyleName("ebBtn_color_green");
        saveButton.addStyleName("save_button_icon");
        saveButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                handleSaveEvent();
            }
        });

        cancelButton = new ButtonWidget(constants.cancelButtonText());
        cancelButton.removeStyleName("gwt-Button");
        cancelButton.addStyleName("ebBtn");
        cancelButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // Cancel does not clear the fields itself; it only asks the tab to refresh.
                rootPanel.refresh();
            }
        });

        buttonPanel.add(saveButton);
        buttonPanel.add(cancelButton);
        mainPanel.add(buttonPanel);
    }

    private void handleSaveEvent() {
        final List<String> validationErrors = validationCISCreate();
        if (!validationErrors.isEmpty()) {
            // Nothing is sent to the service when validation fails; the errors are shown in the
            // tab's error area under a fixed English prefix.
            rootPanel.setErrorHTML(BasicTab.buildValidationErrorsHTML("Validation Failed: ", validationErrors, null));
        } else {
            // Identity and system are passed as typed, the callout URL is wrapped in a one-element
            // list with Arrays.asList, and the remaining slots are null.
            UICISNotification notification = new UICISNotification(null, identityValueWidget.getValue(), systemValueWidget
                    .getValue(), null, Arrays.asList(calloutUrlValueWidget.getValue()), null,
                    UICISNotificationType.CIS_NOTIFICATION);
            // Shown before the call and hidden again at the start of both the failure and the
            // success callback.
            busyIndicator.center();
            service.createNotificationItem(rootPanel.getUISite().getId(), notification, new NeptuneAsyncCallback<Void>() {
                public void onNeptuneFailure(Throwable caught) {
                    busyIndicator.hide();
                    // The tab is refreshed first and the error, built from the exception message,
                    // is shown afterwards.
                    rootPanel.refresh();
                    rootPanel.showError(messages.errorCreateCISNotification(caught.getMessage()));
                }

                @Override
                public void onNeptuneSuccess(Void result) {
                    busyIndicator.hide();
                    rootPanel.refresh();
                    rootPanel.showInfo(messages.successCreateCISNotification());
                }
            });
        }
    }

    /**
     * Collects every failing check instead of stopping at the first, in this order: identity,
     * callout URL, system, site CIS mode. For example, an empty identity and a URL of only spaces
     * give two messages.
     */
    private List<String> validationCISCreate() {
        List<String> validationErrors = new ArrayList<String>();

        String identityValue = identityValueWidget.getValue();
        String callOutUrlValue = calloutUrlValueWidget.getValue();
        String systemValue = systemValueWidget.getValue();

        if (isBlank(identityValue)) {
            validationErrors.add(messages.parameterIsRequired(constants.cmsIdentity()));
        }

        if (isBlank(callOutUrlValue)) {
            validationErrors.add(messages.parameterIsRequired(constants.callOutURL()));
        }

        if (isBlank(systemValue)) {
            validationErrors.add(messages.parameterIsRequired(constants.cmsSystem()));
        }
        // The site itself must already have a CIS mode; without one a message naming the site is
        // added. getUISite() is assumed non-null here.
        if (rootPanel.getUISite().getCisMode() == null) {
            validationErrors.add(messages.cisModeIsNotSetForSite(rootPanel.getUISite().getName()));
        }

        return validationErrors;
    }

    /**
     * Null, empty and whitespace-only text all count as blank: "  " trims to "" and returns true.
     */
    private boolean isBlank(String s) {
        if (s == null || s.trim().isEmpty()) {
            return true;
        }
        return false;
    }
}
