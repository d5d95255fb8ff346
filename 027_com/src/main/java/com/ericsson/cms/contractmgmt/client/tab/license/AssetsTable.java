/*
 * Builds the assets section of a license detail view: a radio button, a table of the license's
 * assets and an add button. For a saved license it sends the keys in the license's asset list to
 * the contract service, replaces that list with the returned assets and builds the table from
 * them; selecting the radio later re-shows that table. Whether the radio, add button, asset links
 * and delete icons appear depends on ClientAuthorizationManager permissions. Deleting a row
 * removes it on screen at once, then from the license on the server and, after success, locally.
 */
package com.ericsson.cms.contractmgmt.client.tab.license;

import com.ericsson.cms.contractmgmt.client.ContractComponentConstants;
import com.ericsson.cms.contractmgmt.client.ContractComponentMessages;
import com.ericsson.cms.contractmgmt.client.HelpWidget;
import com.ericsson.cms.contractmgmt.client.model.UiAsset;
import com.ericsson.cms.contractmgmt.client.model.UiLicense;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerService;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.RadioButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Assets table panel in license detail view, with the columns
 * ID, PAID and Title Brief
 */
public class AssetsTable extends VerticalContainer {

// ------------------------------ FIELDS ------------------------------

    /**
     * assets table style
     */
    private static final String TABLE_STYLE = "contract-table";
    /**
     * asset table header row style
     */
    private static final String ROW_HEADER_STYLE = "contract-table-row-header";
    /**
     * remove asset image
     */
    private static final String DELETE_IMAGE = "cms_contractmgmt_ui/images/delete.png";
    /**
     * remove asset image style
     */
    private static final String DELETE_CELL_STYLE = "contract-table-cell-body-delete";

    /**
     * table
     */
    private FlexTableContainer table;
    /**
     * add button
     */
    private ButtonWidget addAssetsButton;

    /**
     * table container
     */
    private VerticalContainer tableContainer;

    /**
     * buttons container
     */
    private HorizontalContainer buttonsContainer;

    /**
     * The license being shown; this widget reads and rewrites its asset list and allAssets flag in
     * place.
     */
    private final UiLicense uiLicense;
    /**
     * busy indicator
     */
    private final BusyIndicator busyIndicator = new BusyIndicator();

	/**
	 * The service proxy and text resources are created by GWT deferred binding, once per widget.
	 */
	private final IContractManagerServiceAsync contractManagerService = (IContractManagerServiceAsync) GWT.create(IContractManagerService.class);
	private final ContractComponentConstants constants = (ContractComponentConstants) GWT.create(ContractComponentConstants.class);
	private final ContractComponentMessages messages = (ContractComponentMessages) GWT.create(ContractComponentMessages.class);
	
	public AssetsTable(UiLicense uiLicense) {
        this.uiLicense = uiLicense;
        init();
    }

