/*
 * Lists the rule sets linked to one site in a table and lets users with the right roles create a
 * rule or dissociate selected rule sets through the async site service. The shared siteId field
 * drives everything: refreshTable loads nothing while it is null, setSite fills it and reloads,
 * and both button handlers read it when clicked. Each remote call shows the busy indicator first
 * and hides it in both its success and failure callbacks. The i18n constants are created lazily,
 * so refreshTable and createAndAddButtons work whichever runs first.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.sites.ui.client.i18n.RulesTabConstants;
import com.ericsson.cms.sites.ui.client.i18n.SitesConstants;
import com.ericsson.cms.sites.ui.client.i18n.SitesMessages;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.sysavio.cms.rules.ui.client.RulesComponent;
import com.sysavio.cms.rules.ui.client.common.rulelisting.RulesListingPanelBase;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIRuleListItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * SitesRuleListingPanel is a listing panel that is purposed
 * for displaying rule sets associated with the selected site.
 * 
 */
public class SitesRuleListingPanel extends RulesListingPanelBase {
    /** Service Async. */
    private IUISiteServiceAsync service = (IUISiteServiceAsync)GWT.create(IUISiteService.class);

    /** sites constants. */
    private SitesConstants sitesConstants;

    /** tab constants.*/
    private RulesTabConstants tabConstants;
    
    /** The site id to get associated rule sets for. */
    private Integer siteId;

    /** Create button.*/
    private ButtonWidget createButton;

    /****
     * Disassociate button.
     */
    private ButtonWidget disassociateButton;

    /**
     * The constructor.
     * @param packages The rule set Packages.
     */
    public SitesRuleListingPanel(final Packages packages) {
        super(packages, false);       
        // No site is set yet, so this call only resets the messages, clears the table and hides
        // the busy indicator; rows appear after setSite.
        refreshTable();
    }

    /**
     * Called when the site id is known.
     * @param siteId The site id
     */
    public void setSite(final Integer siteId) {
        // Setting a new site reloads its rule sets; passing null just empties the table.
        this.siteId = siteId;
        refreshTable();
    }

