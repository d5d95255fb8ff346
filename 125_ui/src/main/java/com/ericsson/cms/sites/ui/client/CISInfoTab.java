/*
 * Shows the CIS notifications of a site in a table with checkboxes, a record count and add and
 * delete buttons. Once setSelected is called with a site that has an id, refresh clears the table
 * and the selection and asks the remote service for the list; the callback then sets the count and
 * calls setNotificationListTable, which builds one row per notification through addRow. The row
 * checkbox handlers keep selectedIds in step with the ticks, and the delete button sends that list
 * to the service and reloads on success. rootPanel holds either mainPanel or a create panel, and
 * the scroll panel's height is cut down when messages appear and recomputed when the window is
 * resized.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.sites.ui.client.entities.UICISNotification;
import com.ericsson.cms.sites.ui.client.entities.UISite;
import com.ericsson.cms.sites.ui.client.entities.UISiteType;
import com.ericsson.cms.sites.ui.client.i18n.I18nSitesConstants;
import com.ericsson.cms.sites.ui.client.i18n.I18nSitesMessages;
import com.ericsson.cms.ui.common.client.widgets.ConfirmDialog;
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

/**
 * Tab that holds its own widget tree in rootPanel and gets its data through IUISiteCISServiceAsync
 * for the site passed to setSite.
 */
public class CISInfoTab extends Composite implements ISiteTab{
	
	private static final String NAME = "CIS";
	/**
	 * Pixels taken from the window's client width to size the scroll panel in updateMainPanelSize.
	 */
	private static final int MAIN_PANEL_OFFSET_WIDTH= 300;
	/**
	 * Pixels taken from the window's client height, before the message area and top panel heights
	 * are also subtracted.
	 */
	private static final int MAIN_PANEL_OFFSET_HEIGHT = 300;

	private static final String STYLE_NAME_HYPERLINK= "hyperlink";
	private static final String STYLE_NAME_SCROLL_PANEL = "scrollpanel";
	private static final String STYLE_SCROLL_CONTAINER = "sites-cisTab-scrollContainer";
	private static final String TABLE_STYLE = "sites-cisTab-table";
	private static final String HEADER_ROW_STYLE = "sites-cisTab-table-header";
	private static final String DATA_ROW_STYLE = "sites-cisTab-table-data";

	private VerticalContainer mainPanel;
	/**
	 * Stays empty until setNotificationListTable puts the table in it, so an empty result shows no
	 * header row.
	 */
	private SimpleContainer tableContainer = new SimpleContainer();
	/**
	 * Widget passed to initWidget; setWidget swaps its single child between mainPanel and a create
	 * panel.
	 */
	private SimpleContainer rootPanel = new SimpleContainer();
	private ScrollPanel scrollPanel;
	private HorizontalContainer buttonPanel;
	private ButtonWidget deleteButton, createButton;
	/**
	 * Row checkboxes in table order; the header checkbox walks this list, and it is replaced on
	 * each table build.
	 */
	private List<CheckBoxWidget> rowCheckBoxes;
	private CheckBoxWidget allCB;
	
	private BusyIndicator busyIndicator = new BusyIndicator();
	private IUISiteCISServiceAsync service = (IUISiteCISServiceAsync)GWT.create(IUISiteCISService.class);
	private I18nSitesConstants constants = new I18nSitesConstants();
	private I18nSitesMessages messages = new I18nSitesMessages();
	
	protected NeptuneWidgetConstants neptuneConstants = (NeptuneWidgetConstants)GWT.create(NeptuneWidgetConstants.class);
	
	private MessageArea messageArea;
	private FlexTableContainer table = new FlexTableContainer();
	private UISite site;
	/**
	 * Resize handler registration made in onLoad and removed in onUnload.
	 */
	private HandlerRegistration windowRegistration = null;
	
	/**
	 * Notifications whose row checkbox is ticked; reset creates a new empty list, and the row
	 * handlers add to it and remove from it.
	 */
	private List<UICISNotification> selectedIds;
	private LabelWidget numRecordsLabel;
	private LabelWidget numRecordsLabelFront;
	private HorizontalContainer topPanel;
	/**
	 * Null means no count is shown; otherwise a positive number of loaded notifications.
	 */
	private Integer totalRecordCount;
	
