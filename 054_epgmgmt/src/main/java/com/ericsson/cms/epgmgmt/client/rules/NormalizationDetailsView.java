/*
 * Edits one normalization rule group in a tabbed wizard: a when-to-run tab, a data modification
 * tab and, only when creating, a properties tab, each initialised from the shared
 * normalizationRecord. init either builds a blank group or fetches one by id and hands it to the
 * base init. Saving runs in stages: validate checks the tabs in the UI, then sends the custom
 * rules for server-side validation, and only an empty error list leads to handleSave, which sends
 * normalizationRecord and then pushes the rules list history token. Tab indices 0, 1 and 2 are
 * assumed throughout for the three tabs.
 */
package com.ericsson.cms.epgmgmt.client.rules;

import com.ericsson.cms.epgmgmt.client.auth.AuthManager;
import com.ericsson.cms.epgmgmt.client.history.EPGHistory;
import com.ericsson.cms.epgmgmt.client.model.UIProviderTask;
import com.ericsson.cms.epgmgmt.client.model.UiNormalizationGroup;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.ericsson.cms.epgmgmt.client.widget.TabItem;
import com.ericsson.cms.epgmgmt.client.widget.TabbedWizard;
import com.ericsson.cms.epgmgmt.shared.GetNormalizationGroupAction;
import com.ericsson.cms.epgmgmt.shared.ListResult;
import com.ericsson.cms.epgmgmt.shared.NormalizationGroupResult;
import com.ericsson.cms.epgmgmt.shared.SaveNormalizationGroupAction;
import com.ericsson.cms.epgmgmt.shared.UiParameter;
import com.ericsson.cms.epgmgmt.shared.ValidateCustomRuleAction;
import com.ericsson.cms.epgmgmt.shared.VoidResult;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.application.ValidationException;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NormalizationDetailsView extends AbstractRulesDetailView {

	/**
	 * History token pushed on cancel and after a successful save.
	 */
	private static final String EPG_MANAGER_EPG_NORMALIZATION_RULES = "epg.rule.normalization";

	private NormalizationWhenToRunContainer whenToRunTab;
	private SimpleContainer dataModificationPlaceHolder;
	private DataModificationContainer dataModification;
	private RulesPropertiesContainer properties;
	/**
	 * The group being edited; built in init or replaced by the loaded record, then read by every
	 * tab and sent in handleSave.
	 */
	private UiNormalizationGroup normalizationRecord;

	public NormalizationDetailsView(HeaderPanel header) {
		super(constants.epgRuleNormalizationTitle(), header);
	}

	public void init(Long id) {

		// A null id or -1 means a new group; any other value is fetched asynchronously, and the
		// base init then runs later from loadRecord's success callback.
		if (null == id || id.longValue() == -1) {
			// create
			normalizationRecord = createEmptyNormalizationGroup();
			super.init(normalizationRecord);
		} else {
			// update
			loadRecord(id);
		}

	}

	/**
	 * Defaults for a new group: enabled, run on ingest and global for providers, with empty task
	 * and rule lists. The id -1 is the same marker init treats as create.
	 */
	private UiNormalizationGroup createEmptyNormalizationGroup() {
		UiNormalizationGroup ruleGroup = new UiNormalizationGroup();

		ruleGroup.setId(-1L);
		ruleGroup.setName("");
		ruleGroup.setProviderId(-1L);
		ruleGroup.setEnabled(true);
		ruleGroup.setForIngest(true);
		ruleGroup.setIsGlobalForProviders(true);
		ruleGroup.setIsGlobalForPublishers(false);
		ruleGroup.setProviderTasks(new ArrayList<UIProviderTask>());
		ruleGroup.setPublisherTasks(new ArrayList<>());
		ruleGroup.setRules(new ArrayList<>());

		return ruleGroup;

	}

	@Override
	protected void createButtonPanel() {
		// The save button is added for users with the modify right, or with the create right when
		// the group's key is -1 (not yet stored); the cancel button is added for everyone.
		if (AuthManager.isAuthorized("EPGManager_Modify")
				|| (AuthManager.isAuthorized("EPGManager_Create") && ruleGroup
						.getKey().longValue() == -1)) {
			ButtonWidget saveButton = ButtonFactory
					.createSaveImageButton(new ClickHandler() {
						public void onClick(ClickEvent event) {
							messageArea.reset();
							// validate starts the whole save chain; the save itself happens later
							// in handleSave, and only if every check passes.
							validate();
						}
					});
			saveButton.setVisible(false);
			wizard.addCommonBottomWidget(saveButton);
		}

		ButtonWidget cancelButton = ButtonFactory
				.createCancelButton(new ClickHandler() {
					public void onClick(ClickEvent event) {
						handleCancel();
					}
				});
		cancelButton.setVisible(false);
		wizard.addCommonBottomWidget(cancelButton);
	}

	@Override
	public TabbedWizard createWizard() {
		tabLabels = new ArrayList<String>();

		// The when-to-run tab must exist first because the data modification container is built
		// from its isForProvider value.
		whenToRunTab = new NormalizationWhenToRunContainer(this);
		whenToRunTab.init(normalizationRecord);

		TabbedWizard wizard = new TabbedWizard(new TabItem("", whenToRunTab),
				constants.ruleTabWhentoRun(), "");
		tabLabels.add(constants.ruleTabWhentoRun());

		dataModificationPlaceHolder = new SimpleContainer();
		// The partner id is derived from normalizationRecord; see getPartnerIdForCustomSetting.
		dataModification = new DataModificationContainer(this,
				whenToRunTab.isForProvider(), getPartnerIdForCustomSetting());
		dataModification.init(normalizationRecord);
		dataModification.updateCustomRuleWidgets(whenToRunTab.isForProvider());
		dataModificationPlaceHolder.setWidget(dataModification);
		wizard.addTab(new TabItem("", dataModificationPlaceHolder),
				constants.ruleTabDataModification());
		tabLabels.add(constants.ruleTabDataModification());

		// The properties tab exists only when creating, so it is index 2 and properties stays null
		// on update; handleSave and validateInUI rely on isUpdate giving the same answer later.
		if (!isUpdate())
			addPropertiesTabForCreate(wizard);

		wizard.addHeightOffsettingWidget(header);

		wizard.addSelectionHandler(new SelectionHandler<Integer>() {

			public void onSelection(SelectionEvent<Integer> event) {

				// Runs on every tab switch and is called before the partner id is recomputed from
				// normalizationRecord.
				whenToRunTab.populateValue();

				long partnerIdForCustomSetting = getPartnerIdForCustomSetting();

				// The data modification container is rebuilt from normalizationRecord and swapped
				// into the placeholder only when tab 1 is selected and the partner id has changed;
				// otherwise the existing container and its state are kept.
				if (event.getSelectedItem().intValue() == 1) {
					if (dataModification.getPartnerId().longValue() != partnerIdForCustomSetting) {
						dataModification = new DataModificationContainer(
								NormalizationDetailsView.this,
								whenToRunTab.isForProvider(),
								partnerIdForCustomSetting);
						dataModification.init(normalizationRecord);
						dataModificationPlaceHolder
								.setWidget(dataModification);
					}
				}

			}
		});

		return wizard;
	}

	private void addPropertiesTabForCreate(TabbedWizard wizard) {
		properties = new RulesPropertiesContainer(this, true);
		properties.init(normalizationRecord);
		wizard.addTab(new TabItem("", properties), constants
				.ruleTabProperties());
		tabLabels.add(constants.ruleTabProperties());
	}

	/**
	 * Picks the partner whose custom settings apply, or -1 for none. For ingest it is the first
	 * provider task's partner id, but only if the group is not global for providers, has at least
	 * one task and hasSameProvider accepts the list. For example, two tasks both with partner 7
	 * give 7 if accepted, while the blank default group, being global, gives -1. For export it is
	 * the provider id, with null mapped to -1.
	 */
	private long getPartnerIdForCustomSetting() {

		if (normalizationRecord.isForIngest()) {
			List<UIProviderTask> tasks = normalizationRecord
					.getProviderTasks();

			if ((!normalizationRecord.isGlobalForProviders() && tasks.size() != 0)
					&& hasSameProvider(tasks)) {
				return normalizationRecord.getProviderTasks().get(0)
						.getPartnerId();
			}
		} else {
			return normalizationRecord.getProviderId() == null ? -1
					: normalizationRecord.getProviderId();
		}
		return -1;
	}

	@Override
	protected void handleCancel() {
		EPGHistory.newItem(EPG_MANAGER_EPG_NORMALIZATION_RULES);
	}

	@Override
	protected void loadRecord(Long recordId) {

		// hideBusy is called on both outcomes of the request.
		showBusy();

		dispatchService.execute(new GetNormalizationGroupAction(recordId
				.longValue()), new AsyncCallback<NormalizationGroupResult>() {

			public void onFailure(Throwable caught) {
				hideBusy();
				setErrorMessage("Could not get the normalization group record. "
						+ caught.getLocalizedMessage());
			}

			public void onSuccess(NormalizationGroupResult result) {
				hideBusy();
				normalizationRecord = result.getGroup();
				// Passes the loaded group to the base init, the step the create path in init(Long)
				// takes directly.
				init(normalizationRecord);
			}

		});

	}

	@Override
	protected void handleSave() {

		showBusy();

		// Before sending, the when-to-run tab is populated and the rules are taken from the data
		// modification tab. Then either the base view's populate runs (update) or the properties
		// tab's populate runs (create), because properties is null on update.
		whenToRunTab.populateValue();

		normalizationRecord.setRules(dataModification.getRules());
		if (isUpdate()) {
			populate();
		} else {
			properties.populate();
		}

		dispatchService.execute(
				new SaveNormalizationGroupAction(normalizationRecord),
				new AsyncCallback<VoidResult>() {

					public void onFailure(Throwable caught) {
						String validationMessage = constants
								.normalizationRuleSetSaveFailure();

						// A ValidationException appends each of its messages on a new HTML line
						// after the generic failure text, giving failure text, then "<br>msg1",
						// then "<br>msg2"; any other error appends only its localized message.
						if (caught instanceof ValidationException) {
							ValidationException ve = (ValidationException) caught;
							for (String message : ve.getValidationMessages()) {
								validationMessage += "<br>" + message;
							}
						} else {
							validationMessage += "<br>"
									+ caught.getLocalizedMessage();
						}
						setErrorHTML(validationMessage);
						hideBusy();
					}

					public void onSuccess(VoidResult result) {
						hideBusy();
						// On success the view leaves by pushing the rules list history token.
						EPGHistory.newItem(EPG_MANAGER_EPG_NORMALIZATION_RULES);

					}

				});
	}

	/**
	 * Checks run in a fixed order and stop at the first failure: group name (update) or properties
	 * tab (create), then data modification, then when-to-run. Each failure marks and selects its
	 * tab, except the name check, which only shows a message. Warning icons from an earlier
	 * attempt are cleared first.
	 */
	private boolean validateInUI() {
		cleanTabWarningIcon();

		if (isUpdate()) {
			if (!super.validate()) {
				setErrorMessage(messages.ruleGroupNameRequired());
				return false;
			}
		} else {
			if (!properties.validate()) {
				toggleTabWarningIcon(2, constants
						.ruleTabProperties(), true);
				selectTab(2);
				return false;
			}
		}

		if (!dataModification.validate()) {
			activateErrorTipOnDataModificationTab();
			return false;
		}

		if (!whenToRunTab.validate()) {
			activateErrorTipOnWhenToRunTab();
			return false;
		}

		return true;
	}

	/**
	 * Sends the custom rules with their parameters for server-side checking. handleSave runs only
	 * if the returned error list is empty; otherwise the errors are shown, joined by joinString.
	 * The method returns true as soon as the request is dispatched, not when it finishes.
	 */
	private boolean validateInBackgroundAndSave() {
		Map<String, List<UiParameter>> rule2Params = dataModification
				.getCustomRules();

		ValidateCustomRuleAction validateCustomRuleAction = new ValidateCustomRuleAction();
		validateCustomRuleAction.setRule2params(rule2Params);

		dispatchService.executeImmediate(validateCustomRuleAction,
				new UIHandler<ListResult<String>>() {

					public void onSuccess(ListResult<String> result) {
						List<String> errors = result.getList();
						if (errors.isEmpty()) {
							NormalizationDetailsView.this.handleSave();
						} else {
							messageArea
									.setErrorMessage(NormalizationDetailsView
											.joinString(errors));
						}
					}
				});

		return true;
	}

	/**
	 * Joins with a semicolon and two spaces: ["a", "b", "c"] gives "a;  b;  c", and an empty list
	 * gives an empty string.
	 */
	private static String joinString(List<String> strs) {
		String result = "";
		boolean isFirst = true;
		for (String str : strs) {
			if (isFirst) {
				result = str;
				isFirst = false;
			} else {
				result += ";  " + str;
			}
		}
		return result;
	}

	@Override
	protected boolean validate() {
		// Returns false only when a UI check fails; true means the background check has been
		// started, not that the save succeeded.
		if (!validateInUI()) {
			return false;
		}

		validateInBackgroundAndSave();

		return true;
	}

	private void activateErrorTipOnWhenToRunTab() {
		toggleTabWarningIcon(0, constants.ruleTabWhentoRun(), true);
		selectTab(0);
	}

	private void activateErrorTipOnDataModificationTab() {
		toggleTabWarningIcon(1, constants.ruleTabDataModification(), true);
		selectTab(1);
	}

	/**
	 * Casts the base view's rule group, so it assumes the base was initialised with a
	 * UiNormalizationGroup.
	 */
	public UiNormalizationGroup getNormailzationGroup() {
		return (UiNormalizationGroup) super.getRuleGroup();
	}

	public void updateDataModificationTab() {
		// dataModification is null until createWizard has run, so calls made before then do
		// nothing.
		if (dataModification != null)
			dataModification.updateCustomRuleWidgets(whenToRunTab.isForProvider());

	}

}
