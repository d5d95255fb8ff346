/*
 * Drives the create and edit wizard for a validation group, with every tab reading from and
 * writing to the one shared record, validationGroupRecord. init either builds an empty record for
 * a new group or loads one asynchronously, and both routes hand the record to the inherited init.
 * createWizard adds the tabs in a fixed order: when to run (0), validation criteria (1) and, on
 * create only, properties (2); these indexes are the ones validate uses to flag and select tabs.
 * Before a save, handleSave copies each tab's values into the record, and the result of the save
 * either shows errors or returns to the list.
 */
package com.ericsson.cms.epgmgmt.client.rules;

import com.ericsson.cms.epgmgmt.client.history.EPGHistory;
import com.ericsson.cms.epgmgmt.client.model.UIProviderTask;
import com.ericsson.cms.epgmgmt.client.model.UiValidationGroup;
import com.ericsson.cms.epgmgmt.client.widget.TabItem;
import com.ericsson.cms.epgmgmt.client.widget.TabbedWizard;
import com.ericsson.cms.epgmgmt.shared.GetValidationGroupAction;
import com.ericsson.cms.epgmgmt.shared.SaveValidationGroupAction;
import com.ericsson.cms.epgmgmt.shared.ValidationGroupResult;
import com.ericsson.cms.epgmgmt.shared.VoidResult;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.ValidationException;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * View to administer {@link UiValidationGroup}s.
 */
public class ValidationDetailsView extends AbstractRulesDetailView {

	/**
	 * History token for the validation group list; both cancel and a successful save go back to
	 * it.
	 */
	private static final String EPG_MANAGER_EPG_VALIDATION_RULES = "epg.rule.validation";

	private UiValidationGroup validationGroupRecord;
	private ValidationWhenToRunContainer whenToRunTab;
	/**
	 * The placeholder stays in the wizard, so the criteria container inside it can be swapped when
	 * the partner changes.
	 */
	private SimpleContainer validationCriteriaPlaceHolder; // as we need to
															// create new
															// detail
															// containers
	private ValidationCriteriaContainer validationCriteria;
	private RulesPropertiesContainer properties;

	/**
	 * Constructor
	 * 
	 * @param header
	 */
	public ValidationDetailsView(final HeaderPanel header) {
		super(constants.epgRuleValidationTitle(), header);
	}

	/**
	 * A null id or -1 means create; -1 is also the id that createEmptyValidationGroup gives a new
	 * record.
	 */
	public void init(final Long id) {
		if (id != null && id != -1) {
			loadRecord(id);
		} else {
			validationGroupRecord = createEmptyValidationGroup();
			super.init(validationGroupRecord);
		}

	}

	/**
	 * @return empty ValidationGroup created to populate create form
	 */
	private UiValidationGroup createEmptyValidationGroup() {
		// The empty group is global with no provider tasks, so getPartnerIdForCustomSetting
		// returns -1 for it.
		UiValidationGroup tmp = new UiValidationGroup();
		tmp.setEnabled(true);
		tmp.setGlobal(true);
		tmp.setId(-1l);
		tmp.setName("");
		tmp.setProviderTasks(new ArrayList<UIProviderTask>());
		tmp.setRules(new ArrayList<>());
		return tmp;
	}

	@Override
	public TabbedWizard createWizard() {
		// Labels are appended in the same order as the tabs, so a label's position matches its tab
		// index.
		tabLabels = new ArrayList<String>();
		whenToRunTab = new ValidationWhenToRunContainer(this);
		whenToRunTab.init(validationGroupRecord);
		TabbedWizard wizard = new TabbedWizard(new TabItem("", whenToRunTab),
				constants.ruleTabWhentoRun(), ""); 
		tabLabels.add(constants.ruleTabWhentoRun());

		validationCriteriaPlaceHolder = new SimpleContainer();
		validationCriteria = new ValidationCriteriaContainer(this,
				getPartnerIdForCustomSetting());
		validationCriteriaPlaceHolder.setWidget(validationCriteria);
		validationCriteria.init(validationGroupRecord);
		wizard.addTab(new TabItem("", validationCriteriaPlaceHolder),
				constants.ruleTabValidationCriteria()); 
		tabLabels.add(constants.ruleTabValidationCriteria());

		// The properties tab exists only when creating, which makes it tab 2; an update relies on
		// the inherited populate and validate instead.
		if (!isUpdate()) { // Create Case
			initPropertiesTabForCreate(wizard);
		}
		wizard.addHeightOffsettingWidget(header);
		// When selecting the validation criteria tab, rebuild its container if
		// the user choices in the whenToRun tab lead to another partner, so
		// that the predicate widgets are initialized for that partner.
		wizard.addSelectionHandler(new SelectionHandler<Integer>() {

					// populateValue runs first, so the partner id is computed from the current
					// choices in the when-to-run tab. Example: a global group gives -1; if the
					// user unchecks global and picks tasks that all share partner 7, then 7
					// differs from -1 and a new container for partner 7 replaces the old one when
					// tab 1 is selected.
					public void onSelection(SelectionEvent<Integer> event) {
						whenToRunTab.populateValue();
						long partnerIdForCustomSetting = getPartnerIdForCustomSetting();

						if (event.getSelectedItem() == 1 /* Second tab */
								&& validationCriteria.getPartnerId().longValue() != partnerIdForCustomSetting) {
							validationCriteria = new ValidationCriteriaContainer(
									ValidationDetailsView.this,
									partnerIdForCustomSetting);
							validationCriteriaPlaceHolder
									.setWidget(validationCriteria);
							// The new container is filled from the rules currently stored in the
							// record.
							validationCriteria.init(validationGroupRecord);
						}
					}
				});
		return wizard;
	}