	/**
	 * True while a message is shown, so the scroll panel is shrunk only for the first message
	 * after clearMessages.
	 */
	private boolean isMessageShowed = false;
	public CISInfoTab(){
		// initWidget must run before any other Composite call, and buildUI must create mainPanel
		// before it can be shown.
		initWidget(rootPanel);
        buildUI();
        setWidget(mainPanel);
	}


	@Override
	public void setMessageArea(MessageArea messageArea) {
		this.messageArea = messageArea;
		
	}
	
	protected void showInfo(String message) {
		// Later messages replace the text without shrinking the scroll panel again, because the
		// flag is already set.
		messageArea.setInfoMessage(message);
		if(!isMessageShowed) {
			updateSizeForMessageArea();
		}
		isMessageShowed = true;
	}
	
	protected void showError(String message) {
		messageArea.setErrorMessage(message);
		if(!isMessageShowed) {
			updateSizeForMessageArea();
		}
		isMessageShowed = true;
	}
	
	protected void setErrorHTML(String message) {
		messageArea.setErrorHTML(message);
		if(!isMessageShowed) {
			updateSizeForMessageArea();
		}
		isMessageShowed = true;
	}
	

	public void clearMessages() {
		// Resets the area first, so the height sum uses the message area's new height, and clears
		// the flag so the next message shrinks the panel again.
		messageArea.reset();
		updateSizeForMessageArea();
		isMessageShowed = false;
	}
	

	public void setWidget(Widget widget) {
		rootPanel.setWidget(widget);
	}

	
	private void buildUI(){
		// Must run first because topPanel is added to mainPanel a few lines below.
		initTopPanel();
		mainPanel = new VerticalContainer();
		scrollPanel = new ScrollPanel();
		scrollPanel.addStyleName(STYLE_SCROLL_CONTAINER);
		scrollPanel.add(tableContainer);
		
		mainPanel.setSpacing(10);
		mainPanel.add(topPanel);
		mainPanel.add(scrollPanel);
		HorizontalContainer hc = new HorizontalContainer();
		mainPanel.add(hc);
		//buttons
        buttonPanel = new HorizontalContainer();
        buttonPanel.addStyleName("cms_button_container");
        mainPanel.add(buttonPanel);
        //Create button
        createButton = new ButtonWidget(constants.buttonLabelAdd());
        createButton.removeStyleName("gwt-Button");
        createButton.addStyleName("ebBtn");
        createButton.addStyleName("ebBtn_color_green");
        createButton.addStyleName("create_button_icon");
        createButton.addClickHandler(new ClickHandler(){
            @Override
            public void onClick(ClickEvent event) {
            	// The create panel gets this tab so it can come back to it; messages are cleared
            	// before the table view is swapped out.
            	CISCreatePanel createPanel = new CISCreatePanel(CISInfoTab.this);
            	clearMessages();
				CISInfoTab.this.setWidget(createPanel);
            }
        });
        deleteButton = new ButtonWidget(constants.buttonLabelDelete());
        deleteButton.removeStyleName("gwt-Button");
        deleteButton.addStyleName("ebBtn");
        deleteButton.addStyleName("delete_button_icon");
        deleteButton.addClickHandler(new ClickHandler(){
            @Override
            public void onClick(ClickEvent event) {
            	// Only notifications ticked through the row checkboxes are in this list, so
            	// nothing is sent when none are ticked.
            	if (!selectedIds.isEmpty()) {
            		confirm(constants.confirmDeleteSite(), new Command(){
                         @Override
                         public void execute() {
             				busyIndicator.center();
     						service.deleteNotificationItems(selectedIds, new NeptuneAsyncCallback<Void>() {
     							@Override
     							public void onNeptuneFailure(Throwable caught) {
     								showError(messages.errReason(caught.getLocalizedMessage()));
     								busyIndicator.hide();
     							}
     							@Override
     							public void onNeptuneSuccess(Void result) {
     								// refresh rebuilds the table and clears the selection, so the
     								// deleted rows and their ticks go away.
     								refresh();
     								busyIndicator.hide();
     							}

     						});
                         }
            			});
				} else {
					showError(constants.selectAtLeastOneItem());
				}
			}
        	
        	
        });
        buttonPanel.add(createButton);
        buttonPanel.add(deleteButton);
        
        // Hidden until setNotificationListTable fills the table; reset hides it again.
        deleteButton.setVisible(false);
        
	}
	
