/*
 * Supplies the aggregated view's paged table of per-title status counts to the table widget. init
 * asks the specification service for the metadata table and builds the columns from it: one column
 * per metadata field, then one count column per distribution status and per tracking status.
 * getColumns returns null until init has been called, and an empty list until that request
 * answers. getRecords turns the current page of the PageFeature into an offset and fetches that
 * page from the aggregated-view service. setParentPageFeature must be called before any getRecords
 * call. Clicking a positive count cell hands the title and status to the owning tab, which then
 * switches to the local title-site view.
 */
package com.ericsson.cms.sites.ui.client.aggregatedview;

import com.ericsson.cms.sites.ui.client.Anchors;
import com.ericsson.cms.sites.ui.client.entities.TitleMetadata;
import com.ericsson.cms.sites.ui.client.entities.UISite;
import com.ericsson.cms.sites.ui.client.entities.UIStatusCount;
import com.ericsson.cms.sites.ui.client.entities.UIStatusCountItem;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.model.UiTable;
import com.sysavio.cms.portal.content.client.rpc.SpecificationService;
import com.sysavio.cms.portal.content.client.rpc.SpecificationServiceAsync;
import com.sysavio.cms.portal.content.client.tab.list.assettable.TableColumnNameHelper;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.cms.portal.ui.title.client.view.bundle.TitleClientBundle;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HyperlinkWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keys are typed as Long, but single-record lookup is not supported, so records only arrive a page
 * at a time through getRecords.
 */
