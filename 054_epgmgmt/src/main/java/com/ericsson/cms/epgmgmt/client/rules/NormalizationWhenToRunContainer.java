package com.ericsson.cms.epgmgmt.client.rules;

import com.ericsson.cms.epgmgmt.client.model.UiNormalizationGroup;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.RadioButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * The when to run panel for the Normalization Rule Detail Tab.
 */
public class NormalizationWhenToRunContainer extends WhenToRunContainer {

    private UiNormalizationGroup ruleGroup;
    private VerticalPanel scopeVerticalPanel;
    private RadioButtonWidget ingestRadio;
    private RadioButtonWidget exportRadio;

    /**
     * Creates the Normalization When to Run container.
     * 
     * @param parentView
     *            the parent detail view
     */
    public NormalizationWhenToRunContainer(NormalizationDetailsView parentView) {
        super(parentView, true);
    }

    /**
     * Initializes the When to Run container.
     * 
     * @param ruleGroup
     *            the edited UIRuleGroup
     */
    public void init(UiNormalizationGroup ruleGroup) {

        // This must be stored before a radio button is set. The fired change event calls
        // showScopePanel, which builds the scope panel from this group.
        this.ruleGroup = ruleGroup;

        // Initialize the ingest or export radio buttons based on the rule group environment value. This operation fires a value change event.
        if (ruleGroup.isForIngest()) {
            // Passing true as the second argument fires the change handler, which builds the
            // matching scope panel. Both radios share the "whenToRun" group, so only one stays
            // selected.
            ingestRadio.setValue(true, true);
        } else {
            exportRadio.setValue(true, true);
        }
    }

    @Override
    public Widget createWidgets() {

        VerticalContainer vc = new VerticalContainer();
        HorizontalContainer hc = new HorizontalContainer();
        hc.setSpacing(10);

        scopeVerticalPanel = new VerticalPanel();

        // Create the onIngest radio button
        ingestRadio = new RadioButtonWidget("whenToRun", CONSTANTS.onIngest());
        // The cast relies on the constructor only accepting a NormalizationDetailsView as parent.
        ingestRadio.addValueChangeHandler(new ValueChangeHandler<Boolean>() {

            @Override
            public void onValueChange(ValueChangeEvent<Boolean> event) {
                ((NormalizationDetailsView) parent).updateDataModificationTab();
                showScopePanel(true);
            }
        });
        hc.add(ingestRadio);

        // Create the onExport radio button
        exportRadio = new RadioButtonWidget("whenToRun", CONSTANTS.onExport());
        exportRadio.addValueChangeHandler(new ValueChangeHandler<Boolean>() {

            @Override
            public void onValueChange(ValueChangeEvent<Boolean> event) {
                ((NormalizationDetailsView) parent).updateDataModificationTab();
                showScopePanel(false);
            }
        });
        hc.add(exportRadio);

        vc.add(hc);
        vc.add(scopeVerticalPanel);

        return vc;
    }

    /**
     * Verifies if the rules will be executed during ingestion.
     * 
     * @return true if the rules are executed during ingestion, false otherwise
     */
    public boolean isForProvider() {
        return ingestRadio.getValue();
    }

    /**
     * Updates the scope sub panel based on the selected value (ingest/export).
     * 
     * @param isProvider
     *            true if the onIngest radio button is selected, false otherwise
     */
    protected void showScopePanel(boolean isProvider) {
        // Each switch discards the previous scope panel and builds a new one from the group, so
        // input entered on the other side is lost.
        scopeVerticalPanel.clear();
        scopePanel = isProvider ? new ProviderScopePanel(ruleGroup) : new ReceiverScopePanel(ruleGroup);
        scopePanel.init();
        scopeVerticalPanel.add(scopePanel);
    }

    @Override
    public void populateValue() {

        // If the scopePanel can't populate, then do not continue as there is invalid user input
        if (!scopePanel.canPopulate()) {
            return;
        }

        // Clear the provider and publisher tasks
        ruleGroup.getProviderTasks().clear();
        ruleGroup.getPublisherTasks().clear();

        ruleGroup.setIsGlobalForProviders(false);
        ruleGroup.setIsGlobalForPublishers(false);

        ruleGroup.setForIngest(isForProvider());

        // If the ingest radio button is selected the onIngest scope panel is active
        if (isForProvider()) {
            // Global and an explicit task list are exclusive. A global scope leaves the task list
            // empty.
            if (scopePanel.isGlobal()) {
                ruleGroup.setIsGlobalForProviders(true);
            } else {
                // The cast holds because the ingest radio's handler always installs a
                // ProviderScopePanel. The export branch relies on the same for ReceiverScopePanel.
                ruleGroup.getProviderTasks().addAll(((ProviderScopePanel) scopePanel).createUITasks());
            }
        } else {
            if (scopePanel.isGlobal()) {
                ruleGroup.setIsGlobalForPublishers(true);
            } else {
                ruleGroup.getPublisherTasks().addAll(((ReceiverScopePanel) scopePanel).createUITasks());
            }
        }
    }
}
