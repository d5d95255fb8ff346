/*
 * Builds the validation-rules list table and handles its toolbar actions. createTable wires a data
 * provider whose busy notifications drive the busy indicator, and a sort feature that starts
 * ascending on the provider's default column. It also adds a detail feature and a bookmark
 * feature, then stores the table. The action handlers read their selection from that stored table,
 * so createTable must run first. Detail-view events update the header and, for existing records,
 * push an edit history token; create pushes its own token. Enable and disable send the selected
 * groups with a target state, delete asks for confirmation first, and each shows an alert when
 * nothing is selected.
 */
package com.ericsson.cms.epgmgmt.client.rules;

import com.ericsson.cms.epgmgmt.client.history.EPGHistory;
import com.ericsson.cms.epgmgmt.client.model.UiValidationGroup;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.ericsson.cms.epgmgmt.shared.DeleteValidationGroupsAction;
import com.ericsson.cms.epgmgmt.shared.EnableRuleGroupsResult;
import com.ericsson.cms.epgmgmt.shared.EnableValidationGroupsAction;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SortOrder;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.TableDetailViewEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.TableViewChangeHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.TableViewEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.BookmarkFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.SortFeatureImpl;

import java.util.List;

public class ValidationRulesTabPanel extends
AbstractRulesTabPanel {

	/** History tokens. */
	private static final String EPG_VALIDATION_RULES_EDIT = "epg.rule.validation.Edit?id=";
	private static final String EPG_VALIDATION_RULES_CREATE = "epg.rule.validation.Create";

	/**
	 * All four fields are assigned only in createTable and stay null until it has run.
	 */
	private ValidationRulesDataProvider dataProvider;
	private SortFeatureImpl<Long, UiValidationGroup> sortFeature;
	private ValidationRulesDetailFeature detailFeature;
	private Table<Long, UiValidationGroup> table;

	public ValidationRulesTabPanel(
			final HeaderPanel header,
			final RulesListViewPanel parent) {
		super(header, parent);
	}

	@Override
	protected Table<Long, UiValidationGroup> createTable() {
		// Data provider
		dataProvider = new ValidationRulesDataProvider();
		// The indicator is centered when the provider starts loading and hidden when it reports it
		// is done.
		dataProvider.setBusyNotifier(new ValidationRulesDataProvider.IBusyNotifier() {

			@Override
			public void startingToBeBusy() {
				busyIndicator.center();
			}

			@Override
			public void doneBeingBusy() {
				busyIndicator.hide();
			}
		});

		table = new Table<Long, UiValidationGroup>(dataProvider);
		// Setting locator.
		table.getElement().setId("epgValidationRulesTable");

		table.addTableViewChangeHandler(new TableViewChangeHandler<Long, UiValidationGroup>() {

			@Override
			public void onShowDetailView(
					final TableDetailViewEvent<Long, UiValidationGroup> event) {

				// A create view only changes the heading, since the create token comes from
				// handleCreate. An existing record gets a heading made of the view/edit text, a
				// space and its name. Its history token is the edit prefix plus the key, so key 42
				// gives "epg.rule.validation.Edit?id=42".
				if (event.isCreateView()) {
					header.setLabel(constants.ruleCreateHeading());

				} else {

					// Editing existing entry
					header.setLabel(
							constants.ruleViewEditHeading() + " " +
									event.getRecord().getName());

					// Adding History Token to handle display correct element
					EPGHistory.newItem(EPG_VALIDATION_RULES_EDIT
							+ event.getRecord().getKey());
				}
			}

			@Override
			public void onShowListView(final TableViewEvent event) {
				// Setting Header
				header.setLabel(constants.validationRuleListHeading());
			}
		});

		// Add the sort feature
		sortFeature = new SortFeatureImpl<Long, UiValidationGroup>(dataProvider.getDefaultSortColumn(),
				SortOrder.ASCENDING);
		// The provider and the table share this one sort feature instance.
		dataProvider.setParentSortFeature(sortFeature);

		// To display details when clicking on a row.
		detailFeature = new ValidationRulesDetailFeature();

		// To handle history.
		bookmarkFeature = new BookmarkFeatureImpl<Long, UiValidationGroup>();

		// Adding Features
		table.addSortFeature(sortFeature);
		table.addDetailFeature(detailFeature);
		table.addBookmarkFeature(bookmarkFeature);

		return table;
	}

	/**
	 * Public hooks that show and hide the same indicator the data provider drives.
	 */
	public void showBusyIndicator() {
		busyIndicator.center();
	}

	public void hideBusyIndicator() {
		busyIndicator.hide();
	}

	@Override
	protected void handleCreate() {
		EPGHistory.newItem(EPG_VALIDATION_RULES_CREATE);
	}

	@Override
	protected void handleDisable() {
		List<UiValidationGroup> selectedRecords = table.getSelectedRecords();
		if (CollectionUtils.isNotEmpty(selectedRecords)) {
			// If every selected group is already disabled, only an alert is shown. A mixed
			// selection sends the action for all selected groups, including those already
			// disabled.
			if (isAllRuleGroupsInState(selectedRecords, false))
			{
				PopupBuilder.alert(constants.allRulesAlreadyDisabled());
			} else {
				// Both success and failure refresh the table, so the list is reloaded whatever the
				// outcome. Only the message differs: info on success, error on failure.
				dispatchService.execute(new EnableValidationGroupsAction(selectedRecords, false),
						new UIHandler<EnableRuleGroupsResult>() {

					@Override
					public void onSuccess(final EnableRuleGroupsResult result) {
						refreshTable();
						parentPanel.setInfoMessage(constants.allRulesSuccessfullyDisabled());
					}

					@Override
					public boolean handleFailure(final Throwable caught) {
						refreshTable();
						parentPanel.setErrorMessage(messages.disableRuleSetError());
						return false;

					}
				});
			}
		} else {
			PopupBuilder.alert(constants.noRuleSelected());
		}

	}

	@Override
	protected void handleEnable() {
		List<UiValidationGroup> selectedRecords = table.getSelectedRecords();
		if (CollectionUtils.isNotEmpty(selectedRecords)) {
			// Same check as disable, but against the enabled state.
			if (isAllRuleGroupsInState(selectedRecords, true))
			{
				PopupBuilder.alert(constants.allRulesAlreadyEnabled());
			} else {
				// Enable goes through executeImmediate and the shared EnableRuleGroupHandler,
				// while disable uses execute with an inline handler. Refresh and messages for
				// enabling are left to that handler.
				dispatchService.executeImmediate(new EnableValidationGroupsAction(selectedRecords, true),
						new EnableRuleGroupHandler());
			}
		}
		else {
			PopupBuilder.alert(constants.noRuleSelected());
		}

	}

	@Override
	protected void handleDelete() {
		List<UiValidationGroup> selectedRecords = table.getSelectedRecords();
		if (CollectionUtils.isNotEmpty(selectedRecords))
		{
			// The delete action is built now from the current selection, but it is dispatched only
			// through the OK action from addRemoveOkAction; cancelling sends nothing.
			PopupBuilder.confirmWithOkAction(messages.deleteRuleSetConfirmation(),
					addRemoveOkAction(new DeleteValidationGroupsAction(selectedRecords))
					);
		} else {
			PopupBuilder.alert(constants.noRuleSelected());
		}

	}
}
