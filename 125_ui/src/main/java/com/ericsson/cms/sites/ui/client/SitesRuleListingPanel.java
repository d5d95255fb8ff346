/*
 * Lists the rule sets linked to one site and one package type, with optional buttons to create a
 * rule or to unlink the selected rule sets. A site id must be set through setSite before anything
 * loads. Until then, refreshTable only clears the table. Each load or unlink shows the busy
 * indicator while the remote service call runs, and hides it in both the success and failure
 * callbacks. After a successful unlink, the table is reloaded so it shows the new state.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.sites.ui.client.i18n.I18nRulesTabConstants;
import com.ericsson.cms.sites.ui.client.i18n.I18nSitesConstants;
import com.ericsson.cms.sites.ui.client.i18n.I18nSitesMessages;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.rules.ui.client.RulesComponent;
import com.sysavio.cms.rules.ui.client.common.rulelisting.RulesListingPanelBase;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIRuleListItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;

import java.util.ArrayList;
import java.util.List;

public class SitesRuleListingPanel extends RulesListingPanelBase {

    /**
     * Null until setSite is called. While it is null, no data is requested and the buttons send a
     * null site id.
     */
    private Integer siteId;

    private IUISiteServiceAsync service = (IUISiteServiceAsync)GWT.create(IUISiteService.class);

    private I18nSitesConstants sitesConstants;

    private I18nRulesTabConstants tabConstants;

    private ButtonWidget createButton;

    private ButtonWidget disassociateButton;

    public SitesRuleListingPanel(Packages packages) {
        // At this point siteId is still null, so the call below only resets the messages and the
        // table and returns early.
        super(packages, false, false, false);
        refreshTable();
    }

    public void setSite(Integer site) {
        siteId = site;
        refreshTable();
    }

    @Override
    protected void createAndAddButtons() {

        createConstants();

        NeptuneSecurity security = RulesComponent.getInstance().getSecurity();

        // The create button needs both the rules CREATE permission and "Sites_Modify". It opens
        // the new-rule view for the current package type and site.
        if (security.isUserInRole(com.sysavio.cms.rules.ui.client.common.Permissions.CREATE) && security.isUserInRole("Sites_Modify")) {
            createButton = addButton(tabConstants.createRule(), "ebBtn_color_green create_button_icon", new ClickHandler() {

                @Override
                public void onClick(ClickEvent event) {
                    RulesComponent.getInstance().setNewRuleAnchor(pkgType, siteId);
                }
            });
        }

        // The unlink button needs both the rules MODIFY permission and "Sites_Modify". It sends
        // the table's selected ids to the service.
        if (security.isUserInRole(com.sysavio.cms.rules.ui.client.common.Permissions.MODIFY) && security.isUserInRole("Sites_Modify")) {
            disassociateButton = addButton(sitesConstants.buttonLabelDissociate(), "disassociate_button_icon", new ClickHandler() {

                @Override
                public void onClick(ClickEvent event) {
                    busyIndicator.center();
                    service.dissociateRuleSets(siteId, table.getSelectedIds(), new NeptuneAsyncCallback<Void>() {

                        @Override
                        public void onNeptuneFailure(Throwable caught) {
                            busyIndicator.hide();
                            I18nSitesMessages sitesMessages = new I18nSitesMessages();

                            // If we get this exception we want to show a
                            // more useful error message
                            if (caught instanceof UiRuleSetsNotAssocWSiteExpception) {
                                UiRuleSetsNotAssocWSiteExpception e = (UiRuleSetsNotAssocWSiteExpception)caught;
                                // One message lists all the rule sets that the service reported as
                                // not linked to the site.
                                String msg = sitesMessages.dissociateFail(e.getRuleSets());
                                setErrorMessage(msg);
                            } else if (caught instanceof UiRuleSetsAssocWJobExpception) {
                                UiRuleSetsAssocWJobExpception e = (UiRuleSetsAssocWJobExpception)caught;
                                List<UiRuleSetsAssocWJobExpception.UiRuleSetJobsAssoc> issues = e.getIssues();
                                List<String> errMsgs = new ArrayList<String>();
                                // One error line is built for each reported issue, naming the rule
                                // set id and the jobs that use it.
                                for (UiRuleSetsAssocWJobExpception.UiRuleSetJobsAssoc issue : issues) {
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
                        public void onNeptuneSuccess(Void result) {
                            // refreshTable resets the message area right away, so the success
                            // message must be set after it, or the reset would clear it.
                            refreshTable();
                            setInfoMessage(sitesConstants.dissociatingRuleSetsSucceeded());
                            busyIndicator.hide();
                        }
                    });
                }
            });
        }

    }

    @Override
    protected void refreshTable() {

        // The resource bundles are created on demand rather than through field initializers. If
        // the base class calls this override while it is still being constructed, subclass field
        // initializers have not run yet. The null checks in createConstants create each bundle
        // only once, however often it is called.
        createConstants();

        messageArea.reset();
        table.clear();
        if (siteId == null) {
            busyIndicator.hide();
            return;
        }
        busyIndicator.center();
        // Fetches the rule sets for this site and the panel's package type. On success, the table
        // is filled with the returned items.
        service.getRuleSetsBySiteAndPackage(siteId, pkgType, new NeptuneAsyncCallback<List<UIRuleListItem>>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
                setErrorMessage(sitesConstants.loadingRuleSetsFailed());
                busyIndicator.hide();
            }

            @Override
            public void onNeptuneSuccess(List<UIRuleListItem> result) {
                populateTable(table, result);
                busyIndicator.hide();
            }
        });
    }

    @Override
    protected Widget buildSearchPanel() {
        // Returns null, so this panel supplies no search panel.
        return null;
    }

    public void setEnableButtons(boolean buttonEnabled) {
        // Buttons are only created when the user has the matching roles
        if (createButton != null) {
            createButton.setEnabled(buttonEnabled);
        }
        if (disassociateButton != null) {
            disassociateButton.setEnabled(buttonEnabled);
        }
    }

    /**
     * Used by both overrides, since neither can rely on the bundles having been created earlier.
     */
    private void createConstants() {

        if (sitesConstants == null) {
            sitesConstants = new I18nSitesConstants();
        }

        if (tabConstants == null) {
            tabConstants = new I18nRulesTabConstants();
        }
    }
}
