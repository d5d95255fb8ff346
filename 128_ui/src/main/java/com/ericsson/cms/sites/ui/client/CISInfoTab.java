/*
 * Shows a site's CIS notifications as a checkbox table with a record count and lets the user
 * delete the ticked rows or swap in a CISCreatePanel. Selecting the tab with a site that has an id
 * calls refresh, which clears the table and selection, asks the async service for the site's
 * notifications, and on success sets the count label and fills the table through
 * setNotificationListTable and addRow. The selectedIds list is shared by the per-row checkbox
 * handlers and the delete button, and reset must run before rows are added because it creates that
 * list. The scroll panel's height is recomputed on window resize and shrunk when a message
 * appears.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.sites.ui.client.entities.UICISNotification;
import com.ericsson.cms.sites.ui.client.entities.UISite;
import com.ericsson.cms.sites.ui.client.entities.UISiteType;
import com.ericsson.cms.sites.ui.client.i18n.SitesConstants;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.OpenEvent;
import com.google.gwt.event.logical.shared.OpenHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.i18n.NeptuneWidgetConstants;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.DisclosureContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CISInfoTab extends Composite implements ISiteTab {

    // Tab name
    public final static String NAME = "CIS";
    
    /**
     * Pixel amounts taken off the browser's client width and height in updateMainPanelSize to size
     * the scroll panel; as both are positive, both sizing branches there always run.
     */
    private final static int MAIN_PANEL_OFFSET_WIDTH = 300;
    private final static int MAIN_PANEL_OFFSET_HEIGHT = 300;
    private VerticalContainer mainPanel;
    /**
     * Sits inside scrollPanel and receives the table only once a non-empty list has arrived.
     */
    private SimpleContainer tableContainer = new SimpleContainer();
    /**
     * The composite's own widget; setWidget swaps its single child between mainPanel and a create
     * panel.
     */
    private SimpleContainer rootPanel = new SimpleContainer();
    private ScrollPanel scrollPanel;
    private HorizontalContainer buttonPanel;
    private ButtonWidget deleteButton;
    private ButtonWidget createButton;
    /**
     * One checkbox per data row, in row order, rebuilt on each non-empty load; the select-all
     * handler walks it.
     */
    private List<CheckBoxWidget> rowCheckBoxes;
    private CheckBoxWidget allCB;
    private BusyIndicator busyIndicator = new BusyIndicator();
    private IUISiteCISServiceAsync service = (IUISiteCISServiceAsync)GWT.create(IUISiteCISService.class);
    private SitesConstants constants = (SitesConstants)GWT.create(SitesConstants.class);
    private MessageArea messageArea;
    private FlexTableContainer table = new FlexTableContainer();
    private UISite site;
    private HandlerRegistration windowRegistration = null;
    /**
     * Notifications whose row checkbox is ticked; reset replaces it with a new empty list, so it
     * is null until the first refresh.
     */
    private List<UICISNotification> selectedIds;
    
    // TABLE Style
    private static final String STYLE_SCROLL_CONTAINER = "sites-cisTab-scrollContainer";
    private static final String TABLE_STYLE = "sites-cisTab-table";
    private static final String HEADER_ROW_STYLE = "sites-cisTab-table-header";
    private static final String DATA_ROW_STYLE = "sites-cisTab-table-data";
    
    //Controlling count records label
    protected NeptuneWidgetConstants neptuneConstants = GWT.create(NeptuneWidgetConstants.class);
    private LabelWidget numRecordsLabel;
    private LabelWidget numRecordsLabelFront;
    private HorizontalContainer topPanel;
    /**
     * Null means no count is shown; setTotalRecordCount stores only positive counts.
     */
    private Integer totalRecordCount;
    
    //Controlling the showing, hiding the message
    private boolean isMessageShowed = false;
    
    @Override
    public void setMessageArea(MessageArea messageArea) {
        this.messageArea = messageArea;
    }

    /**
     * The scroll panel is shrunk only for the first message since the last clear, so a second
     * message does not shrink it again; the size is taken after the message is set, so the new
     * message's height is subtracted.
     */
    protected void showInfo(String message) {
        messageArea.setInfoMessage(message);
        if(!isMessageShowed){
            updateSizeForMessageArea();
            
        }
        isMessageShowed = true;
    }

    protected void showError(String message) {
        messageArea.setErrorMessage(message);
        if(!isMessageShowed){
            updateSizeForMessageArea();
        }
        isMessageShowed = true;
    }

    protected void setErrorHTML(String message) {
        messageArea.setErrorHTML(message);
        if(!isMessageShowed){
            updateSizeForMessageArea();
        }
        isMessageShowed = true;
    }
    
    /**
     * The resize runs after reset, so the height subtracted is that of the emptied area; in the
     * refresh path updateMainPanelSize later recomputes the full height.
     */
    public void clearMessages() {
        messageArea.reset();
        updateSizeForMessageArea();
        isMessageShowed = false;
    }

    /**
     * Set the current widget in the CIS tab panel
     * 
     * @param widget Widget widget to be displayed in the panel
     */
    public void setWidget(Widget widget) {
        rootPanel.setWidget(widget);
    }

    /**
     * initWidget must come first for a Composite; buildUI then creates mainPanel, which becomes
     * the first child of rootPanel.
     */
    public CISInfoTab() {
        initWidget(rootPanel);
        buildUI();
        setWidget(mainPanel);
    }
    
    private void buildUI() {
        
        // Runs first because mainPanel.add(topPanel) below needs topPanel already built.
        initTopPanel();
        // Create main panel and set its properties
        mainPanel = new VerticalContainer();
        scrollPanel = new ScrollPanel();
        scrollPanel.addStyleName(STYLE_SCROLL_CONTAINER);
        
        scrollPanel.add(tableContainer);
        
        mainPanel.setSpacing(10);
        
        mainPanel.add(topPanel);
        mainPanel.add(scrollPanel);
        
        // An empty horizontal container placed between the scroll panel and the button row;
        // nothing is added to it.
        HorizontalContainer hc = new HorizontalContainer();
        mainPanel.add(hc);

        // Create buttons
        
        buttonPanel = new HorizontalContainer(); 
        buttonPanel.addStyleName("cms_button_container");
        mainPanel.add(buttonPanel);
        
        createButton = new ButtonWidget(constants.buttonLabelAdd());
        createButton.removeStyleName("gwt-Button");
        createButton.addStyleName("ebBtn");
        createButton.addStyleName("ebBtn_color_green");
        createButton.addStyleName("create_button_icon");
        // Replaces the whole main panel with a new CISCreatePanel built around this tab; messages
        // are cleared first so no message area stays sized into the layout, and refresh is what
        // puts mainPanel back.
        createButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                CISCreatePanel createPanel = new CISCreatePanel(CISInfoTab.this);
                clearMessages();
                setWidget(createPanel);
            }
        });
        
        deleteButton = new ButtonWidget(constants.buttonLabelDelete());
        deleteButton.removeStyleName("gwt-Button");
        deleteButton.addStyleName("ebBtn");
        deleteButton.addStyleName("delete_button_icon");
        deleteButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // selectedIds is filled only by row checkbox handlers; with nothing ticked an
                // error is shown and no dialog opens.
                if (!selectedIds.isEmpty()){
                    // The deletion runs only from the dialog's Yes command; passing null for No
                    // means that button just closes the dialog.
                    confirm(constants.confirmDeleteSite(), new Command() {
                        
                        @Override
                        public void execute() {
                            busyIndicator.center();
                            // The whole selection goes in one call; on success refresh reloads the
                            // list, which also empties the selection and hides delete until rows
                            // come back.
                            service.deleteNotificationItems(selectedIds, new NeptuneAsyncCallback<Void>() {
                                
                                @Override
                                public void onNeptuneFailure(Throwable caught) {
                                    // If caught is null the string concatenation puts the word
                                    // null after the reason prefix.
                                    showError("Unable to delete CIS notifications for this site. | Reason: " + (caught != null?caught.getLocalizedMessage():null));
                                    busyIndicator.hide();
                                }
                                
                                @Override
                                public void onNeptuneSuccess(Void result) {
                                    refresh();      // Reload table after delete successfully
                                    busyIndicator.hide();
                                }
                            });
                        }
                        
                    }, null);
                }
                else {
                    showError("Please select at least 1 item");
                }
            }
        });
        
        buttonPanel.add(createButton);
        buttonPanel.add(deleteButton);
        // Delete stays hidden until setNotificationListTable has drawn a non-empty list.
        deleteButton.setVisible(false);
    }
    
    /**
     * The count text starts empty and its records prefix hidden; updateRecordCountLabel toggles
     * both together.
     */
    private void initTopPanel(){
        // Show number of item records
        numRecordsLabel = new LabelWidget("");
        numRecordsLabel.setStyleName("nwt_HeaderSection_count");
        numRecordsLabelFront = new LabelWidget(this.neptuneConstants.recordsLabel());
        numRecordsLabelFront.setStyleName("nwt_HeaderSection_label");
        numRecordsLabelFront.setVisible(false);
        HorizontalContainer recordCountContainer = new HorizontalContainer();
        recordCountContainer.add(numRecordsLabelFront);
        recordCountContainer.add(numRecordsLabel);
        
        topPanel = new HorizontalContainer();
        topPanel.add(recordCountContainer);
        topPanel.setStylePrimaryName("nwt-TableListViewPanel-recordCount");
        topPanel.setWidth("100%");
    }

    /**
     * Clears every table row, header included, and hides delete; rowCheckBoxes and allCB keep
     * their old objects until the next non-empty load replaces them.
     */
    private void reset() {
        selectedIds = new ArrayList<UICISNotification>();
        table.removeAllRows();
        deleteButton.setVisible(false);
        clearMessages();
    }
    
    /**
     * Set CIS notification list table when response data from server is a non empty list.
     * @param notificationList the notifications to show
     */
    public void setNotificationListTable(List<UICISNotification> notificationList) {
        // On an empty list the table stays cleared by reset and only an info message is shown;
        // loadData turns a null result into an empty list so this check never sees null from
        // there.
        if (!notificationList.isEmpty()) {
            rowCheckBoxes = new ArrayList<CheckBoxWidget>(notificationList.size());
            tableContainer.setWidget(table);
                
            table.setStyleName(TABLE_STYLE);
                    
            // Create table title
            table.getRowFormatter().addStyleName(0, HEADER_ROW_STYLE);
            // Select-all sets every row checkbox with change events requested, so each row's own
            // handler adds or removes its notification from selectedIds.
            allCB = new CheckBoxWidget();
            allCB.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
                        @Override
                        public void onValueChange(ValueChangeEvent<Boolean> event) {
                            if (rowCheckBoxes != null){
                                for (CheckBoxWidget cb: rowCheckBoxes){
                                    cb.setValue(event.getValue(), true);
                                }
                            }
                        }
                    });
            // The header fills row 0, so addRow, which uses getRowCount as the next index, puts
            // the first data row at index 1.
            table.setWidget(0, 0, allCB);
            table.setWidget(0, 1, new LabelWidget(constants.identity()));
            table.setWidget(0, 2, new LabelWidget(constants.cmsIdentity()));
            table.setWidget(0, 3, new LabelWidget(constants.cmsSystem()));
            table.setWidget(0, 4, new LabelWidget(constants.messageUID()));
            table.setWidget(0, 5, new LabelWidget(constants.callOutURL()));
            table.setWidget(0, 6, new LabelWidget(constants.query()));
                    
            for (UICISNotification notification : notificationList) {
                addRow(notification);
            }
            deleteButton.setVisible(true);
        }
        else{
            showInfo("There is no CIS Notification Data.");
        }
    }
    
    /**
     * The add Row function. Creates a row with Checkbox, Identify, CMS identity, CMS system,
     * message UID, callout URLs and query.
     * 
     * @param notification the notification to show in the row
     */
    private void addRow(final UICISNotification notification) {
        // Rows alternate style by index: the first data row, index 1, is odd and the second, index
        // 2, is even.
        final int rowIndex = table.getRowCount();
        String styleName = (rowIndex % 2 == 0) ? "table-data-even-row" : "table-data-odd-row";
        table.getRowFormatter().setStyleName(rowIndex, styleName);
        table.getRowFormatter().addStyleName(rowIndex, DATA_ROW_STYLE);
                
        CheckBoxWidget cb = new CheckBoxWidget();
        cb.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
                    @Override
                    public void onValueChange(ValueChangeEvent<Boolean> event) {
                        // Ticking appends the notification; unticking removes it and clears
                        // select-all with events off, so the other rows keep their ticks.
                        if (event.getValue()) {
                            selectedIds.add(notification);
                        } else {
                            allCB.setValue(false, false);
                            selectedIds.remove(notification);
                        }
                    }
                });
        table.setWidget(rowIndex, 0, cb);
        rowCheckBoxes.add(cb);
        
        LabelWidget identityWidget = new LabelWidget(notification.getIdentify());
        table.setWidget(rowIndex, 1, identityWidget);
        
        LabelWidget cmsIdentityWidget = new LabelWidget(notification.getCmsIdentity());
        table.setWidget(rowIndex, 2, cmsIdentityWidget);
        
        LabelWidget cmsSystemWidget = new LabelWidget(notification.getCmsSystemId());
        table.setWidget(rowIndex, 3, cmsSystemWidget);
        
        LabelWidget messageUIDWidget = new LabelWidget(notification.getMessageId());
        table.setWidget(rowIndex, 4, messageUIDWidget);
        
        // Show full content urls
        StringBuilder urls = new StringBuilder();
        // Each URL is followed by a newline, so the first line of the cell text is the first URL,
        // which getShorterTextWidget uses as its cut point.
        for (String url : notification.getUrls()){
            urls.append(url).append("\n");
        }
        table.setWidget(rowIndex, 5, getShorterTextWidget(urls.toString()));
        table.setWidget(rowIndex, 6, getShorterTextWidget(notification.getQuery()));
    }
    
    /**
     * Cuts at 50 characters or at the first newline if that comes earlier. For "a\nb\n" the
     * newline is at 1, the length 4 exceeds 2, so "a..." is shown with a see more link. A single
     * URL of 8 characters plus newline has length 9, not over 9, so it is shown whole. A
     * 52-character line with no newline is cut to 50 characters plus "...", while a 51-character
     * one is shown whole.
     */
    public Widget getShorterTextWidget(String text){
        int firstLineIndex = text.indexOf("\n");
        int maxChar = 50;
        if (firstLineIndex != -1 && firstLineIndex < maxChar){
            maxChar = firstLineIndex;
        }
        String subText = null;
        if (text.length() > maxChar + 1) {
            subText = text.substring(0, maxChar) + "...";
        } else {
            // Short text needs no disclosure; appendEscapedLines escapes the text and turns each
            // newline into a line break.
            return new HTML(new SafeHtmlBuilder().appendEscapedLines(text).toSafeHtml());
        }
      
        // Top row holds the cut text and see more; below it the disclosure container holds the
        // full text and see less.
        VerticalContainer vc = new VerticalContainer();
        final DisclosureContainer pnlDisclosure = new DisclosureContainer();
        final LabelWidget btnSeeMore = new LabelWidget();
        btnSeeMore.setText("see more");
        btnSeeMore.addStyleName("hyperlink");
        

        final HTML subTextWidget = new HTML(new SafeHtmlBuilder().appendEscapedLines(subText).toSafeHtml());
        final HorizontalContainer hc = new HorizontalContainer();
        hc.add(subTextWidget);
        hc.add(btnSeeMore);
        vc.add(hc);

        vc.add(pnlDisclosure);

        final LabelWidget btnSeeLess = new LabelWidget();
        btnSeeLess.setText("see less");

        btnSeeLess.setVisible(false);
        btnSeeLess.addStyleName("hyperlink");
        final VerticalContainer seeLessVC = new VerticalContainer();
        seeLessVC.add(new LabelWidget(text));
        seeLessVC.add(btnSeeLess);
    
        pnlDisclosure.setWidth("100%");
        // The disclosure content is the whole text plus the see less link, which starts hidden.
        pnlDisclosure.setContent(seeLessVC);
    
        btnSeeMore.addClickHandler(new ClickHandler() {
    
            @Override
            public void onClick(ClickEvent event) {

                pnlDisclosure.setOpen(true);
            }
        });
    
        btnSeeLess.addClickHandler(new ClickHandler() {
    
            @Override
            public void onClick(ClickEvent event) {

                pnlDisclosure.setOpen(false);
            }
        });
    
         // The open and close handlers swap visibility so either the cut text with see more or the
         // full text with see less is shown, never both links.
         pnlDisclosure.addOpenHandler(new OpenHandler<DisclosureContainer>() {
    
              @Override
              public void onOpen(OpenEvent<DisclosureContainer> event) {
                  
                  subTextWidget.setVisible(false);
                  btnSeeMore.setVisible(false);
                  btnSeeLess.setVisible(true);

              }
         });
    
          pnlDisclosure.addCloseHandler(new CloseHandler<DisclosureContainer>() {
    
              @Override
              public void onClose(CloseEvent<DisclosureContainer> event) {
                  subTextWidget.setVisible(true);
                  btnSeeMore.setVisible(true);
                  btnSeeLess.setVisible(false);
              }
    
          });
         // The collapsible cell is returned inside a scroll container styled scrollpanel.
         ScrollContainer scrollPanel = new ScrollContainer(vc); 
         scrollPanel.addStyleName("scrollpanel");
         return scrollPanel;
        
    }
    
    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getDisplayName() {
        return constants.cisTabName();
    }

    @Override
    public boolean setSite(UISite site, Map<String, String> params) {
        this.site = site;
        if (site != null) {
            if (site.getType() == UISiteType.DISTRIBUTION  || site.getType() == UISiteType.MEDIAPATH_DISTRIBUTION) { 
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
    
    @Override
    public void setCRUDNotifier(SitesTabContainer.SiteCRUDNotifier crudNotifier) {
        
    }

    /**
     * Only selection with a site that has an id does anything: it adds a history entry with false
     * so no history change event fires, then reloads the data; deselection does nothing.
     */
    @Override
    public void setSelected(boolean selected) {
        if (selected && this.site != null) {
            
            if (site.getId() != null) { // guard for null
                // update history
                History.newItem(Anchors.getAnchor(site.getId(), site.getParentId(), getName()), 
                        false);

                refresh(); // refresh data
            }
        }
    }
    
    /**
     * Load data
     */
    protected void loadData(int siteId) {
        // The busy indicator stays up until one of the callbacks hides it.
        busyIndicator.center();
        service.getSiteCIS(siteId, new NeptuneAsyncCallback<List<UICISNotification>>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
                showError("Unable to get CIS information for this site. | Reason: " + (caught != null?caught.getLocalizedMessage():null));
                busyIndicator.hide();
            }

            @Override
            public void onNeptuneSuccess(List<UICISNotification> result) {
                // A null result counts as zero, which hides the count label, and is drawn as an
                // empty list; the count is set before the table is filled.
                setTotalRecordCount(result != null?result.size():0);
                setNotificationListTable(result != null ? result : new ArrayList<UICISNotification>());
                busyIndicator.hide();
            }

        });
    }
    
    protected void updateMainPanelSize() {
        // Deferred so sizes are read after the browser has laid out the panels. With a 1280 by 900
        // window, a 40 pixel message area and a 30 pixel top panel, the scroll panel becomes 980px
        // wide and 900 - 300 - 40 - 30 = 530px high.
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
            @SuppressWarnings("unused")
            @Override
            public void execute() {
                int offsetWidth = MAIN_PANEL_OFFSET_WIDTH;
                int offsetHeight = MAIN_PANEL_OFFSET_HEIGHT;

                // Set up width
                if (offsetWidth > 0) {
                    int width = Window.getClientWidth() - offsetWidth;
                    scrollPanel.setWidth(String.valueOf(width) + "px");
                }

                // Set up height
                if (offsetHeight > 0) {
                    int height = Window.getClientHeight() - offsetHeight - messageArea.getOffsetHeight() - topPanel.getOffsetHeight();
                    scrollPanel.setHeight(String.valueOf(height) + "px");
                }
            }
        });
    }
    
    /**
     * The dialog runs yesCommand or noCommand after hiding itself; either may be null.
     */
    private void confirm(String questionText, Command yesCommand, Command noCommand) {
        ConfirmDialog confirmDialog = new ConfirmDialog(questionText, yesCommand, noCommand);
        confirmDialog.center();
        confirmDialog.show();
    }

    private void updateSizeForMessageArea() {
        // Works from the scroll panel's current rendered height, so a 530 pixel panel with a 40
        // pixel message area becomes 490px.
        scrollPanel.setHeight(String.valueOf(scrollPanel.getOffsetHeight() - messageArea.getOffsetHeight()) + "px");
    }
    
    public void setTotalRecordCount(Integer recordCount) {
        // Null, zero or negative counts clear the label; a count of 3 shows the records prefix
        // followed by "(3)".
        if(recordCount != null && recordCount > 0) {
            totalRecordCount = recordCount;
            updateRecordCountLabel();
        }else{
            resetTotalRecordCount();
        }
    }
    
    private void resetTotalRecordCount() {
        totalRecordCount = null;
        updateRecordCountLabel();
    }
    
    private void updateRecordCountLabel() {
        if(totalRecordCount == null) {
            numRecordsLabel.setText("");
            numRecordsLabelFront.setVisible(false);
        }
        else {
            numRecordsLabelFront.setVisible(true);
            numRecordsLabel.setText("(" + totalRecordCount + ")");
        }
    }

    protected UISite getUISite() {
        return this.site;
    }
    
    @Override
    protected void onLoad() {
        super.onLoad();
        // A resize handler is registered on each attach and removed in onUnload, so only one is
        // live while the tab is attached.
        windowRegistration = Window.addResizeHandler(new ResizeHandler() { 
            public void onResize(ResizeEvent event) { 
                updateMainPanelSize();
            } 
         });
    }
    
    @Override
    protected void onUnload() {
        // Relies on onLoad having run first, since that is where the registration is set.
        windowRegistration.removeHandler();
        windowRegistration = null;
        if (busyIndicator != null){
            busyIndicator.hide();
        }
        super.onUnload();
    }
    
    /**
     * reset must come before loadData so old rows and the old selection are gone before the async
     * result adds rows; mainPanel is put back in case a create panel was shown, and site must be
     * set.
     */
    public void refresh() {
        reset();
        loadData((site.getId()));
        setWidget(mainPanel);
        updateMainPanelSize();
    }
}
