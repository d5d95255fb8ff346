/*
 * Builds the editor for one licence record. A main tab holds a form with the name, the deal (read
 * only), the effective and expiry dates and the notes, followed by a RecordingRightsTab and a
 * ReportsTab. The constructor fills the form and each tab from the record's UiLicense. Save clears
 * the list panel's messages, validates the form and every tab, and passes this view to the
 * callback's save only when all of them pass. commit writes the form's values into the same
 * UiLicense and then calls commit on each tab. Errors from tab validation, tab commit and a failed
 * save all go to the list panel's error panel.
 */
package com.ericsson.cms.contractmgmt.client.tab.license;

import java.util.ArrayList;
import java.util.List;

import com.ericsson.cms.contractmgmt.client.ContractComponentConstants;
import com.ericsson.cms.contractmgmt.client.model.UiLicense;
import com.ericsson.cms.contractmgmt.client.tab.ContractFormContainer;
import com.ericsson.cms.contractmgmt.client.tab.license.tab.RecordingRightsTab;
import com.ericsson.cms.contractmgmt.client.tab.license.tab.ReportsTab;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.ValidationException;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailViewCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.container.TabContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.TypedTextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.StringConverter;

/**
 * The detail view of a licence: its main values (name, deal, dates, notes) and its tabs; saving
 * validates and commits every tab, and the errors are listed in the list panel's error panel.
 */
public class LicenseDetailView implements DetailView<Long, UiLicenseRecord> {

    private final ContractComponentConstants constants = GWT.create(ContractComponentConstants.class);
    /**
     * The list panel provides the error panel for messages and clearMessages, which runs before
     * each save attempt.
     */
    private final LicenseListPanel parentPanel;
    /**
     * Its UiLicense is read to fill the form and is edited in place by commit.
     */
    private final UiLicenseRecord record;
    private final VerticalContainer main = new VerticalContainer();
    private final TabContainer tabs = new TabContainer();
    /**
     * Holds the extra tabs in the order they are added; validate and commit go through them in
     * this same order.
     */
    private final List<AbstractLicenseTab> licenseTabs = new ArrayList<AbstractLicenseTab>();
    private final ContractFormContainer form = new ContractFormContainer(HasHorizontalAlignment.ALIGN_LEFT);
    private final TypedTextBoxWidget<String> name = new TypedTextBoxWidget<String>(new StringConverter());
    private final TypedTextBoxWidget<String> effective = new TypedTextBoxWidget<String>(new StringConverter());
    private final TypedTextBoxWidget<String> expiry = new TypedTextBoxWidget<String>(new StringConverter());
    private final TypedTextBoxWidget<String> notes = new TypedTextBoxWidget<String>(new StringConverter());

    public LicenseDetailView(LicenseListPanel parentPanel, UiLicenseRecord record,
            final DetailViewCallback<Long, UiLicenseRecord> callback) {
        this.parentPanel = parentPanel;
        this.record = record;
        UiLicense license = record.getLicense();
        form.addRow(constants.licenseNameColumn(), name, true);
        // The deal is shown only as a label, empty when the licence has none, and commit never
        // changes it.
        form.addRow(constants.licenseDealColumn(),
                new LabelWidget(license.getDeal() == null ? "" : license.getDeal().getName()));
        form.addRow(constants.licenseEffectiveDateColumn(), effective, true);
        form.addRow(constants.licenseExpiryDateColumn(), expiry, true);
        form.addRow(constants.licenseNotesColumn(), notes);
        // The main form is added first, so it is tab index 0, which selectTab(0) shows.
        tabs.add(form, constants.mainTabDisplayName());
        licenseTabs.add(new RecordingRightsTab(license, this));
        licenseTabs.add(new ReportsTab(license, this));
        // Each extra tab is placed after the main form under its own display name and filled from
        // the licence.
        for (AbstractLicenseTab tab : licenseTabs) {
            tabs.add(tab, tab.getDisplayName());
            tab.fillForm();
        }
        tabs.selectTab(0);
        name.setTextValue(license.getName());
        effective.setTextValue(license.getEffectiveDate());
        expiry.setTextValue(license.getExpiryDate());
        notes.setTextValue(license.getNotes());
        main.add(tabs);
        form.addButton(new ButtonWidget(constants.saveButtonName(), new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Old messages are cleared first, so the error panel lists only the problems found
                // in this attempt.
                LicenseDetailView.this.parentPanel.clearMessages();
                // If any check fails, the callback is not called, and the messages stay in the
                // error panel for the user.
                if (validate()) {
                    callback.save(LicenseDetailView.this);
                }
            }
        }));
        form.addButton(new ButtonWidget(constants.cancelButtonName(), new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Cancel goes to the callback without validating or committing anything.
                callback.cancel(LicenseDetailView.this);
            }
        }));
    }

    private boolean validate() {
        // Validation does not stop at the first failure. For example, if the form fails and
        // ReportsTab throws with two messages, the result is false and both messages are added, so
        // the user sees every problem at once.
        boolean valid = form.validate();
        for (AbstractLicenseTab tab : licenseTabs) {
            try {
                tab.validate();
            } catch (ValidationException e) {
                valid = false;
                for (String message : e.getValidationMessages()) {
                    // The messages of every failing tab are added one by one to the same error
                    // panel.
                    parentPanel.getErrorPanel().addMessage(message);
                }
            }
        }
        return valid;
    }

    @Override
    public Widget getWidget() {
        return main;
    }

    @Override
    public String getStyleName() {
        return null;
    }

    @Override
    public UiLicenseRecord getRecord() {
        return record;
    }

    @Override
    public void commit() {
        UiLicense license = record.getLicense();
        // The name and both dates are trimmed before they are stored, while the notes are stored
        // exactly as typed.
        license.setName(name.getTextValue().trim());
        license.setEffectiveDate(effective.getTextValue().trim());
        license.setExpiryDate(expiry.getTextValue().trim());
        license.setNotes(notes.getTextValue());
        // Each tab commits into the same licence. A ValidationException from one tab is shown in
        // the error panel, and the tabs after it are still committed.
        for (AbstractLicenseTab tab : licenseTabs) {
            try {
                tab.commit();
            } catch (ValidationException e) {
                parentPanel.getErrorPanel().showMessage(e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void revert() {
    }

    @Override
    public void saveFailed(Throwable throwable) {
        // A failed save shows the throwable's localized message in the list panel's error panel.
        parentPanel.getErrorPanel().showMessage(throwable.getLocalizedMessage());
    }

    @Override
    public void release() {
    }
}
