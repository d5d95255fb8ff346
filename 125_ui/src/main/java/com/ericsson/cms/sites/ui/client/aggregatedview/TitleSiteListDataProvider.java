/*
 * Backs a paged table of title/site items. init asks the specification service for a metadata
 * table and builds the shared columns list: the title id first, then one column per metadata
 * column, then the site name last. getRecords asks the aggregated-view service for the whole list
 * for the panel's current filters and hands the table only the slice for the current page.
 * getColumns returns whatever init has added, so it stays empty until the specification call
 * succeeds. setParentPageFeature must be called before getRecords, which reads the page size and
 * number from it.
 */
package com.ericsson.cms.sites.ui.client.aggregatedview;

import com.ericsson.cms.sites.ui.client.entities.TitleMetadata;
import com.ericsson.cms.sites.ui.client.entities.UITitleSiteList;
import com.ericsson.cms.sites.ui.client.entities.UITitleSiteListItem;
import com.ericsson.cms.sites.ui.client.i18n.I18nSitesConstants;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.model.UiTable;
import com.sysavio.cms.portal.content.client.rpc.SpecificationService;
import com.sysavio.cms.portal.content.client.rpc.SpecificationServiceAsync;
import com.sysavio.cms.portal.content.client.tab.list.assettable.TableColumnNameHelper;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HyperlinkWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;

import java.util.ArrayList;
import java.util.List;

public class TitleSiteListDataProvider implements DataProvider<Long, TitleSiteItemRecord> {

	private TitleSiteListPanel view;
	private List<UiColumn> uiColumns;
	private List<Column<?, TitleSiteItemRecord>> columns = new ArrayList<Column<?, TitleSiteItemRecord>>();
	
	private IUIAgggregatedViewServiceAsync service = GWT.create(IUIAgggregatedViewService.class);
	private I18nSitesConstants constants = new I18nSitesConstants();
	private PageFeature parentPageFeature;
	
	
    public final static String TITLE_ID_COLUMN_NAME = "titleId";
	public final static String SITE_COLUMN_NAME = "siteName";
	/**
	 * Prefix of the title-id link target; the full target is this prefix, the id, "&" and the
	 * panel's anchor for the detailed view.
	 */
	private static String HREF_TITLE_ID = "Content.Search.Id=";
	/**
	 * Checked again each time a title-id cell is styled or drawn, so the link or plain-label
	 * choice follows the current authorization.
	 */
	private final static String CONTENT_VIEW_PERMISSION = "AssetManagement_View";
	
		
	public TitleSiteListDataProvider(TitleSiteListPanel parent) {
		this.view = parent;
	}
	
	/**
	 * The failure path forwards the error without adding any columns; the callback reports success
	 * only once every column has been added.
	 */
	public void init(final AsyncCallback<Void> callback) {

		SpecificationServiceAsync specService = GWT.create(SpecificationService.class);
		specService.getTable(UITitleSiteListItem.METADATA_TABLE_NAME, new NeptuneAsyncCallback<UiTable>() {

			@Override
			public void onNeptuneFailure(Throwable caught) {
				callback.onFailure(caught);
			}

			@Override
			public void onNeptuneSuccess(final UiTable table) {

				// Create the following columns

				// Title Id
				String colName = TITLE_ID_COLUMN_NAME;
				String displayName = constants.titleIdColumnDisplayName();
				columns.add(prepareTitleIdColumn(colName, displayName));
				
				// Asset Metadata Columns
		    	uiColumns = table.getColumns();
				if (uiColumns != null) {
					for (UiColumn uiColumn : uiColumns) {

						// The key joins the column name with its section name; each cell rebuilds
						// a key from a metadata entry's name and asset type to find its value.
						String colInternalName = TableColumnNameHelper.getColumnName(uiColumn.getName(), uiColumn.getSectionName());
						ColumnBase<String, TitleSiteItemRecord> column = new ColumnBase<String, TitleSiteItemRecord>(colInternalName, uiColumn.getDisplayName()) {
							
							public View<String> getView(TitleSiteItemRecord record) {
								UITitleSiteListItem item = (UITitleSiteListItem) record.getTitleSiteItem();
								for (TitleMetadata t : item.getMetadata()) {
									// This local colInternalName shadows the outer one and is
									// compared with getName(), the column's own key,
									// case-insensitively.
									String colInternalName = TableColumnNameHelper.getColumnName(t.getName(), t.getAssetType());
									if (colInternalName.equalsIgnoreCase(getName())) {
										LabelStringView view = new LabelStringView(t.getValue());
										return view;
									}
								}
								// A record with no matching metadata entry shows an empty label
								// rather than nothing.
								return new LabelStringView("");
							}
						};
						column.setCellStyle(getColumnCellStyle(uiColumn));
						columns.add(column);
					}
				}
				
				//Site column will comes as last one.
				TitleSiteItemColumn column = null;
				displayName = constants.siteColumnDisplayName();
				// Added after all metadata columns so the site name is always the rightmost
				// column.
				column = new TitleSiteItemColumn(SITE_COLUMN_NAME, displayName) {
					
					@Override
					protected String getColumnText(TitleSiteItemRecord record) {
						return record.getTitleSiteItem().getSiteName();
					}
				};
				column.setCellStyle("nwt-TableColumnPanel-dataCell-text");
				columns.add(column);
				
				// Signalled only after all three groups of columns are in place.
				callback.onSuccess(null);
			}
		});	
	} 
	