class AggregatedItemDataProvider implements
		DataProvider<Long, AggregatedItemRecord> {

	/**
	 * Specification columns from the latest init; their order decides which one becomes the title
	 * link column.
	 */
	private List<UiColumn> uiColumns;
	/**
	 * Metadata columns come first, then distribution status columns, then tracking status columns.
	 */
	private List<Column<?, AggregatedItemRecord>> columns;
	private AggregatedViewTab parent;
	private PageFeature parentPageFeature;
	
	private TitleClientBundle bundle = new TitleClientBundle();
	/**
	 * GWT deferred-binding proxy for the service that returns paged status counts.
	 */
	private IUIAgggregatedViewServiceAsync service = (IUIAgggregatedViewServiceAsync)GWT.create(IUIAgggregatedViewService.class);

	public final static String TITLE_ID_COLUMN_NAME = "titleId";
	
	/**
	 * Prefix of the link target; the title id follows, then "&" and the source anchor.
	 */
	private static String HREF_TITLE_ID = "Content.Search.Id=";
	
	/**
	 * Permission that decides whether the first column links to the title or shows plain text.
	 */
	private static final String CONTENT_VIEW_PERMISSION = "AssetManagement_View";

	public AggregatedItemDataProvider(AggregatedViewTab parent) {
		this.parent = parent;
	}

	/**
	 * Columns are filled in only when the specification answers. callback.onSuccess runs after
	 * every column has been added. On failure the list stays empty and the error goes to
	 * callback.onFailure.
	 */
	public void init(final AsyncCallback<Void> callback) {	
		columns = new ArrayList<Column<?, AggregatedItemRecord>>();
		
		SpecificationServiceAsync specService = GWT.create(SpecificationService.class);
		specService.getTable(UIStatusCountItem.METADATA_TABLE_NAME, new NeptuneAsyncCallback<UiTable>() {
			@Override
			public void onNeptuneFailure(Throwable caught) {
				callback.onFailure(caught);
			}

			@Override
			public void onNeptuneSuccess(UiTable table) {
				uiColumns = table.getColumns();

				if (uiColumns != null) {
					for (int i = 0; i < uiColumns.size(); i++) {
						UiColumn uiColumn = uiColumns.get(i);
						// Combined field and section name; getView compares it with the name built
						// from each metadata entry's name and asset type.
						String colInternalName = TableColumnNameHelper.getColumnName(uiColumn.getName(), uiColumn.getSectionName()); 

						ColumnBase<String, AggregatedItemRecord> column = null;
						if (i > 0) { // not for the first column, which links to the title
							column = new ColumnBase<String, AggregatedItemRecord>(colInternalName, uiColumn.getDisplayName()) {
								@Override
								public View<String> getView(AggregatedItemRecord record) {
									UIStatusCountItem item = record.getAggregatedItem();
									// Linear scan of the row's metadata; the first entry whose
									// combined name equals this column's name supplies the label,
									// and a row without one gets an empty label.
									for (TitleMetadata t: item.getMetadata()) {
										String colInternalName = TableColumnNameHelper.getColumnName(t.getName(), t.getAssetType()); 									
										if (colInternalName.equals(getName())) {
											LabelStringView view = new LabelStringView(t.getValue());
											return view;
										}
									}
									return new LabelStringView("");
								}
							};
						} else {
							// first column: value shown as a link to the title when the user may view content
							column = new ColumnBase<String, AggregatedItemRecord>(colInternalName, uiColumn.getDisplayName()) {
								@Override
								public View<String> getView(final AggregatedItemRecord record) {
									UIStatusCountItem item = record.getAggregatedItem();
									for (final TitleMetadata t: item.getMetadata()) {
										String colInternalName = TableColumnNameHelper.getColumnName(t.getName(), t.getAssetType()); 									
										// Unlike the other metadata columns, this match ignores
										// case.
										if (colInternalName.equalsIgnoreCase(getName())) {
											return new View<String>() {
												@Override
												public String getStyleName() {
													// Authorization is checked again on every call, so
													// style and widget agree with the current
													// permission.
													if (ClientAuthorizationManager.isAuthorized(new String[] {CONTENT_VIEW_PERMISSION}))
														return "table-data-link";
													else
														return "nwt-TableColumnPanel-dataCell-text";
												}

												@Override
												public Widget getWidget() {
													String titleId = record.getAggregatedItem().getTitleId().toString();
													if (ClientAuthorizationManager.isAuthorized(new String[] {CONTENT_VIEW_PERMISSION})) {
														UISite uiSite = parent.getUiSite();
														// For title 42 the href becomes
														// "Content.Search.Id=42&" followed by the anchor
														// built from the tab's site id, parent id and name.
														String sourceAnchor = Anchors.getAnchor(uiSite.getId().intValue(), uiSite.getParentId(), parent.getName());
														HyperlinkWidget anchor = new HyperlinkWidget(t.getValue(),
																HREF_TITLE_ID + titleId + "&" + sourceAnchor);
														anchor.setStyleName("table-data-link");
														return anchor;
													} else {
														// Without the permission the cell shows the title
														// id, not the metadata value the link would show.
														LabelStringView view = new LabelStringView(titleId);
														return view.getWidget();
													}
												}

												@Override
												public void release() {
												}
											};
										}
									}
									return new LabelStringView("");
								}
							};
						}
						// The cell style follows the specification column's data type; count
						// columns are always numeric.
						column.setCellStyle(getColumnCellStyle(uiColumn));
						columns.add(column);
					}
					
				}
				
				// Status names come in the order UIStatusCountItem gives them, and each becomes
				// both the column name and the key for that row's count.
				for (String statusName : UIStatusCountItem.getStatusNames()) {
					String statusDisplayName = bundle.getDistributionStatusName(statusName);
					columns.add(prepareDistStatusCountColumn(statusName, statusDisplayName));
				}
				
				for (String statusName : UIStatusCountItem.getTrackStatusNames()) {
					String statusDisplayName = bundle.getTrackingStatusName(statusName);
					columns.add(prepareTrackStatusCountColumn(statusName, statusDisplayName));
				}
				
				callback.onSuccess(null);
			}	
			
		});

	}		
	
	/**
	 * Maps a data type to a cell CSS class; a null type or an unlisted type falls back to the
	 * general style.
	 */
	private String getColumnCellStyle(UiColumn column) {
		String style = "nwt-TableColumnPanel-dataCell-general";
		if (column.getDataType() != null) {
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
			default:
				break;
			}
		}
		return style;
	}
	
	/**
	 * Builds one distribution status column; colName is used both as the column name and as the
	 * key passed to getStatusCount.
	 */
	private Column<String, AggregatedItemRecord> prepareDistStatusCountColumn(final String colName, String displayName) {
		ColumnBase<String, AggregatedItemRecord> column = null;
		
		column = new ColumnBase<String, AggregatedItemRecord>(colName, displayName) {
			@Override
			public View<String> getView(final AggregatedItemRecord rec) {
				
				return new View<String>() {
					@Override
					public String getStyleName() {
						return "table-data-link";
					}

					@Override
					public Widget getWidget() {
						// A null count yields no widget. A zero count is a plain label. Only
						// counts above zero get a click handler.
						Integer count = rec.getAggregatedItem().getStatusCount(colName);
						if (count != null) {
							LabelWidget label = new LabelWidget(count.toString());
							if (count > 0) {
								label.addClickHandler(new ClickHandler() {
								
									@Override
									public void onClick(ClickEvent event) {
										Long masterTitleId = rec.getAggregatedItem().getTitleId();
										// true marks a distribution status; the tracking column
										// passes false for the same call.
										parent.setAnchorParams(masterTitleId, true, colName);
										parent.showLocalTitleSiteView();
									}
								});							
							}
							return label;
						}
						return null;
					}

					@Override
					public void release() { }
				};
			}
		};
		column.setCellStyle("nwt-TableColumnPanel-dataCell-numeric");
		return column;
		
	}
	
	/**
	 * Same as the distribution column, but reads getTrackStatusCount and passes false to
	 * setAnchorParams.
	 */
	private Column<String, AggregatedItemRecord> prepareTrackStatusCountColumn(final String colName, String displayName) {
		ColumnBase<String, AggregatedItemRecord> column = null;
		
		column = new ColumnBase<String, AggregatedItemRecord>(colName, displayName) {
			@Override
			public View<String> getView(final AggregatedItemRecord rec) {

				return new View<String>() {
					@Override
					public String getStyleName() {
						return "table-data-link";
					}

					@Override
					public Widget getWidget() {
						Integer count = rec.getAggregatedItem().getTrackStatusCount(colName);
						if (count != null) {
							LabelWidget label = new LabelWidget(count.toString());
							if (count > 0) {
								label.addClickHandler(new ClickHandler() {
								
									@Override
									public void onClick(ClickEvent event) {
										Long masterTitleId = rec.getAggregatedItem().getTitleId();
										parent.setAnchorParams(masterTitleId, false, colName);
										parent.showLocalTitleSiteView();
									}
								});							
							}
							return label;
						}
						return null;
					}

					@Override
					public void release() { }
				};
			}
		};
		column.setCellStyle("nwt-TableColumnPanel-dataCell-numeric");
		return column;
		
	}

	@Override
	public List<Column<?, AggregatedItemRecord>> getColumns() {
		return columns;
	}

	@Override
	public void getRecord(Long key, AsyncCallback<AggregatedItemRecord> callback) {
		
		// Not used
		throw new UnsupportedOperationException();
		
	}

	@Override
	public void getRecords(final AsyncCallback<List<AggregatedItemRecord>> callback) {
		// Page numbers start at 1, so page 3 with size 20 gives start 40.
		int length = getParentPageFeature().getPageSize();
		int start = (getParentPageFeature().getPageNumber() - 1) * length;
		
		// The busy indicator goes up before the call; both outcomes then pass through the parent's
		// handle methods.
		parent.showBusyIndicator();
		
		service.getPagedStatusCount(parent.getSiteId(),
				start,
				length,
				false,
				new NeptuneAsyncCallback<UIStatusCount>() {

					@Override
					public void onNeptuneFailure(Throwable caught) {
						// A count of -1 signals the failure to the page feature. The table's
						// callback is not called in this case.
						getParentPageFeature().setRecordCount(-1);
						parent.handleGetRecordsFailure(caught);
					}

					@Override
					public void onNeptuneSuccess(UIStatusCount countItemList) {
						int recCount = countItemList.getTotalCount();
						// The total count, not the page size, lets the page feature work out how
						// many pages there are.
						getParentPageFeature().setRecordCount(recCount);						
						List<AggregatedItemRecord> records = new ArrayList<AggregatedItemRecord>();
						for (UIStatusCountItem countItem: countItemList.getItems()) {
							records.add(new AggregatedItemRecord(countItem));
						}
						// The table gets its rows before the parent sees the full result.
						callback.onSuccess(records);
						parent.handleGetRecordsSuccess(countItemList);
					}
					
				});
	}

	/**
	 * Does nothing but report success; the columns are set up in init instead.
	 */
	@Override
	public void initialize(AsyncCallback<Void> callback) {
		callback.onSuccess(null);
	}
	
	/**
	 * Rows cannot be selected with checkboxes.
	 */
	public boolean isCheckboxEnabled() {
		return false;
	}

	@Override
	public boolean isRecordCountEnabled() {
		return true;
	}

	/**
	 * getRecords dereferences this value, so it must be set first.
	 */
	public PageFeature getParentPageFeature() {
		return parentPageFeature;
	}

	public void setParentPageFeature(PageFeature parentPageFeature) {
		this.parentPageFeature = parentPageFeature;
	}
}
