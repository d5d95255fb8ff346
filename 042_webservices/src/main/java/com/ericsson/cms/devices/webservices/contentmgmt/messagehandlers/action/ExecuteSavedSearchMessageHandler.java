/*
 * Runs a stored title search and writes its rows to a file named in the request, then acknowledges
 * with that file name. performOperation loads the saved search and picks the series or regular
 * results table. It turns the saved display columns, minus the thumbnail, into export ColumnInfo
 * entries, taking header names from matching table columns. It then expands a quickInfo column
 * into the quick-info table's columns. That one column list drives both the search service and the
 * ExportHelper, which writes a header and then one record per result row.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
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
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.web.table.Column;
import com.sysavio.workflow.web.table.Table;
import com.sysavio.workflow.web.table.TableConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ExecuteSavedSearchMessageHandler extends AbstractMessageHandler {
	/**
	 * Request and response keys, table names and column names used below; searchId and
	 * resultsFilename are the two required request parameters.
	 */
	private static String  SAVED_SEARCH_ID = "searchId";
	private static String  EXPORT_FILE_NAME = "resultsFilename";
	private static String  SUCCESS = "success";
	private static String  SEARCHRESULTFILE = "searchResultFile";
	private static String  QUICK_INFO = "quickInfo";
	private static String  SEARCH_RESULTS_TABLE = "SearchResultsColumns";
	private static String  SERIES_SEARCH_RESULTS_TABLE = "SeriesSearchResultsColumns";
	private static String  QUICK_SEARCH_TABLE = "quickInfoSearchColumns";
	private static String  THUMBNAIL_COLUMN = "thumbnail";
	/**
	 * A table column that has this attribute is asset-based; the attribute's value is the section
	 * type compared against the prefix of a saved column name.
	 */
	private static String ASSET_TYPE_IN_TABLE_COLUMN = "TitleSection";

	private static String TITLE_ID = "id";

	private static final Charset UTF8 = Charset.forName("UTF-8");
	
	
	public ExecuteSavedSearchMessageHandler() {
	}

	@Transactional
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {

		Util.validateRequired(request, new String[]{ SAVED_SEARCH_ID, EXPORT_FILE_NAME } );

		// A non-numeric searchId throws NumberFormatException here, before the output file is
		// created.
		Integer searchId = Integer.valueOf(Util.getStringValueTrimmed(request, SAVED_SEARCH_ID));
		String resultsFileName = Util.getStringValueTrimmed(request, EXPORT_FILE_NAME);
		

		ITitleSearchPersistenceService tsps = ServiceRegistry.getDefault().lookup(ITitleSearchPersistenceService.class);
		
		File output = new File(resultsFileName);
		FileOutputStream fs = null;
		
		try {
			
			// Opening the stream creates or truncates the file before the saved search is loaded,
			// so a search that cannot be found still leaves an empty file behind.
			fs = new FileOutputStream(output);
			
			TitleSearch ts = tsps.getTitleSearch(searchId);
			// process display columns
			//Get all table columns
			String tablename = isSeriesSearch(ts)? SERIES_SEARCH_RESULTS_TABLE : SEARCH_RESULTS_TABLE;

			// Any saved column whose name starts with SERIES/ or SERIES| selects the series
			// results table; that table's columns supply the header names.
			List<Column> allDisplayColumns = getTable(tablename).getColumns();
			
			// get selected columns - excluding the thumbnail
			List<TitleSearchResultColumn> savedSearchColumns = removeThumbnail(ts.getDisplayCols());
			// convert the selected columns to ColumnInfo

			List<ColumnInfo> selectedDisplayColumns = convertSelectedColumnToColumnInfo(savedSearchColumns,allDisplayColumns);
			
			
			// process quick info columns since they are dynamic and specified in the table
			if(searchContainsQuickInfo(ts.getDisplayCols())) {
				
				// Quick-info columns are flagged true and spliced in at the place where the
				// quickInfo placeholder sat.
				List<Column> quickInfoColumns = getTable(QUICK_SEARCH_TABLE).getColumns();
				List<ColumnInfo> qColInfo = convertColumnToColumnInfo(quickInfoColumns, true);
				selectedDisplayColumns = replaceQuickInfoColumn(selectedDisplayColumns,qColInfo);
			}
			
			// scs holds the same ColumnInfo objects in a raw list passed to getSearchResults, so
			// search columns and export columns keep the same order.
			List scs = new ArrayList();
			for(ColumnInfo ci : selectedDisplayColumns) {
				scs.add(ci);
			}
			
			// The exporter writes UTF-8 to the open stream, and the header row is written before
			// any record; a column that matched no table column has an empty display name.
			ExportHelper exportHelper = new ExportHelper(fs, UTF8 , selectedDisplayColumns);

			exportHelper.addHeader();
			// Results are limited to the partner ids of the user recorded on the saved search, not
			// those of the caller.
			List<Long> partnerIds = SearchPartnerProvider.getParnterIds(ts.getUserName());

			ITitleSearchService searchService = ServiceRegistry.getDefault().lookup(ITitleSearchService.class);
			// Paging always starts at 0 and asks for at most the configured fetch size, so rows
			// past that limit are not exported; this changes the filter on the loaded search
			// object.
			int maxRecord = TitleSearchPropertiesProvider.getMaxTitlesFetchSize();
			ts.getFilter().setPageInfo(new PagingInfo(0, maxRecord));
			TitleSearchResult searchResults = searchService.getSearchResults(ts.getFilter(), partnerIds, scs);


			for (Iterator<SearchRow> iterator = searchResults.getRows().iterator(); iterator.hasNext();) {
				SearchRow element = iterator.next();
				exportHelper.handleRecord(element);
			}

			
			// searchResultFile echoes the requested name as given, not a resolved path.
			response = WorkflowMessageFactory.createAckMessage(request);
			response.putValue(SUCCESS, "true");
			response.putValue(SEARCHRESULTFILE, resultsFileName);
		
		} catch (TitleSearchNotFoundException e) {
			// Search-not-found, unauthorized and I/O errors are rethrown unchecked; other
			// exceptions pass through unchanged.
			throw new RuntimeException(e);
		} catch (UnauthorizedUserException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			// Flush and close run whether or not the export succeeded; an IOException here is
			// thrown from finally and replaces any exception already propagating.
			if(fs != null){
				try {
					fs.flush();
					fs.close();
				} catch (IOException e1) {
					throw new RuntimeException(e1);
				}
			}
		}
		return response;
	}
	
	/**
	 * Returns true at the first display column whose name starts with SERIES/ or SERIES|; an empty
	 * column list gives false.
	 */
	private boolean isSeriesSearch(TitleSearch ts){
		for(int i = 0; i < ts.getDisplayCols().size(); i++){
			
			TitleSearchResultColumn col =ts.getDisplayCols().get(i);
			
			boolean isSeries = col.getName().startsWith("SERIES/") || col.getName().startsWith("SERIES|");
			
			if(isSeries)
				return true;
		}
		
		return false;

	}
	
	/**
	 * Builds new copies of every column except one named exactly thumbnail, keeping their order;
	 * the input list is not modified.
	 */
	private List<TitleSearchResultColumn> removeThumbnail(List<TitleSearchResultColumn> displayCols){
		
		List<TitleSearchResultColumn> withoutThumnail = new ArrayList<TitleSearchResultColumn>();
		
		for(int i = 0; i < displayCols.size();i++){

			if(!displayCols.get(i).getName().equals(THUMBNAIL_COLUMN)){
				TitleSearchResultColumn dc = displayCols.get(i);
				TitleSearchResultColumn c = new TitleSearchResultColumn(dc.getId(),dc.getName(),dc.getOrder(),dc.getTs());
				withoutThumnail.add(c);
			}
		}
		
		return withoutThumnail;
	}
	
	/**
	 * Maps each saved column name to a ColumnInfo. ASSET|COLOR becomes an ASSET field with section
	 * ASSET and field COLOR, a data type from DataTypeMappingReader and a multi-value flag from
	 * the schema. Any name without a pipe is a PMM_TITLE field with an empty section and data type
	 * integer for id, string otherwise.
	 */
	private List<ColumnInfo> convertSelectedColumnToColumnInfo(List<TitleSearchResultColumn> displayCols,List<Column> allDisplayColumns) {
		
		List<ColumnInfo> displayColInfo = new ArrayList<ExportHelper.ColumnInfo>();
		for(TitleSearchResultColumn sc : displayCols){
			
			String name = sc.getName();
			FieldType fieldType;
			String sectionType;
			String fieldName;
			String dataType;
			boolean isMultiValued = false;
			
			if(name.contains("|")){
				//is asset based field : e.g. ASSET|COLOR
				fieldType = FieldType.ASSET;
				// Only the first two pipe-separated parts are used; anything after a second pipe
				// is ignored.
				String[] split = name.split("\\|");
				sectionType = split[0];
				fieldName = split[1];
				isMultiValued = isMultiField(sectionType,fieldName);
				dataType = DataTypeMappingReader.getInstance().determineDataType(fieldName);
			}else{
				fieldType = FieldType.PMM_TITLE;
				sectionType ="";
				fieldName = name;

				if(fieldName.equals(TITLE_ID))
					dataType = "integer";
				else
					dataType = "string";
			}
			//find the display column to get the right title
			String displayName = "";
			// Asset table columns match on their TitleSection attribute and parameter, title
			// columns on an empty section and their method name. The last match wins, and no match
			// leaves the display name empty.
			for(Column c: allDisplayColumns){
				String colAssetType = "";
				String colField = "";
				if(c.getColumnAttribute(ASSET_TYPE_IN_TABLE_COLUMN) !=null){
					colAssetType= c.getColumnAttribute(ASSET_TYPE_IN_TABLE_COLUMN);
					colField = c.getParameter();
				}else{
					colField = c.getMethodName();
				}
				
				if(colAssetType.equals(sectionType) && colField.equals(fieldName)){
					displayName =  c.getColumnName();
				}
			}
			
			displayColInfo.add(new ExportHelper.ColumnInfo
					(displayName, false, fieldName, sectionType, fieldType, dataType, isMultiValued));
		}
		
		return displayColInfo;

	}
	
	/**
	 * Builds a new SearchSchemaHelper on each call. The loop starts at the number of
	 * slash-separated parts in sectionType, so for section A/B nodes 0 and 1 are skipped. Any
	 * later node with cardinality above 1 makes the field multi-valued.
	 */
	private boolean isMultiField(String sectionType, String fieldName){
		
		SearchSchemaHelper sch = new SearchSchemaHelper();
		
		@SuppressWarnings("unchecked")
		List<XpathNodeCardinality> nodes = sch.getXpathCardinality(sectionType, fieldName);
		
		for(int i = sectionType.split("/").length; i < nodes.size() ;i++){
			
			int cardinality = nodes.get(i).getCardinality();
			
			if(cardinality > 1)
				return true;
		}
		
		return false;
		
	}

	
	private boolean searchContainsQuickInfo(List<TitleSearchResultColumn > displayCols){
		
		for(TitleSearchResultColumn dc : displayCols) {
			if( dc.getName().equals(QUICK_INFO))
				return true;
		}	
		return false;
	}
	
	/**
	 * Applies the same asset and title rules as convertSelectedColumnToColumnInfo, but the display
	 * name comes from the table column itself and the quick-info flag comes from the argument.
	 */
	private List<ColumnInfo> convertColumnToColumnInfo(List<Column> columns, boolean isQuickInfoCols){
		
		//convert to a list of ColumnInfo
		List<ColumnInfo> infos = new ArrayList<ColumnInfo>();

		for(int i = 0;i < columns.size() ; i++){

			Column c = columns.get(i);
			String displayName = c.getColumnName();
			FieldType fieldType;
			String assetType = "";
			String fieldName = "";
			String dataType;
			boolean multiValue = false;

			if(c.getColumnAttribute(ASSET_TYPE_IN_TABLE_COLUMN) != null){
				assetType = c.getColumnAttribute(ASSET_TYPE_IN_TABLE_COLUMN);
				fieldName = c.getParameter();
				fieldType = FieldType.ASSET;
				dataType = DataTypeMappingReader.getInstance().determineDataType(fieldName);
				multiValue = isMultiField(assetType, fieldName);
			}else{
				fieldName = c.getMethodName();
				fieldType = FieldType.PMM_TITLE;
				//the title id is an integer
				if(fieldName.equals(TITLE_ID)){
					dataType = "integer";
				}else{
					dataType = "string";
				}

			}

			infos.add(new ExportHelper.ColumnInfo(displayName , isQuickInfoCols, fieldName, assetType, fieldType, dataType, multiValue));
		}

		return infos;
	}

	
	/**
	 * Each entry whose field name is quickInfo is replaced in place by copies of every quick-info
	 * column flagged true; for example [id, quickInfo, name] with quick-info columns [a, b]
	 * becomes [id, a, b, name].
	 */
	private List<ColumnInfo> replaceQuickInfoColumn(List<ColumnInfo> displayCols, List<ColumnInfo> qInfoCols){
		
		List <ColumnInfo> allColumns = new ArrayList <ColumnInfo>();
		
		for(int i = 0; i < displayCols.size(); i ++){
			
			ColumnInfo c = displayCols.get(i);
			
			if(c.getFieldName().equals(QUICK_INFO)){
				
				for(int j = 0; j < qInfoCols.size(); j++) {
					
					ColumnInfo info = qInfoCols.get(j);
					allColumns.add(new ColumnInfo(info.getDisplayName(),true, info.getFieldName(), info.getSectionType(),info.getFieldType(), info.getDataType(),info.isMultiValue()));
				}
				
			}else {
				allColumns.add(c);
			}
			
		}
		
		return allColumns;
	}
	
	/**
	 * Reads a table definition by name from the configured table file through the shared
	 * TableConfig instance, with specificationName set to UI.
	 */
	private Table getTable(String tableName) {

		//Create the table and initialize the columns from the table config file
		TableConfig configuration = TableConfig.getInstance();
		Map<String, String> runtimeProperties = new HashMap<String, String>();
		runtimeProperties.put("specificationName", "UI");
		File tableFile = TableConfigHelper.getTableConfigFile();
		return configuration.getTable(tableName, tableFile, runtimeProperties);
	}
}
