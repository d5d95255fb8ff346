/*
 * Finds titles whose content mapping starts with the file name taken from the request's content
 * URI, limited to assets of one type that carry the request's provider id, and reports which of
 * their assets hold that file. getResponseMessage tries each asset type in a fixed order, storing
 * it in the assetType field that buildSearchFields reads, and stops at the first type for which
 * the title search returns any ids. buildResponse then loads each found title and scans all its
 * assets, matching the file name of each asset's content locator URI against the request URI. The
 * ack it returns carries comma-joined title ids, matching "titleId/assetId" and "titleId/dbId"
 * pairs, and a count of matching assets.
 */
package com.ericsson.cms.devices.content.action;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.devices.content.exception.CMAdditionalException;
import com.ericsson.cms.devices.content.metadata.ExtendedSearchBaseMessageDispatcher;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.TitleUtil;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchTitleAssetsDispatcher extends ExtendedSearchBaseMessageDispatcher {
    private static String PROVIDER_ID = "providerId";
    private static String CONTENT_FILE_URI = "contentUri";

    private static final String MATCHING_TITLE_LONG_ASSET_IDS = "titleLongAssetIds"; // titleId/longAssetId
    private static final String MATCHING_TITLE_DB_ASSET_IDS = "titleDbAssetIds"; // titleId/dbAssetId
    private static final String MATCHING_TITLE_IDS = "titleIds";
    /**
     * Counts matching assets, not titles, so one title with two matching assets adds 2.
     */
    private static final String MATCHING_TITLE_ASSET_IDS_COUNT = "matchingCount";

    /**
     * Read straight from each asset with getFirstField, unlike the provider path, which goes
     * through getXPath before being used in a search predicate.
     */
    private static final String ASSET_CONTENT_URI_XPATH = "/Fields/Content/Locator/Uri";
    
    private static final String CONTENT_ASSET_ID_XPATH = "/Fields/Identifier/Id";
    private static final String ASSET_PROVIDER_ID_XPATH = "/Fields/ProviderInfo/Identifier/Id";

    /**
     * Holds the asset type currently being tried and is read by buildSearchFields, so it must be
     * set before each call to that method.
     */
    private String assetType = "";
    /**
     * The order of the tries: the first type whose search returns at least one title id decides
     * the result.
     */
    private static String[] assetTypes = {AssetType.MOVIE.name(),
                                          AssetType.PREVIEW.name(),
                                          AssetType.POSTER.name(),
                                          AssetType.BOXCOVER.name(),
                                          AssetType.ENCRYPTED.name(),
                                          AssetType.BARKER.name()};

    /**
     * The searchFields argument is replaced on every pass because the asset type is baked into
     * each predicate. If no type matches, titleIds is the empty result of the last search and the
     * response has empty strings and a count of 0.
     */
    protected WorkflowMessage getResponseMessage(ExpNode searchFields, WorkflowMessage message) {
        ITitleSearchService service = EjbServicesProvider.getTitleSearchService();
        List<Long> titleIds = new ArrayList<Long>();

        // loop through the asset types until one matching is found
        for (String type: assetTypes) {
            try {
            	// build search fields. set the default assetType.
                assetType = type;
            	searchFields = buildSearchFields(message);
                titleIds = service.getTitleIds(searchFields);

            } catch (Exception e) {
                // Any failure in building fields or searching stops the loop at once; later asset
                // types are not tried.
                throw new CMAdditionalException("Failed to search for titles: " + e.getMessage(),
                                             e);
            }

            // if titleIds is not empty, break the loop and continue
            if (!titleIds.isEmpty()) {
                break;
            }
        }
        
        return buildResponse(message, titleIds);
    }

    protected ExpNode buildSearchFields(WorkflowMessage message) {
        ExpList searchFields = new ExpList();

        // build provider id search field
        String providerIdEcmfXPath = getXPath(ASSET_PROVIDER_ID_XPATH);
        String providerId = getMessageParameter(message, PROVIDER_ID);
        ExpValue field1 = getSearchField(providerIdEcmfXPath, assetType, providerId,
                                         FieldType.ASSET, LogicalOperator.EQUAL);
        // getSearchField returns null only for a blank XPath, so if getXPath yields nothing the
        // provider filter is silently left out.
        if (field1 != null) {
            searchFields.addItem(field1);
        }

        // build asset name search field using contentName, which is pure file name
        String contentName = new File(getMessageParameter(message, CONTENT_FILE_URI)).getName();
        // add ';' to be able to search the token
        contentName = contentName+';';

        // search the title's content mapping field
        ExpValue field2 = getSearchField("contentMapping", assetType, contentName, FieldType.PMM_TITLE, LogicalOperator.STARTSWITH);
        // Always non-null here, since the field name is a fixed non-blank literal.
        if (field2 != null) {
            searchFields.addItem(field2);
        }
        return searchFields;
    }

    protected void validateRequest(WorkflowMessage message) {
        try {
            // Any failure from validateRequired is turned into this single message, without its
            // original exception attached.
            Util.validateRequired(message, new String[] {PROVIDER_ID, CONTENT_FILE_URI});
            
        } catch (Exception e) {
            throw new CMAdditionalException("providerId and Content name search field must be provided.");
        }
    }

    /**
     * Wraps one value in a single-element list to build one predicate for the given field, type
     * and operator.
     */
    private ExpValue getSearchField(String fieldXpath, String fieldAssetType,
                                    String value, FieldType fieldType,
                                    LogicalOperator operator) {
        if ((fieldXpath == null) || fieldXpath.trim().isEmpty()) {
            return null;
        }

        List<String> values = new ArrayList<String>();
        values.add(value);

        PredicateRightValue prv =
            new PredicateRightValue(fieldXpath, fieldAssetType, fieldType, values, operator,false);
        return new ExpValue(prv);
    }

    private WorkflowMessage buildResponse(WorkflowMessage message,
                                          List<Long> titleIds) {

        // The ack reuses the request's UID and key so it can be paired with the request.
        IMessageUID uid = message.getMessageUID();
        IMessageKey key = message.getKey();
        WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
        
        String localUri = getMessageParameter(message, CONTENT_FILE_URI);
        
        // build string buffer
        StringBuffer sb_titleAssets = new StringBuffer();
        StringBuffer sb_assetIds = new StringBuffer();
        StringBuffer sb_titleIds = new StringBuffer();
        int matchingAssetCount = 0;

        // Every found title id is listed, even when none of its assets match the file.
        Iterator iter = titleIds.iterator();
        while (iter.hasNext()) {
            long titleId = (Long)iter.next();

            Title title = getTitle(titleId);
            List<Asset> assets = (List) title.getAllAssets(true);
            String titleId_s = Long.toString(titleId);
            
            // add tile id to string buffer
            if (sb_titleIds.length() > 0) {
                sb_titleIds.append(",");
            }
            sb_titleIds.append(titleId_s);

            for (Asset contentAsset : assets) {
                // check Content/Locator/Uri
                String fileName = "";
                // An asset with no locator field gets "" as its name, which new File("").getName()
                // keeps as "".
                Field field = contentAsset.getFirstField(ASSET_CONTENT_URI_XPATH);
                if (field != null) {
                    fileName = field.getValue();
                }
                
                fileName = new File(fileName).getName();
                // Only the bare file name of the asset is passed, while localUri is the full
                // request URI, so compareFileNames decides how the two are matched.
                if (TitleUtil.compareFileNames(fileName, localUri)) {
                    matchingAssetCount++;
                    // title id, asset id and asset db id
                    String assetId = "";
                    // Identifier/Id is the asset's own identifier, while getId below is its
                    // database id; a missing identifier yields "titleId/".
                    field = contentAsset.getFirstField(CONTENT_ASSET_ID_XPATH);
                    if (field != null) {
                        assetId = field.getValue();
                    }
                    String id = Long.toString(contentAsset.getId());
                    // For title 42 with identifier "ABC" and database id 7 this gives "42/ABC" and
                    // "42/7".
                    String titleLongAsset = String.valueOf(titleId) + "/"+assetId;                    
                    String titleDbAsset = String.valueOf(titleId) + "/"+id;
                    
                    // build string buffer
                    if (sb_titleAssets.length() > 0) {
                        sb_titleAssets.append(",");
                    }
                    sb_titleAssets.append(titleLongAsset);
  
                    if (sb_assetIds.length() > 0) {
                        sb_assetIds.append(",");
                    }
                    sb_assetIds.append(titleDbAsset);
                }
            }
        }

        // add to response message parameter
        response.putValue(MATCHING_TITLE_LONG_ASSET_IDS, sb_titleAssets.toString());
        response.putValue(MATCHING_TITLE_DB_ASSET_IDS, sb_assetIds.toString());
        response.putValue(MATCHING_TITLE_IDS, sb_titleIds.toString());
        response.putValue(MATCHING_TITLE_ASSET_IDS_COUNT, String.valueOf(matchingAssetCount));

        return response;
    }

}
