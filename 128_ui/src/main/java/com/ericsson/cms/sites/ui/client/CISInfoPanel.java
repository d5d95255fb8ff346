/*
 * Shows and edits a site's CIS mode through a list box that holds a blank entry and two modes.
 * showSite copies the site's mode into the list box. getCisFromForm and validate each build a new
 * UISiteCIS from the current selection, so the object carries only the CIS mode. validate sends
 * that object to the site CIS service and turns each returned key into localized text through
 * SitesConstants before passing the list to the caller's callback.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.sites.ui.client.entities.UICISMode;
import com.ericsson.cms.sites.ui.client.entities.UISite;
import com.ericsson.cms.sites.ui.client.entities.UISiteCIS;
import com.ericsson.cms.sites.ui.client.i18n.SitesConstants;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.FormContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.MultiTaskBusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CISInfoPanel extends Composite {

    private VerticalContainer mainPanel;
    private FormContainer formContainer;
    private LabelWidget cisModeLabel;
    private ListBoxWidget<UICISMode> cisModeValueWidget;
    private MultiTaskBusyIndicator busyIndicator;

    private IUISiteCISServiceAsync service;

    private SitesConstants constants;
    /**
     * Replaced with a new object on every updateCISFromForm call and null until the first one.
     */
    private UISiteCIS cis;

    private NeptuneSecurity security = NeptuneApplication.getApplication().getSecurity();

    public CISInfoPanel() {
        busyIndicator = new MultiTaskBusyIndicator();
        // Created here, before buildUI, because buildUI adds the choices to this list box.
        cisModeValueWidget = new ListBoxWidget<UICISMode>();
        service = GWT.create(IUISiteCISService.class);
        constants = GWT.create(SitesConstants.class);

        buildUI();
        this.initWidget(mainPanel);
    }

    public void showSite(UISite site) {
        // A null site or a site without an id is ignored and leaves the form as it was.
        if (site != null && site.getId() != null) {
            busyIndicator.center();
            updateForm(site);
            formContainer.setVisible(true);
            busyIndicator.hide();
        }
    }

    public UISiteCIS getCisFromForm() {
        // Rebuilds from the form each time, so the result always matches the current selection.
        updateCISFromForm();
        return cis;
    }

    public void validate(final AsyncCallback<List<String>> callback) {
        // Final so the anonymous callback below can add the translated messages to it.
        final List<String> errors = new ArrayList<>();

        updateCISFromForm();

        busyIndicator.center();
        service.validate(cis, new AsyncCallback<Set<String>>() {
            @Override
            public void onFailure(Throwable caught) {
                callback.onFailure(caught);
                // The caller's callback runs before the indicator is hidden, both here and on
                // success.
                busyIndicator.hide();
            }

            @Override
            public void onSuccess(Set<String> serverErrors) {
                // A null result counts as no errors, so the caller still gets an empty list.
                if (serverErrors != null) {
                    for (String se : serverErrors) {
                        // The server returns message keys; each is looked up by name in the
                        // constants bundle.
                        errors.add(constants.getString(se));
                    }
                }
                callback.onSuccess(errors);
                busyIndicator.hide();
            }
        });
    }

    private void updateCISFromForm() {
        cis = new UISiteCIS();

        // The blank entry carries null, so choosing it leaves the mode unset on the new UISiteCIS.
        if (cisModeValueWidget.getSelectedItem() != null) {
            cis.setCisMode(cisModeValueWidget.getSelectedItem());
        }
    }

    private void buildUI() {
        mainPanel = new VerticalContainer();

        cisModeLabel = new LabelWidget(constants.fieldLabelCisMode());
        // A first entry with a null value gives a choice that stands for no CIS mode.
        cisModeValueWidget.addItem("", null);
        cisModeValueWidget.addItem(constants.fieldValueCisModeSTDADI30(), UICISMode.STDADI30);
        cisModeValueWidget.addItem(constants.fieldValueCisModeBLACKARROWADI30(), UICISMode.BLACKARROWADI30);
        formContainer = new FormContainer(HasHorizontalAlignment.ALIGN_LEFT);
        formContainer.addRow(cisModeLabel, cisModeValueWidget);
        mainPanel.add(formContainer);
    }

    private void updateForm(UISite site) {
        if (site != null) {
            // The site's mode may be null, which matches the blank entry's value.
            cisModeValueWidget.setSelectedItem(site.getCisMode());
        }
    }
}
