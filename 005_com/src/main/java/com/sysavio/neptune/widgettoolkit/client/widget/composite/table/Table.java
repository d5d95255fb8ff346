/*
 * Shows records from a DataProvider in a GWT composite whose one SimplePanel holds either the list
 * panel or a single record's detail view. initialize starts the provider, builds the create and
 * delete buttons, and then either applies an anchor set earlier or calls refresh. refresh fetches
 * the records and hands them to render, which rebuilds the grid, the header widgets, the parallel
 * records and check-box lists, and the pager from scratch. The sort, page, detail and bookmark
 * features are optional and null-checked wherever they are used; the detail feature must be added
 * before initialize for its buttons to appear. The page, sort and shown record go to an ordered
 * state map (getState), which the bookmark feature turns into an anchor; applyAnchor reverses
 * this.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.i18n.NeptuneWidgetConstants;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.BookmarkFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailViewCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.SortFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;

/**
 * Table of records from a {@link DataProvider}: a header row with the column names, one row per
 * record, check boxes to select rows when the provider wants them, and the features added:
 * sorting (click a sortable header), paging (previous/next and the record count), detail view
 * (cells of linked columns open the record; create and delete buttons), bookmarking (the page,
 * sort and record shown go into the anchor).
 */
public class Table<K, R> extends Composite implements INeptuneWidget {

    static final String STYLE_NAME = "nwt-Table";

    /**
     * Keys of the state map that getState writes and applyAnchor reads; the bookmark feature turns
     * the map into the anchor text and back.
     */
    static final String ANCHOR_PAGE = "page";

    static final String ANCHOR_PAGE_SIZE = "pageSize";

    static final String ANCHOR_SORT = "sort";

    static final String ANCHOR_ORDER = "order";

    static final String ANCHOR_ID = "id";

    /**
     * Values of the order key; applyAnchor reads anything but desc as ascending, a missing order
     * included.
     */
    static final String ORDER_ASC = "asc";

    static final String ORDER_DESC = "desc";

    private final DataProvider<K, R> dataProvider;

    private final NeptuneWidgetConstants constants = GWT.create(NeptuneWidgetConstants.class);

    /**
     * Holds either listPanel or the detail view's widget, so switching views replaces its single
     * child.
     */
    private final SimplePanel main = new SimplePanel();

    private final VerticalPanel listPanel = new VerticalPanel();

    private final HorizontalContainer actionContainer = new HorizontalContainer();

    /**
     * Row 0 is the header; record i sits in row i + 1, after a check-box column when check boxes
     * are enabled.
     */
    private final FlexTable grid = new FlexTable();

    private final HorizontalContainer bottomPanel = new HorizontalContainer();

    private final HorizontalPanel pagePanel = new HorizontalPanel();

    /**
     * Keyed by column name and rebuilt on each render; two columns with one name keep only the
     * later header.
     */
    private final Map<String, Widget> headerWidgets = new HashMap<String, Widget>();

    /**
     * Index i here matches index i of rowChecks (when check boxes are on) and grid row i + 1;
     * getSelectedRecords relies on this.
     */
    private final List<R> records = new ArrayList<R>();

    private final List<CheckBox> rowChecks = new ArrayList<CheckBox>();

    /**
     * Cell views of the last render, released before the next render replaces them.
     */
    private final List<View<?>> views = new ArrayList<View<?>>();

    /**
     * Dispatch loops iterate over a copy, so a handler may add handlers while being told.
     */
    private final List<TableViewChangeHandler<K, R>> viewChangeHandlers = new ArrayList<TableViewChangeHandler<K, R>>();

    private SortFeature<K, R> sortFeature;

    private PageFeature pageFeature;

    private DetailFeature<K, R> detailFeature;

    private BookmarkFeature<K, R> bookmarkFeature;

    private WidgetMenuItem.AnchorChangeListener anchorChangeNotifier;

    /**
     * Set only while a detail view is shown and cleared by closeDetailView; getState reads its
     * record's key for the id entry.
     */
    private DetailView<K, R> detailView;

