/*
 * Maps each storefront category path in the message to a MediaFirst category id. Each path is
 * split into store type, store id, locale and a chain of names, and the category tree is fetched
 * once per store and locale within a call. parseRootCategory matches the first name, and
 * getSubCategory walks down through the rest. The reply holds one client response and one id per
 * input path, in input order, with an empty string where no id was found.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.client.MediaFirstResponse;
import com.ericsson.cms.mediafirst.entity.Category;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class GetCategoryIdsByCategoryNamesMessageDispatcher extends AbstractMediaFirstMessageDispatcher {
    
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(GetCategoryIdsByCategoryNamesMessageDispatcher.class));
    
    private final static String ERR_MSG_CATEGORY_ID_NOT_FOUND = "Can't find the id of the storefront category: %s.";
    /**
     * Added to the id list for paths that do not resolve, so the list stays as long as the input
     * list.
     */
    private final static String EMPTY_CATEGORY_ID = "";

    public GetCategoryIdsByCategoryNamesMessageDispatcher() {
        super();
    }
    
    public GetCategoryIdsByCategoryNamesMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

	@SuppressWarnings("unchecked")
	@Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
		try { 
			// Parse input parameter for category names

			List<String> storefrontCategoryNames = getListParameter(workflowMessage,
																		"storefrontCategoryNames");
			List<String> storefrontCategoryIds = new ArrayList<String>();
			List<MediaFirstResponse> mfResponseList = new ArrayList<>();
			// Category JSON keyed by storeType/storeId/locale and local to this call, so paths
			// that share a store and locale cost one request.
			Map<String, String> categoryNameCache = new HashMap<String, String>();
			
			for (String categoryNameFullPath : storefrontCategoryNames) {
				List<String> categoryNameList = new ArrayList<String>();

				// Example: "VOD/7/en/Movies/Action" splits into VOD, 7, en, Movies and Action.
				// String.split drops trailing empty pieces, so "VOD/7/en/" gives only three pieces
				// and is rejected.
				String[] categoryNameSplit = categoryNameFullPath.split("/");

				if (categoryNameSplit.length < 4) {
					throw new MediaFirstRunTimeException(String.format("Invalid input of category name: %s",
							categoryNameFullPath));					
				}

				String storeType = categoryNameSplit[0];
				String storeId = categoryNameSplit[1];
				String locale = categoryNameSplit[2];
				String cacheKey = storeType + "/" + storeId + "/" + locale;
				logger.debug(String.format("Category cacheKey shows as below: %s", cacheKey));

				// Names start at index 3. Blank pieces, such as the empty one in "Movies//Action",
				// are skipped with a warning.
				for (int i = 3; i < categoryNameSplit.length; i++) {
					if (StringUtils.isBlank(categoryNameSplit[i])) {
						logger.warn(String.format("Got a blank category under: %s", cacheKey));
					} else {
						categoryNameList.add(categoryNameSplit[i].trim());
					}
				}

				// On a cache hit the stored JSON is paired with a fresh successful response whose
				// message is empty, and the client is not called.
				String categoryIdJsonData = categoryNameCache.get(cacheKey);
				
				// If getting Category from Map, set the mfResponse to true
				MediaFirstResponse mfResponse = new MediaFirstResponse(true, EMPTY_CATEGORY_ID);
				
				// If category is not found in the cache
				if (categoryIdJsonData == null) {
					// Only successful responses are cached. After a failure the JSON stays null,
					// and a later path with the same key asks the client again.
					mfResponse = getMediaFirstRestClient().getCategoryIdsByCategoryName(storeType, storeId, locale);
					
					logger.debug(String.format("mfResponse shows as below: %s", mfResponse));

					if (mfResponse.getResult()) {
						categoryIdJsonData = mfResponse.getMessage();
						categoryNameCache.put(cacheKey, categoryIdJsonData);
					}
				}
				
				// With null JSON the parse returns null at once, so a failed fetch yields an empty
				// id while its failed response is still listed.
				Category rootCategory = parseRootCategory(categoryIdJsonData, categoryNameList, mfResponse, categoryNameFullPath);
				
				if (rootCategory != null) {
				    // Get the storefront category id given full path category name
				    int i = 1;
				    // Index 0 was matched by the root, so the walk starts at 1. For
				    // "VOD/7/en/Movies" the root itself is returned.
				    Category subCategory = getSubCategory(categoryNameList, rootCategory, i);
				    
					if (subCategory == null) {					    
						mfResponse.setCustomizedErrorMessage(String.format(ERR_MSG_CATEGORY_ID_NOT_FOUND, categoryNameFullPath));
						storefrontCategoryIds.add(EMPTY_CATEGORY_ID);						
					}
					else {
						// Example: "VOD/7/en/" followed by the matched category's id.
						storefrontCategoryIds.add(cacheKey + "/" + subCategory.getId());
					}
				}
				else {
					storefrontCategoryIds.add(EMPTY_CATEGORY_ID);
				}
				
				mfResponseList.add(mfResponse);

			}
			
			WorkflowMessage responseWorkflowMessage = buildResponse(workflowMessage, mfResponseList);
			responseWorkflowMessage.putValue("storefrontCategoryIds", storefrontCategoryIds);
			
			return responseWorkflowMessage;
			
		} catch (Exception ex) {
			// Any exception, such as a short path or bad JSON, aborts the whole batch and is
			// wrapped without being logged here.
			String nackMsg = String.format("Failed to get storefront category id, %s", ex.getMessage());
			throw new MediaFirstRunTimeException(nackMsg, ex);
		}

	}

	/**
	 * This method parses the root category from a given category JSON response.
	 * @param categoryIdJsonData
	 * @param categoryNameList
	 * @param mfResponse
	 * @param categoryName
	 * @return the root category
	 * @throws JsonProcessingException
	 * @throws IOException
	 */
	private Category parseRootCategory(String categoryIdJsonData, List<String> categoryNameList, MediaFirstResponse mfResponse, String categoryName) 
	        throws JsonProcessingException, IOException {
	   
	    if (StringUtils.isEmpty(categoryIdJsonData))
	        return null;
	    
        ObjectMapper objectMapper = new ObjectMapper();
        // Only the categories array is used. It is read as a tree and then bound to Category
        // objects from its text.
        JsonNode arrNode = objectMapper.readTree(categoryIdJsonData).get("categories");
        
        List<Category> categoryList = objectMapper.readValue(arrNode.toString(), new TypeReference<List<Category>>(){});

        // A JSON null under categories binds to a null list, which is reported as not found.
        if (categoryList == null) {
            mfResponse.setCustomizedErrorMessage(String.format(ERR_MSG_CATEGORY_ID_NOT_FOUND, categoryName));
            
            return null;
        }
        
        // Only top-level categories are compared with the first name, by exact equals, and the
        // first match wins.
        for (Category category : categoryList) {                    
            // Find the root category in the category list
            if (categoryNameList.get(0).equals(category.getName()))               
                return category;
        }
 
        mfResponse.setCustomizedErrorMessage(String.format(ERR_MSG_CATEGORY_ID_NOT_FOUND, categoryName));                      
        
        return null;
	}
	
	/**
	 * Walks down the subcategories following the names from index i on;
	 * returns the deepest matched category, or null if a name is not found.
	 */
	private Category getSubCategory(List<String> categoryNameList, Category category, int i) {	        
        if (i < categoryNameList.size()) {
            // A category with no subcategories gets a one-element list holding a new Category. The
            // loop then runs once and returns null unless that element's name equals the requested
            // one.
            List<Category> categoryList = category.getSubcategories() != null ? category.getSubcategories() : 
                                          new ArrayList<Category>(Arrays.asList(new Category()));
        
            // Example: for names [Movies, Action] where Movies has children [Drama, Action], Drama
            // fails but is not last. Action then matches, and the recursive call with i at 2
            // returns Action.
            for (int j = 0 ; j < categoryList.size(); j++) {        
                Category subCategory = categoryList.get(j);
                
                if (categoryNameList.get(i).equals(subCategory.getName())) {
                   i++;
                   
                   // Found the match, recursively call the method here
                   return getSubCategory(categoryNameList, subCategory, i);
                }
                else if (j == categoryList.size()-1 && !categoryNameList.get(i).equals(subCategory.getName())) { 
                    return null;
                }
            }

            // No subcategories to search in, so the requested name cannot be found
            return null;
        }
        
        // This is reached once every name has matched, so it is the category for the last name.
        return category;
	}
}
