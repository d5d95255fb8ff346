/*
 * Adds a title or series to subscription categories given by slash-separated name paths such as
 * "Movies/Action", resolving names to ids through a shared cache. On a cache miss, or when a
 * cached id turns out not to exist, the cache is refilled by walking the category tree level by
 * level from the top categories and storing every category seen under its full path. After at most
 * one refresh the add is retried from the cache alone, so each category name leads to no more than
 * two add calls. Outcomes are collected in caller-supplied lists, which buildResponse turns into
 * one ack or nack message. Subclasses supply the actual add call via doAddToCategory.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.client.MediaFirstResponse;
import com.ericsson.cms.mediafirst.entity.CulturedString;
import com.ericsson.cms.mediafirst.entity.SubscriptionCategoriesPaginatedResponse;
import com.ericsson.cms.mediafirst.entity.SubscriptionCategory;
import com.ericsson.cms.mediafirst.util.StringUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public abstract class AbstractSubscriptionCategoryMessageDispatcher extends AbstractMediaFirstMessageDispatcher {
    private final static Logger logger = new TitleWoContextLogger(
            Logger.getLogger(AbstractSubscriptionCategoryMessageDispatcher.class));

    /**
     * Splits an input name into levels; it must equal the separator used to build cached full
     * names, or input names would never match cache keys.
     */
    private static final String CATEGORYNAME_SEPARATOR = "/";
    private static final String SUBSCRIPTION_CATEGORYNAME_SEPARATOR = "/";
    /**
     * Static, so all instances and subclasses share one name-to-id map; it holds at most 10000
     * entries and nothing expires them, so stale ids are only removed when an add returns
     * category-not-found.
     */
    protected static final Cache<String, String> SUBSCRIPTION_CATEGORIES_CACHE = CacheBuilder.newBuilder().maximumSize(10000)
            .build();

    protected AbstractSubscriptionCategoryMessageDispatcher() {
    }

    /**
     * Specialized constructor which accepts a configuration and destination object
     *
     * @param conf
     * @param destination
     */
    protected AbstractSubscriptionCategoryMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    /**
     * Add title to Category.
     *
     * @param mfSubscriptionId
     * @param mfCategoryNames
     * @param titleOrSeriesId
     * @param successCategoriesList
     * @param errorMsgList
     * @param mfRequestIdList
     * @throws Exception
     */
    protected void addToCategoryWithCache(String mfSubscriptionId, List<String> mfCategoryNames, String titleOrSeriesId,
            List<String> successCategoriesList, List<String> errorMsgList, List<String> mfRequestIdList) throws Exception {
        // The three output lists belong to the caller and are appended to in place; each category
        // is handled on its own, so one failure does not stop the rest.
        for (String mfCategoryName : mfCategoryNames) {
            // The key is subscriptionId + "/" + full name, e.g. "S1/Movies/Action", matching what
            // refreshCategoryCache stores.
            String key = constructCacheKey(mfSubscriptionId, mfCategoryName);
            String categoryId = SUBSCRIPTION_CATEGORIES_CACHE.getIfPresent(key);

            // "Movies/Action" becomes [Movies, Action], the path refreshCategoryCache walks one
            // level at a time.
            List<String> categoryNameList = Arrays.asList(mfCategoryName.split(CATEGORYNAME_SEPARATOR));

            // Hit cache
            if (StringUtil.isNotEmpty(categoryId)) {
                logger.debug(String.format("Hit cache! categoryName=%s, categoryId=%s", mfCategoryName, categoryId));

                // The cached id is used directly; a stale id only shows up as a category-not-found
                // response.
                MediaFirstResponse response = doAddToCategory(mfSubscriptionId, categoryId, titleOrSeriesId);

                mfRequestIdList.add(response.buildMfRequestId());

                // Success
                if (isSuccessAddToCategory(response)) {
                    logger.info(String.format("Added to Category [%s] successfully.", mfCategoryName));

                    // Request ids from this cached-hit attempt are recorded in
                    // mfRequestIdList, as addToCategory does for its own attempt.
                    successCategoriesList.add(titleOrSeriesId + ":" + mfCategoryName + ":" + categoryId);

                } else if (isFailedForCategoryNotFound(response)) {
                    // Fail because the cache has some problem, so refresh category cache for this
                    // category's all levels
                    logger.warn(String.format(
                            "Adding the Title to Category [%s] fails because CategoryId [%s] does not exist! To Invalidate this key:%s",
                            mfCategoryName, categoryId, key));
                    // The stale key is dropped before refreshing, so if the category no longer
                    // exists under that path the retry finds no id and records "Not found this
                    // category" instead of reusing the stale id.
                    SUBSCRIPTION_CATEGORIES_CACHE.invalidate(key);

                    // Fail for category not found? Refresh category cache for this category
                    refreshCategoryCache(mfSubscriptionId, categoryNameList, null, "");

                    // Try to add again
                    addToCategory(mfSubscriptionId, mfCategoryName, titleOrSeriesId, mfRequestIdList, errorMsgList,
                            successCategoriesList);
                } else {
                    logger.error(response.getMessage());
                    errorMsgList.add("[" + mfCategoryName + "]:" + response.getMessage());
                }
            } else {
                // A miss always costs a walk of the category tree before the single add attempt in
                // addToCategory.
                logger.debug(String.format("Not hit cache! categoryName=%s. Try to refresh cache and add.", mfCategoryName));
                refreshCategoryCache(mfSubscriptionId, categoryNameList, null, "");

                // Refresh category cache and add title to category again
                addToCategory(mfSubscriptionId, mfCategoryName, titleOrSeriesId, mfRequestIdList, errorMsgList,
                        successCategoriesList);
            }
        }
    }

    /**
     * Makes one add attempt using only the cache and never refreshes, so it cannot recurse back
     * into a refresh; callers run a refresh first.
     */
    private void addToCategory(String mfSubscriptionId, String mfCategoryName, String titleOrSeriesId,
            List<String> mfRequestIdList, List<String> errorMsgList, List<String> successCategoriesList) throws Exception {
        String key = constructCacheKey(mfSubscriptionId, mfCategoryName);

        String categoryId = SUBSCRIPTION_CATEGORIES_CACHE.getIfPresent(key);

        logger.debug(String.format("Get CategoryId from cache for CategoryName[%s], categoryId=%s", mfCategoryName,
                categoryId));

        // No id after a refresh means no path in the tree matched every level of the name.
        if (StringUtil.isEmpty(categoryId)) {
            logger.debug("Not hit cache!");
            errorMsgList.add("[" + mfCategoryName + "]: Not found this category!");
            return;
        }

        // Unlike the cached-hit path, a category-not-found response here is only recorded as an
        // error and not retried.
        MediaFirstResponse response = doAddToCategory(mfSubscriptionId, categoryId, titleOrSeriesId);

        mfRequestIdList.add(response.buildMfRequestId());

        // Success
        if (isSuccessAddToCategory(response)) {
            logger.info(String.format("Added to Category [%s] successfully.", mfCategoryName));
            successCategoriesList.add(titleOrSeriesId + ":" + mfCategoryName + ":" + categoryId);
        } else {
            logger.error(response.getMessage());

            errorMsgList.add("[" + mfCategoryName + "]:" + response.getMessage());
        }
    }

    /**
     * Abstract method to add title to Category.
     *
     * @param mfSubscriptionId
     * @param categoryId
     * @param mfAssetId
     * @return
     * @throws Exception
     */
    protected abstract MediaFirstResponse doAddToCategory(String mfSubscriptionId, String categoryId, String mfAssetId)
            throws Exception;

    /**
     * Try to find the correct categoryId for point node of categoryName and refresh cache. This is
     * a recursion method that will recurse to sub category list to try to refresh category cache
     * for each category level
     *
     * @param categoryNameList
     * @param parentCategoryId
     * @param parentCateName
     * @throws Exception
     */
    private void refreshCategoryCache(String subscriptionId, List<String> categoryNameList, String parentCategoryId,
            String parentCateName) throws Exception {
        // Ends the recursion once every level of the name path has been matched.
        if (categoryNameList.isEmpty()) {
            return;
        }

        // Only the current level's name is compared; deeper levels are handled by the recursive
        // call.
        String targetName = categoryNameList.get(0);

        // A null parent id fetches the top categories; otherwise the children of that parent.
        List<SubscriptionCategory> categories = getCategoryList(subscriptionId, parentCategoryId);

        // Every category at this level is cached, not just the target, so sibling paths fetched
        // along the way also become cache hits.
        for (SubscriptionCategory topCategory : categories) {
            List<CulturedString> categoryNames = topCategory.getName();
            // Only the first cultured name is used as the category's name; categories without
            // names are skipped.
            if (categoryNames != null && !categoryNames.isEmpty()) {
                String tmpCategoryName = categoryNames.get(0).getValue();
                String tmpCategoryId = topCategory.getId();
                // With an empty parent path this is just the name, e.g. "Movies"; one level down
                // it is "Movies/Action".
                String tmpFullCategoryName = concatCategoryName(parentCateName, tmpCategoryName);
                logger.debug(String.format("tmpFullCategoryName: %s", tmpFullCategoryName));

                // Add to cache
                String cacheKey = constructCacheKey(subscriptionId, tmpFullCategoryName);
                // put overwrites any earlier id for the same path, so the latest listing wins.
                SUBSCRIPTION_CATEGORIES_CACHE.put(cacheKey, tmpCategoryId);
                logger.debug(
                        String.format("Update category cache, key=%s, categoryId=%s", cacheKey, tmpCategoryId));

                // Matching is exact and case-sensitive; if several siblings share the target name,
                // each one is descended into, and the last id stored for a path is kept.
                if (targetName.equals(tmpCategoryName)) {
                    logger.debug(String.format("Recursion for sub level category, targetName:%s", targetName));
                    // Recursion to find categoryId in sub level

                    List<String> subList = categoryNameList.subList(1, categoryNameList.size());

                    // subList is a view of the original list, holding the remaining levels, e.g.
                    // [Action] after matching Movies.
                    refreshCategoryCache(subscriptionId, subList, tmpCategoryId, tmpFullCategoryName);
                }
            }
        }
    }

    /**
     * Get subscription category list.
     *
     * @param mfSubscriptionId
     * @param parentCategoryId
     * @return
     * @throws Exception
     */
    private List<SubscriptionCategory> getCategoryList(String mfSubscriptionId, String parentCategoryId)
            throws Exception {
        // Starts empty so that a failed call or an absent category list yields an empty list
        // rather than null.
        List<SubscriptionCategory> categories = new ArrayList<SubscriptionCategory>();
        MediaFirstResponse mfResponse = null;

        try {
            // Get top category
            if (StringUtils.isEmpty(parentCategoryId)) {
                logger.debug(String.format("Get top category list. mfSubscriptionId=%s", mfSubscriptionId));
                // Only the one response page returned by the client is read; no further pages are
                // requested here.
                mfResponse = getMediaFirstRestClient().getSubscriptionTopCategories(mfSubscriptionId);
            } else { // Get sub category list
                logger.debug(String.format("Get sub category list. mfSubscriptionId=%s, parentCategoryId=%s", mfSubscriptionId,
                        parentCategoryId));
                mfResponse = getMediaFirstRestClient().getSubscriptionSubCategories(mfSubscriptionId, parentCategoryId);
            }

            String categoriesStr = mfResponse.getMessage();
            logger.debug(String.format("Get subscription categories response body: %s", categoriesStr));
            // The response body is parsed as JSON, so a non-JSON error body lands in the catch
            // below.
            SubscriptionCategoriesPaginatedResponse categoriesPaginatedResponse = new ObjectMapper().readValue(categoriesStr,
                    SubscriptionCategoriesPaginatedResponse.class);
            // getCategories may return null; the empty list is kept in that case.
            if (categoriesPaginatedResponse != null && categoriesPaginatedResponse.getCategories() != null) {
                categories = categoriesPaginatedResponse.getCategories();
            }
        } catch (Exception e) {
            logger.error("Fail to get subscription categories.", e);
            // Errors are logged and swallowed; the caller then finds no match and reports the
            // category as not found.
            return categories;
        }
        logger.debug(String.format("The size of category list: %s", categories.size()));
        return categories;
    }

    private boolean isFailedForCategoryNotFound(MediaFirstResponse response) {
        logger.debug(response.getMessage());
        // Both a 404 status and "Not Found" in the body are required; other 404 bodies are
        // recorded as plain errors.
        return (response.getStatusCode() == 404 && response.getMessage().contains("Not Found"));
    }

    private boolean isSuccessAddToCategory(MediaFirstResponse response) {
        // A 409 status is counted as success just like 200, so it also adds an entry to the
        // success list.
        return (response.getStatusCode() == 200 || response.getStatusCode() == 409);
    }

    /**
     * Builds the full path used in cache keys by joining parent and child with "/".
     */
    private String concatCategoryName(String parentCateName, String curCategoryName) {
        if (StringUtils.isEmpty(parentCateName)) {
            return curCategoryName;
        }
        return parentCateName.concat(SUBSCRIPTION_CATEGORYNAME_SEPARATOR).concat(curCategoryName);
    }

    private String constructCacheKey(String mfSubscriptionId, String mfCategoryName) {
        // The subscription id comes first so that the same category path under different
        // subscriptions maps to different ids.
        return mfSubscriptionId.concat(SUBSCRIPTION_CATEGORYNAME_SEPARATOR).concat(mfCategoryName);
    }

    /**
     * Builds a nack only when nothing succeeded; a partial result, e.g. one category added and one
     * failed, is an ack that also carries errorMsg.
     */
    protected WorkflowMessage buildResponse(WorkflowMessage workflowMessage, List<String> successCategoryIdList,
            List<String> errorMsgList, List<String> mfRequestIdList) {
        String errorMsg = "";
        if (!errorMsgList.isEmpty()) {
            errorMsg =
                    "Fail to add Title/TVShow to category: " + StringUtils.join(errorMsgList.toArray(), ". ");
        }

        WorkflowMessage responseMsg;
        // With both lists empty, the nack carries an empty error message.
        if (successCategoryIdList.isEmpty()) {
            responseMsg = generateNackMessage(workflowMessage, errorMsg);
        } else {
            responseMsg = WorkflowMessageFactory.createAckMessage(workflowMessage);
            if (StringUtils.isNotEmpty(errorMsg)) {
                responseMsg.putValue("errorMsg", errorMsg);
            }
        }
        // Request ids from every add attempt, including first attempts that were later retried,
        // are joined with commas.
        String requestId = StringUtils.join(mfRequestIdList.toArray(), ",");
        responseMsg.putValue("mfRequestIds", requestId);
        responseMsg.putValue("successCategoryIdList", successCategoryIdList);
        return responseMsg;
    }
}
