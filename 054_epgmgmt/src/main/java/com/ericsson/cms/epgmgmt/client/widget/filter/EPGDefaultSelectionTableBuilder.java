/*
 * Builds the columns of a GWT CellTable of UIFilterEntity rows for a filter selection popup: a
 * checkbox column tied to a shared SelectionModel, then sortable id, name, optional third-filter
 * and secondary-filter text columns. The constructor only stores its collaborators, and
 * initTableColumns must be called once to add the columns in that left-to-right order. Every sort
 * handler sorts the same list held by the PaginationDataProvider's inner data provider. columnName
 * supplies the header texts by index, so it needs at least three entries, and a fourth entry turns
 * on the extra column.
 */
package com.ericsson.cms.epgmgmt.client.widget.filter;

import com.ericsson.cms.epgmgmt.client.model.UIFilterEntity;
import com.ericsson.cms.epgmgmt.client.publisher.PaginationDataProvider;
import com.ericsson.cms.epgmgmt.client.publisher.TitleTextCell;
import com.google.gwt.cell.client.CheckboxCell;
import com.google.gwt.cell.client.TextCell;
import com.google.gwt.cell.client.ValueUpdater;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.ColumnSortEvent.ListHandler;
import com.google.gwt.user.cellview.client.RowStyles;
import com.google.gwt.user.client.ui.HasAlignment;
import com.google.gwt.view.client.SelectionModel;

import java.util.Comparator;
import java.util.List;

public class EPGDefaultSelectionTableBuilder {
	/**
	 * Column widths in pixels, passed with Unit.PX to setColumnWidth; the third-filter column
	 * reuses COLUMN_THE_SEC_FILTER_WIDTH rather than having its own width.
	 */
	protected static final int COLUMN_ID_WIDTH = 20;
	protected static final int COLUMN_NAME_WIDTH = 45;
	protected static final int COLUMN_CHECKBOX_WIDTH = 12;
	protected static final int COLUMN_THE_SEC_FILTER_WIDTH = 26;

	protected static final String STYLE_CELLTABLE = "epg-exportsetting-cellTable";
	protected static final String STYLE_CELLTABLE_CELL = "epg-exportsetting-cellTableCell";
	
	/**
	 * Header texts by position: 0 for id, 1 for name, 2 for the secondary filter and 3 for the
	 * third filter. They are read with get(), so a list with fewer than three entries makes
	 * initTableColumns throw IndexOutOfBoundsException.
	 */
	private final List<String> columnName;
	protected CellTable<UIFilterEntity> cellTable;
	private SelectionModel<UIFilterEntity> selectionModel;
	private PaginationDataProvider dataProvider;
	/**
	 * Header of the checkbox column; handleSelectAllEvent replaces its updater so that ticking it
	 * selects or clears the rows on screen.
	 */
	private CheckBoxHeader checkBoxHeader;

	public EPGDefaultSelectionTableBuilder(List<String> columnName,
			CellTable<UIFilterEntity> table,
			SelectionModel<UIFilterEntity> selectionModel,
			PaginationDataProvider dataProvider,
			CheckBoxHeader checkBoxHeader) {
		super();
		this.columnName = columnName;
		this.cellTable = table;
		this.selectionModel = selectionModel;
		this.dataProvider = dataProvider;
		this.checkBoxHeader = checkBoxHeader;
	}

	public void initTableColumns() {
		setCellTableStyle();
		buildCheckBoxColumn();
		Column<UIFilterEntity, String> filterIdColumn = buildIdColumn();
		buildNameColumn();
		// A list of exactly three names, as HeadEndSelector passes, skips the extra column. With
		// four names the extra column is added before the secondary one, so the header at index 3
		// appears to the left of the header at index 2.
		if(columnName.size() > 3){
		    buildThirdFilterColumn();
		}
		buildSecondFilterColumn();
		// Marks the id column as the table's current sort column, so the id header shows as sorted
		// when the table first appears.
		cellTable.getColumnSortList().push(filterIdColumn);
	}

	protected void buildSecondFilterColumn() {
		Column<UIFilterEntity, String> theSecondaryFilterColumn = generateSecondaryFilterColumn();
		theSecondaryFilterColumn.setHorizontalAlignment(HasAlignment.ALIGN_LEFT);
		theSecondaryFilterColumn.setSortable(true);
		// Each column gets its own ListHandler over the same backing list. A ListHandler only
		// sorts when the sorted column has a comparator registered in it, so the several handlers
		// added to the table do not interfere with each other.
		ListHandler<UIFilterEntity> theSecondaryFilterSortHandler = buildSecondaryFilterSortHandler(theSecondaryFilterColumn);
		cellTable.addColumnSortHandler(theSecondaryFilterSortHandler);

		cellTable.addColumn(theSecondaryFilterColumn, columnName.get(2));
		cellTable.setColumnWidth(theSecondaryFilterColumn, COLUMN_THE_SEC_FILTER_WIDTH, Unit.PX);
	}
	