	private void initTopPanel(){
		numRecordsLabel = new LabelWidget("");
    	numRecordsLabel.setStyleName("nwt_HeaderSection_count");
    	numRecordsLabelFront = new LabelWidget(neptuneConstants.recordsLabel());
    	numRecordsLabelFront.setStyleName("nwt_HeaderSection_label");
    	// Hidden until a positive count is set by updateRecordCountLabel.
    	numRecordsLabelFront.setVisible(false);
    	
    	HorizontalContainer recordCountContainer = new HorizontalContainer();
    	recordCountContainer.add(numRecordsLabelFront);
    	recordCountContainer.add(numRecordsLabel);
    	
    	//top container
    	topPanel = new HorizontalContainer();
    	topPanel.add(recordCountContainer);
    	topPanel.setStylePrimaryName("nwt-TableListViewPanel-recordCount");
    	topPanel.setWidth("100%");
	}
	
	private  void reset() {
		// A new list, so ticks from an earlier table are dropped before the rows are rebuilt.
		selectedIds = new ArrayList<UICISNotification>();
		// Removes the header row too, so the next build starts again at row 0.
		table.removeAllRows();
		deleteButton.setVisible(false);
		clearMessages();
	}

	public void setNotificationListTable(List<UICISNotification> notificationList) {
		// For null or empty input only an info message is shown, and the delete button stays
		// hidden.
		if (notificationList != null && !notificationList.isEmpty()) {
			rowCheckBoxes = new ArrayList<CheckBoxWidget>(notificationList.size());
			tableContainer.setWidget(table);
			table.setStyleName(TABLE_STYLE);
			table.getRowFormatter().addStyleName(0, HEADER_ROW_STYLE);
			allCB = new CheckBoxWidget();
			// Sets each row checkbox and fires its event, so the row handlers add or remove each
			// notification in selectedIds; with three rows, ticking the header gives three
			// entries.
			allCB.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
				public void onValueChange(ValueChangeEvent<Boolean> event) {
					if(CISInfoTab.this.rowCheckBoxes != null) {
						for(CheckBoxWidget cb :rowCheckBoxes) {
							cb.setValue(event.getValue(), true);
						}
					}
				}

			});

			// Row 0 is the header: the select-all box and one label per column, in the same order
			// as the cells that addRow fills.
			table.setWidget(0, 0, allCB);
			table.setWidget(0, 1, new LabelWidget(constants.identity()));
			table.setWidget(0, 2, new LabelWidget(constants.cmsIdentity()));
			table.setWidget(0, 3, new LabelWidget(constants.cmsSystem()));
			table.setWidget(0, 4, new LabelWidget(constants.messageUID()));
			table.setWidget(0, 5, new LabelWidget(constants.callOutURL()));
			table.setWidget(0, 6, new LabelWidget(constants.query()));
			
			for (final UICISNotification notification : notificationList) {
				addRow(notification);
			}

