/*
 * Builds the table of validation rule sets for one tab of the rules page, and wires a data
 * provider, sorting, a detail feature and bookmarking onto a single Table. In createTable the
 * provider is created first, because the sort feature takes its default and sortable columns from
 * it; the finished sort feature is then handed back to the provider. One busy indicator is centred
 * and hidden either by the provider's notifier or by the public show and hide methods. The
 * inherited header is relabelled whenever the table switches between list and detail views.
 */
package com.ericsson.cms.epgmgmt.client.rules;

import com.ericsson.cms.epgmgmt.client.model.UiValidationGroup;
import com.google.gwt.user.client.History;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SortOrder;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.TableDetailViewEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.TableViewChangeHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.TableViewEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.BookmarkFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.BookmarkFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.SortFeatureImpl;

public class ValidationRulesTabPanel extends AbstractRulesTabPanel {

    private ValidationRulesDataProvider dataProvider;
    private SortFeatureImpl<Long, UiValidationGroup> sortFeature;
    private ValidationRulesDetailFeature detailFeature;
    private BookmarkFeature bookmarkFeature;
    /**
     * One instance is shared by the provider's notifier and the public show/hide methods, so
     * either path can hide an indicator the other one showed.
     */
    private BusyIndicator busyIndicator = new BusyIndicator();

    public ValidationRulesTabPanel(HeaderPanel header) {
        super(header);
    }

    @Override
    protected Table<Long, UiValidationGroup> createTable() {

        // Created first because the table is built on it and the sort feature reads its default
        // and sortable columns.
        dataProvider = new ValidationRulesDataProvider(this);
        // The provider signals when work starts and ends, and the shared indicator is centred or
        // hidden to match.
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


        Table<Long, UiValidationGroup> table = new Table<Long, UiValidationGroup>(dataProvider);

        table.addTableViewChangeHandler(new TableViewChangeHandler<Long, UiValidationGroup>() {

            @Override
            public void onShowDetailView(TableDetailViewEvent<Long, UiValidationGroup> event) {
                // A create view has no saved record to name, so it gets a plain heading; otherwise
                // the rule name follows the view/edit heading, e.g. "Sports" gives that heading
                // plus " Sports".
                if (event.isCreateView()) {
                    header.setLabel(constants.ruleCreateHeading());
                } else {
                    header.setLabel(constants.ruleViewEditHeading() + " " + event.getRecord().getName());
                }

            }

            @Override
            public void onShowListView(TableViewEvent event) {
                // Going back to the list restores the generic list heading on the shared header.
                header.setLabel(constants.ruleListHeading());

            }
        });

        // Sorting starts on the provider's default column, ascending.
        sortFeature = new SortFeatureImpl<Long, UiValidationGroup>(dataProvider.getDefaultSortColumn(),
                SortOrder.ASCENDING);

        // Only the columns the provider lists become sortable; other columns stay fixed.
        for (Column<?, UiValidationGroup> col : dataProvider.getSortColumns()) {
            sortFeature.addSortableColumn(col);
        }
        // Linked back only after every sortable column is registered, so the provider sees a
        // complete sort feature.
        dataProvider.setParentSortFeature(sortFeature);

        detailFeature = new ValidationRulesDetailFeature(this);
        bookmarkFeature = new BookmarkFeatureImpl();


        table.addSortFeature(sortFeature);
        table.addDetailFeature(detailFeature);
        // All features are attached before initialize is called below; new features belong before
        // that call too.
        table.addBookmarkFeature(bookmarkFeature);

        table.initialize(new NeptuneAsyncCallback<Void>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {

            }

            @Override
            public void onNeptuneSuccess(Void result) {

            }
        });

        return table;
    }

    /**
     * Centres the same indicator the busy notifier uses, so it looks the same whichever path shows
     * it.
     */
    public void showBusyIndicator() {
        busyIndicator.center();
    }

    public void hideBusyIndicator() {
        busyIndicator.hide();
    }

    @Override
    protected void handleCreate() {
        // Adds a history entry with this token; GWT fires history change handlers for it, and
        // navigation to the create page happens there.
        History.newItem("EPGManager.EPGRules.Validation.Create");
    }
}
