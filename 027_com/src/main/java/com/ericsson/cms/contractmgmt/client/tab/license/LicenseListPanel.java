/*
 * Builds the license list screen: a vertical container that stacks a header, a success panel, an
 * error panel and a table whose rows come from a LicenseDataProvider. The provider is created
 * first because the table, the page and sort features, and the busy notifier all need it. The
 * table's view-change events keep the header's label and icon in step with whether the list, a
 * create form or an edit form is showing. Other code reaches the table, the message panels and the
 * anchor listener through getters.
 */
package com.ericsson.cms.contractmgmt.client.tab.license;

import com.ericsson.cms.contractmgmt.client.ContractComponentConstants;
import com.ericsson.cms.contractmgmt.client.tab.ErrorPanel;
import com.ericsson.cms.contractmgmt.client.tab.SuccessPanel;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Image;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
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
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.BookmarkFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.PageFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.SortFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

public class LicenseListPanel extends Composite {

	private LicenseDataProvider dataProvider;
	private PageFeature pageFeature;
	private SortFeatureImpl<Long, UiLicenseRecord> sortFeature;
	private LicenseDetailFeature detailFeature;
	private BookmarkFeature bookmarkFeature;
	private WidgetMenuItem.AnchorChangeListener anchorChangeListener;
	
	private VerticalContainer mainContainer;
	private Table<Long, UiLicenseRecord> table;
	/**
	 * One indicator is shared by the provider's busy notifier and by showBusyIndicator and
	 * hideBusyIndicator, so any of them can hide what another showed.
	 */
	private BusyIndicator busyIndicator = new BusyIndicator();
	private HeaderPanel header;
    private final SuccessPanel successPanel = new SuccessPanel();
    private final ErrorPanel errorPanel = new ErrorPanel();

    /**
     * GWT.create generates the localized constants implementation at compile time; it supplies
     * every heading shown in the header.
     */
    private ContractComponentConstants constants = GWT.create(ContractComponentConstants.class);
    private static final int SPACING = 2;
	private static final String STYLE_NAME = "content-ContractPanel";
	private String IMAGE_URL = "cms_contractmgmt_ui/images/ico_contracts.png";
	private String STYLE_HEADER_IMAGE = "nwt-HeaderPanel-image";

	public LicenseListPanel() {
		// The provider takes this panel as a constructor argument, so it exists before any widget
		// does. The notifier below lets it center the busy indicator while it loads and hide it
		// afterwards.
		dataProvider = new LicenseDataProvider(this);
		dataProvider.setBusyNotifier(new LicenseDataProvider.IBusyNotifier() {

			public void startingToBeBusy() {
				busyIndicator.center();
			}

			public void doneBeingBusy() {
				busyIndicator.hide();
			}
		});
		init();
	}
	
	public SuccessPanel getSuccessPanel() {
		return successPanel;
	}
	
	public ErrorPanel getErrorPanel() {
		return errorPanel;
	}

	private void init() {
		initWidgets();
		// setContainers must run after initWidgets, because the header, table and container fields
		// stay null until initWidgets creates them.
		setContainers();
	}
	
    private void setContainers() {
        mainContainer.add(header);
        mainContainer.add(successPanel);
        mainContainer.add(errorPanel);
        mainContainer.add(table);
	}
    
	private void initWidgets() {
		mainContainer = new VerticalContainer();
		mainContainer.setSpacing(SPACING);
		mainContainer.setStylePrimaryName(STYLE_NAME);
		// Composite needs initWidget called once before the panel is used; the container is
		// attached empty and filled later by setContainers.
		initWidget(mainContainer);
		
		header = new HeaderPanel("");

		// A single image instance is captured by both handler methods and reset on the header
		// after every label change.
		final Image image = new Image(IMAGE_URL);
		image.setStyleName(STYLE_HEADER_IMAGE);
		
		table = new Table<Long, UiLicenseRecord>(dataProvider);
		table.addTableViewChangeHandler(new TableViewChangeHandler<Long, UiLicenseRecord>() {
			
			public void onShowDetailView(TableDetailViewEvent<Long, UiLicenseRecord> event) {
				if (event.isCreateView()) {
					header.setLabel(constants.licenseCreateHeading());
				} else {
					// The edit heading gets the license name appended after a space, for example a
					// heading "Edit License" and a name "Gold" give "Edit License Gold".
					header.setLabel(constants.licenseViewEditHeading() + " " + event.getRecord().getLicense().getName());
				}
				header.setImage(image);
			}

			public void onShowListView(final TableViewEvent event) {
				header.setLabel(constants.licenseListHeading());
				header.setImage(image);
			}
		});
		
		/* set up paging */
		pageFeature = new PageFeatureImpl();
		// The same PageFeature instance goes to the provider here and to the table below, so both
		// see one paging state.
		dataProvider.setParentPageFeature(pageFeature);
		
		/* set up sort */
		sortFeature = new SortFeatureImpl<Long, UiLicenseRecord>(dataProvider.getDefaultSortColumn(),
				                                                 SortOrder.ASCENDING);
		// Every column the provider lists is registered as sortable, and the table starts sorted
		// on the provider's default column in ascending order.
		for (Column<?, UiLicenseRecord> col : dataProvider.getSortColumns())
			sortFeature.addSortableColumn(col);
		dataProvider.setParentSortFeature(sortFeature);
		
		/* set up detail view */
		detailFeature = new LicenseDetailFeature(this);
		
		/* set up bookmark */
		bookmarkFeature = new BookmarkFeatureImpl();
		
		/* add features and initialize */
		table.addSortFeature(sortFeature);
		table.addPageFeature(pageFeature);
		table.addDetailFeature(detailFeature);
		table.addBookmarkFeature(bookmarkFeature);
		// Initialization runs only after all four features are added, so the table starts with
		// paging, sorting, detail view and bookmarks in place.
		table.initialize(new NeptuneAsyncCallback<Void>() {

			public void onNeptuneFailure(final Throwable caught) {
			}

			public void onNeptuneSuccess(final Void result) {
			}
		});
		
		// Created last, with a reference to the finished panel, and handed out through
		// getAnchorChangeListener.
		anchorChangeListener = new LicenseAnchorChangeListener(this);
	}
	
	public Table<Long, UiLicenseRecord> getLicenseTable() {
		return table;
	}

	public WidgetMenuItem.AnchorChangeListener getAnchorChangeListener() {
		return anchorChangeListener;
	}


	/**
	 * Sets the notifier on the table, so the table reports its own anchor changes back to the
	 * given listener.
	 */
	public void setReverseAnchorChangeListener(WidgetMenuItem.AnchorChangeListener reverseAnchorChangeListener) {
		table.setAnchorChangeNotifier(reverseAnchorChangeListener);
	}
	
	
	/**
	 * Empties both message panels, for example before a new action reports its result.
	 */
	public void clearMessages() {
		successPanel.reset();
		errorPanel.reset();
	}
	
	public void showBusyIndicator() {
		busyIndicator.center();
	}
	
	public void hideBusyIndicator() {
		busyIndicator.hide();
	}

}
