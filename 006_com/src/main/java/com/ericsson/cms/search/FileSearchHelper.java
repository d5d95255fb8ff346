package com.ericsson.cms.search;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.pmm.title.TitleUtil;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Helper class for File Search
 */
public class FileSearchHelper {

    private static Logger logger = new TitleWoContextLogger(Logger.getLogger(FileSearchHelper.class));
    private static final String SEMI_COLON = ";";
    private static final String DEFAULT_DATA_TYPE_STRING = "string";

    /**
     * Create SearchParameters object for the file search query
     */
    public static SearchParameters createSearchParameters() {
        // The search is fixed to the MASTER index.
        SearchParameters params = new SearchParameters();
        params.setTitleIndexType(ElasticSearchIndexType.MASTER);
        // contentMapping is the only requested field, so processSearchResults reads it as value 0
        // of each row.
        List<SearchParameters.FieldInfo> fields = Arrays.asList(new SearchParameters.FieldInfo("contentMapping",
                DEFAULT_DATA_TYPE_STRING));
        params.setFields(fields);

        // One search returns at most 100 rows per page.
        params.setPageSize(100);

        return params;
    }

    /**
     * Create advanced search criteria expression for the file search
     * 
     * @param fileName
     * @param partnerId
     */
    public static ExpList createSearchCriteria(String fileName, long partnerId) {
        // create logical expression expression
        ExpList rootNode = new ExpList();

        // create file name predicate
        PredicateRightValue predicate = new PredicateRightValue();
        predicate.setFieldTypeLhs(FieldType.PMM_TITLE);
        predicate.setFieldLeft("contentMapping");
        predicate.setDataType(DEFAULT_DATA_TYPE_STRING);
        predicate.setOperator(LogicalOperator.STARTSWITH);
        // The trailing ';' keeps the prefix match to the exact name. "a.ts;" does not match
        // "a.ts2;7". A null fileName becomes the text "null;".
        predicate.setValue(new StringBuilder(String.valueOf(fileName)).append(SEMI_COLON).toString());
        ExpValue node = new ExpValue(predicate);
        rootNode.addItem(node);

        // create partner predicate for the partnerId field
        predicate = new PredicateRightValue();
        predicate.setFieldTypeLhs(FieldType.PMM_TITLE);
        predicate.setFieldLeft("partnerId");
        predicate.setDataType(DEFAULT_DATA_TYPE_STRING);
        predicate.setOperator(LogicalOperator.EQUAL);
        // partnerId is compared as text because the predicate's data type is string.
        predicate.setValue(String.valueOf(partnerId));
        node = new ExpValue(predicate);

        rootNode.addItem(node);

        // return search criteria
        return rootNode;
    }

    /**
     * Process search results from the file search query
     * 
     * Search result is returned as key value pairs. The key is "contentMapping" field and value is an array of values.
     * These values are "fileName;assetId" values.
     * 
     * @param fileName
     * @param tsResult
     */
    public static FileSearchResult processSearchResults(String fileName, TitleSearchResult tsResult) {
        FileSearchResult result = new FileSearchResult();

        // if there are no results, return empty result
        if (tsResult.getCount() == 0) {
            return result;
        }

        int n = tsResult.getRows().size();

        for (int i = 0; i < n; i++) {
            TitleSearchResult.SearchRow row = tsResult.getRows().get(i);

            // A multi-valued field arrives as a List. A single value is wrapped in a one-element
            // list. A null value throws on toString().
            Object obj = row.getValue(0);
            if (obj instanceof List) {
                processAssetList(result, fileName, row.getId(), (List) obj);
            } else {
                List<String> list = new LinkedList<String>();
                list.add(obj.toString());
                processAssetList(result, fileName, row.getId(), list);
            }
        }

        return result;
    }

    /**
     * Process list of assets associated with the title id
     * 
     * @param result
     * @param fileName
     * @param titleId
     * @param list
     */
    private static void processAssetList(FileSearchResult result, String fileName, long titleId, List<String> list) {
        for (String str : list) {
            // assuming that fileName in ES is what we are looking for, not fully qualified path
            int firstIdx = str.indexOf(SEMI_COLON);

            // Values with no ';', or with ';' as the first character, get an empty file name.
            String assetFileName = "";

            // make sure that file name is there
            if (firstIdx > 0) {
                assetFileName = str.substring(0, firstIdx);
            }

            // compare that file name in a record to one in the request
            if (TitleUtil.compareFileNames(assetFileName, fileName)) {
                // get assetId, which will start after last semicolon
                int idx = str.lastIndexOf(SEMI_COLON);
                // The asset id is taken after the last ';'. For example, "a.ts;x;42" gives asset
                // id 42.
                if (idx < 0) {
                    logger.error(new StringBuilder("Missing ';' separator in contentMapping value: ").append(str).toString());
                    continue;
                }

                String strAssetId = str.substring(idx + 1);
                // A non-numeric suffix throws NumberFormatException. Nothing here catches it, so
                // it ends processing of all remaining rows.
                long assetId = Long.parseLong(strAssetId);
                result.addTitleRecord(titleId, assetId);
            }
        }
    }
}
