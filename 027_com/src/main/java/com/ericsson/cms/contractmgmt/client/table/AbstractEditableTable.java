/*
 * Base for an editable, paged CellTable widget with an add button and a per-row delete column. The
 * constructors only build the outer layout: an optional header, or a collapsible disclosure panel,
 * around an inner table container. The public createTable() must then be called to build the table
 * itself. It wires a ListDataProvider over recordList, lets the subclass add its columns through
 * createTable(CellTable), and appends the delete column unless createDeleteColumn returns null. It
 * then stacks the button row and pager underneath. Adding goes through the subclass's
 * addNewRecord; deleting asks for confirmation, removes the row and marks the table dirty.
 */
package com.ericsson.cms.contractmgmt.client.table;

import com.ericsson.cms.contractmgmt.client.ContractComponentConstants;
import com.ericsson.cms.contractmgmt.client.ContractComponentMessages;
import com.google.gwt.cell.client.ButtonCell;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.FieldUpdater;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.cellview.client.AbstractHeaderOrFooterBuilder;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.view.client.ListDataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.container.DisclosureContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Abstract class providing a basic editable table, complete with add and
 * delete buttons, and all the code necessary to run/manipulate a
 * CellTable.
 * Specialized constructors are provided for any format needed by derived classes.
 */
@SuppressWarnings("deprecation")
public abstract class AbstractEditableTable<T> extends Composite {

	private static final String STYLE_NAME = "content-EditableTable";
	private static final String DELETE_STYLE_NAME = "editable-table-cell-body-delete";
	private static final String TITLE_STYLE_NAME = "editable-table-title";
	private static final String BUTTON_ROW_STYLE_NAME = "editable-table-button-row";
	private static final String DELETE_IMG_URL = "cms_contractmgmt_ui/images/delete.png";
	/**
	 * Initial rows per page for the CellTable built in createTable(); it equals the first choice,
	 * 5, in the pager's rows-per-page list.
	 */
	private static final int DEFAULT_PAGE_SIZE = 5;
	/**
	 * Appears in the add-button label and the delete prompt. The list-only constructors keep it
	 * unless setRecordDisplayName replaces it.
	 */
	private static final String DEFAULT_RECORD_DISPLAY_NAME = "Value";

	private String recordDisplayName = DEFAULT_RECORD_DISPLAY_NAME;

	/**
	 * Created only in initTable(), so it stays null until createTable() is called; getRecords and
	 * the add and delete handlers need it set.
	 */
	protected ListDataProvider<T> dataProvider;
	protected CellTable<T> cellTable;
	private HorizontalContainer buttonRow;
	protected EditableTablePager<T> pager;

	private VerticalContainer mainContainer;
	private HeaderPanel headerContainer;
	/**
	 * Built at field initialization, so initWidgets can place it before createTable() fills it
	 * with the table, button row and pager.
	 */
	private VerticalContainer tableContainer = new VerticalContainer();
	private DisclosureContainer discContainer;

	private String headerText = null;

	/**
	 * Backing list given to the data provider; setRecordList keeps this same list object when it
	 * is non-null and replaces its contents.
	 */
	protected List<T> recordList = new ArrayList<T>();

	/**
	 * Set to true by the delete handler, or by subclasses through setDirty, and read back by
	 * isDirty.
	 */
	private boolean dirty;
	private ClearMessagesCallback clearMessagesCallback;

	protected final ContractComponentConstants constants = (ContractComponentConstants) GWT
			.create(ContractComponentConstants.class);

	private final ContractComponentMessages messages = (ContractComponentMessages) GWT
			.create(ContractComponentMessages.class);

	private static final int SPACING = 2;

	/**
	 * Lets the owner of this table clear its shown messages just before a row is deleted.
	 */
	public interface ClearMessagesCallback {
		public void clearMessages();
	}

	public AbstractEditableTable(String title, String recordDisplayName) {
		this(title, recordDisplayName, false);
	}

	/**
	 * Constructor that takes a title and a record display name for the table.
	 * @param title
	 * @param subField - Set to true if this table appears as a subfield in a larger
	 * UiBinder document.
	 */
	public AbstractEditableTable(String title, String recordDisplayName,
								 boolean subField) {
		this.recordList = new ArrayList<T>();
		this.headerText = title;
		this.recordDisplayName = recordDisplayName;
		if (subField) {
			// With subField the title moves onto a collapsible disclosure panel, and initWidgets
			// then hides the plain header.
			discContainer = new DisclosureContainer(title);
		}
		initWidgets();
	}