			deleteButton.setVisible(true);
		}else {
			showInfo(constants.noCISNotificationData());
		}
	}
	
	private void addRow(final UICISNotification notification) {
		// The row count at call time is the new row's index; the header is row 0, so the first
		// notification lands on row 1.
		int rowIndex = table.getRowCount();
		// set the style of the row based on whether its odd or an even row;
		// rows are not guaranteed to be in a pre-defined order,
		// therefore we need to figure out what class the row should be set to
		String styleName = (rowIndex % 2 == 0 ? "table-data-even-row"
				: "table-data-odd-row");
		// setStyleName replaces all row styles, so it must come before addStyleName adds the data
		// row style; row 1 gets the odd style, row 2 the even one.
		table.getRowFormatter().setStyleName(rowIndex, styleName);
		table.getRowFormatter().addStyleName(rowIndex, DATA_ROW_STYLE);

		final CheckBoxWidget cb = new CheckBoxWidget();
		cb.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			public void onValueChange(ValueChangeEvent<Boolean> event) {

				// when the value is changed for this checkbox these lines
				// keep the internal list of selected notifications in sync
				if (event.getValue().booleanValue()) {
					CISInfoTab.this.selectedIds.add(notification);
				} else {
					// Unticking any row unticks the header without firing its event, so the other
					// rows keep their ticks.
					allCB.setValue(false, false);
					CISInfoTab.this.selectedIds.remove(notification);
				}
			}
		});
		table.setWidget(rowIndex, 0, cb);
		// Kept in the same order as the rows so the header checkbox can reach every row.
		rowCheckBoxes.add(cb);

		LabelWidget identityWidget = new LabelWidget(notification.getIdentify());
		table.setWidget(rowIndex, 1, identityWidget);
		LabelWidget cmsIdentityWidget = new LabelWidget(notification.getCmsIdentity());
		table.setWidget(rowIndex, 2, cmsIdentityWidget);
		LabelWidget cmsSystemWidget = new LabelWidget(notification.getCmsSystemId());
		table.setWidget(rowIndex, 3, cmsSystemWidget);
		LabelWidget messageUIDWidget = new LabelWidget(notification.getMessageId());
		table.setWidget(rowIndex, 4, messageUIDWidget);

		StringBuilder urls = new StringBuilder();

		// Each URL is followed by a newline, so ["a","b"] becomes "a\nb\n" and the shortened cell
		// shows only the first URL.
		for (String url : notification.getUrls()) {
			urls.append(url);
			urls.append("\n");
		}

		table.setWidget(rowIndex, 5, getShorterTextWidget(urls.toString()));
		table.setWidget(rowIndex, 6, getShorterTextWidget(notification.getQuery()));
		
	}

	/**
	 * Cuts text at 50 characters, or at the first newline if that comes sooner, and adds "...";
	 * text whose length is at most the cut point plus one is returned whole as escaped HTML lines.
	 * For example "a\nb\n" is cut at 1 and becomes "a...", while "abc\n" has length 4, not more
	 * than 3 + 1, so it is shown whole. The shortened form comes with a see more label that opens
	 * a disclosure holding the full text.
	 */
	public Widget getShorterTextWidget(String text) {
		int firstLineIndex = text.indexOf("\n");
		int maxChar = 50;
		
		if(firstLineIndex != -1 && firstLineIndex < maxChar) {
			maxChar = firstLineIndex;
		}
			
		String subText = null;

		// The +1 lets a text with a single trailing newline, such as one URL, show in full without
		// "...".
		if (text.length() > maxChar + 1) {
			subText = text.substring(0, maxChar) + "...";
		} else {
			return new HTML(new SafeHtmlBuilder().appendEscapedLines(text)
					.toSafeHtml());
		}

		VerticalContainer vc = new VerticalContainer();
		final DisclosureContainer pnlDisclosure = new DisclosureContainer();

		final LabelWidget btnSeeMore = new LabelWidget();
		btnSeeMore.setText(constants.buttonLabelSeeMore());
		btnSeeMore.addStyleName(STYLE_NAME_HYPERLINK);

		final HTML subTextWidget = new HTML(new SafeHtmlBuilder()
				.appendEscapedLines(subText).toSafeHtml());

		HorizontalContainer hc = new HorizontalContainer();
		hc.add(subTextWidget);
		hc.add(btnSeeMore);
		vc.add(hc);
		vc.add(pnlDisclosure);

		final LabelWidget btnSeeLess = new LabelWidget();
		btnSeeLess.setText(constants.buttonLabelSeeLess());
		btnSeeLess.setVisible(false);
		btnSeeLess.addStyleName(STYLE_NAME_HYPERLINK);

		VerticalContainer seeLessVC = new VerticalContainer();

		// The full text is shown in the disclosure content, with a see less label under it to
		// close it again.
		seeLessVC.add(new LabelWidget(text));
		seeLessVC.add(btnSeeLess);
		
		pnlDisclosure.setWidth("100%");
		pnlDisclosure.setContent(seeLessVC);

		btnSeeMore.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// Only opens the disclosure; the visibility swap is left to the open and close
				// handlers below.
				pnlDisclosure.setOpen(true);
			}
		});

		btnSeeLess.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				pnlDisclosure.setOpen(false);
			}
		});

		pnlDisclosure.addOpenHandler(new OpenHandler<DisclosureContainer>() {

			@Override
			public void onOpen(OpenEvent<DisclosureContainer> event) {
				// While open, the cut text and see more are hidden and only the full text and see
				// less show.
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

		ScrollContainer scrollPanel = new ScrollContainer(vc);

		scrollPanel.addStyleName(STYLE_NAME_SCROLL_PANEL);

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
	public boolean setSite(com.ericsson.cms.sites.ui.client.entities.UISite site, Map<String, String> params) {
		this.site = site;
		if(site != null && site.getType() ==  UISiteType.DISTRIBUTION) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	public void setCRUDNotifier(SitesTabContainer.SiteCRUDNotifier crudNotifier) {
		
	}
	
	@Override
	public void setSelected(boolean selected) {
		// Acts only when selected and a site with an id is set, so refresh never runs without a
		// site.
		if(selected && site != null) {
			if(site.getId() != null) {
				// Records the anchor for this site and tab with false, so no history event is
				// fired, then reloads the data.
				History.newItem(Anchors.getAnchor(site.getId().intValue(), site.getParentId(), getName()), false);
				refresh();
			}
		}

	}
	

	protected void loadData(int siteId) {
		busyIndicator.center();
		// The count is set before the table is built; a null result counts as 0, which hides the
		// count and shows the no-data message.
		service.getSiteCIS(siteId, new NeptuneAsyncCallback<List<UICISNotification>>() {
			@Override
			public void onNeptuneFailure(Throwable caught) {
				showError(messages.errReason(caught.getLocalizedMessage()));
				busyIndicator.hide();
			}

			@Override
			public void onNeptuneSuccess(List<UICISNotification> result) {
				CISInfoTab.this.setTotalRecordCount((result != null? result.size(): 0));
				CISInfoTab.this.setNotificationListTable(result);
				busyIndicator.hide();
			}

		});
		
	}
	
	protected void updateMainPanelSize() {
		// Deferred so the offset heights of the message area and top panel are read after layout.
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
			//this could be better handled by moving functionality to a common services area
			@Override
			public void execute() {
				// For example a 1280 pixel wide window gives 980 pixels; a 900 pixel high window
				// with a 40 pixel message area and 20 pixel top panel gives 540 pixels.
				int width = Window.getClientWidth() - MAIN_PANEL_OFFSET_WIDTH;
				scrollPanel.setWidth(width + "px");
				int height = Window.getClientHeight() - MAIN_PANEL_OFFSET_HEIGHT - messageArea.getOffsetHeight() - topPanel.getOffsetHeight();
				scrollPanel.setHeight(height + "px");
				
			}
		});
	}
	
	private void confirm(String questionText, Command yesCommand) {
		// The yes command runs only on yes; no runs no command.
		final ConfirmDialog confirmDialog = new ConfirmDialog(constants.confirmDialogTitle(), questionText,
				constants.buttonLabelYes(), constants.buttonLabelNo(), yesCommand, null);
		confirmDialog.center();
		confirmDialog.show();
	}
	
	private void updateSizeForMessageArea() {
		// Takes the message area height from the current scroll height, for example 540 minus 40
		// gives 500 pixels.
		scrollPanel.setHeight((scrollPanel.getOffsetHeight() - messageArea.getOffsetHeight()) +  "px");
	}
	private void setTotalRecordCount(Integer recordCount) {
		// Null or zero clears the count, so an empty list shows no number.
		if (recordCount != null && recordCount > 0) {
			totalRecordCount = recordCount;
			updateRecordCountLabel();
		} else {
			resetTotalRecordCount();
		}
	}

	private void resetTotalRecordCount() {
		totalRecordCount = null;
		updateRecordCountLabel();
	}


	private void updateRecordCountLabel() {
		if (totalRecordCount == null) {
			numRecordsLabel.setText("");
			numRecordsLabelFront.setVisible(false);
		} else {
			numRecordsLabelFront.setVisible(true);
			// A count of 5 shows "(5)" next to the records label.
			numRecordsLabel.setText("(" + totalRecordCount + ")");
		}
	}


	protected UISite getUISite() {
		return site;
	}
	
	@Override
	protected void onLoad() {
		super.onLoad();
		// Registered on each attach and removed in onUnload, so a detached tab does not react to
		// window resizes.
		windowRegistration = Window.addResizeHandler(new ResizeHandler() {
			
			@Override
			public void onResize(ResizeEvent event) {
				updateMainPanelSize();				
			}
		});
	}

	@Override
	protected void onUnload() {
		windowRegistration.removeHandler();
		windowRegistration = null;
		if(busyIndicator != null) {
			// Hides the indicator so it does not stay on screen if the tab is detached while a
			// call is still running.
			busyIndicator.hide();
		}
		super.onUnload();
	}


	public void refresh() {
		// reset clears rows, selection and messages before the load; loadData returns before the
		// data arrives, so mainPanel is shown and sized at once and the rows appear when the
		// callback runs.
		reset();
		loadData(site.getId());
		setWidget(mainPanel);
		updateMainPanelSize();
	}


}
