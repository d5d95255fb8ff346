/*
 * Shows a periodically refreshed table of distribution records, one row per record with a status
 * icon, an optional offer icon and title metadata, or a no-data label when there are none.
 * Attaching to the document starts a repeating timer and loads at once, and detaching stops the
 * timer. Each load asks one service for the column layout and another for the records. Headers are
 * built from whichever layout is stored when the records arrive. The header sits in row 0, records
 * start at row 1, and metadata begins at column 2.
 */
package com.ericsson.cms.sites.ui.client.portlet;

import com.ericsson.cms.sites.ui.client.portlet.distribution.DistributionPortletData;
import com.ericsson.cms.sites.ui.client.portlet.distribution.DistributionPortletRecord;
import com.ericsson.cms.sites.ui.client.portlet.distribution.I18nPortletConstants;
import com.ericsson.cms.sites.ui.client.portlet.distribution.IDistributionPortletService;
import com.ericsson.cms.sites.ui.client.portlet.distribution.IDistributionPortletServiceAsync;
import com.ericsson.cms.sites.ui.client.portlet.distribution.TitleMetadata;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.model.UiTable;
import com.sysavio.cms.portal.content.client.rpc.SpecificationService;
import com.sysavio.cms.portal.content.client.rpc.SpecificationServiceAsync;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.cms.portal.ui.title.client.view.bundle.TitleClientBundle;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HyperlinkWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.Portlet;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentDetachEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentDetachHandler;

import java.util.List;
import java.util.Map;

public class DistributionPortlet extends Portlet {
  private NeptuneSecurity security;
  private FlexTableContainer table;
  private SimplePanel empty;
  private IDistributionPortletServiceAsync portletService;
  private SpecificationServiceAsync tableService;
  /**
   * Calls reload every refreshPeriod milliseconds while the portlet is attached.
   */
  private Timer refreshTimer;
  private I18nPortletConstants constants;
  private TitleClientBundle titleBundle;
  private static final String TABLE_NAME = "title.portlet.Metadata";
  private static final String STYLE_NAME_PORLET_TABLE = "portletTable";
  private static final String STYLE_DEP_NAME_PORLET_TABLE = "portletDistTable";
  private String DISTRIBUTION_PORTLET_REFRESH_KEY = "site.portlets.distribution.refreshTime";
  private static final String CONTENT_VIEW_PERMISSION = "AssetManagement_View";
  private int DEFAULT_REFRESH = 60;
  /**
   * This is the interval in milliseconds, computed once in the constructor and never below
   * DEFAULT_REFRESH seconds.
   */
  private int refreshPeriod;
  /**
   * Uitable object to define the portlet column headers and order
   */
  private UiTable uiTable;



  public DistributionPortlet(NeptuneSecurity security, Map<String, String> info) {
    super("DISTRIBUTION");
    this.security = security;
    // It is computed here, but it is only read when the portlet attaches and schedules the timer.
    this.refreshPeriod = getRefreshPeriod(info);
    portletService = GWT.create(IDistributionPortletService.class);
    tableService = GWT.create(SpecificationService.class);
    constants = new I18nPortletConstants();
    titleBundle = new TitleClientBundle();
    setTitle(constants.portletHeader());
    setDisplayName(constants.portletHeader());
    table = new FlexTableContainer();
    table.setCellSpacing(0);
    table.setStyleName(STYLE_NAME_PORLET_TABLE);
    table.addStyleDependentName(STYLE_DEP_NAME_PORLET_TABLE);
    // Both the table and the no-data panel are added, and each successful reload decides which one
    // is visible.
    add(table);
    empty = new SimplePanel(new LabelWidget(constants.portletNoData()));
    add(empty);
    refreshTimer = new Timer() {

      @Override
      public void run() {
        reload();

      }
    };
    // One handler is registered for both events, so the timer runs only between attach and detach.
    EventHandler handler = new EventHandler();
    addDocumentAttachHandler(handler);
    addDocumentDetachHandler(handler);

  }


  private void reload() {
    // Column layout is requested in parallel with the data, so the first data reply can arrive
    // while uiTable is still null and prepareTableHeader then adds no column labels; later reloads
    // reuse the last
    // layout.
    initializeTable();
    // Data is requested right after the layout request, without waiting for its reply.
    portletService.getData(new NeptuneAsyncCallback<DistributionPortletData>() {
      // A failure is ignored, so the table or no-data label keeps its last state until the next
      // tick.
      @Override
      public void onNeptuneFailure(Throwable caught) {

      }

      @Override
      public void onNeptuneSuccess(DistributionPortletData data) {
        // Only a positive count rebuilds the table; removing all rows first stops rows from a
        // longer earlier reply from lingering. A count of zero swaps in the no-data label instead.
        if (data.getCount() > 0) {
          clearTableData();
          prepareTableHeader(data);
          populateTableData(data);
          table.setVisible(true);
          empty.setVisible(false);
        }
        else {
          table.setVisible(false);
          empty.setVisible(true);
        }
        update();
      }
    });

  }



  /**
   * A failed layout request is ignored, so uiTable keeps the previous layout or stays null.
   */
  private void initializeTable() {
    tableService.getTable(TABLE_NAME, new NeptuneAsyncCallback<UiTable>() {

      @Override
      public void onNeptuneFailure(Throwable caught) {

      }

      @Override
      public void onNeptuneSuccess(UiTable uiTable) {
        setTable(uiTable);

      }

    });

  }



  private void setTable(UiTable table) {
    this.uiTable = table;

  }