	public AbstractEditableTable(List<T> recordList, String title, String recordDisplayName, boolean subField) {
		this.recordList = recordList;
		this.headerText = title;
		this.recordDisplayName = recordDisplayName;
		if (subField) {
			discContainer = new DisclosureContainer(title);
		}
		initWidgets();
	}
	
	/**
	 * No title or display name here, so no header row is shown and the record name stays "Value".
	 */
	public AbstractEditableTable(List<T> recordList) {
		this.recordList = recordList;
		initWidgets();
	}

	public AbstractEditableTable(List<T> recordList, ClearMessagesCallback clearMessagesCallback) {
		this.recordList = recordList;
		this.clearMessagesCallback = clearMessagesCallback;
		initWidgets();
	}

	public AbstractEditableTable(List<T> recordList, ClearMessagesCallback clearMessagesCallback, String title){
		this.recordList = recordList;
		this.headerText=title;
		this.clearMessagesCallback = clearMessagesCallback;
		initWidgets();
	}
	/**
	 * Sets up containers, headers, etc. used by all of the AbstractEditableTable
	 * constructors.
	 */
	protected void initWidgets() {

		mainContainer = new VerticalContainer();
		mainContainer.setSpacing(SPACING);
		mainContainer.setStylePrimaryName(STYLE_NAME);
		headerContainer = new HeaderPanel(headerText);
		// The header panel is always built but only added when the title has text, so a null or
		// empty title leaves no header row.
		if (headerText != null && !headerText.isEmpty()) {
			mainContainer.add(headerContainer);
		}

		// The disclosure panel exists only for subField tables: it wraps the table container,
		// starts open and takes the title style, while the plain header is hidden so the title is
		// not shown twice.
		if (discContainer != null) {
			headerContainer.setVisible(false);
			discContainer.getHeader().addStyleName(TITLE_STYLE_NAME);
			discContainer.setOpen(true);
			discContainer.add(tableContainer);
			mainContainer.add(discContainer);
		} else {
			mainContainer.add(tableContainer);
		}

		initWidget(mainContainer);
	}

	/**
	 * Each derived class needs to do this so it has a table with its own fields
	 * and formats.
	 */
	protected abstract void createTable(CellTable<T> table);

	/**
	 * The constructors only build an empty layout, so this must run afterwards. It builds the
	 * CellTable with the editable-table styles and the default page size, wires data and columns
	 * through initTable, then adds table, button row and pager in that order.
	 */
	public void createTable() {
		cellTable = new CellTable<T>(DEFAULT_PAGE_SIZE, GWT.<EditableTableResources> create(EditableTableResources.class));
		initTable(cellTable);
		pager = new EditableTablePager<T>(cellTable);
		
		buttonRow = new HorizontalContainer();
		ButtonWidget addButton = createAddButton(); 
		// An override of createAddButton that returns null leaves the button row empty.
		if (addButton != null) {
			buttonRow.add(createAddButton());
		}
		
		buttonRow.addStyleName(BUTTON_ROW_STYLE_NAME);
		tableContainer.add(cellTable);
		tableContainer.add(buttonRow);
		tableContainer.add(pager);
	}
	
