/*
 * Pager bar placed under the editable table. It combines SimplePager arrows with custom images, a
 * rows-per-page list and a go-to-page text box, all acting on one CellTable. The arrows page the
 * table through the pager's display binding, the list box sets the table's page size directly, and
 * the text box moves to a 1-based page through the inner pager. AbstractEditableTable calls
 * lastPage after a record is added.
 */
package com.ericsson.cms.contractmgmt.client.table;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.SimplePager;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

public class EditableTablePager<T> extends Composite {
	private static final String STYLE_NAME = "editableTable-Pager";
	private CellTable<T> cellTable;
	private EditableTableSimplePager pager;
	private HorizontalPanel pagerPanel = new HorizontalPanel();
	/**
	 * Choices for the rows-per-page list; the first, 5, is shown initially and equals
	 * AbstractEditableTable's default page size.
	 */
	private int[] pageSizes = new int[] { 5, 10, 25, 50, 100 };
	private final EditableTableConstants constants = GWT.create(EditableTableConstants.class);


	public EditableTablePager(CellTable<T> cellTable) {
		this.cellTable = cellTable;
		initPagerPanel();
		initWidget(pagerPanel);
	}

	private Widget initPagerPanel() {
		pagerPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		pagerPanel.addStyleName(STYLE_NAME + "-Panel");

		HorizontalPanel pagerButtons = new HorizontalPanel();
		pagerButtons.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		pager = initPager(cellTable);
		pager.setWidth("0px");
		pager.addStyleName(STYLE_NAME);
		pagerButtons.add(pager);

		pagerPanel.add(pagerButtons);

		HorizontalPanel rowsPerPanel = new HorizontalPanel();
		rowsPerPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		Label rowsPerPageLabel = new Label(constants.rowsPerPage());
		rowsPerPanel.add(rowsPerPageLabel);
		rowsPerPanel.setCellHorizontalAlignment(rowsPerPageLabel,
				HasHorizontalAlignment.ALIGN_RIGHT);

		ListBox pageSizeBox = new ListBox();
		for (int i = 0; i < pageSizes.length; i++) {
			pageSizeBox.addItem(String.valueOf(pageSizes[i]));
		}
		// Each item's text is also its value, so the selected entry parses straight to a page
		// size: choosing 25 calls setPageSize(25).
		pageSizeBox.addChangeHandler(new ChangeHandler() {
			public void onChange(ChangeEvent event) {
				try {
					ListBox box = (ListBox) event.getSource();
					setPageSize(Integer.parseInt(box.getValue(box.getSelectedIndex())));
				} catch (NumberFormatException nfe) {
					Window.alert(constants.invalidPageSize());
				}
			}
		});
		rowsPerPanel.add(pageSizeBox);
		rowsPerPanel.setCellHorizontalAlignment(pageSizeBox,
				HasHorizontalAlignment.ALIGN_LEFT);

		pagerPanel.add(rowsPerPanel);

		HorizontalPanel goToPanel = new HorizontalPanel();
		goToPanel.addStyleName("contact-Pager-GoToPage");
		goToPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		Label goToPageLabel = new Label(constants.goToPage());
		goToPanel.add(goToPageLabel);
		goToPanel.setCellHorizontalAlignment(goToPageLabel,
				HasHorizontalAlignment.ALIGN_RIGHT);
		TextBox gotoPageBox = new TextBox();
		// Starts at 1 to match the first page shown.
		gotoPageBox.setValue("1");
		gotoPageBox.setWidth("2em");
		// Fires when the edit is committed, not on each keystroke; non-numeric text brings up an
		// alert, and goToPage ignores numbers past the last page.
		gotoPageBox.addValueChangeHandler(new ValueChangeHandler<String>() {
			public void onValueChange(ValueChangeEvent<String> event) {
				try {
					goToPage(Integer.parseInt(event.getValue()));
				} catch (NumberFormatException nfe) {
					Window.alert(constants.invalidPageNumber());
				}
			}
		});
		goToPanel.add(gotoPageBox);
		goToPanel.setCellHorizontalAlignment(gotoPageBox,
				HasHorizontalAlignment.ALIGN_LEFT);
		pagerPanel.add(goToPanel);

		// The arrow group takes half the bar's width and sits right-aligned in that half.
		pagerPanel.setCellWidth(pagerButtons, "50%");

		pagerPanel.setCellHorizontalAlignment(pagerButtons,
				HasHorizontalAlignment.ALIGN_RIGHT);
		pagerPanel.setCellVerticalAlignment(rowsPerPanel,
				HasVerticalAlignment.ALIGN_MIDDLE);
		pagerPanel.setCellVerticalAlignment(goToPanel,
				HasVerticalAlignment.ALIGN_MIDDLE);

		return pagerPanel;
	}
	

	
	/**
	 * Centered page text, no fast-forward button (hence 0 fast-forward rows) and a last-page
	 * button; setDisplay binds it to the table so the arrows page it.
	 */
	private EditableTableSimplePager initPager(CellTable<T> cellTable) {
		// Set up the pager with the custom pager resources.
		SimplePager.Resources pagerResources = GWT
				.create(EditableTablePagerResources.class);

		EditableTableSimplePager simplePager = new EditableTableSimplePager(SimplePager.TextLocation.CENTER,
				pagerResources, false, 0, true);
		simplePager.setDisplay(cellTable);

		simplePager.setVisible(true);
		return simplePager;
	}

	
	/**
	 * Sets rows per page on the table itself, and the bound pager then recomputes its page count
	 * from the new size.
	 */
	public void setPageSize(int pageSize){
		cellTable.setPageSize(pageSize);
	}
	
	/**
	 * Takes a 1-based page number and converts it to the pager's 0-based index: with 3 pages,
	 * entering 3 checks hasPage(2) and moves there, while 4 is ignored.
	 */
	public void goToPage(int pageNum){
		if(pager.hasPage(pageNum-1)){
			pager.setPage(pageNum-1);
		}
	}
	
	/**
	 * lastPageStart places the range so the final rows still fill a whole page, whereas lastPage
	 * below jumps to the last page index.
	 */
	public void lastPageStart(){
		pager.lastPageStart();
	}
	
	public void lastPage(){
		pager.lastPage();
	}
	
}
