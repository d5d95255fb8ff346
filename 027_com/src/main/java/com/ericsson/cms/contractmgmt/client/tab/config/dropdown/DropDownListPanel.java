/*
 * Builds a drop-down list page with success and error panels over a table driven by the given
 * DropDownDataProvider, plus a busy indicator that the provider drives through its notifier. The
 * constructor wires the provider first with the busy notifier, the page feature and the sort
 * feature. It then adds paging, sorting and bookmarking to the table and starts initialization at
 * once, unlike the lazily loaded configurable field page. Last it creates a
 * DropDownAnchorChangeListener for this panel, returned by getAnchorChangeListener.
 */
package com.ericsson.cms.contractmgmt.client.tab.config.dropdown;

import com.ericsson.cms.contractmgmt.client.model.UiKeyNameRecord;
import com.ericsson.cms.contractmgmt.client.tab.ErrorPanel;
import com.ericsson.cms.contractmgmt.client.tab.SuccessPanel;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SortOrder;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.BookmarkFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.PageFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.SortFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * A drop-down list page (currencies, devices, content providers...): its messages and the paged,
 * sortable, bookmarkable table of the list's records, loaded by the page's data provider.
 */
public class DropDownListPanel<R extends UiKeyNameRecord> extends Composite {

	private static final int SPACING = 2;
	private static final String STYLE_NAME = "content-DropDownPanel";

	private final SuccessPanel successPanel = new SuccessPanel();
	private final ErrorPanel errorPanel = new ErrorPanel();
	private final BusyIndicator busyIndicator = new BusyIndicator();
	private final Table<Long, R> table;
	private final WidgetMenuItem.AnchorChangeListener anchorChangeListener;

	public DropDownListPanel(DropDownDataProvider<R> dataProvider) {
		VerticalContainer mainContainer = new VerticalContainer();
		mainContainer.setSpacing(SPACING);
		mainContainer.setStylePrimaryName(STYLE_NAME);
		initWidget(mainContainer);

		// The notifier is set before the table is created and initialized, so any load the
		// provider starts from then on drives this panel's indicator.
		dataProvider.setBusyNotifier(new DropDownDataProvider.IBusyNotifier() {
			public void startingToBeBusy() {
				busyIndicator.center();
			}

			public void doneBeingBusy() {
				busyIndicator.hide();
			}
		});
		table = new Table<Long, R>(dataProvider);
		PageFeatureImpl pageFeature = new PageFeatureImpl();
		// The provider holds the same page feature instance that is added to the table below.
		dataProvider.setParentPageFeature(pageFeature);
		// The default sort is the first column, ascending. get(0) is safe because the base
		// provider's constructor always adds the name column first.
		SortFeatureImpl<Long, R> sortFeature = new SortFeatureImpl<Long, R>(dataProvider.getColumns().get(0),
				SortOrder.ASCENDING);
		// The provider is fully constructed before it reaches this constructor, so subclass
		// columns are already in the list and become sortable too.
		for (Column<?, R> column : dataProvider.getColumns()) {
			sortFeature.addSortableColumn(column);
		}
		dataProvider.setParentSortFeature(sortFeature);
		table.addSortFeature(sortFeature);
		table.addPageFeature(pageFeature);
		table.addBookmarkFeature(new BookmarkFeatureImpl<Long, R>());
		// Initialization starts as soon as the panel is built. A failure is shown in the error
		// panel, and success needs no further step.
		table.initialize(new NeptuneAsyncCallback<Void>() {
			@Override
			public void onNeptuneFailure(Throwable caught) {
				errorPanel.showMessage(caught.getLocalizedMessage());
			}

			@Override
			public void onNeptuneSuccess(Void result) {
			}
		});

		mainContainer.add(successPanel);
		mainContainer.add(errorPanel);
		mainContainer.add(table);
		// The anchor listener is created last, after the table it works on exists.
		anchorChangeListener = new DropDownAnchorChangeListener(this);
	}

	public Table<Long, R> getTable() {
		return table;
	}

	public SuccessPanel getSuccessPanel() {
		return successPanel;
	}

	public ErrorPanel getErrorPanel() {
		return errorPanel;
	}

	public WidgetMenuItem.AnchorChangeListener getAnchorChangeListener() {
		return anchorChangeListener;
	}
}