	protected ButtonWidget createAddButton(){
		
		ButtonWidget addBtn = new ButtonWidget(constants.addRecordButtonName() + getRecordDisplayName());

		addBtn.removeStyleName("gwt-Button");
		addBtn.addStyleName("ebBtn");
		addBtn.addStyleName("addgreen_button_icon");
		addBtn.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// After the subclass adds its record the rows are refreshed and the pager jumps to
				// the last page, so a record appended at the end is shown; with 5 rows per page a
				// sixth record lands on page 2.
				addNewRecord();
				dataProvider.refresh();
				pager.lastPage();
			}
		});
		return addBtn;
	}

	/**
	 * Requires createTable() to have run; edits made through this list reach the rows the table
	 * displays.
	 */
	public List<T> getRecords() {
		return dataProvider.getList();
	}

	public void setRecordList(List<T> recordList) {
		if (this.recordList != null) {
			// Copying first matters when the caller passes this same list object: clearing it
			// would empty the source too, so a 3-item list passed back in would end with none.
			List<T> newRecords = new ArrayList<T>(recordList);
			this.recordList.clear();
			this.recordList.addAll(newRecords);
		} else {
			this.recordList = recordList;
			this.dataProvider.setList(this.recordList);
		}

		// refresh pushes the rows to the table, and the two flush calls apply pending list and
		// table changes at once instead of on the deferred update.
		if (dataProvider != null) {
			dataProvider.refresh();
			dataProvider.flush();
			cellTable.flush();
		}
	}

	protected void setDirty() {
		this.dirty = true;
	}

	/*
	 * @return false if table contents have not changed
	 */
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Renders the cell value as an image whose URL is that value, in place of ButtonCell's text
	 * button; clicks still reach the column's FieldUpdater.
	 */
	private class ButtonImageCell extends ButtonCell {
		@Override
		public void render(Cell.Context context, String value,
				SafeHtmlBuilder sb) {
			SafeHtml bizHtml = SafeHtmlUtils.fromTrustedString(new Image(value).toString());
			sb.append(bizHtml);
		}
	};

	/**
	 * Turns off the leading sort icon and binds a new ListDataProvider over recordList. It then
	 * lets the subclass add its columns before the delete column, so delete comes after them.
	 */
	protected void initTable(CellTable<T> table) {
		@SuppressWarnings("unchecked")
		AbstractHeaderOrFooterBuilder<T> ahofb = (AbstractHeaderOrFooterBuilder<T>) table
				.getHeaderBuilder();
		ahofb.setSortIconStartOfLine(false);
		
		dataProvider = new ListDataProvider<T>();
		dataProvider.addDataDisplay(table);
		
		dataProvider.setList(recordList);
		
		createTable(table);
		
		Column<T, String> deleteColumn = createDeleteColumn();
		if (deleteColumn != null) {
			table.addColumn(createDeleteColumn());
		}
	}

	/**
	 * Every row returns the same delete image URL, so each row shows a delete icon, and the
	 * updater fires when that cell is clicked.
	 */
	protected Column<T, String> createDeleteColumn() {
		ButtonImageCell imageCell = new ButtonImageCell();

		Column<T, String> deleteColumn = new Column<T, String>(imageCell) {

			@Override
			public String getValue(T record) {
				return DELETE_IMG_URL;
			}
		};

		deleteColumn.setFieldUpdater(new FieldUpdater<T, String>() {
			@Override
			public void update(int index, T record, String value) {
				// Cancelling the browser confirm dialog changes nothing; on OK the parent's
				// messages are cleared first, then the row is removed and the table marked dirty.
				if (Window.confirm(messages.deleteGenericConfirmation(getRecordDisplayName()))) {
					clearParentMessages();
					deleteRecord(record);
					setDirty();
				}
			}

		});

		deleteColumn.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
		deleteColumn.setCellStyleNames(DELETE_STYLE_NAME);
		return deleteColumn;
	}
	
	/**
	 * Removes by equality, so with two equal records the first match in the list goes, which may
	 * not be the clicked row.
	 */
	private void deleteRecord(T record) {
		dataProvider.getList().remove(record);
		dataProvider.refresh();
	}
	

	protected abstract void addNewRecord();

	/**
	 * Exceptions thrown by the callback are caught and dropped, so the delete that follows still
	 * happens; with no callback this does nothing.
	 */
	protected void clearParentMessages() {
		try {
			if (clearMessagesCallback != null) {
				clearMessagesCallback.clearMessages();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Does nothing until createTable() has built the table; i is the row index handed to
	 * CellTable.redrawRow.
	 */
	protected void redrawRow(int i) {
		if (cellTable != null) {
			cellTable.redrawRow(i);
		}
	}
	/*
	 * @return record display name for the whole table
	 */
	public String getRecordDisplayName() {
		return recordDisplayName;
	}

	public void setRecordDisplayName(String recordDisplayName) {
		this.recordDisplayName = recordDisplayName;
	}
	
	public abstract List<T> getCollapsedRecordList();

	public void setClearMessagesCallback(ClearMessagesCallback cmCallback) {
		this.clearMessagesCallback = cmCallback;
	}

}