	/**
	 * The returned view is built per record, so authorization is evaluated at render time rather
	 * than when the column is created.
	 */
	private Column<String, TitleSiteItemRecord> prepareTitleIdColumn(final String colName, final String displayName) {
		ColumnBase<String, TitleSiteItemRecord> column = null;
		column = new ColumnBase<String, TitleSiteItemRecord>(colName, displayName) {
			@Override
			public View<String> getView(final TitleSiteItemRecord record) {
				return new View<String>() {

					public void release() {
					}

					public String getStyleName() {
						final String defaultStyle = "nwt-TableColumnPanel-dataCell-text";
						String style = null;
						if (ClientAuthorizationManager.isAuthorized(CONTENT_VIEW_PERMISSION)) {
							style = "table-data-link";
						} else {
							style = defaultStyle;
						}
						return style;
					}

					public Widget getWidget() {
						// Assumes the local title id is non-null, since toString is called on it
						// directly.
						String titleId = record.getTitleSiteItem().getLocalTitleId().toString();
						Widget titleIdLinkWidget = null;
						if (ClientAuthorizationManager.isAuthorized(CONTENT_VIEW_PERMISSION)) {
							// For example, id 42 with anchor "X" gives the target
							// "Content.Search.Id=42&X".
							String sourceAnchor = view.getParent().getAnchorForDetailedView();
							HyperlinkWidget anchor = new HyperlinkWidget(titleId, HREF_TITLE_ID + titleId + "&" + sourceAnchor);
							anchor.setStyleName("table-data-link");
							titleIdLinkWidget = anchor;
						}else{
							LabelStringView view = new LabelStringView(titleId);
							titleIdLinkWidget = view.getWidget();
						}
						return titleIdLinkWidget;
					}
				};
			}

		};
		column.setCellStyle("nwt-TableColumnPanel-dataCell-text");
		return column;
	}
	
	
	/**
	 * A null data type, or any type not listed below, keeps the general style; for example INTEGER
	 * maps to the numeric style and TIME to the date style.
	 */
	private String getColumnCellStyle(final UiColumn column) {
		String style = "nwt-TableColumnPanel-dataCell-general";

		if (null != column.getDataType()) {
			switch (column.getDataType()) {
			case BOOLEAN:
			case STRING:
				style = "nwt-TableColumnPanel-dataCell-text";
				break;
			case DATE:
			case TIME:
				style = "nwt-TableColumnPanel-dataCell-date";
				break;
			case FLOAT:
			case INTEGER:
				style = "nwt-TableColumnPanel-dataCell-numeric";
				break;
			}
		}
		return style;
	}

	public List<Column<?, TitleSiteItemRecord>> getColumns() {
		return columns;
	}

	/**
	 * Single-record lookup is not supported; records come only through getRecords.
	 */
	public void getRecord(Long key, AsyncCallback<TitleSiteItemRecord> callback) {
		throw new UnsupportedOperationException();
	}

	public void getRecords(final AsyncCallback<List<TitleSiteItemRecord>> callback) {
    	// Page numbers are 1-based: page 3 with page size 20 starts at index 40. Both values are
    	// captured now, so the slice uses the page as it was when the request was sent.
    	final int length = getParentPageFeature().getPageSize();
        final int start = (getParentPageFeature().getPageNumber() - 1) * length;
    	
        // The service receives the panel's site, master title, distribution flag and status type;
        // paging is not sent and is applied on the client.
        view.showBusyIndicator();
        service.getLocalTitleSiteList(view.getSiteId(), view.getMasterTitleId(),
                                      view.isDistributionStatus(), view.getStatusType(),
                                      new NeptuneAsyncCallback<UITitleSiteList>() {

			@Override
			public void onNeptuneFailure(Throwable caught) {
                
                // On failure the table callback is not called; the record count is set to -1 and
                // the panel handles the error.
                getParentPageFeature().setRecordCount(-1);
                view.handleGetRecordsFailure(caught);
			}

			@Override
			public void onNeptuneSuccess(UITitleSiteList assets) {

				// Set the record count
				int recCount = assets.getItemCount();
				getParentPageFeature().setRecordCount(recCount);
				
				List<TitleSiteItemRecord> records = new ArrayList<TitleSiteItemRecord>();
	        	// Only the current page's slice is wrapped as records.
	        	for (UITitleSiteListItem assetRecord : assets.getPagedItems(start, length)) {
	        	    records.add(new TitleSiteItemRecord(assetRecord));
	        	}
        		
        		// Pass records to the call back
				callback.onSuccess(records);
                // The panel is told after the table has received its records.
                view.handleGetRecordsSuccess(assets);
			}			
		});
	}

	/**
	 * No setup is done here; columns are built in init.
	 */
	public void initialize(final AsyncCallback<Void> callback) {
		callback.onSuccess(null);
	}

	public boolean isCheckboxEnabled() {
		return false;
	}
	
	public boolean isRecordCountEnabled() {
		return true;
	}
	
	public PageFeature getParentPageFeature() {
		return parentPageFeature;
	}
	
	public void setParentPageFeature(PageFeature parentPageFeature) {
		this.parentPageFeature = parentPageFeature;
	}
}