    /**
     * Set once the provider's initialize succeeds; before that refresh does nothing and setAnchor
     * only stores the anchor.
     */
    private boolean initialized;

    /**
     * Null means no anchor waits; a null anchor given to setAnchor is kept as an empty string so
     * it is still applied after initialize.
     */
    private String pendingAnchor;

    /**
     * Only lays out the panels; no provider call is made until initialize.
     */
    public Table(DataProvider<K, R> dataProvider) {
        this.dataProvider = dataProvider;
        initWidget(main);
        setStyleName(STYLE_NAME);
        actionContainer.addStyleName("actions");
        actionContainer.setSpacing(3);
        grid.addStyleName("grid");
        pagePanel.addStyleName("pager");
        pagePanel.setSpacing(3);
        listPanel.add(actionContainer);
        listPanel.add(grid);
        bottomPanel.addStyleName("bottom");
        bottomPanel.add(pagePanel);
        listPanel.add(bottomPanel);
        main.setWidget(listPanel);
    }

    public void addSortFeature(SortFeature<K, R> feature) {
        this.sortFeature = feature;
    }

    public void addPageFeature(PageFeature feature) {
        this.pageFeature = feature;
    }

    public PageFeature getPageFeature() {
        return pageFeature;
    }

    /**
     * buildActions reads this feature only inside initialize, so a feature added later gets no
     * create or delete button.
     */
    public void addDetailFeature(DetailFeature<K, R> feature) {
        this.detailFeature = feature;
    }

    public void addBookmarkFeature(BookmarkFeature<K, R> feature) {
        this.bookmarkFeature = feature;
    }

    public void addTableViewChangeHandler(TableViewChangeHandler<K, R> handler) {
        viewChangeHandlers.add(handler);
    }

    /**
     * @param notifier told of the anchor each time the table's state changes
     */
    public void setAnchorChangeNotifier(WidgetMenuItem.AnchorChangeListener notifier) {
        this.anchorChangeNotifier = notifier;
    }

    /**
     * Puts a widget (an action control) in the row above the table, after the create and delete
     * buttons.
     */
    public void registerWidgetOnActionContainer(Widget widget) {
        // The create and delete buttons are inserted at indexes 0 and 1 when initialize succeeds,
        // so they precede widgets registered before or after.
        actionContainer.add(widget);
    }

    /**
     * @return the row above the table (create and delete buttons, action controls)
     */
    public HorizontalContainer getTopPanel() {
        return actionContainer;
    }

    /**
     * @return the row below the table (the pager)
     */
    public HorizontalContainer getBottomPanel() {
        return bottomPanel;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Initializes the data provider, builds the table and loads the first records (or the state an
     * anchor set before asked for). The callback may be null (screens that need no answer).
     */
    public void initialize(final AsyncCallback<Void> callback) {
        dataProvider.initialize(new AsyncCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                initialized = true;
                buildActions();
                // A stored anchor takes the place of the plain refresh, because applyAnchor ends
                // in showListView (which refreshes) or in a detail view.
                if (pendingAnchor != null) {
                    // Cleared before applying, so the anchor is applied once.
                    String anchor = pendingAnchor;
                    pendingAnchor = null;
                    applyAnchor(anchor);
                } else {
                    refresh();
                }
                // Called once the list load has started; the records arrive later through
                // getRecords' own callback.
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(Throwable caught) {
                if (callback != null) {
                    callback.onFailure(caught);
                }
            }
        });
    }

    /**
     * Loads the records again (the current page and sort) and shows the list.
     */
    public void refresh() {
        if (!initialized) {
            return;
        }
        dataProvider.getRecords(new AsyncCallback<List<R>>() {
            @Override
            public void onSuccess(List<R> result) {
                render(result);
            }

            @Override
            public void onFailure(Throwable caught) {
                // On failure the grid keeps the rows of the last render.
                Window.alert(caught.getMessage());
            }
        });
    }

