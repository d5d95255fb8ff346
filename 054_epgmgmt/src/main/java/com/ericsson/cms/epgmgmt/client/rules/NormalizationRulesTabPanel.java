/*
 * Builds the table listing normalization rule groups and handles its create, enable, disable and
 * delete actions. createTable connects a data provider, whose busy notifications show and hide the
 * busy indicator, with sort, detail and bookmark features and a view-change handler that sets the
 * header label. Enable, disable and delete each read the table's selected records, alert when none
 * are selected, and otherwise dispatch an action through the inherited dispatch service, with
 * outcomes reported through the parent panel. The handlers read the table field, which only
 * createTable assigns, so createTable must run before any of them.
 */
package com.ericsson.cms.epgmgmt.client.rules;

import com.ericsson.cms.epgmgmt.client.history.EPGHistory;
import com.ericsson.cms.epgmgmt.client.model.UiNormalizationGroup;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.ericsson.cms.epgmgmt.shared.DeleteNormalizationGroupsAction;
import com.ericsson.cms.epgmgmt.shared.EnableNormalizationGroupsAction;
import com.ericsson.cms.epgmgmt.shared.EnableRuleGroupsResult;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SortOrder;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.TableDetailViewEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.TableViewChangeHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.TableViewEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.BookmarkFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.SortFeatureImpl;

import java.util.List;

/**
 * A normalization rules tab panel.
 */
public class NormalizationRulesTabPanel extends AbstractRulesTabPanel {

    private static final String EPG_NORMALIZATION_RULES_CREATE = "epg.rule.normalization.Create";
    /**
     * The token ends in "?id=" so that a record key can be appended directly, for example key 42
     * gives "epg.rule.normalization.Edit?id=42".
     */
    private static final String EPG_NORMALIZATION_RULES_EDIT = "epg.rule.normalization.Edit?id=";

    private NormalizationRulesDataProvider dataProvider;
    private SortFeatureImpl<Long, UiNormalizationGroup> sortFeature;
    private NormalizationRulesDetailFeature detailFeature;

    private Table<Long, UiNormalizationGroup> table;

    /**
     * Creates an instance of the normalization rules tab panel.
     * 
     * @param header
     *            the HeaderPanel to which to attach to TableViewChangeHandler
     * @param parentPanel
     *            the tab parent panel
     */
    public NormalizationRulesTabPanel(HeaderPanel header, RulesListViewPanel parentPanel) {
        super(header, parentPanel);
    }

    @Override
    protected Table<Long, UiNormalizationGroup> createTable() {

        dataProvider = new NormalizationRulesDataProvider();
        // The notifier centers the inherited busy indicator when the provider starts work and
        // hides it when the provider is done.
        dataProvider.setBusyNotifier(new NormalizationRulesDataProvider.IBusyNotifier() {

            @Override
            public void startingToBeBusy() {
                busyIndicator.center();
            }

            @Override
            public void doneBeingBusy() {
                busyIndicator.hide();
            }
        });

        table = new Table<Long, UiNormalizationGroup>(dataProvider);
        table.getElement().setId("epgRuleSetListTable");

        table.addTableViewChangeHandler(new TableViewChangeHandler<Long, UiNormalizationGroup>() {

            @Override
            public void onShowDetailView(TableDetailViewEvent<Long, UiNormalizationGroup> event) {

                // The create view only changes the heading; the edit view also names the record in
                // the heading and pushes an edit history token built from the record key.
                if (event.isCreateView()) {
                    header.setLabel(constants.ruleCreateHeading());
                } else {
                    header.setLabel(constants.ruleViewEditHeading() + " " + event.getRecord().getName());
                    EPGHistory.newItem(EPG_NORMALIZATION_RULES_EDIT + event.getRecord().getKey());
                }
            }

            @Override
            public void onShowListView(TableViewEvent event) {
                header.setLabel(constants.normalizationRuleListHeading());
            }
        });

        // Sorting starts on the provider's default column in ascending order.
        sortFeature = new SortFeatureImpl<Long, UiNormalizationGroup>(dataProvider.getDefaultSortColumn(), SortOrder.ASCENDING);
        // The provider is given the same sort feature instance that is added to the table below.
        dataProvider.setParentSortFeature(sortFeature);

        detailFeature = new NormalizationRulesDetailFeature();
        // Assigns the inherited bookmark field rather than a local one.
        bookmarkFeature = new BookmarkFeatureImpl();

        table.addSortFeature(sortFeature);
        table.addDetailFeature(detailFeature);
        table.addBookmarkFeature(bookmarkFeature);

        return table;
    }

    @Override
    protected void handleCreate() {
        EPGHistory.newItem(EPG_NORMALIZATION_RULES_CREATE);
    }

    @Override
    protected void handleDisable() {

        final List<UiNormalizationGroup> selectedRecords = table.getSelectedRecords();

        // The negated check is true when the selection is empty, so the user gets an alert and no
        // action is sent.
        if (!CollectionUtils.isNotEmpty(selectedRecords)) {
            PopupBuilder.alert(constants.noRuleSelected());

        } else if (AbstractRulesTabPanel.isAllRuleGroupsInState(selectedRecords, false)) {
            // Reached when every selected group is already disabled; no request is sent in that
            // case.
            PopupBuilder.alert(constants.allRulesAlreadyDisabled());

        } else {
            // The second constructor argument false requests disabling, and all selected records
            // are sent together in one action.
            dispatchService.executeImmediate(new EnableNormalizationGroupsAction(selectedRecords, false), new UIHandler<EnableRuleGroupsResult>() {

                @Override
                public void onSuccess(final EnableRuleGroupsResult result) {
                    // The table is refreshed on success and on failure alike, so the displayed
                    // enabled state is reloaded either way.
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
    }

    @Override
    protected void handleEnable() {

        final List<UiNormalizationGroup> selectedRecords = table.getSelectedRecords();

        if (!CollectionUtils.isNotEmpty(selectedRecords)) {
            PopupBuilder.alert(constants.noRuleSelected());

        } else if (AbstractRulesTabPanel.isAllRuleGroupsInState(selectedRecords, true)) {
            PopupBuilder.alert(constants.allRulesAlreadyEnabled());

        } else {
            // Mirrors handleDisable with true, but the outcome is handled by the shared
            // EnableRuleGroupHandler instead of an inline handler.
            dispatchService.executeImmediate(new EnableNormalizationGroupsAction(selectedRecords, true), new AbstractRulesTabPanel.EnableRuleGroupHandler());
        }
    }

    @Override
    protected void handleDelete() {

        final List<UiNormalizationGroup> selectedRecords = table.getSelectedRecords();

        if (!CollectionUtils.isNotEmpty(selectedRecords)) {
            PopupBuilder.alert(constants.noRuleSelected());

        } else {
            // Unlike enable and disable, delete has no state check. The delete action is only
            // dispatched once the user confirms through the OK action that addRemoveOkAction
            // builds.
            PopupBuilder.confirmWithOkAction(messages.deleteRuleSetConfirmation(),
                    addRemoveOkAction(new DeleteNormalizationGroupsAction(selectedRecords)));
        }
    }
}