	private void initPropertiesTabForCreate(TabbedWizard wizard) {
		properties = new RulesPropertiesContainer(this, true);
		properties.init(validationGroupRecord);
		wizard.addTab(new TabItem("", properties),
				constants.ruleTabProperties()); 
		tabLabels.add(constants.ruleTabProperties());

	}

	/**
	 * When the provider task selected are associated to the same partner, then
	 * validation criteria group can be customized for this partner
	 * 
	 * @return -1 when could not determine a partnerIf or partner id for the
	 *         provider task selection
	 */
	private long getPartnerIdForCustomSetting() {
		// Returns -1 when the group is global, has no tasks, or hasSameProvider rejects the tasks;
		// otherwise returns the first task's partner id.
		List<UIProviderTask> tasks = validationGroupRecord.getProviderTasks();
		if (validationGroupRecord.isGlobal() || tasks.size() == 0
				|| !hasSameProvider(tasks))
			return -1;
		return validationGroupRecord.getProviderTasks().get(0).getPartnerId();
	}

	@Override
	protected void handleCancel() {
		EPGHistory.newItem(EPG_MANAGER_EPG_VALIDATION_RULES);
	}

	public Widget getWidget() {
		return this;
	}

	@Override
	protected void loadRecord(Long ruleId) {
		// The busy state is cleared on both outcomes.
		showBusy();
		dispatchService.execute(new GetValidationGroupAction(ruleId),
				new AsyncCallback<ValidationGroupResult>() {
					@Override
					public void onFailure(Throwable caught) {
						hideBusy();
						setErrorMessage("Could not get the validation group record. "
								+ caught.getLocalizedMessage());
					}

					@Override
					public void onSuccess(ValidationGroupResult result) {
						validationGroupRecord = result.getGroup();
						// The argument is a UiValidationGroup, so this calls the inherited init
						// overload rather than init(Long), and no new load starts.
						init(validationGroupRecord);
						hideBusy();
					}
				});

	}

	@Override
	protected void handleSave() {
		// Fill the record before it is sent: when-to-run values first, then the rules from the
		// current criteria container, then the name or properties values.
		whenToRunTab.populateValue();
		validationGroupRecord.setRules(validationCriteria.getRules());

		if (isUpdate()) {
			super.populate();
		} else {
			properties.populate();
		}
		dispatchService.execute(new SaveValidationGroupAction(
				validationGroupRecord), new AsyncCallback<VoidResult>() {

			@Override
			public void onFailure(Throwable caught) {
				// Each server message is added to the generic failure text on a new line,
				// separated by <br>.
				String validationMessage = constants
						.validationRuleSetSaveFailure();
				if (caught instanceof ValidationException) {
					ValidationException ve = (ValidationException) caught;
					for (String message : ve.getValidationMessages()) {
						validationMessage += "<br>"
								+ message;
					}

				} else {
					validationMessage += "<br>"
							+ caught.getLocalizedMessage();
				}
				setErrorHTML(validationMessage);
			}

			@Override
			public void onSuccess(VoidResult result) {
				EPGHistory.newItem(EPG_MANAGER_EPG_VALIDATION_RULES);
			}

		});
	}

	@Override
	protected boolean validate() {

		// Checks run in this order: name or properties, then criteria, then when to run. The first
		// check that fails marks its tab with a warning icon, selects that tab and returns false;
		// each tab that passes has its warning cleared.
		if (isUpdate()) {
			if (!super.validate())
			{
				setErrorMessage(messages.ruleGroupNameRequired());
				return false;
			}
		} else {
			if (!properties.validate()) { // tab 2 : "Properties" Tab
				toggleTabWarningIcon(2, constants.ruleTabProperties(), true);
				selectTab(2);
				return false;
			}
			toggleTabWarningIcon(2, constants.ruleTabProperties(), false);
		}

		if (!validationCriteria.validate()) { // tab 1 : validation
												// Criteria tab
			toggleTabWarningIcon(1, constants.ruleTabValidationCriteria(), true);
			selectTab(1);
			return false;
		}
		toggleTabWarningIcon(1, constants.ruleTabValidationCriteria(), false);

		if (!whenToRunTab.validate()) { // tab 0 : when to run tab
			toggleTabWarningIcon(0, constants.ruleTabWhentoRun(), true);
			selectTab(0);
			return false;
		}
		toggleTabWarningIcon(0, constants.ruleTabWhentoRun(), false);

		return true;
	}

	public UiValidationGroup getValidationGroup() {
		// The cast relies on this view always being given a UiValidationGroup as its rule group.
		return (UiValidationGroup) super.getRuleGroup(); // from
															// AbstractRulesDetailView
	}
}