    /**
     * Initialize widget
     */
    private void init() {
        // Selecting the radio rebuilds the table area; deselecting it does nothing.
        final RadioButtonWidget assetsInLicenseSelect = new RadioButtonWidget("assets", constants.select());
        assetsInLicenseSelect.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
            public void onValueChange(ValueChangeEvent<Boolean> event) {
                if (event.getValue()) {
                    showAssetsTable();
                }
            }
        });
        // A null key marks a license not yet saved, which needs create rather than modify
        // permission for the radio row to appear.
        boolean isCreating = uiLicense.getKey() == null;
        if ((isCreating && ClientAuthorizationManager.isAuthorized(new String[]{"ContractManager_Create"})) ||
                (!isCreating && ClientAuthorizationManager.isAuthorized(new String[]{"ContractManager_Modify"}))) {

            final HorizontalContainer assets = createRadioContainer(assetsInLicenseSelect);
            if (uiLicense.getKey() == null) {
                // The extra help widget appears only while the license is unsaved.
                assets.add(new HelpWidget(messages.assetsSelectionAfterSave()));
            }
            add(assets);
        }
        // This is set after createRadioContainer, so the radio starts selected but locked; only a
        // saved license unlocks it below.
        assetsInLicenseSelect.setValue(true);
        assetsInLicenseSelect.setEnabled(false);

        // Both containers stay empty until the asset fetch or a radio selection fills them.
        tableContainer = new VerticalContainer();
        add(tableContainer);
        buttonsContainer = new HorizontalContainer();
        add(buttonsContainer);

        if (uiLicense.getKey() != null) {
            assetsInLicenseSelect.setEnabled(true);

            // An empty asset list is treated as all assets: the radio is off and allAssets is
            // true, so the fetch callback shows the none label instead of the table. For example,
            // zero assets gives the label, while two assets give a two-row table with buttons.
            if (uiLicense.getAssetList().isEmpty()) {
                assetsInLicenseSelect.setValue(false);
                uiLicense.setAllAssets(true);
            } else {
                assetsInLicenseSelect.setValue(true);
                uiLicense.setAllAssets(false);
            }
            addAssetsButton = new ButtonWidget(constants.addButtonName(), new ClickHandler() {
                public void onClick(ClickEvent event) {
                    // Navigates with a history token carrying this license's key; for example,
                    // licenseId 12 gives "Content.Search?licenseId=12".
                    History.newItem("Content.Search?licenseId=" + uiLicense.getKey());
                }
            });
            addAssetsButton.removeStyleName("gwt-Button");
            addAssetsButton.addStyleName("ebBtn");
            addAssetsButton.addStyleName("addgreen_button_icon");

            // Only the keys are sent; the service returns full asset objects for them.
            final List<Long> titleIds = new ArrayList<>();
            for (final UiAsset uiAsset : uiLicense.getAssetList()) {
                titleIds.add(uiAsset.getKey());
            }
            busyIndicator.center();
            contractManagerService.getAssets(titleIds, new NeptuneAsyncCallback<List<UiAsset>>() {
                // On failure only the busy indicator is hidden, so no table is built and the
                // containers stay empty.
                public void onNeptuneFailure(Throwable caught) {
                    busyIndicator.hide();
                }

                public void onNeptuneSuccess(List<UiAsset> uiAssets) {
                    // The contents are swapped inside the existing list object, so anything
                    // holding that list sees the fetched assets.
                    uiLicense.getAssetList().clear();
                    uiLicense.getAssetList().addAll(uiAssets);
                    // The table is built even when it is not shown, so a later radio selection can
                    // display it.
                    table = prepareTable(uiAssets);
                    // A null allAssets flag also counts as all assets here.
                    if (uiLicense.getAllAssets() == null || uiLicense.getAllAssets()) {
                        tableContainer.add(new LabelWidget(constants.none()));
                    } else {
                        tableContainer.add(table);
                        addButtons();
                    }
                    busyIndicator.hide();
                }
            });
        } else {
            // For an unsaved license there is no fetch and no table, and allAssets is set to
            // false.
            uiLicense.setAllAssets(false);
        }

        // Without modify permission the radio stays locked, even for a saved license.
        if (!ClientAuthorizationManager.isAuthorized(new String[]{"ContractManager_Modify"})) {
            assetsInLicenseSelect.setEnabled(false);
        }
    }

    /**
     * Adds the add assets button to the button container
     */
    private void addButtons() {
        // The add button is shown only to users with modify permission.
        if (ClientAuthorizationManager.isAuthorized(new String[]{"ContractManager_Modify"})) {
            buttonsContainer.add(addAssetsButton);
        }
    }

    /**
     * Removes selected assets from license on server side and after that removes them from the license asset list
     *
     * @param uiLicense license for which assets should be removed
     */
    private void removeAssetsFromLicense(final UiLicense uiLicense, final List<Long> assetsToRemove) {
        // The row has already left the table when this runs; the local asset list changes only
        // after the server call succeeds.
        busyIndicator.center();
        contractManagerService.removeAssetsFromLicense(uiLicense.getKey(), assetsToRemove, new NeptuneAsyncCallback<Void>() {
            public void onNeptuneFailure(Throwable caught) {
                busyIndicator.hide();
            }

            public void onNeptuneSuccess(Void result) {
                for (Long assetIdToRemove : assetsToRemove) {
                    // Removes only the first asset with a matching key. The break leaves the
                    // for-each loop right after the removal, because continuing to iterate a list
                    // after removing from it this way can throw ConcurrentModificationException.
                    for (UiAsset uiAsset : uiLicense.getAssetList()) {
                        if (uiAsset.getKey().equals(assetIdToRemove)) {
                            uiLicense.getAssetList().remove(uiAsset);
                            break;
                        }
                    }
                }
                busyIndicator.hide();
            }
        });
    }

    /**
     * Creates radio button containers
     *
     * @param selectRadio
     * @return
     */
    private HorizontalContainer createRadioContainer(RadioButtonWidget selectRadio) {
        final HorizontalContainer container = new HorizontalContainer();
        // Marks the radio selected; init sets its value again afterwards.
        selectRadio.setValue(true);
        container.add(selectRadio);
        addSpace(container);
        return container;
    }

    /**
     * Adds spacer to the panel
     */
    private void addSpace(HorizontalContainer container) {
        if (container != null) {
            // The spacer is an empty label in a cell 10 wide, giving a gap after the radio; a null
            // container is ignored.
            final HorizontalPanel space = new HorizontalPanel();
            LabelWidget label = new LabelWidget();
            space.add(label);
            space.setCellWidth(label, "10");
            container.add(space);
        }
    }

    /**
     * @return always false
     */
    public boolean allAssetsSelected() {
        return false;
    }


    /**
     * Prepared horizontal table panel
     *
     * @param uiAssets    assets to display in table
     */
    private FlexTableContainer prepareTable(List<UiAsset> uiAssets) {
        FlexTableContainer flexTable = new FlexTableContainer();
        flexTable.setStylePrimaryName(TABLE_STYLE);

        int rowIndex = 0;
        int columnIndex = 0;

        // Row 0 is the header, with three columns: title ID, package asset ID and title brief.
        flexTable.getRowFormatter().addStyleName(rowIndex, "table-header-row");
        flexTable.getRowFormatter().addStyleName(rowIndex, ROW_HEADER_STYLE);
        flexTable.setWidget(rowIndex, columnIndex++, createHeaderLabel(constants.licenseTitleIdColumn()));
        flexTable.setWidget(rowIndex, columnIndex++, createHeaderLabel(constants.licensePackageAssetIdColumn()));
        flexTable.setWidget(rowIndex, columnIndex++, createHeaderLabel(constants.licenseTitleBriefColumn()));

        HTMLTable.CellFormatter cellFormatter = flexTable.getCellFormatter();

        for(final UiAsset uiAsset : uiAssets){
            // Each asset is appended after the current last row, so data rows start at 1. Row 1
            // gets the odd style, row 2 the even style, and so on.
            rowIndex = flexTable.getRowCount();
            columnIndex = 0;
            flexTable.insertRow(rowIndex);
            String styleName = (rowIndex % 2 == 0) ? "table-data-even-row" : "table-data-odd-row";
            flexTable.getRowFormatter().setStyleName(rowIndex, styleName);

            LabelWidget idLabel = new LabelWidget(uiAsset.getKey().toString());
            // With asset view permission the ID becomes a link to a history token built from the
            // asset key; for example, key 5 gives "Content.Search.Id=5". Otherwise the ID is plain
            // text.
            if (ClientAuthorizationManager.isAuthorized(new String[]{"AssetManagement_View"})) {
                idLabel.setStyleName("table-data-link");
                idLabel.addClickHandler(new ClickHandler() {
                    public void onClick(final ClickEvent event) {
                        History.newItem("Content.Search.Id=" + uiAsset.getKey());
                    }
                });
            } else {
                idLabel.addStyleName("table-data-text");
            }
            flexTable.setWidget(rowIndex, columnIndex, idLabel);
            cellFormatter.addStyleName(rowIndex, columnIndex, "nwt-TableColumnPanel-dataCell");
            columnIndex++;
            // The package asset ID and the name fill columns 1 and 2.
            addDataCellToTable(flexTable, rowIndex, columnIndex, uiAsset.getPackageAssetId(), cellFormatter, "nwt-TableColumnPanel-dataCell-text");
            columnIndex++;
            addDataCellToTable(flexTable, rowIndex, columnIndex, uiAsset.getName(), cellFormatter, "nwt-TableColumnPanel-dataCell-text");
            columnIndex++;

            // A fourth delete column is added only for users with modify permission; the header
            // has no cell above it.
            if (ClientAuthorizationManager.isAuthorized(new String[]{"ContractManager_Modify"})) {
                //add delete column
                final Image removeButton = new Image(DELETE_IMAGE);
                removeButton.addClickHandler(new ClickHandler() {
                    public void onClick(final ClickEvent event) {
                        // After confirmation, the row to delete is found from the click event
                        // rather than the loop's rowIndex, because earlier deletions shift later
                        // rows up. For example, after row 1 is deleted, the asset first put in row
                        // 3 sits in row 2.
                        if (Window.confirm(messages.deleteRecordConfirmation())) {
                            final List<Long> assetsToRemove = new ArrayList<>();
                            final int rowIndex = flexTable.getCellForEvent(event).getRowIndex();
                            assetsToRemove.add(uiAsset.getKey());
                            flexTable.removeRow(rowIndex);
                            removeAssetsFromLicense(uiLicense, assetsToRemove);
                        }
                    }
                });
                flexTable.setWidget(rowIndex, columnIndex, removeButton);
                flexTable.getCellFormatter().setStyleName(rowIndex, columnIndex, DELETE_CELL_STYLE);
                columnIndex++;
            }
            rowIndex++;
        }
        return flexTable;
    }

    /**
     * Places a text label in the cell and adds both the shared data cell style and the given
     * style.
     */
    private void addDataCellToTable(FlexTableContainer table, int rowIndex, int columnIndex, String version, HTMLTable.CellFormatter cellFormatter, String style) {
        table.setWidget(rowIndex, columnIndex, createDataCellLabel(version));
        cellFormatter.addStyleName(rowIndex, columnIndex, "nwt-TableColumnPanel-dataCell");
        cellFormatter.addStyleName(rowIndex, columnIndex, style);
    }

    private Widget createHeaderLabel(String text) {
        LabelWidget label = new LabelWidget(text);
        // addStyleName keeps the label's existing styles, while createDataCellLabel uses
        // setStyleName, which replaces them.
        label.addStyleName("table-header-nonSortable-text");
        return label;
    }

    private Widget createDataCellLabel(String text) {
        LabelWidget label = new LabelWidget(text);
        label.setStyleName("nwt-TableColumnPanel-dataCell-text");
        return label;
    }

    /**
     * Show table panel and buttons
     */
    private void showAssetsTable() {
        // Clearing both containers first keeps repeated selections from stacking copies; the table
        // re-added is the one built by the fetch callback.
        tableContainer.clear();
        buttonsContainer.clear();
        tableContainer.add(table);
        addButtons();
    }
}
