/*
 * SimplePager whose label reads as a 1-based "page of pages" count and whose next-page step only
 * moves to a page that exists.
 */
package com.ericsson.cms.contractmgmt.client.table;

import com.google.gwt.user.cellview.client.SimplePager;
import com.google.gwt.view.client.HasRows;

public class EditableTableSimplePager extends SimplePager {

	public EditableTableSimplePager(TextLocation location, Resources resources, boolean showFastForwardButton,
			int fastForwardRows, boolean showLastPageButton) {
		super(location, resources, showFastForwardButton, fastForwardRows, showLastPageButton);
	}
	

	/**
	 * Creates text to be displayed in the pager.
	 * @return the text to be displayed
	 */
	protected String createText() {
		  // With no rows the label is fixed at "0 of 0"; otherwise page index 1 of 3 pages reads
		  // "2 of 3".
		  HasRows display = getDisplay();
		  if (display.getRowCount() == 0) {
			  return "0 of 0";
		  }
		  
		  return (getPage()+1) + " of " + getPageCount();
		  
	  }

	
	public void nextPage(){
		// The page only advances when hasPage confirms a following page exists; on the last page a
		// click does nothing.
		if (hasPage(getPage() + 1)) {
			setPage(getPage() + 1);
		}
	}
	
	
}
