package com.ericsson.cms.contractmgmt.client.tab.contacts;

import com.ericsson.cms.contractmgmt.client.model.UiContact;
import com.ericsson.cms.contractmgmt.client.tab.contacts.resources.ContactPagerResources;
import com.ericsson.cms.contractmgmt.client.tab.contacts.resources.ContactTableConstants;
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

public class ContactPager extends Composite {
   
    private CellTable<UiContact> cellTable;
    private ContactSimplePager pager;
    private HorizontalPanel pagerPanel = new HorizontalPanel();
    /**
     * The list box offers these values in this order and parses the chosen text back to an int, so
     * each entry must be a positive whole number.
     */
    private int[] pageSizes =  {5,10,25,50,100};
    private final ContactTableConstants constants = GWT.create(ContactTableConstants.class);
    
    /**
     * Basic constructor
     * 
     * @param cellTable
     */
    public ContactPager( CellTable<UiContact> cellTable)
    {
        this.cellTable = cellTable;
        initPagerPanel();
        initWidget(pagerPanel);
    }

    /**
     * Creates and initializes the HorizontalPanel containing the cell list pager and its associated controls.
     * 
     * @return the created panel with pager and other pager controls
     */
    private Widget initPagerPanel()
    {
        // set alignment of pager panel            
        pagerPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
                
        // create pager, set styles and add to pager panel
        HorizontalPanel pagerButtons = new HorizontalPanel();
        pagerButtons.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
        // Built from the table passed to the constructor, so the constructor must assign cellTable
        // before initPagerPanel runs.
        pager = initPager(this.cellTable);
        // A zero width lets the panel cell set to 50% below decide how much room the pager buttons
        // take.
        pager.setWidth("0px");

        pager.addStyleName("contact-Pager");
        pagerButtons.add(pager);
        pagerPanel.add(pagerButtons);

        // create drop down to specify rows per page, add options and add to pager panel
        HorizontalPanel rowsPerPanel = new HorizontalPanel();
        rowsPerPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        Label rowsPerPageLabel = new Label(constants.rowsPerPage());
        rowsPerPanel.add(rowsPerPageLabel);
        rowsPerPanel.setCellHorizontalAlignment(rowsPerPageLabel, HasHorizontalAlignment.ALIGN_RIGHT);

        ListBox pageSizeBox = new ListBox();
        for (int i = 0; i < pageSizes.length; i++)
        {
            pageSizeBox.addItem(String.valueOf(pageSizes[i]));
        }
        pageSizeBox.addChangeHandler(new ChangeHandler()
        {
            @Override
            public void onChange(ChangeEvent event)
            {
                try
                {
                    ListBox box = (ListBox) event.getSource();
                    // The selected item's value is its text, one of pageSizes, so the parse only
                    // fails if an item is added that is not a number.
                    setPageSize(Integer.parseInt(box.getValue(box.getSelectedIndex())));
                }
                catch (NumberFormatException nfe)
                {
                    Window.alert(constants.invalidPageSize());
                }
            }

        });
        rowsPerPanel.add(pageSizeBox);
        rowsPerPanel.setCellHorizontalAlignment(pageSizeBox, HasHorizontalAlignment.ALIGN_LEFT);

        pagerPanel.add(rowsPerPanel);

        // create text to specify what page to go to and add to pager panel
        HorizontalPanel goToPanel = new HorizontalPanel();
        goToPanel.addStyleName("contact-Pager-GoToPage");
        goToPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        Label goToPageLabel = new Label(constants.goToPage());
        goToPanel.add(goToPageLabel);
        goToPanel.setCellHorizontalAlignment(goToPageLabel, HasHorizontalAlignment.ALIGN_RIGHT);

        TextBox gotoPageBox = new TextBox();
        // Starts at "1" to match the first page shown; typing elsewhere in the pager does not
        // update this box.
        gotoPageBox.setValue("1");
        gotoPageBox.setWidth("2em");
        gotoPageBox.addValueChangeHandler(new ValueChangeHandler<String>()
        {

            @Override
            public void onValueChange(ValueChangeEvent<String> event)
            {
                try
                {
                    // The value is 1-based as typed by the user; goToPage converts it and silently
                    // ignores pages that do not exist.
                    goToPage(Integer.parseInt(event.getValue()));
                }
                catch (NumberFormatException nfe)
                {
                    Window.alert(constants.invalidPageNumber());
                }
            }

        });

        goToPanel.add(gotoPageBox);
        goToPanel.setCellHorizontalAlignment(gotoPageBox, HasHorizontalAlignment.ALIGN_LEFT);
        pagerPanel.add(goToPanel);

        // The pager buttons take half the row width and sit at its right edge, leaving the rest to
        // the page size and go-to controls.
        pagerPanel.setCellWidth(pagerButtons, "50%");
        pagerPanel.setCellHorizontalAlignment(pagerButtons, HasHorizontalAlignment.ALIGN_RIGHT);
        pagerPanel.setCellVerticalAlignment(rowsPerPanel, HasVerticalAlignment.ALIGN_MIDDLE);
        pagerPanel.setCellVerticalAlignment(goToPanel, HasVerticalAlignment.ALIGN_MIDDLE);

        return pagerPanel;
    }

    /**
     * Creates, initializes and styles the cell list pager.
     * 
     * @return the created pager
     */
    private ContactSimplePager initPager(CellTable<UiContact> cellTable)
    {
       ContactPagerResources pagerResources = GWT.create(ContactPagerResources.class); 
       ContactSimplePager simplePager =
               new ContactSimplePager(SimplePager.TextLocation.CENTER, pagerResources, false, 0, true); 
        // Binding to the table is what makes the pager follow the table's row count and page size.
        simplePager.setDisplay(cellTable);
        simplePager.setVisible(true);
        return simplePager;
    }    
    
    /**
     * Set the page size.
     * 
     * @param pageSize number of rows to display per page
     */
    public void setPageSize (int pageSize)
    {
       // Applied to the table, not the pager; the pager picks up the change through its display
       // binding.
       cellTable.setPageSize(pageSize); 
    }
    
    /**
     * Go to a specific page.
     * 
     * @param pageNum page to go to
     */
    public void goToPage (int pageNum)
    {
        // Page numbers here are 1-based while the pager counts from 0, so 3 selects pager page 2;
        // 0, negative or too-high numbers change nothing.
        if (pager.hasPage(pageNum-1))
        {
            pager.setPage(pageNum-1);
        }
    }
        
    /**
     * Displays the last page with the table scrolled to show the last entry.
     */
    public void lastPageStart()
    {
       pager.lastPageStart();
    }

    /**
     * Displays the last page of the list.
     */
    public void lastPage()
    {
        pager.lastPage();
    }
}
