/*
 * A pager that shows its position as one-based "current of total" text and moves forward only when
 * the next page exists.
 */
package com.ericsson.cms.contractmgmt.client.tab.contacts;

import com.google.gwt.user.cellview.client.SimplePager;
import com.google.gwt.view.client.HasRows;

public class ContactSimplePager extends SimplePager {

    public ContactSimplePager(TextLocation location, Resources resources, boolean showFastForwardButton,
            int fastForwardRows, boolean showLastPageButton)
    {
        super(location, resources, showFastForwardButton, fastForwardRows, showLastPageButton);

    }
    
    @Override
    protected String createText() 
    {
        HasRows display = getDisplay();
        // With no rows the text is fixed at "0 of 0" rather than derived from the page count.
        if (display.getRowCount() == 0)
        {
            return "0 of 0";
        }
        
        // getPage() is zero-based, so the first page reads "1 of N".
        int curPage = getPage();
        return (curPage+1) + " of " + getPageCount();
    }

    @Override
    public void nextPage()
    {
        if (hasPage(getPage()+1))
        {
            setPage(getPage()+1);
        }
    }
    
}
