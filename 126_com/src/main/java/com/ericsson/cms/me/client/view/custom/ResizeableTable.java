package com.ericsson.cms.me.client.view.custom;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Widget for dynamically sizeable list of repeating fields.  Each line
 * will contain a set of fields, followed by a "-" button to remove the
 * line of fields. The last line also gets a "+" button for adding another
 * line of the same set of fields, represented by the provided template row.
 */
public class ResizeableTable extends FlexTableContainer {
	
	/* Table to hold all of the user-selected values for the fields */
	private List<List<Widget>> valueTable = new ArrayList<List<Widget>>();
	
	/* Generator of the template rows used for new rows. */
	private TemplateRowGenerator templateRowGen;
	
	/**
	 * Once true, row 0 holds headers and every data row index is shifted down by one.
	 */
	private boolean hasHeaders = false;

	/* The number of columns across ignoring the duplicate functionality labels (+/-) */
	private int maxWidth = 0;
	
	/* Whether removing a row asks for confirmation first. */
	private boolean confirmRemove = false;
	
	/**
	 * Read when each ResizeButton is created, so changing it later does not affect buttons already
	 * shown.
	 */
	private boolean editable = true;

	/**
	 * Leaves templateRowGen null, so clicking "+" on a table built this way fails inside the add
	 * handler's catch.
	 */
	public ResizeableTable() {
	}
	
	/**
	 * Constructor
	 * @param templateRowGen - allows Dynamic generation of template rows.
	 */
	public ResizeableTable(TemplateRowGenerator templateRowGen) {

		this.templateRowGen = templateRowGen;
		// Starts with one blank template row so the table is never empty and always has a row for
		// the "+" button.
		addRow(templateRowGen.getTemplateRow());
		
		resetAddButtons();
	}
	
	/**
	 * Ideal for populating this list with initial values up front.
	 * @param templateRowGen - allows Dynamic generation of template rows.
	 * @param existingValues
	 */
	public ResizeableTable(TemplateRowGenerator templateRowGen, List<List<Widget>> existingValues, boolean editable) {
		this.templateRowGen = templateRowGen;
		// Must run before any row is drawn because buttons read editable when they are built.
		setEditable(editable);
		
		// Keeps the caller's list itself, so later adds and removes change that list too.
		valueTable = existingValues;
		maxWidth = calcMaxWidth(valueTable);
		// With no existing values, one template row is added so there is a place for the "+"
		// button.
		if (existingValues.size() > 0) {
			int i = 0;
			for (List<Widget> curList : existingValues) {
				setRow(i, curList);
				i++;
			}
		} else {
			addRow(templateRowGen.getTemplateRow());
		}
		
		resetAddButtons();
	}
	
	/**
	 * Add some field titles as the first row
	 * @param headers
	 */
	public void setHeaders(List<String> headers) {
		
		if (!hasHeaders) {
			// Inserted only once; calling this again overwrites the labels in row 0 without adding
			// another row.
			insertRow(0);
			hasHeaders = true;
		}
		
		int i = 0;
		for (String header : headers) {
			LabelWidget label = new LabelWidget(header);
			setWidget(0,i,label);
			
			i++;
		}
	}
	
	/**
	 * Adds a "-" button right after the row's last field; a null row draws nothing at all.
	 */
	private void setRow(int rowIndex, List<Widget> row) {
		if (row != null) {
			int i = 0;
			for (Widget curWidget : row) {
				setWidget(rowIndex, i, curWidget);
				i++;
			}
			
			// Add the remove button for this line.
			setWidget(rowIndex, i, new ResizeButton(Operation.remove));
		}
	}

	public List<List<Widget>> getValues() {
		return valueTable;
	}

	public void addRow(List<Widget> row) {
		valueTable.add(row);
		// Draws the row below any header row, for example the third value row goes to table row 3
		// when headers exist and row 2 when they don't.
		setRow(valueTable.size() - 1 + getHeaderOffset(), row);
		
		maxWidth = calcMaxWidth(valueTable);
		
		resetAddButtons();
	}
	
