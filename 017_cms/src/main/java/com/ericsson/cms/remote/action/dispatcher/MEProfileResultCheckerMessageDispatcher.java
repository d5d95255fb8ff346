/*
 * Answers a workflow request that checks metadata-enhancement profile results for one request key.
 * The reply is an ack message carrying three values: the number of profiles with results, a
 * buy-option-update failure flag and an error text. performOperation checks that both parameters
 * are present. It then uses the re-validate flag to choose one of two checks. The first scans the
 * cached results for a recorded failure flag. The second takes the titles of SELECTED cache
 * results and checks that they map to one UA package without clashing with buy options its
 * children already use. The ME manager, title manager and title search service are fetched lazily
 * and kept in static fields.
 */
package com.ericsson.cms.remote.action.dispatcher;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.me.service.IMEManager;
import com.ericsson.cms.me.service.dto.CacheResult;
import com.ericsson.cms.me.service.dto.SubscriptionProfile;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Has no per-instance state. The three service handles are static, so every instance shares the
 * first non-null handles fetched.
 */
public class MEProfileResultCheckerMessageDispatcher extends AbstractMessageHandler
{
    /** Logger */
    private static final Logger LOGGER = Logger.getLogger(MEProfileResultCheckerMessageDispatcher.class);
    
    /**  IMEManager service */
    private static IMEManager meManager;
  
   /** Title manager service  */
    private static ITitleManager  titleManagerService;
    
    /** Title search service */
    private static ITitleSearchService titleSearchservice;

    /** Buy option field xpath */
    private static final String TITLE_BUY_OPTION = "/Fields/CustomFields/CustomField[@name=BuyOption]/@value"; 
    
    /** HD Content field xpath */
    private static final String HD_CONTENT_XPATH = "/Fields/Video/HDContent"; 
    
    /** UA package ID field xpath */
    private static final String PARENT_TITLE_FIELD_XPATH = "/Fields/CustomFields/CustomField[@name=LinkedParentTitle]/@value";
    
    /** UA package child asset links field xpath */
    private static final String CHILD_ASSET_FIELD_XPATH = "/Fields/CustomFields/CustomField[@name=ChildTitleLinks]/@value";
    
    /** UA package asset ID xpath */
    private static final String ASSET_ID_FIELD_XPATH = "/Fields/Identifier/Id";
    
    /** Cache Status for selected title */
    private static final String SELECTED_CACHE_STATUS = "SELECTED";
         
    /** WF payload param for buy option update fail flag */
    private static final String UPDATE_BUYOPTION_FAILURE = "buyOptionUpdateFail";
    
    /** WF payload param for error message */
    private static final String ME_ERROR_MESSAGE = "meErrorMsg";
    
    /** WF payload param for number of profile */
    private static final String PROFILE_NUMBER = "profileNumber";

    /**
     * {@inheritDoc}
     */
    @Override
    protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception
    {

        // Both keys must be present before they are read below. They are checked in two separate
        // calls, request key first.
        Util.validateRequired(request, new String[] { MEProfileResultCheckerWFSMessage.PARAM_REQUEST_KEY });
        Util.validateRequired(request, new String[] { MEProfileResultCheckerWFSMessage.PARAM_REVALIDATE });
        
        // create response message
        response = WorkflowMessageFactory.createAckMessage(request);
        
        // The request key is passed on as text through String.valueOf, so 42 becomes "42" for the
        // ME manager lookups.
        Long requestKey = Util.getLongValue(request, MEProfileResultCheckerWFSMessage.PARAM_REQUEST_KEY);
        Boolean reValidate = Util.getBooleanValue(request, MEProfileResultCheckerWFSMessage.PARAM_REVALIDATE);

        LOGGER.debug("requestKey: " + requestKey.toString());
        LOGGER.debug("re-validate selection: " + reValidate.toString());
        
        // Unboxes the flag. True runs the manual-selection check and false runs the profile-result
        // check.
        if(reValidate)
        {
            validateSelctionForManulaOps(response, String.valueOf(requestKey));
        }
        else
        {
            validateSelctionForMEProfile(response, String.valueOf(requestKey)); 
        }
        
        // This is the new ack built above, not the response object that was passed in.
        return response;
    }

