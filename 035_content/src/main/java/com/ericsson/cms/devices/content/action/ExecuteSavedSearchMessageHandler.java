/*
 * Exports the results of a saved title search to a file named in the request, and answers with an
 * ack whose success value is "true". The saved search's display columns pass through several steps
 * to become the export columns. isSeriesSearch picks the table configuration, and removeThumbnail
 * drops the thumbnail column. convertSelectedColumnToColumnInfo then maps each name to a
 * ColumnInfo whose display name comes from that table. If a quickInfo column is present,
 * replaceQuickInfoColumn expands it into the quick-info table's columns. ExportHelper writes a
 * header and then one record per search row, and checked failures are wrapped in RuntimeException.
 */
package com.ericsson.cms.devices.content.action;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.search.TitleSearchResult.SearchRow;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.title.search.ITitleSearchPersistenceService;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.title.search.TitleSearchPropertiesProvider;
import com.sysavio.cms.title.search.entities.TitleSearch;
import com.sysavio.cms.title.search.entities.TitleSearchResultColumn;
import com.sysavio.cms.title.search.entities.UnauthorizedUserException;
import com.sysavio.metadatamanager.search.SearchSchemaHelper;
import com.sysavio.metadatamanager.search.XpathNodeCardinality;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.TitleSearchNotFoundException;
import com.sysavio.watchpoint.pmm.title.search.ExportHelper;
import com.sysavio.watchpoint.pmm.title.search.ExportHelper.ColumnInfo;
import com.sysavio.watchpoint.pmm.title.search.SearchPartnerProvider;
import com.sysavio.watchpoint.pmm.util.TableConfigHelper;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.web.table.Column;
import com.sysavio.workflow.web.table.Table;
import com.sysavio.workflow.web.table.TableConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExecuteSavedSearchMessageHandler extends ContentMessageDispatcher {
	/**
	 * Paired with 0 in the PagingInfo set on the saved search's filter, bounding how many rows the
	 * export asks for.
	 */
	private static final int MAX_RECORDS = 1000;
	/**
	 * Request keys: the saved search id and the path of the file to write.
	 */
	private static String SAVED_SEARCH_ID = "searchId";
	private static String EXPORT_FILE_NAME = "resultsFilename";
	private static String SUCCESS = "success";
	private static String QUICK_INFO = "quickInfo";
	private static String SEARCH_RESULTS_TABLE = "SearchResultsColumns";
	private static String SERIES_SEARCH_RESULTS_TABLE = "SeriesSearchResultsColumns";
	private static String QUICK_SEARCH_TABLE = "quickInfoSearchColumns";
	private static String THUMBNAIL_COLUMN = "thumbnail";
	/**
	 * A table column carrying this attribute is an asset field: the attribute value is its section
	 * and the column parameter is its field.
	 */
	private static String ASSET_TYPE_IN_TABLE_COLUMN = "TitleSection";
	/**
	 * The only title field typed as "integer"; every other non-asset field is typed "string".
	 */
	private static String TITLE_ID = "id";

	private static final Charset UTF8 = Charset.forName("UTF-8");

	public ExecuteSavedSearchMessageHandler(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	/**
	 * Runs the static body under the transactional annotation, passing this handler so its helper
	 * methods can be called.
	 */
	@Override
	@Transactional
	protected WorkflowMessage generateResponse(WorkflowMessage request) {
		return generateResponseBody(this, request);
	}

	/**
	 * Returns true at the first display column whose name starts with "SERIES/" or "SERIES|", e.g.
	 * "SERIES|Title"; an empty column list gives false.
	 */
	private boolean isSeriesSearch(TitleSearch ts) {
		int i = 0;
		while (i < ts.getDisplayCols().size()) {
			TitleSearchResultColumn col = ts.getDisplayCols().get(i);
			boolean isSeries = col.getName().startsWith("SERIES/") || col.getName().startsWith("SERIES|");
			if (isSeries) {
				return true;
			}
			i++;
		}
		return false;
	}
	
	/**
	 * Builds new column objects for every entry except one named exactly "thumbnail", keeping
	 * order and leaving the input list untouched.
	 */
	private List<TitleSearchResultColumn> removeThumbnail(List<TitleSearchResultColumn> displayCols) {
		List<TitleSearchResultColumn> withoutThumnail = new ArrayList<TitleSearchResultColumn>();
		int i = 0;
		while (i < displayCols.size()) {
			if (!displayCols.get(i).getName().equals(THUMBNAIL_COLUMN)) {
				TitleSearchResultColumn dc = displayCols.get(i);
				TitleSearchResultColumn c = new TitleSearchResultColumn(dc.getId(), dc.getName(), dc.getOrder(), dc.getTs());
				withoutThumnail.add(c);
			}
			i++;
		}
		return withoutThumnail;
	}

	/**
	 * Maps saved column names to ColumnInfo, never flagged as quick-info; a name with no display
	 * match in allDisplayColumns keeps an empty display name.
	 */
	private List<ColumnInfo> convertSelectedColumnToColumnInfo(List<TitleSearchResultColumn> displayCols, List<Column> allDisplayColumns) {
		List displayColInfo = new ArrayList();
		for (TitleSearchResultColumn sc : displayCols) {
			String name = sc.getName();
			FieldType fieldType;
			String sectionType;
			String fieldName;
			String dataType;
			boolean isMultiValued = false;
			String displayName;
			// Asset fields are stored as "section|field"
			if (name.contains("|")) {
				fieldType = FieldType.ASSET;
				String[] split = name.split("\\|");
				sectionType = split[0];
				fieldName = split[1];
				isMultiValued = isMultiField(sectionType, fieldName);
				dataType = DataTypeMappingReader.getInstance().determineDataType(fieldName);
			} else {
				// Plain names, including "quickInfo", become title fields with an empty section,
				// which replaceQuickInfoColumn later relies on.
				fieldType = FieldType.PMM_TITLE;
				sectionType = "";
				fieldName = name;
				dataType = fieldName.equals(TITLE_ID) ? "integer" : "string";
			}

			displayName = "";
			for (Column c : allDisplayColumns) {
				String colAssetType = "";
				String colField = "";
				// Table columns without the section attribute match on method name with section
				// "", so they can only match plain title fields.
				if (c.getColumnAttribute(ASSET_TYPE_IN_TABLE_COLUMN) != null) {
					colAssetType = c.getColumnAttribute(ASSET_TYPE_IN_TABLE_COLUMN);
					colField = c.getParameter();
				} else {
					colField = c.getMethodName();
				}
				// The loop does not stop at a match, so when several table columns match, the last
				// one's name wins.
				if ((colAssetType.equals(sectionType)) && (colField.equals(fieldName))) {
					displayName = c.getColumnName();
				}
			}
			displayColInfo.add(new ColumnInfo(displayName, false, fieldName, sectionType, fieldType, dataType, isMultiValued));
		}

		return displayColInfo;
	}

	// A field is multi-valued if any node below the section path allows more than one occurrence
	private boolean isMultiField(String sectionType, String fieldName) {
		SearchSchemaHelper schemaHelper = new SearchSchemaHelper();

		List nodes = schemaHelper.getXpathCardinality(sectionType, fieldName);
		// Skips as many leading cardinality nodes as the section has "/"-separated segments; e.g.
		// section "A/B" starts checking at index 2.
		for (int i = sectionType.split("/").length; i < nodes.size(); i++) {
			if (((XpathNodeCardinality)nodes.get(i)).getCardinality() > 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Exact name match against "quickInfo"; the caller passes the unfiltered display columns.
	 */
	private boolean searchContainsQuickInfo(List<TitleSearchResultColumn> displayCols) {
		for (TitleSearchResultColumn dc : displayCols) {
			if (dc.getName().equals(QUICK_INFO)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Unlike the saved-column mapping, the display name comes straight from each table column, and
	 * isQuickInfoCols is copied onto every entry.
	 */
	private List<ColumnInfo> convertColumnToColumnInfo(List<Column> columns, boolean isQuickInfoCols)
	{
		List infos = new ArrayList();
		for (int i = 0; i < columns.size(); i++) {
			Column c = columns.get(i);
			String displayName = c.getColumnName();
			String assetType = "";
			String fieldName = "";
			FieldType fieldType = null;
			String dataType = null;

			boolean multiValue = false;
			if (c.getColumnAttribute(ASSET_TYPE_IN_TABLE_COLUMN) != null) {
				assetType = c.getColumnAttribute(ASSET_TYPE_IN_TABLE_COLUMN);

				fieldName = c.getParameter();

				fieldType = FieldType.ASSET;
				dataType = DataTypeMappingReader.getInstance().determineDataType(fieldName);
				multiValue = isMultiField(assetType, fieldName);
			} else {
				fieldName = c.getMethodName();
				fieldType = FieldType.PMM_TITLE;

				dataType = fieldName.equals(TITLE_ID) ? "integer" : "string";
			}

			infos.add(new ColumnInfo(displayName, isQuickInfoCols, fieldName, assetType, fieldType, dataType, multiValue));
		}
		return infos;
	}

	/**
	 * Each entry whose field name is "quickInfo" is replaced in place by copies of all quick-info
	 * columns with the quick-info flag set to true. For example, [id, quickInfo, name] with quick
	 * columns [a, b] becomes [id, a, b, name]. Other entries pass through unchanged.
	 */
	private List<ColumnInfo> replaceQuickInfoColumn(List<ColumnInfo> displayCols, List<ColumnInfo> qInfoCols) {
		List allColumns = new ArrayList();

		for (int i = 0; i < displayCols.size(); i++) {
			ColumnInfo c = displayCols.get(i);
			if (c.getFieldName().equals(QUICK_INFO)) {
				for (int j = 0; j < qInfoCols.size(); j++) {
					ColumnInfo info = qInfoCols.get(j);
					allColumns.add(new ColumnInfo(info.getDisplayName(), true, info
							.getFieldName(), info.getSectionType(), info
							.getFieldType(), info.getDataType(), info
							.isMultiValue()));
				}
			} else {
				allColumns.add(c);
			}
		}

		return allColumns;
	}

	/**
	 * Loads the named table definition from the configured table file, with the runtime property
	 * specificationName set to "UI".
	 */
	private Table getTable(String tableName) {
		TableConfig configuration = TableConfig.getInstance();
		Map runtimeProperties = new HashMap();
		runtimeProperties.put("specificationName", "UI");

		File tableFile = TableConfigHelper.getTableConfigFile();
		Table table = configuration.getTable(tableName, tableFile, runtimeProperties);
		return table;
	}

	private static final WorkflowMessage generateResponseBody(ExecuteSavedSearchMessageHandler handler, WorkflowMessage request) {
		// Both keys must be present; a search id that is not an integer makes Integer.valueOf
		// throw NumberFormatException.
		Util.validateRequired(request, new String[] { SAVED_SEARCH_ID, EXPORT_FILE_NAME });
		Integer searchId = Integer.valueOf(Util.getStringValueTrimmed(request, SAVED_SEARCH_ID));
		String resultsFileName = Util.getStringValueTrimmed(request, EXPORT_FILE_NAME);
		List partnerIds;
		ITitleSearchPersistenceService tsps = ServiceRegistry.getDefault().lookup(ITitleSearchPersistenceService.class);
		File output = new File(resultsFileName);
		FileOutputStream fs = null;
		OutputStreamWriter osw = null;
		try {
			// The output file is created or truncated before the saved search is loaded, so a
			// failed lookup still leaves an empty file behind.
			fs = new FileOutputStream(output);
			TitleSearch ts = tsps.getTitleSearch(searchId);

			String tablename = handler.isSeriesSearch(ts) ? SERIES_SEARCH_RESULTS_TABLE : SEARCH_RESULTS_TABLE;
			List allDisplayColumns = handler.getTable(tablename).getColumns();

			// The thumbnail is removed before mapping, so it never becomes an export column.
			List savedSearchColumns = handler.removeThumbnail(ts.getDisplayCols());
			List selectedDisplayColumns = handler.convertSelectedColumnToColumnInfo(savedSearchColumns, allDisplayColumns);
			if (handler.searchContainsQuickInfo(ts.getDisplayCols())) {
				List quickInfoColumns = handler.getTable(QUICK_SEARCH_TABLE).getColumns();
				List qColInfo = handler.convertColumnToColumnInfo(quickInfoColumns, true);
				selectedDisplayColumns = handler.replaceQuickInfoColumn(selectedDisplayColumns, qColInfo);
			}

			// Column list handed to the search service, holding the same ColumnInfo entries as
			// selectedDisplayColumns.
			List scs = new ArrayList();

			for(ColumnInfo ci : (List<ColumnInfo>)selectedDisplayColumns) {
				scs.add(ci);
			}

			// The header is written before any row, using the same column list the rows will
			// follow.
			ExportHelper exportHelper = new ExportHelper(fs, UTF8, selectedDisplayColumns);
			exportHelper.addHeader();
			// Partner ids are derived from the user who owns the saved search, not from the
			// requester, and are passed to the search.
			partnerIds = SearchPartnerProvider.getParnterIds(ts.getUserName());
			ITitleSearchService searchService = ServiceRegistry.getDefault().lookup(ITitleSearchService.class);
			// Replaces whatever paging the saved filter had, so every export starts at 0 with
			// MAX_RECORDS.
			ts.getFilter().setPageInfo(new PagingInfo(0, MAX_RECORDS));
			TitleSearchPropertiesProvider.getMaxTitlesFetchSize();

			TitleSearchResult searchResults = searchService.getSearchResults(ts.getFilter(), partnerIds, scs);

			// Rows are written in the order the search service returns them.
			for (SearchRow row : searchResults.getRows()) {
				exportHelper.handleRecord(row);
			}
			WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
			response.putValue(SUCCESS, "true");
			return response;
		} catch (TitleSearchNotFoundException e) {
			throw new RuntimeException(e);
		} catch (UnauthorizedUserException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			if (osw != null)
				try {
					osw.flush();
					osw.close();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			if (fs != null)
				try {
					fs.close();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
		}
	}
}