	protected void buildThirdFilterColumn() {
	    Column<UIFilterEntity, String> callSignColumn = generateThirdFilterColumn();
	    callSignColumn.setHorizontalAlignment(HasAlignment.ALIGN_LEFT);
	    callSignColumn.setSortable(true);
	    ListHandler<UIFilterEntity> sortHandler = buildThirdFilterSortHandler(callSignColumn);	    	    
	    getCellTable().addColumnSortHandler(sortHandler);
	    
	    getCellTable().addColumn(callSignColumn, getColumnName().get(3));
	    getCellTable().setColumnWidth(callSignColumn, COLUMN_THE_SEC_FILTER_WIDTH, Unit.PX);
	}

	protected void buildNameColumn() {
		Column<UIFilterEntity, String> filterNameColumn = generateFilterNameColumn();
		filterNameColumn.setHorizontalAlignment(HasAlignment.ALIGN_LEFT);
		filterNameColumn.setSortable(true);
		ListHandler<UIFilterEntity> nameSortHandler = buildNameSortHandler(filterNameColumn);
		cellTable.addColumnSortHandler(nameSortHandler);

		cellTable.addColumn(filterNameColumn, columnName.get(1));
		cellTable.setColumnWidth(filterNameColumn, COLUMN_NAME_WIDTH, Unit.PX);
	}

	/**
	 * Unlike the other build methods, this one returns its column so that initTableColumns can
	 * push it onto the sort list.
	 */
	protected Column<UIFilterEntity, String> buildIdColumn() {
		Column<UIFilterEntity, String> filterIdColumn = generateFilterIdColumn();
		filterIdColumn.setHorizontalAlignment(HasAlignment.ALIGN_LEFT);
		filterIdColumn.setSortable(true);
		ListHandler<UIFilterEntity> idSortHandler = buildIdSortHandler(filterIdColumn);
		cellTable.addColumnSortHandler(idSortHandler);

		cellTable.addColumn(filterIdColumn, columnName.get(0));
		cellTable.setColumnWidth(filterIdColumn, COLUMN_ID_WIDTH, Unit.PX);
		return filterIdColumn;
	}

	protected void buildCheckBoxColumn() {
		// Installs the select-all behaviour on the shared header; the column added next only reads
		// the selection state.
		handleSelectAllEvent();
		Column<UIFilterEntity, Boolean> checkBoxColumn = generateCheckBoxColumn();
		cellTable.addColumn(checkBoxColumn, checkBoxHeader);
		cellTable.setColumnWidth(checkBoxColumn, COLUMN_CHECKBOX_WIDTH, Unit.PX);
	}

	private Column<UIFilterEntity, String> generateSecondaryFilterColumn() {
		return new Column<UIFilterEntity, String>(new TitleTextCell()) {
			@Override
			public String getValue(UIFilterEntity object) {
				return object.getTheSecondaryFilter();
			}
		};
	}
	
	private ListHandler<UIFilterEntity> buildThirdFilterSortHandler(Column<UIFilterEntity, String> column){
	    ListHandler<UIFilterEntity> sortHandler = new ListHandler<UIFilterEntity>(getDataProvider().getDataProvider().getList());
        sortHandler.setComparator(column, new Comparator<UIFilterEntity>() {
            public int compare(UIFilterEntity o1, UIFilterEntity o2) {
                // Compares the third-filter strings directly with compareTo, so every row needs a
                // non-null third filter before this column is sorted.
                return o1.getTheThirdFilter().compareTo(o2.getTheThirdFilter());
            }
        });
        
        return sortHandler;
	}
	
	private Column<UIFilterEntity, String> generateThirdFilterColumn() {
	    return new Column<UIFilterEntity, String>(new TitleTextCell()) {
            @Override
            public String getValue(UIFilterEntity object) {
                return object.getTheThirdFilter();
            }
        };
	}