    /**
     * check ME profile results for the request
     * @param response
     * @param requestKey
     */
    private void validateSelctionForMEProfile(WorkflowMessage response, String requestKey)
    {
        IMEManager meManager = getMEManager();
        
        // Without a manager this path reports zero profiles and no failure, while the manual path
        // reports a failure in the same situation.
        if(meManager == null)
        {
            LOGGER.error("No instance of MEManager!");
            response.putValue(PROFILE_NUMBER, 0);
            response.putValue(UPDATE_BUYOPTION_FAILURE, false);
            response.putValue(ME_ERROR_MESSAGE, "");
            return;
        }
        
        //get profiles
        Collection<SubscriptionProfile> profileList = meManager.getResultProfiles(requestKey);
        
        // Stays 0 when the manager returns null or an empty collection.
        int profileNum = 0;
        
        if(profileList != null && !profileList.isEmpty())
        {
            profileNum = profileList.size();
        }
        
        LOGGER.info("Number of profile that has cache result: " + profileNum );
        
        Boolean buyOptionUpdateFail = false; // flag to indicate whether there is failure while creating UA
        String errorMsg = "";
        
        // Zero profiles is not treated as an error: the reply says no failure, with an empty
        // message.
        if(profileNum <= 0)
        {
            LOGGER.info("No profile has results, " + UPDATE_BUYOPTION_FAILURE + ": " + buyOptionUpdateFail + ", "
                    + ME_ERROR_MESSAGE + ": " + errorMsg + ", " + PROFILE_NUMBER + ": " + profileNum);
            response.putValue(PROFILE_NUMBER, profileNum);
            response.putValue(UPDATE_BUYOPTION_FAILURE, buyOptionUpdateFail);
            response.putValue(ME_ERROR_MESSAGE, errorMsg);
            return;
        }
        
        // The request title is used only for logging, and it is fetched only once at least one
        // profile has results.
        String requestTitle = meManager.getRequestTitle(requestKey).getTitle();
        LOGGER.info("checking ME Profile results for title: " + requestTitle);
        
        for(SubscriptionProfile profile : profileList)
        {
            String profileName = profile.getName();
          //checking cache results for buy option update failure
            List<CacheResult> results = meManager.getMetadataEnhancements(profileName, String.valueOf(requestKey));
            if(results == null || results.isEmpty())
            {
                continue;
            }
            
            LOGGER.debug("Checking cache results for profile: " + profileName + ", " + results.size() + " cache results found");
            for(CacheResult result : results)
            {
                // Results with no failure entry in their other metadata leave the flag as it was.
                if(result.getOtherMetadata().get(UPDATE_BUYOPTION_FAILURE) == null)
                {
                    continue;
                }
                
                // The flag is overwritten by each result that carries the entry, until one carries
                // true. For example, if profile P1 has a result with false and profile P2 has a
                // result with no entry followed by one with true and text "x", the reply is true
                // with "x".
                buyOptionUpdateFail = (Boolean)result.getOtherMetadata().get(UPDATE_BUYOPTION_FAILURE);
                
                if(buyOptionUpdateFail)
                {
                    // The error text comes from the first result whose flag is true.
                    errorMsg = (String)result.getOtherMetadata().get(ME_ERROR_MESSAGE);
                    break;
                }
            }            
            // Stops the profile loop too, so the first true found wins.
            if(buyOptionUpdateFail)
            {
                break;
            }
        }
        LOGGER.info(UPDATE_BUYOPTION_FAILURE + ": " + buyOptionUpdateFail + ", "
                + ME_ERROR_MESSAGE + ": " + errorMsg + ", " + PROFILE_NUMBER + ": " + profileNum);
        response.putValue(PROFILE_NUMBER, profileNum);
        response.putValue(UPDATE_BUYOPTION_FAILURE, buyOptionUpdateFail);
        response.putValue(ME_ERROR_MESSAGE, errorMsg);
    }
    