	public void setEditable(boolean editable) {
		this.editable = editable;
	}
	
    /**
     * Uses the widest row so the "+" column lines up for all rows, for example rows of 2 and 3
     * fields give 3.
     */
    private int calcMaxWidth(List<List<Widget>> valueTable) {

		int maxWidth = 0;
		for (List<Widget> curList : valueTable) {
			
			maxWidth = curList.size() > maxWidth ? curList.size() : maxWidth;
		}
	
		return maxWidth;
	}

	private int getHeaderOffset() {

		int tableValueOffset = hasHeaders ? 1 : 0;
		return tableValueOffset;
	}

	/**
	 * The "+" goes at column maxWidth + 1, one past the "-" of the widest row, for example column
	 * 4 when maxWidth is 3.
	 */
	private void resetAddButtons() {
		int headerOffset = getHeaderOffset();
		// First, remove all the add buttons from the table.
		for (int i = headerOffset; i < getRowCount(); i++) {
			// Only rows with a cell at maxWidth + 1 can hold a "+"; that cell is removed so only
			// the last row keeps one.
			if (getCellCount(i) >= maxWidth + 2) {
				removeCell(i, maxWidth + 1);
			}
		}
		
		// Now, add a single Add button to the end of the last row.
		setWidget(getRowCount()-1, maxWidth + 1, new ResizeButton(Operation.add));
	}
	

	////////////////////////////////////////////
	////////////////////////////////////////////
	//                                        //
	//    Inner classes and Enums             //
	//                                        //
	////////////////////////////////////////////
	////////////////////////////////////////////
	
	enum Operation {add, remove};
	
	
	class ResizeButton extends Button {


		private static final String REMOVE_LABEL = "-";
		private static final String ADD_LABEL = "+";
		Operation operation;
		int rowNum;
		
		/**
		 * Sets the operation, its label and the click handler
		 * @param oper
		 */
		protected ResizeButton(Operation oper) {
			operation = oper;
			
			String label = REMOVE_LABEL;
			switch (operation) {
			case add:
				label = ADD_LABEL;
				break;
				
			case remove:
				label = REMOVE_LABEL;
				break;

			default:
				break;
			}
			
			this.setHTML(label);
			// Every button gets its own handler, which tells add and remove apart by the button's
			// operation.
			addClickHandler(new ResizeButtonClickHandler());
			
			this.setVisible(editable);
		}
		
		protected int getRowNum() {
			return rowNum;
		}
		
		protected Operation getOperation() {
			return operation;
		}
	}
	
	class ResizeButtonClickHandler implements ClickHandler{


		@Override
		public void onClick(ClickEvent event) {
			ResizeButton source = (ResizeButton) event.getSource();

			switch (source.getOperation()) {
			case add:
				try {
					addRow(templateRowGen.getTemplateRow());
					// Hides the clicked "+"; resetAddButtons has already moved a new one to the
					// last row.
					source.setVisible(false);
					
				} catch (Exception e) {
					Window.alert("Unable to add row (" + e.getMessage() + ")");
				}
				
				break;
			case remove:
				if (!confirmRemove || Window.confirm ("Are you sure you want to remove this row?")) {
					
					// In order to remove this row, I need to get its rowNum.  There
					// isn't any way to get it from the RemoveButton, so I'll have to 
					// use the children which unfortunately returning an unordered list
					// of Widgets.  So, this time I'll search for the Cell index.
					if (valueTable.size() > 1) {
						HTMLTable.Cell clickedCell = getCellForEvent(event);
						// The row is found from the clicked cell because the button doesn't record
						// its own row; rowNum is never set.
						removeRow(clickedCell.getRowIndex());
						
						// Now, update our local representation of the table data
						valueTable.remove(clickedCell.getRowIndex() - getHeaderOffset());
						
						resetAddButtons();
					}
				}
				break;

			default:
				Window.alert("Unknown operation: " + source.getOperation());
				break;
			}
			
		}
	}


	public interface TemplateRowGenerator {

		public List<Widget> getTemplateRow();
	}

}