    /**
     * Back to the first page of the list.
     */
    public void reset() {
        // The sort stays as it is; unlike showListView, no handler or anchor listener is told.
        if (pageFeature != null) {
            pageFeature.setPageNumber(1);
        }
        closeDetailView();
        main.setWidget(listPanel);
        refresh();
    }

    /**
     * @return the records whose check box is ticked, in table order
     */
    public List<R> getSelectedRecords() {
        // With check boxes off rowChecks is empty, so the result is an empty list.
        List<R> selected = new ArrayList<R>();
        for (int i = 0; i < rowChecks.size(); i++) {
            if (rowChecks.get(i).getValue()) {
                selected.add(records.get(i));
            }
        }
        return selected;
    }

    /**
     * @return the widget heading the column, null when the column is not shown
     */
    public Widget getHeaderWidgetForColumn(Column<?, R> column) {
        // render(null) clears the records and rows, so the grid then shows only the header until
        // the next refresh; with no columns headerWidgets stays empty and every call renders
        // again.
        if (headerWidgets.isEmpty()) {
            // asked before the first rows came: the header row is made now
            render((List<R>) null);
        }
        return headerWidgets.get(column.getName());
    }

    /**
     * Shows the detail view of the record (a new one when its key is null).
     */
    public void showDetailView(R record) {
        // The create flag is true when the record does not implement Record or its key is null; a
        // new record whose getKey returns null opens as a create view.
        showDetailView(record, keyOf(record) == null);
    }