    /**
     * check selected titles for manual operation
     * @param response
     * @param requestKey
     */
    private void validateSelctionForManulaOps(WorkflowMessage response, String requestKey)
    {
        // If any service handle is missing, the reply is a failure with zero profiles and the
        // fetch error text.
        if(getMEManager() == null || getTitleManager() == null || getTitleSearchService() == null)
        {
            String errorMsg = "fail to featch object instance!";
            LOGGER.error(errorMsg);
            response.putValue(PROFILE_NUMBER, 0);
            response.putValue(UPDATE_BUYOPTION_FAILURE, true);
            response.putValue(ME_ERROR_MESSAGE, errorMsg);
            return;
        }
        
        // Starts out as failure. Only selected titles that pass validateBuyOption clear it.
        boolean buyOptionUpdateFail = true;
        String errorMsg = "unable to create or update UA!";
        
        //get profiles
        Collection<SubscriptionProfile> profileList = getMEManager().getResultProfiles(requestKey);
        
        // The text written to the log differs from the message put into the response.
        if(profileList == null || profileList.isEmpty())
        {
            String msg = "No cache result found for all the profiles";
            LOGGER.error(msg);
            response.putValue(PROFILE_NUMBER, 0);
            response.putValue(UPDATE_BUYOPTION_FAILURE, buyOptionUpdateFail);
            response.putValue(ME_ERROR_MESSAGE, "No titles are selected for creating UA title!");
            return;
        }
        
        // Fetches the profile list again and gathers results across all profiles.
        List<CacheResult> results = getSelectedCacheResult(requestKey);
        
        // With no selected results the failure flag and the default error text stay as set above.
        if(results != null && !results.isEmpty())
        {   
            // get selected titles
            List<String> selectedTitleIds = new ArrayList<>();
            
            for(CacheResult result : results)
            {
                String titleId = result.getId();
                
                // Drops null ids and duplicates but keeps first-seen order, so ids "7", "7", "9"
                // give ["7", "9"].
                if(titleId != null && !selectedTitleIds.contains(titleId))
                {
                    selectedTitleIds.add(titleId);
                }
                
                LOGGER.debug("selected titles: " + selectedTitleIds);
            }

            if(validateBuyOption(selectedTitleIds))
            {
                buyOptionUpdateFail = false;
                errorMsg = "";
            }
        }
        
        LOGGER.info(UPDATE_BUYOPTION_FAILURE + ": " + buyOptionUpdateFail);
        // This counts profiles with results, not selected titles.
        response.putValue(PROFILE_NUMBER, profileList.size());
        response.putValue(UPDATE_BUYOPTION_FAILURE, buyOptionUpdateFail);
        response.putValue(ME_ERROR_MESSAGE, errorMsg);
    }

    /**
     * get cache result for selected titles for a given request
     * @param requestKey
     * @return selected cache results
     */
    private List<CacheResult> getSelectedCacheResult(String requestKey)
    {
        // Returns an empty list, never null, when there are no profiles.
        List<CacheResult> selectedResults = new ArrayList<>();

        //get profiles
        Collection<SubscriptionProfile> profileList = getMEManager().getResultProfiles(requestKey);
        
        if(profileList == null || profileList.isEmpty())
        {
            return selectedResults;
        }

        for(SubscriptionProfile profile : profileList)
        {
            String profileName = profile.getName();
            // Reads the static field directly. It relies on getMEManager having filled it in
            // earlier, in validateSelctionForManulaOps.
            List<CacheResult> results = meManager.getMetadataEnhancements(profileName, requestKey);
            if(results == null || results.isEmpty())
            {
                LOGGER.debug("No cache result found for profile: " + profileName);
                continue;
            }
            for(CacheResult result : results)
            {
                String status = result.getStatus();
                
                // The status must match SELECTED exactly and case-sensitively. A null status
                // simply does not match.
                if(SELECTED_CACHE_STATUS.equals(status))
                {
                    selectedResults.add(result);
                }
            }   
        }
        return selectedResults;
    }
    
