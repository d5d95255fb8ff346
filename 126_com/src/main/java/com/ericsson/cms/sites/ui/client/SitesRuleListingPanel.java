/*
 * Lists the rule sets tied to one site for the panel's package type and offers buttons to create a
 * rule set for that site or dissociate the selected ones. setSite stores the site id and reloads
 * the table through refreshTable, which fetches rows from the async site service and fills the
 * table. The dissociate button calls the same service and reloads on success. Both
 * createAndAddButtons and refreshTable create the site constants on first use, so the constants
 * exist whichever runs first.
 */
package com.ericsson.cms.sites.ui.client;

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

import java.util.List;

public class SitesRuleListingPanel extends RulesListingPanelBase
{
	/**
	 * Null means no site is chosen yet; refreshTable then leaves the table empty and makes no
	 * service call.
	 */
	private Integer siteId;
	private IUISiteServiceAsync service = (IUISiteServiceAsync) GWT
			.create(IUISiteService.class);
	private SitesConstants sitesConstants;

	public SitesRuleListingPanel(Packages packages)
	{
		super(packages, false);
		// The site id is still null here, so this only clears the messages and table and hides the
		// busy indicator.
		refreshTable();
	}

	public void setSite(Integer siteId)
	{
		this.siteId = siteId;
		refreshTable();
	}

	@Override
	protected void createAndAddButtons()
	{
		// The dissociate button label below comes from the site constants, so they must exist
		// before buttons are added.
		createSitesConstants();
		NeptuneSecurity security = RulesComponent.getInstance().getSecurity();

		// Each button needs both the rules permission and the Sites_Modify role; a user lacking
		// either sees no button.
		if (security.isUserInRole(com.sysavio.cms.rules.ui.client.common.Permissions.CREATE)
				&& security.isUserInRole("Sites_Modify"))
		{
			addButton(constants.createRuleSetButtonLabel(),
					"act-towards-save-button", new ClickHandler()
					{

						@Override
						public void onClick(ClickEvent event)
						{
							// Passes the current site id, which is null if setSite has not been
							// called.
							RulesComponent.getInstance().setNewRuleAnchor(
									pkgType, siteId);
						}
					});
		}

		if (security.isUserInRole(com.sysavio.cms.rules.ui.client.common.Permissions.MODIFY)
				&& security.isUserInRole("Sites_Modify"))
		{
			addButton(sitesConstants.buttonLabelDissociate(),
					"dataloss-button", new ClickHandler()
					{

						@Override
						public void onClick(ClickEvent event)
						{
							// The indicator is shown before the remote call and hidden in both the
							// failure and success callbacks.
							busyIndicator.center();
							service.dissociateRuleSets(siteId,
									table.getSelectedIds(),
									new NeptuneAsyncCallback<Void>()
									{
		
										@Override
										public void onNeptuneFailure(
												Throwable caught)
										{
											busyIndicator.hide();
											SitesMessages sitesMessages = (SitesMessages)GWT.create(SitesMessages.class);
											// rule sets not associated with the site
											if (caught instanceof UiRuleSetsNotAssocWSiteExpception)
											{
												UiRuleSetsNotAssocWSiteExpception exc = 
														(UiRuleSetsNotAssocWSiteExpception)caught;

												// One sticky message covers every rule set the
												// service reported as not linked to the site.
												String msg = sitesMessages.dissociateFail(exc.getRuleSets());
												messageContainer.addErrorMessage(msg,
														true);
							
											}
											else if (caught instanceof UiRuleSetsAssocWJobExpception)
											{
												UiRuleSetsAssocWJobExpception exc = 
														(UiRuleSetsAssocWJobExpception) caught;
												List<UiRuleSetsAssocWJobExpception.UiRuleSetJobsAssoc> issues = exc.getIssues();
												// Earlier messages are cleared so each blocked rule
												// set gets its own error line; for example, two rule
												// sets used by jobs yield two messages.
												messageContainer.clear();
												for (UiRuleSetsAssocWJobExpception.UiRuleSetJobsAssoc issue : issues)
												{
													String rsId = issue.getRuleSetId();
													String jobNames = issue.getJobNames();
													String msg = sitesMessages.dissociateFailDueToJobs(rsId, jobNames);
													messageContainer.addErrorMessage(msg, false);
												}
											}
											else
											{
												messageContainer
														.addErrorMessage(sitesConstants
																  .dissociatingRuleSetsFailed(), true);
											}
										}
		
										@Override
										public void onNeptuneSuccess(Void result)
										{
											// refreshTable clears the message container, so the
											// success message is added after it to stay visible.
											refreshTable();
											messageContainer
													.addMessage(sitesConstants
															.dissociatingRuleSetsSucceeded(),
															true);
											busyIndicator.hide();
										}
		
									});
						}
					});
		}
	}

	@Override
	protected void refreshTable()
	{
		createSitesConstants();
		messageContainer.clear();
		table.clear();
		// Without a site there is nothing to fetch, so the indicator is hidden and the empty table
		// kept.
		if (siteId == null)
		{
			busyIndicator.hide();
			return;
		}
		busyIndicator.center();
		service.getRuleSetsBySiteAndPackage(siteId, pkgType,
				new NeptuneAsyncCallback<List<UIRuleListItem>>()
				{

					@Override
					public void onNeptuneFailure(Throwable caught)
					{
						messageContainer
								.addErrorMessage(sitesConstants
										.loadingRuleSetsFailed(), true);
						busyIndicator.hide();
					}

					@Override
					public void onNeptuneSuccess(List<UIRuleListItem> result)
					{
						populateTable(table, result);
						busyIndicator.hide();
					}

				});
	}
	
	private void createSitesConstants()
	{
		// Created once and reused on later calls.
		if (sitesConstants == null)
		{
			sitesConstants = (SitesConstants) GWT
					.create(SitesConstants.class);
		}
	}

}