  /**
   * Writes row 0: a status label in column 0, a hidden-header style in column 1 above the offer
   * icons, and then one label per layout column.
   */
  private void prepareTableHeader(DistributionPortletData data) {
    // This never triggers when called from reload, which only calls it for a positive count.
    if (data.getCount() == 0) return;

    table.setWidget(0, 0, new LabelWidget(constants.status()));
    table.getCellFormatter().setStyleName(0, 0, "portlet-tableHeader");
    table.getCellFormatter().setStyleName(0, 1, "portlet-tableHeader-hidden");

    // Without a stored layout, only the status and hidden headers are written.
    List<UiColumn> columns = uiTable == null ? null : uiTable.getColumns();

    if (columns == null) return;

    // Each column advances colIndex by one, starting at 2 to match the metadata cells. For two
    // columns, labels go at 2 and 3.
    int colIndex = 2;
    UiColumn col;
    String colHeader;
    for (int i = 0; i < columns.size(); i++) {
      col = columns.get(i);
      colHeader = col.getDisplayName();
      table.setWidget(0, colIndex, new LabelWidget(colHeader));
      table.getCellFormatter().setStyleName(0, colIndex, "portlet-tableHeader");
      colIndex++;
    }
  }

  private void clearTableData() {
    table.removeAllRows();
  }


  /**
   * Data rows start at 1, below the header. Each record puts its status icon in column 0, its
   * offer icon in column 1 and its metadata from column 2 onward, so three records fill rows 1 to
   * 3.
   */
  private void populateTableData(DistributionPortletData data) {
    List<DistributionPortletRecord> records = data.getRecords();
    if (records == null) return;
    DistributionPortletRecord record;
    int colIndex;
    List<TitleMetadata> metadata;
    int dataRow = 1;
    for (int i = 0; i < records.size(); i++) {
      colIndex = 0;
      record = records.get(i);
      metadata = record.getMetadata();
      table.setWidget(dataRow, colIndex, buildStatusWidget(record.getAggregatedStatusName()));
      table.getCellFormatter().setStyleName(dataRow, colIndex, "portlet-table-icons");
      colIndex++;
      populateOfferIcons(dataRow, colIndex,record.isOffer());
      colIndex++;
      populateTitleMetadata(dataRow, colIndex, metadata,record.getTitleId());
      dataRow++;
    }



  }



  /**
   * @param row
   * @param col
   * @param isOffer
   */
  private void populateOfferIcons(int row, int col, Boolean isOffer) {
   // Only setWidget depends on isOffer; the icon style is applied to the cell for every record.
   if(isOffer)
    table.setWidget(row, col, getOfferImage("offerIcon"));
    table.getCellFormatter().setStyleName(row, col, "portlet-table-icons");
    
  }


  /**
   * @param row - row position
   * @param col initial column position in the table
   * @param metadata
   */

  private void populateTitleMetadata(int row, int col, List<TitleMetadata> metadata, long titleId) {
    // A record without metadata leaves the cells from column 2 onward empty.
    if (metadata == null) return;
    int colIndex;
    for (int i = 0; i < metadata.size(); i++) {
      // Item i goes to column col + i. Because populateTableData passes col 2, only item 0 reaches
      // column 2.
      colIndex = col + i;
      // That first value becomes a link to the title's Sites tab when the user holds the view
      // permission; for titleId 42 the target is Content.Search.Id=42&Tab=Sites. Otherwise, and
      // for later items, it is a plain label.
      if (colIndex == 2 && security.isUserInRole(CONTENT_VIEW_PERMISSION))
     
          table.setWidget(
            row,
            colIndex,
            new HyperlinkWidget(metadata.get(i).getValue(), "Content.Search.Id=" + titleId
            + "&Tab=Sites"));
      
     else
        table.setWidget(row, colIndex, new LabelWidget(metadata.get(i).getValue()));
            // This runs for every metadata cell, whichever widget was placed.
            table.getCellFormatter().setStyleName(row, colIndex, "portlet-table-text");
    }

  }

  private Widget buildStatusWidget(String status) {
   return getImage(status);
  }

  /**
   * Create an icon for the given distribution status
   * 
   * @param status
   * @return
   */
  private ImageWidget getImage(String status) {
   
     ImageWidget image = new ImageWidget();
    // The bundle chooses the icon from the aggregated status name.
    titleBundle.updateDistributionStatusIcon(image, status);
  
     return image;
  }

  /**
   * Create an icon with the given resource name for Epg Offer
   * 
   * @param offerIcon
   * @return
   */
  private Widget getOfferImage(String offerIcon) {
    ImageWidget image = new ImageWidget();
    titleBundle.updateIcon(image, offerIcon);
    return image;
  }

  /**
   * Reads the refresh time in seconds from info and returns milliseconds, never below
   * DEFAULT_REFRESH seconds. "90" gives 90000, and " 30 " is trimmed and raised to 60000. A
   * missing key or "abc" throws inside the try and also gives 60000.
   */
  private int getRefreshPeriod(Map<String, String> info) {
    String refreshPeriod;
    int refresh;

    refreshPeriod = info.get(DISTRIBUTION_PORTLET_REFRESH_KEY);
    try {
      refresh = Integer.parseInt(refreshPeriod.trim());
      if (refresh < DEFAULT_REFRESH) refresh = DEFAULT_REFRESH;
    }
    catch (Exception e) {
      return DEFAULT_REFRESH * 1000;
    }
    return refresh * 1000;
  }



  /**
   * Handles attach and detach. onAttach reloads immediately because the repeating timer first
   * fires only after a full period.
   */
  private final class EventHandler implements DocumentAttachHandler, DocumentDetachHandler {

    @Override
    public void onAttach(DocumentAttachEvent event) {
      refreshTimer.scheduleRepeating(refreshPeriod);
      reload();
    }

    @Override
    public void onDetach(DocumentDetachEvent event) {
      // Stops further timed reloads while the portlet is detached.
      refreshTimer.cancel();

    }

  }

}