    /**
     * @param titleIds
     * @return success
     */
    private boolean validateBuyOption(List<String> titleIds)
    {
        // Set to false by a parent mismatch in the first pass or by a buy option clash in the
        // second pass.
        boolean success = true;
        
        // An empty selection never validates.
        if(titleIds.isEmpty())
        {
            return false;
        }
        
        String uaPackageId = "";
        
        // First pass: every selected title that has a parent UA link must name the same UA package
        // id.
        for(String titleId : titleIds)
        {      
            // Uses the first TITLE asset of each title.
            Asset titleAsset = getTitleManager().get(Long.valueOf(titleId)).getAssets(AssetType.TITLE.name()).get(0);
            
            if(titleAsset == null)
            {
                continue;
            }
            
            //Get parent uaPackage
            String parentAssetId = "";
            Field field = null;
            field = titleAsset.getFirstField(PARENT_TITLE_FIELD_XPATH);
            parentAssetId = (field != null) ? field.getValue() : "";

            // Titles without a parent link neither set the candidate nor fail it.
            if(parentAssetId.isEmpty())
            {
                continue;
            }
            
            // The first parent id found becomes the candidate UA.
            if(uaPackageId.isEmpty())
            {
                uaPackageId = parentAssetId;
            }
            
            // A mismatch clears the candidate, so the next title with a parent starts a new one.
            // With parents A, B, C the loop ends with candidate C and success false.
            if(parentAssetId.equals(uaPackageId) == false)
            {
                LOGGER.error("titles " + titleIds + " are associcated to multiple UAs: " + parentAssetId + ", " + uaPackageId);
                uaPackageId = "";
                success = false;
            }  
        }
        
        LOGGER.debug("UA Package AssetID: " + uaPackageId);

        // With no candidate left, the result is true if no title had a parent, or false if a
        // mismatch cleared the candidate and no later title set a new one.
        if(uaPackageId.isEmpty())
        {
            return success;
        }

        // Looks up the UA by its asset id. If the search does not find exactly one title, the
        // result is null, the clash check is skipped and success keeps its first-pass value.
        Asset uaPackageAsset = getAssetByAssetId(uaPackageId, AssetType.PACKAGE.name());
        
        if(uaPackageAsset != null)
        {
            // Maps each child asset id of the UA to that child's non-empty buy option.
            Map<String, String> childAssets = getChildAssets(uaPackageAsset);
            
            LOGGER.info("Child Assets of UA " + uaPackageId + ": " + childAssets.toString());
            
            Field field = null;
            
            // Second pass: compares each selected title's package asset id and buy option against
            // the UA's other children.
            for(String titleId : titleIds)
            {             
                Title title = getTitleManager().get(Long.valueOf(titleId));
                // Takes the first PACKAGE asset of the title, whose identifier is the key used in
                // childAssets.
                Asset curPackageAsset = title.getAssets(AssetType.PACKAGE.name()).get(0);
                String curAssetId = (field = curPackageAsset.getFirstField(ASSET_ID_FIELD_XPATH)) != null? field.getValue(): "";
                String curBuyOption = getTitleBuyOption(title);
                
                // This is a conflict when the UA already maps another asset to this buy option.
                // For example, with children {A1: "HD"}, asset A2 with "HD" fails, while A1 itself
                // passes, unless another child also holds "HD".
                Map<String, String> otherChildAssets = new HashMap<>(childAssets);
                // Removing the title's own id lets a title that is already a child keep its own
                // buy option.
                otherChildAssets.remove(curAssetId);
                if(otherChildAssets.containsValue(curBuyOption))
                {
                    String errorMsg = "fail to associate asset " + curAssetId + " to a UA title, " 
                            + "UA already contains an asset with buy option " + curBuyOption;
                    LOGGER.error(errorMsg);
                    success = false;
                    // Stops at the first clash.
                    break;
                }
            }
        }
        
        return success;
    }
    
    /**
     * @param title
     * @return the buy option of the title, or an empty string
     */
    private String getTitleBuyOption(Title title)
    {
        // Reads the buy option from the first TITLE asset. A missing field or an empty value both
        // give "".
        Asset titleAsset = title.getAssets(AssetType.TITLE.name()).get(0);
        Field buyOptionField = titleAsset.getField(TITLE_BUY_OPTION);
        return (buyOptionField != null && !buyOptionField.getValue().isEmpty()) ? buyOptionField.getValue() : "";
    }

