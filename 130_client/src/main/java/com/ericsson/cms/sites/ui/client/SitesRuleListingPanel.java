/*
 * Lists the rule sets associated with one site in an OrderableTable built on the base rule listing
 * panel. setSite stores the site id and reloads the rows through getRuleSetsBySiteAndPackage for
 * the current package type. The create and disassociate buttons are added only for users who hold
 * both the rules permission and "Sites_Modify". Disassociating sends the selected ids to
 * dissociateRuleSets, maps each known failure type to its own localized messages, and reloads the
 * table on success. Both createAndAddButtons and refreshTable call createConstants first, so the
 * message constants exist whichever of them runs first.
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
import com.sysavio.cms.rules.ui.client.common.Permissions;
import com.sysavio.cms.rules.ui.client.common.rulelisting.RulesListingPanelBase;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIRuleListItem;
import com.sysavio.cms.rules.ui.client.data.UiRuleRecord;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.orderabletable.OrderableTable;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel used to display rule sets that are associated with a particular site component.
 *
 *
 */
public class SitesRuleListingPanel extends RulesListingPanelBase<OrderableTable> {
   /**
    * Null until setSite is called; while it is null, refreshTable clears the table and fetches
    * nothing.
    */
   private Integer siteId;
   /**
    * GWT deferred binding supplies the asynchronous proxy for IUISiteService.
    */
   private IUISiteServiceAsync service = GWT.create(IUISiteService.class);
   private I18nSitesConstants sitesConstants;
   private I18nRulesTabConstants tabConstants;

   private ButtonWidget createButton;
   private ButtonWidget disassociateButton;

   public SitesRuleListingPanel(Packages packages) {
      super(packages, false, false);
   }

   /**
    * Every call clears and reloads the table, even when the id is unchanged, and passing null
    * leaves the table empty.
    */
   public void setSite(Integer siteId) {
      this.siteId = siteId;
      refreshTable();
   }

   /**
    * Each button is kept in a field so that setEnableButtons can toggle it; if the user lacks
    * either required role, that field stays null.
    */
   protected void createAndAddButtons() {
      createConstants();

      // only users with rules tab permission will create rules
      if (security.isUserInRole(Permissions.CREATE) && security.isUserInRole("Sites_Modify")) {
         createButton = addButton(tabConstants.createRule(),
               "ebBtn_color_green create_button_icon", new ClickHandler() {

                  public void onClick(ClickEvent event) {
                     // siteId is read when the button is clicked, so a site chosen through setSite
                     // after the button was built is used.
                     RulesComponent.getInstance().setNewRuleAnchor(pkgType, siteId);
                  }
               });
      }

      // only user with rules tab permission will disassociate rules
      if (security.isUserInRole(Permissions.MODIFY) && security.isUserInRole("Sites_Modify")) {
         disassociateButton = addButton(sitesConstants.buttonLabelDissociate(),
               "disassociate_button_icon", new ClickHandler() {

                  public void onClick(ClickEvent args) {
                     // The busy indicator is shown before the remote call and is hidden in both
                     // the failure and the success callback.
                     busyIndicator.center();
                     service.dissociateRuleSets(siteId, getRuleTable().getSelectedIds(),
                           new NeptuneAsyncCallback<Void>() {

                              public void onNeptuneFailure(Throwable caught) {
                                 busyIndicator.hide();
                                 I18nSitesMessages sitesMessages = new I18nSitesMessages();

                                 // Rule sets that are not associated with the site produce one
                                 // message listing them. Rule sets still used by jobs produce one
                                 // message per issue; for example, two issues yield two messages,
                                 // each naming its rule set id and job names. Any other error
                                 // shows the generic failure text.
                                 if (caught instanceof UiRuleSetsNotAssocWSiteExpception) {
                                    UiRuleSetsNotAssocWSiteExpception e = (UiRuleSetsNotAssocWSiteExpception) caught;
                                    String msg = sitesMessages.dissociateFail(e.getRuleSets());
                                    setErrorMessage(msg);
                                 } else if (caught instanceof UiRuleSetsAssocWJobExpception) {
                                    UiRuleSetsAssocWJobExpception e = (UiRuleSetsAssocWJobExpception) caught;
                                    List<UiRuleSetsAssocWJobExpception.UiRuleSetJobsAssoc> issues = e.getIssues();
                                    List<String> errMsgs = new ArrayList<String>();
                                    for (UiRuleSetsAssocWJobExpception.UiRuleSetJobsAssoc issue : issues) {
                                       String rsId = issue.getRuleSetId();
                                       String jobNames = issue.getJobNames();
                                       String msg = sitesMessages.dissociateFailDueToJobs(rsId,
                                             jobNames);
                                       errMsgs.add(msg);
                                    }
                                    setErrorMessages(errMsgs);
                                 } else {
                                    setErrorMessage(sitesConstants.dissociatingRuleSetsFailed());
                                 }
                              }

                              @Override
                              public void onNeptuneSuccess(Void result) {
                                 // refreshTable resets the message area synchronously, so the
                                 // success message has to be set after the refresh or the reset
                                 // would wipe it.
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
    * The message area and the existing rows are cleared before the fetch, so stale rows never show
    * while loading; if the fetch fails, the table stays empty and an error message is shown.
    */
   protected void refreshTable() {
      createConstants();
      messageArea.reset();
      getRuleTable().clear();
      if (siteId == null) { // nothing to fetch
         busyIndicator.hide();
         return;
      }

      busyIndicator.center();
      service.getRuleSetsBySiteAndPackage(siteId, pkgType,
            new NeptuneAsyncCallback<List<UIRuleListItem>>() {

               public void onNeptuneFailure(Throwable caught) {
                  setErrorMessage(sitesConstants.loadingRuleSetsFailed());
                  busyIndicator.hide();
               }

               @Override
               public void onNeptuneSuccess(List<UIRuleListItem> result) {
                  populateTable(getRuleTable(), result);
                  busyIndicator.hide();
               }
            });
   }

   protected List<Integer> getSelectedIds() {
      return getRuleTable().getSelectedIds();
   }

   void setEnableButtons(boolean buttonEnabled) {
      // buttons exist only when the user has the matching permissions
      if (createButton != null) {
         createButton.setEnabled(buttonEnabled);
      }
      if (disassociateButton != null) {
         disassociateButton.setEnabled(buttonEnabled);
      }
   }

   private void createConstants() {
      if (sitesConstants == null) {
         sitesConstants = new I18nSitesConstants();
      }
      if (tabConstants == null) {
         tabConstants = new I18nRulesTabConstants();
      }
   }

   protected Widget buildSearchPanel() {
      return null;
   }

   @Override
   protected OrderableTable createTable() {
      OrderableTable tbl = new OrderableTable("id", false, hasCheckBox(), 0);
      // Adds one column per entry of uiColumns, in list order, using the column's display name as
      // the header and its name as the key.
      for (Column<?, UiRuleRecord> column : uiColumns) {
         tbl.addColumn(column.getDisplayName(), column.getName());
      }
      return tbl;
   }
}