    /**
     * Creates and adds the buttons to the panel.
     */
    protected void createAndAddButtons() {
        // The button labels below need the constants, which may not exist yet when this method
        // runs.
        createConstants();
        NeptuneSecurity security = RulesComponent.getInstance().getSecurity();
        // A rules CREATE permission alone is not enough; the user must also hold the
        // "Sites_Modify" role. Otherwise createButton stays null.
        if (security.isUserInRole(com.sysavio.cms.rules.ui.client.common.Permissions.CREATE)
                && security.isUserInRole("Sites_Modify")) {
            createButton = addButton(tabConstants.createRule(),
                    "ebBtn_color_green create_button_icon", new ClickHandler() {
                        public void onClick(final ClickEvent event) {
                            // siteId is read when the button is clicked, not when it is built, so
                            // the new rule is anchored to the site selected at that moment.
                            RulesComponent.getInstance().setNewRuleAnchor(pkgType, siteId);
                        }
                    });
        }
        
        // Dissociation needs the rules MODIFY permission plus "Sites_Modify"; without both,
        // disassociateButton stays null.
        if (security.isUserInRole(com.sysavio.cms.rules.ui.client.common.Permissions.MODIFY)
                && security.isUserInRole("Sites_Modify")) {
            disassociateButton = addButton(sitesConstants.buttonLabelDissociate(),
                    "disassociate_button_icon", new ClickHandler() {
                        public void onClick(final ClickEvent event) {
                            busyIndicator.center();
                            // Sends the current site and the ids selected in the table right now;
                            // the outcome comes back only through the callback below.
                            service.dissociateRuleSets(siteId, table.getSelectedIds(),
                                    new NeptuneAsyncCallback<Void>() {
                                        public void onNeptuneFailure(final Throwable caught) {
                                            busyIndicator.hide();
                                            SitesMessages sitesMessages = (SitesMessages)GWT.create(SitesMessages.class);
                                            // Failures are split three ways: rule sets not linked
                                            // to the site give one message naming them, rule sets
                                            // still used by jobs give one message per rule set,
                                            // and anything else gives a generic message.
                                            if (caught instanceof UiRuleSetsNotAssocWSiteExpception) {
                                                UiRuleSetsNotAssocWSiteExpception e = (UiRuleSetsNotAssocWSiteExpception)caught;
                                                String msg = sitesMessages.dissociateFail(e.getRuleSets());
                                                setErrorMessage(msg);
                                            } else if (caught instanceof UiRuleSetsAssocWJobExpception) {
                                                UiRuleSetsAssocWJobExpception e = (UiRuleSetsAssocWJobExpception)caught;
                                                List<UiRuleSetsAssocWJobExpception.UiRuleSetJobsAssoc> issues = e.getIssues();
                                                List<String> errMsgs = new ArrayList<String>();
                                                // For example, two rule sets each tied to jobs
                                                // produce two issues, and so two messages shown
                                                // together.
                                                for (UiRuleSetsAssocWJobExpception.UiRuleSetJobsAssoc issue : issues)
                                                {
                                                    String rsId = issue.getRuleSetId();
                                                    String jobNames = issue.getJobNames();
                                                    String msg = sitesMessages.dissociateFailDueToJobs(rsId, jobNames);
                                                    errMsgs.add(msg);
                                                }
                                                setErrorMessages(errMsgs);
                                            } else {
                                                setErrorMessage(sitesConstants.dissociatingRuleSetsFailed());
                                            }
                                        }

                                        @Override
                                        public void onNeptuneSuccess(final Void result) {
                                            // The reload drops the dissociated rows. refreshTable
                                            // resets the message area before its own async load,
                                            // so the success message is set after it and is not
                                            // wiped.
                                            refreshTable();
                                            setInfoMessage(sitesConstants.dissociatingRuleSetsSucceeded());
                                            busyIndicator.hide();
                                        }
                                    });
                        }
                    });
        }
    }

    /**
     * Resets and refreshes the table.
     */
    protected void refreshTable() {
        createConstants();
        // Earlier messages and rows are cleared first, so a failed or skipped load never leaves
        // stale data on screen.
        messageArea.reset();
        table.clear();
        // With no site there is nothing to ask the service for, and an indicator left over from an
        // earlier call is hidden.
        if (siteId == null) {
            busyIndicator.hide();
            return;
        }
        busyIndicator.center();
        // Rule sets are filtered by both the site and this panel's package type pkgType.
        service.getRuleSetsBySiteAndPackage(siteId, pkgType,
                new NeptuneAsyncCallback<List<UIRuleListItem>>() {
                    public void onNeptuneFailure(final Throwable caught) {
                        setErrorMessage(sitesConstants.loadingRuleSetsFailed());
                        busyIndicator.hide();
                    }

                    @Override
                    public void onNeptuneSuccess(final List<UIRuleListItem> result) {
                        // The table is filled from the returned list; an empty list leaves it
                        // empty.
                        populateTable(table, result);
                        busyIndicator.hide();
                    }
        });
    }

    /**
     * Enables or disables the buttons in the panel.
     * @param buttonEnabled a boolean to enable/disable
     */
    public void setEnableButtons(final boolean buttonEnabled) {
        // Buttons exist only when the user holds the matching permissions.
        if (createButton != null) {
            createButton.setEnabled(buttonEnabled);
        }
        if (disassociateButton != null) {
            disassociateButton.setEnabled(buttonEnabled);
        }
    }

    /**
     * Create the constants objects.
     */
    private void createConstants() {
        // Each GWT.create runs once, and later calls reuse the stored instance.
        if (sitesConstants == null) {
            sitesConstants = (SitesConstants)GWT.create(SitesConstants.class);
        }
        if (tabConstants == null) {
            tabConstants = (RulesTabConstants)GWT.create(RulesTabConstants.class);
        }
    }
}