    /**
     * @param packageAsset
     * @return child asset IDs mapped to their buy options
     */
    private Map<String, String> getChildAssets(Asset packageAsset)
    {
        Map<String, String> childAssets = new HashMap<>();
        // Every field at the child-links path holds one child asset id.
        List<Field> fields = packageAsset.getFields(CHILD_ASSET_FIELD_XPATH);
        
        if(fields == null)
        {
            return childAssets;
        }
        
        List<String> assetIds = new ArrayList<>();
        
        for(Field field: fields)
        {
            assetIds.add(field.getValue());
        }
        
        for(String assetId : assetIds)
        {
            // Each child is resolved through a title search on the PACKAGE asset identifier.
            Asset childAsset = getAssetByAssetId(assetId, AssetType.PACKAGE.name());
            
            // A missing child is skipped. The buy options of the other children still count as
            // taken.
            if (childAsset == null)
            {
                LOGGER.error("unable to found child asset " + assetId);
                continue;
            }

            Field field = null;
            // The buy option is read from the TITLE asset that getAssetByAssetId returns for the
            // child.
            String buyOption = (field = childAsset.getFirstField(TITLE_BUY_OPTION)) != null? field.getValue(): "";
            
            //skip assets without a buy option
            if (!buyOption.isEmpty())
            {
                // Keyed by asset id, so a repeated link id overwrites its entry with the same
                // child's option.
                childAssets.put(assetId, buyOption);
            }
        }
        
        return childAssets;
    }
    
    /**
     * @param assetId
     * @param assetType
     * @return the title asset of the single matching title, or null
     */
    private Asset getAssetByAssetId(String assetId, String assetType)
    {
        Asset asset = null;
        ExpList searchFields = null;
        
        List<String> expectedValues = new ArrayList<>();
        searchFields = new ExpList();
        expectedValues.add(assetId);
        
        // A single EQUAL predicate on the identifier path of the given asset type, with assetId as
        // the only expected value.
        PredicateRightValue prv = new PredicateRightValue(ASSET_ID_FIELD_XPATH, assetType, FieldType.ASSET, expectedValues, LogicalOperator.EQUAL, false);
        ExpValue field = new ExpValue(prv);
        
        if(field != null)
        {
            searchFields.addItem(field);
        }
                
        List<Long> titleIds = getTitleSearchService().getTitleIds(searchFields);
        
        // Exactly one matching title is required. Zero matches or several matches give null.
        if(titleIds != null && titleIds.size() == 1)
        {
            Long titleId = titleIds.get(0);
            // Returns the matching title's TITLE asset, whatever asset type was searched on.
            asset = getTitleManager().get(titleId).getAssets(AssetType.TITLE.name()).get(0);
        }

        return asset;
    }
    
    /**
     * get IMEManager service
     * @return the IMEManager service
     */
    private static IMEManager getMEManager()
    {
        // The first non-null handle is cached. A null result from the provider is retried on the
        // next call.
        if(meManager == null)
        {
            meManager = EjbServicesProvider.getMEManager();
        }
        return meManager;
    }
    
    /**
     * Gets title manager service
     * 
     * @return The title manager service
     */
    private static ITitleManager getTitleManager()
    {
        // Same lazy caching as getMEManager: a null handle is looked up again on each call.
        if (titleManagerService == null)
        {
            titleManagerService = EjbServicesProvider.getTitleManager();
        }

        return titleManagerService;
    }
    
    /**
     * Gets the handle of the Title Search Service EJB.
     * 
     * @return The title search service
     */
    private static ITitleSearchService getTitleSearchService()
    {
        // Both branches return the cached field. Only the lookup is conditional.
        if (titleSearchservice == null)
        {
            titleSearchservice = EjbServicesProvider.getTitleSearchService();
        }
        else
        {
            return titleSearchservice;
        }

        return titleSearchservice;
    }
}