	private ListHandler<UIFilterEntity> buildSecondaryFilterSortHandler(	Column<UIFilterEntity, String> cityNameColumn) {
		ListHandler<UIFilterEntity> theSecondaryFilterSortHandler = new ListHandler<UIFilterEntity>(dataProvider.getDataProvider().getList());
		theSecondaryFilterSortHandler.setComparator(cityNameColumn, new Comparator<UIFilterEntity>() {
			@Override
			public int compare(UIFilterEntity o1, UIFilterEntity o2) {
				// String.compareTo gives case-sensitive lexicographic order, so "B10" sorts before
				// "a1". A null secondary filter would throw here, which is why HeadEndSelector
				// stores "" for a missing zip code.
				return o1.getTheSecondaryFilter().compareTo(o2.getTheSecondaryFilter());
			}
		});
		return theSecondaryFilterSortHandler;
	}

	private ListHandler<UIFilterEntity> buildNameSortHandler(Column<UIFilterEntity, String> filterNameColumn) {
		ListHandler<UIFilterEntity> nameSortHandler = new ListHandler<UIFilterEntity>(dataProvider.getDataProvider().getList());
		nameSortHandler.setComparator(filterNameColumn, new Comparator<UIFilterEntity>() {
			@Override
			public int compare(UIFilterEntity o1, UIFilterEntity o2) {
				return o1.getFilterName().compareTo(o2.getFilterName());
			}
		});
		return nameSortHandler;
	}

	private Column<UIFilterEntity, String> generateFilterNameColumn() {
		return new Column<UIFilterEntity, String>(new TitleTextCell()) {
			@Override
			public String getValue(UIFilterEntity object) {
				return object.getFilterName();
			}
		};
	}

	private ListHandler<UIFilterEntity> buildIdSortHandler(Column<UIFilterEntity, String> filterIdColumn) {
		ListHandler<UIFilterEntity> idSortHandler = new ListHandler<UIFilterEntity>(dataProvider.getDataProvider().getList());
		idSortHandler.setComparator(filterIdColumn, new Comparator<UIFilterEntity>() {
			@Override
			public int compare(UIFilterEntity o1, UIFilterEntity o2) {
				// Ids are compared as integers, not as text: "9" sorts before "10", whereas string
				// order would put "10" first. An id that is not a decimal integer makes
				// Integer.parseInt throw NumberFormatException during the sort.
				return Integer.parseInt(o1.getFilterId()) - Integer.parseInt(o2.getFilterId());
			}
		});
		return idSortHandler;
	}

	/**
	 * Protected, unlike the other column generators, so a subclass can supply a different id
	 * column.
	 */
	protected Column<UIFilterEntity, String> generateFilterIdColumn() {
		return new Column<UIFilterEntity, String>(new TextCell()) {
			@Override
			public String getValue(UIFilterEntity object) {
				return object.getFilterId();
			}
		};
	}



	private Column<UIFilterEntity, Boolean> generateCheckBoxColumn() {
		// CheckboxCell(true, false) declares that the cell depends on the selection but does not
		// handle it. The tick is therefore always redrawn from selectionModel.isSelected rather
		// than being kept in the cell.
		return new Column<UIFilterEntity, Boolean>(new CheckboxCell(true, false)) {
			@Override
			public Boolean getValue(UIFilterEntity object) {
				return selectionModel.isSelected(object);
			}
		};
	}

	protected void setCellTableStyle() {
		cellTable.setRowStyles(getRowStyles());
		cellTable.setStyleName(STYLE_CELLTABLE);
	}

	private void handleSelectAllEvent() {
		checkBoxHeader.setUpdater(new ValueUpdater<Boolean>() {
			@Override
			public void update(Boolean value) {
				// Only the rows of the current page are changed; selections on other pages stay as
				// they were. For example, with 10 rows per page and 35 items, ticking the header
				// selects at most 10.
				List<UIFilterEntity> rowItems = cellTable.getVisibleItems();
				for (UIFilterEntity fe : rowItems) {
					selectionModel.setSelected(fe, value);
				}
			}
		});
	}

	private RowStyles<UIFilterEntity> getRowStyles() {
		return new RowStyles<UIFilterEntity>() {
			@Override
			public String getStyleNames(UIFilterEntity row, int rowIndex) {
				// Every row gets the same class name whatever its rowIndex, so all rows are styled
				// alike.
				return STYLE_CELLTABLE_CELL;
			}
		};
	}
	
	/**
	 * These accessors are used by buildThirdFilterColumn and give subclasses the same
	 * collaborators that the constructor stored.
	 */
	public List<String> getColumnName() {
        return columnName;
    }

    public CellTable<UIFilterEntity> getCellTable() {
        return cellTable;
    }
    
    public PaginationDataProvider getDataProvider()
    {
        return dataProvider;
    }

}
