/*
 * Builds the table of normalization rule sets shown in one tab of the rules page, and wires a data
 * provider, sorting, a detail feature and bookmarking onto a single Table. In createTable the data
 * provider is created first, because the sort feature takes its default and sortable columns from
 * it; the finished sort feature is then handed back to the provider. One busy indicator is centred
 * and hidden either by the provider's busy notifier or by the public show and hide methods. The
 * header panel and constants come from the base class, and the header label is rewritten whenever
 * the table switches between list and detail views.
 */
package com.ericsson.cms.epgmgmt.client.rules;

import com.ericsson.cms.epgmgmt.client.model.UiNormalizationGroup;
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

public class NormalizationRulesTabPanel extends AbstractRulesTabPanel {

    private NormalizationRulesDataProvider dataProvider;
    private SortFeatureImpl<Long, UiNormalizationGroup> sortFeature;
    private NormalizationRulesDetailFeature detailFeature;
    private BookmarkFeature bookmarkFeature;
    /**
     * One instance is shared by the provider's notifier and the public show/hide methods, so
     * either path can hide an indicator the other one showed.
     */
    private BusyIndicator busyIndicator = new BusyIndicator();

    public NormalizationRulesTabPanel(HeaderPanel header) {
        super(header);
    }

    @Override
    protected Table<Long, UiNormalizationGroup> createTable() {

        // Created before the table and the sort feature, since the table is built on it and the
        // sort feature reads its columns.
        dataProvider = new NormalizationRulesDataProvider(this);
        // The provider reports when work starts and ends, and the shared indicator is centred or
        // hidden to match.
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


        Table<Long, UiNormalizationGroup> table = new Table<Long, UiNormalizationGroup>(dataProvider);

        table.addTableViewChangeHandler(new TableViewChangeHandler<Long, UiNormalizationGroup>() {

            @Override
            public void onShowDetailView(TableDetailViewEvent<Long, UiNormalizationGroup> event) {
                // A create view has no saved record to name, so it gets a plain heading; otherwise
                // the rule name is appended, e.g. a record named "Sports" gives the view/edit
                // heading followed by " Sports".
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

        // Sorting starts on the provider's default column in ascending order.
        sortFeature = new SortFeatureImpl<Long, UiNormalizationGroup>(dataProvider.getDefaultSortColumn(), SortOrder.ASCENDING);

        // Only the columns the provider returns become sortable; any other column stays fixed.
        for (Column<?, UiNormalizationGroup> col : dataProvider.getSortColumns()) {
            sortFeature.addSortableColumn(col);
        }
        // Linked back only after every sortable column has been added, so the provider receives a
        // fully configured sort feature.
        dataProvider.setParentSortFeature(sortFeature);

        detailFeature = new NormalizationRulesDetailFeature(this);
        bookmarkFeature = new BookmarkFeatureImpl();


        // All three features are attached before initialize is called below; keep that order when
        // adding more features.
        table.addSortFeature(sortFeature);
        table.addDetailFeature(detailFeature);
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
        // Adds a browser history entry with this token; GWT fires history change handlers for it,
        // and the create page is opened from there rather than in this panel.
        History.newItem("EPGManager.EPGRules.Normalization.Create");
    }
}