    private void showDetailView(final R record, boolean create) {
        // Without a detail feature nothing happens, including no event or anchor change.
        if (detailFeature == null) {
            return;
        }
        // The shown view is released before a new one replaces it.
        closeDetailView();
        detailView = detailFeature.getView(record, new DetailViewCallback<K, R>() {
            @Override
            public void save(final DetailView<K, R> view) {
                // The inputs are written into the record before it is saved; on failure the view
                // stays shown and is told through saveFailed.
                view.commit();
                detailFeature.save(view.getRecord(), new AsyncCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        showListView();
                    }

                    @Override
                    public void onFailure(Throwable caught) {
                        view.saveFailed(caught);
                    }
                });
            }

            @Override
            public void cancel(DetailView<K, R> view) {
                // Inputs are dropped before returning to the list, which loads the records again.
                view.revert();
                showListView();
            }
        });
        Widget widget = detailView.getWidget();
        if (detailView.getStyleName() != null) {
            widget.addStyleName(detailView.getStyleName());
        }
        main.setWidget(widget);
        // Handlers are told after the view's widget is in place.
        TableDetailViewEvent<K, R> event = new TableDetailViewEvent<K, R>(this, record, create);
        for (TableViewChangeHandler<K, R> h : new ArrayList<TableViewChangeHandler<K, R>>(viewChangeHandlers)) {
            h.onShowDetailView(event);
        }
        // detailView is set by now, so the anchor carries the record's key as id.
        notifyAnchor();
    }

    /**
     * Leaves the detail view (if one shows) and shows the list, loaded again.
     */
    public void showListView() {
        // Closing first clears detailView, so the anchor sent below has no id.
        closeDetailView();
        main.setWidget(listPanel);
        TableViewEvent event = new TableViewEvent(this);
        for (TableViewChangeHandler<K, R> h : new ArrayList<TableViewChangeHandler<K, R>>(viewChangeHandlers)) {
            h.onShowListView(event);
        }
        refresh();
        // Sent right after the load starts, with the current page and sort, not after the records
        // arrive.
        notifyAnchor();
    }

    private void closeDetailView() {
        if (detailView != null) {
            detailView.release();
            detailView = null;
        }
    }

    /**
     * Restores the state the anchor names (see {@link #getAnchor()}); without a bookmark feature
     * the list is shown again.
     */
    public void setAnchor(String anchor) {
        // Before initialization only the last anchor set is kept.
        if (!initialized) {
            pendingAnchor = anchor == null ? "" : anchor;
            return;
        }
        applyAnchor(anchor);
    }

    /**
     * Without a bookmark feature the state is empty: page 1, sort unchanged, list shown. For the
     * state page=3, pageSize=20, sort=name with no order, the page size becomes 20, the page 3,
     * and the sort name ascending.
     */
    private void applyAnchor(String anchor) {
        Map<String, String> state = bookmarkFeature == null ? new HashMap<String, String>()
                : bookmarkFeature.parseAnchor(anchor);
        if (pageFeature != null) {
            Integer page = toInt(state.get(ANCHOR_PAGE));
            Integer size = toInt(state.get(ANCHOR_PAGE_SIZE));
            // The size is set before the page number; a missing or unreadable size leaves the
            // current size.
            if (size != null) {
                pageFeature.setPageSize(size);
            }
            // A missing or unreadable page gives 1; any other number, zero or negative included,
            // is passed on unchanged.
            pageFeature.setPageNumber(page == null ? 1 : page);
        }
        // Without a sort entry the current sort stays.
        if (sortFeature != null && state.get(ANCHOR_SORT) != null) {
            sortFeature.setSort(state.get(ANCHOR_SORT), !ORDER_DESC.equals(state.get(ANCHOR_ORDER)));
        }
        String id = state.get(ANCHOR_ID);
        // The id counts only when a key serializer can turn it back into a key; otherwise the list
        // is shown.
        if (id != null && detailFeature != null && detailFeature.getKeySerializer() != null) {
            dataProvider.getRecord(detailFeature.getKeySerializer().fromString(id), new AsyncCallback<R>() {
                @Override
                public void onSuccess(R record) {
                    // A record not found (null) or a failed lookup falls back to the list.
                    if (record != null) {
                        showDetailView(record, false);
                    } else {
                        showListView();
                    }
                }

                @Override
                public void onFailure(Throwable caught) {
                    showListView();
                }
            });
        } else {
            showListView();
        }
    }

    /**
     * @return the anchor of the table's state: page and page size, sort column and order, and the
     *         key of the record shown in the detail view
     */
    public String getAnchor() {
        // Without a bookmark feature the anchor is always empty.
        if (bookmarkFeature == null) {
            return "";
        }
        return bookmarkFeature.buildAnchor(getState());
    }

    Map<String, String> getState() {
        // The LinkedHashMap keeps the order page, pageSize, sort, order, id for buildAnchor.
        Map<String, String> state = new LinkedHashMap<String, String>();
        if (pageFeature != null) {
            state.put(ANCHOR_PAGE, String.valueOf(pageFeature.getPageNumber()));
            state.put(ANCHOR_PAGE_SIZE, String.valueOf(pageFeature.getPageSize()));
        }
        // Sort entries are written only when a sort column is set.
        if (sortFeature != null && sortFeature.getSortColumnName() != null) {
            state.put(ANCHOR_SORT, sortFeature.getSortColumnName());
            state.put(ANCHOR_ORDER, sortFeature.isAscending() ? ORDER_ASC : ORDER_DESC);
        }
        // A create view of a record with a null key writes no id.
        if (detailView != null && detailFeature != null && detailFeature.getKeySerializer() != null) {
            K key = keyOf(detailView.getRecord());
            if (key != null) {
                state.put(ANCHOR_ID, detailFeature.getKeySerializer().toString(key));
            }
        }
        return state;
    }

    private void notifyAnchor() {
        // Both a listener and a bookmark feature are needed; otherwise no anchor is sent.
        if (anchorChangeNotifier != null && bookmarkFeature != null) {
            anchorChangeNotifier.anchorChanged(getAnchor());
        }
    }

    @SuppressWarnings("unchecked")
    private K keyOf(R record) {
        // Records that do not implement Record have no key here.
        if (record instanceof Record) {
            return ((Record<K>) record).getKey();
        }
        return null;
    }

    /**
     * Trims before parsing: " 7 " gives 7, while "7a", a value beyond int range or null give null.
     */
    private static Integer toInt(String s) {
        if (s == null) {
            return null;
        }
        try {
            return Integer.valueOf(Integer.parseInt(s.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void buildActions() {
        if (detailFeature == null) {
            return;
        }
        // Create goes to index 0 and delete to 1, or to 0 when no create button is shown.
        int at = 0;
        if (detailFeature.showCreateButton()) {
            Button create = new Button(constants.createButton(), new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    detailFeature.getNew(new AsyncCallback<R>() {
                        @Override
                        public void onSuccess(R record) {
                            // A record from getNew always opens as a create view, whatever its
                            // key.
                            showDetailView(record, true);
                        }

                        @Override
                        public void onFailure(Throwable caught) {
                            Window.alert(caught.getMessage());
                        }
                    });
                }
            });
            actionContainer.insert(create, at++);
        }
        if (detailFeature.showDeleteButton()) {
            Button delete = new Button(constants.deleteButton(), new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    deleteSelected();
                }
            });
            actionContainer.insert(delete, at);
        }
    }

    private void deleteSelected() {
        List<R> selected = getSelectedRecords();
        // With nothing ticked, or with check boxes off, an alert is shown and nothing is deleted.
        if (selected.isEmpty()) {
            Window.alert(constants.noRecordSelected());
            return;
        }
        if (!Window.confirm(constants.deleteConfirmation())) {
            return;
        }
        detailFeature.delete(selected, new AsyncCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // Reloads the same page; the page number is not changed even if that page is now
                // empty.
                refresh();
            }

            @Override
            public void onFailure(Throwable caught) {
                Window.alert(caught.getMessage());
            }
        });
    }

    /**
     * Views are released and all parallel state cleared before the grid is rebuilt, so nothing
     * from the last render remains.
     */
    private void render(List<R> result) {
        for (View<?> v : views) {
            v.release();
        }
        views.clear();
        records.clear();
        rowChecks.clear();
        headerWidgets.clear();
        grid.removeAllRows();
        if (result != null) {
            records.addAll(result);
        }
        List<Column<?, R>> columns = dataProvider.getColumns();
        boolean checks = dataProvider.isCheckboxEnabled();
        int col = 0;
        if (checks) {
            // A click copies its value to the row boxes present at that moment; ticking single
            // rows does not update it.
            final CheckBox all = new CheckBox();
            all.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    for (CheckBox cb : rowChecks) {
                        cb.setValue(all.getValue());
                    }
                }
            });
            grid.setWidget(0, col++, all);
        }
        for (final Column<?, R> column : columns) {
            Widget header = createHeader(column);
            headerWidgets.put(column.getName(), header);
            grid.setWidget(0, col++, header);
        }
        // Row 0 exists only when it received a widget, that is, with check boxes or at least one
        // column.
        if (grid.getRowCount() > 0) {
            grid.getRowFormatter().addStyleName(0, "header");
        }
        for (int row = 0; row < records.size(); row++) {
            final R record = records.get(row);
            col = 0;
            if (checks) {
                CheckBox cb = new CheckBox();
                rowChecks.add(cb);
                grid.setWidget(row + 1, col++, cb);
            }
            for (Column<?, R> column : columns) {
                View<?> view = column.getView(record);
                Widget cell;
                // A column without a view gets an empty label, which a detail link turns into an
                // anchor with empty text.
                if (view == null) {
                    cell = new Label("");
                } else {
                    views.add(view);
                    cell = view.getWidget();
                    if (view.getStyleName() != null) {
                        // The view's style and the column's cell style are both added to the same
                        // cell.
                        grid.getCellFormatter().addStyleName(row + 1, col, view.getStyleName());
                    }
                }
                if (column instanceof ColumnBase && ((ColumnBase<?, R>) column).getCellStyle() != null) {
                    grid.getCellFormatter().addStyleName(row + 1, col, ((ColumnBase<?, R>) column).getCellStyle());
                }
                // linkTo may return a new widget in place of the view's.
                if (detailFeature != null && detailFeature.hasDetailLink(column)) {
                    cell = linkTo(cell, record);
                }
                grid.setWidget(row + 1, col++, cell);
            }
            // Counted from the first record, so grid row 1 is even, row 2 odd.
            grid.getRowFormatter().addStyleName(row + 1, row % 2 == 0 ? "even" : "odd");
        }
        // The pager is rebuilt after each render, reading the count the provider set on the page
        // feature while fetching.
        renderPager();
    }

    private Widget linkTo(Widget cell, final R record) {
        // A Label (or a subclass) becomes an anchor with the same text; any other widget keeps its
        // place and gets a click handler on its element.
        String text = cell instanceof Label ? ((Label) cell).getText() : null;
        if (text == null) {
            cell.addDomHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    showDetailView(record, false);
                }
            }, ClickEvent.getType());
            return cell;
        }
        Anchor link = new Anchor(text);
        link.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Keeps the browser from acting on the link itself, so only the detail view opens.
                event.preventDefault();
                showDetailView(record, false);
            }
        });
        return link;
    }

    private Widget createHeader(final Column<?, R> column) {
        // A null display name gives an empty header text.
        String text = column.getDisplayName() == null ? "" : column.getDisplayName();
        if (sortFeature == null || !sortFeature.isSortable(column)) {
            return new Label(text);
        }
        if (column.getName().equals(sortFeature.getSortColumnName())) {
            // Only the sorted column gets an arrow, up for ascending and down for descending; the
            // next render redraws it.
            text = text + (sortFeature.isAscending() ? " \u25B2" : " \u25BC");
        }
        Anchor header = new Anchor(text);
        header.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                event.preventDefault();
                // The sort feature toggles the order or starts ascending; the list goes back to
                // page 1 because the old page number does not match the new order.
                sortFeature.sortBy(column.getName());
                if (pageFeature != null) {
                    pageFeature.setPageNumber(1);
                }
                refresh();
                notifyAnchor();
            }
        });
        return header;
    }

    private void renderPager() {
        pagePanel.clear();
        // With no page feature the count is the rows on screen; with one, a count of -1 (unknown)
        // shows no label.
        if (dataProvider.isRecordCountEnabled() && (pageFeature == null || pageFeature.getRecordCount() >= 0)) {
            int count = pageFeature == null ? records.size() : pageFeature.getRecordCount();
            pagePanel.add(new Label(constants.recordsLabel() + ": " + count));
        }
        if (pageFeature == null) {
            return;
        }
        // Captured at render time, so the buttons go to the page before or after the one shown.
        final int page = pageFeature.getPageNumber();
        Button previous = new Button(constants.previousPage(), new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                goToPage(page - 1);
            }
        });
        // Disabled on page 1, so previous never asks for page 0 from a page-1 render.
        previous.setEnabled(page > 1);
        Button next = new Button(constants.nextPage(), new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                goToPage(page + 1);
            }
        });
        next.setEnabled(hasNextPage(pageFeature));
        pagePanel.add(previous);
        pagePanel.add(new Label(constants.pageLabel() + " " + page));
        pagePanel.add(next);
    }

    /**
     * @return whether a page follows the one shown: by the record count when the provider told it,
     *         else as the provider said
     */
    static boolean hasNextPage(PageFeature pageFeature) {
        // With page 2, size 20 and 45 records, 40 < 45 gives true; with 40 records, false. The
        // product is taken as long so large pages cannot overflow int.
        int count = pageFeature.getRecordCount();
        if (count >= 0) {
            return (long) pageFeature.getPageNumber() * pageFeature.getPageSize() < count;
        }
        // When no count is known, the flag the provider set decides.
        return pageFeature.hasMorePages();
    }

    private void goToPage(int page) {
        // Set without a range check; the buttons' enabled states keep clicks within range.
        pageFeature.setPageNumber(page);
        refresh();
        notifyAnchor();
    }
}
