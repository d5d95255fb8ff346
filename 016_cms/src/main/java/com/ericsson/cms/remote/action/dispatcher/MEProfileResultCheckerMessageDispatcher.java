/*
 * Answers a workflow request about metadata enhancement results for one request key by writing
 * three values into an acknowledgement: the number of profiles with results, a buy-option failure
 * flag and an error message. performOperation chooses one of two checks from the reValidate flag.
 * The plain check only reads a failure flag already stored in each cache result's extra metadata.
 * The re-validation check gathers the titles whose cache results are SELECTED and tests them
 * against their linked parent package: titles that link to a parent must all link to the same one,
 * and none may share a buy option with a different child of that parent. Service handles are
 * fetched lazily and kept in static fields shared by all instances.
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
import com.mirovio.neptune.common.log.TitleWoContextLogger;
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

public class MEProfileResultCheckerMessageDispatcher extends
        AbstractMessageHandler {

    private static final Logger LOGGER = new TitleWoContextLogger(
            Logger.getLogger(MEProfileResultCheckerMessageDispatcher.class));

    private static IMEManager meManager;
    private static ITitleManager titleManagerService;
    private static ITitleSearchService titleSearchservice;
    private static final String TITLE_BUY_OPTION = "/Fields/CustomFields/CustomField[@name=BuyOption]/@value";
    private static final String HD_CONTENT_XPATH = "/Fields/Video/HDContent";
    private static final String PARENT_TITLE_FIELD_XPATH = "/Fields/CustomFields/CustomField[@name=LinkedParentTitle]/@value";
    private static final String CHILD_ASSET_FIELD_XPATH = "/Fields/CustomFields/CustomField[@name=ChildTitleLinks]/@value";
    private static final String ASSET_ID_FIELD_XPATH = "/Fields/Identifier/Id";

    private final static String SELECTED_CACHE_STATUS = "SELECTED";

    private final static String UPDATE_BUYOPTION_FAILURE = "buyOptionUpdateFail";
    private final static String ME_ERROR_MESSAGE = "meErrorMsg";
    private final static String PROFILE_NUMBER = "profileNumber";

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage request,
            WorkflowMessage response) throws Exception {
        // Both keys must be present before either value is read below.
        Util.validateRequired(request, new String[] { "requestKey" });
        Util.validateRequired(request, new String[] { "reValidate" });

        // The passed-in response is replaced by a fresh acknowledgement of the request, and every
        // result below is written into that acknowledgement.
        response = WorkflowMessageFactory.createAckMessage(request);
        final Long requestKey = Util.getLongValue(request, "requestKey");
        final Boolean reValidate = Util.getBooleanValue(request, "reValidate");

        LOGGER.debug("requestKey: " + requestKey.toString());
        LOGGER.debug("re-validate selection: " + reValidate.toString());

        // True re-checks the selected titles against their parent package; false only reports
        // failures already recorded in the cache results.
        if (reValidate) {
            validateSelctionForManulaOps(response,
                    String.valueOf(requestKey));

        } else {

            validateSelctionForMEProfile(response,
                    String.valueOf(requestKey));
        }

        return response;

    }

    /**
     * Reports the profile count and whether any cache result of any profile has a true
     * buyOptionUpdateFail entry in its other metadata, together with that result's meErrorMsg
     * entry.
     */
    private void validateSelctionForMEProfile(WorkflowMessage response,
            final String requestKey) {

        List<CacheResult> results;
        String requestTitle;
        // This local shadows the static field, but getMEManager also fills that field, and
        // getSelectedCacheResult reads the field directly.
        IMEManager meManager = getMEManager();

        // Without the service the answer is zero profiles and no failure, so this path reports no
        // error to the caller.
        if (meManager == null) {
            LOGGER.error("No instance of MEManager!");
            response.putValue(PROFILE_NUMBER,
                    Integer.valueOf(0));
            response.putValue(UPDATE_BUYOPTION_FAILURE,
                    Boolean.valueOf(false));
            response.putValue(ME_ERROR_MESSAGE, "");
            return;
        }

        final Collection<SubscriptionProfile> profileList = meManager
                .getResultProfiles(requestKey);
        int profileNum = 0;

        if (profileList != null && !profileList.isEmpty()) {
            profileNum = profileList.size();
        }

        LOGGER.info("Number of profile that has cache result: " + profileNum);
        Boolean buyOptionUpdateFail = false;
        String errorMsg = "";
        if (profileNum <= 0) {
            LOGGER.info("No profile has results, " + UPDATE_BUYOPTION_FAILURE + ": "
                    + buyOptionUpdateFail + ", " + ME_ERROR_MESSAGE + ": "
                    + errorMsg + ", " + PROFILE_NUMBER + ": "
                    + profileNum);
            response.putValue(PROFILE_NUMBER,
                    Integer.valueOf(profileNum));
            response.putValue(UPDATE_BUYOPTION_FAILURE,
                    buyOptionUpdateFail);
            response.putValue(ME_ERROR_MESSAGE, errorMsg);

            return;

        }
        // The request title is used only for logging.
        requestTitle = meManager.getRequestTitle(requestKey).getTitle();
        LOGGER.info("checking ME Profile results for title: " + requestTitle);

        for (SubscriptionProfile profile : profileList) {
            final String profileName = profile.getName();
            results = meManager.getMetadataEnhancements(profileName, String.valueOf(requestKey));

            if (results == null || results.isEmpty()) {
                continue;

            } else {

                LOGGER.debug("Checking cache results for profile: "
                        + profileName + ", " + results.size()
                        + " cache results found");

                for (CacheResult result : results) {

                    if (result.getOtherMetadata().get(
                            UPDATE_BUYOPTION_FAILURE) != null) {
                        // Each non-null flag overwrites the previous one, but only true ends the
                        // search, so the final value is true exactly when some result holds true.
                        // For example, flags false then true in one profile stop at the second
                        // result and take its message.
                        buyOptionUpdateFail = (Boolean) result
                                .getOtherMetadata().get(
                                        UPDATE_BUYOPTION_FAILURE);

                        if (buyOptionUpdateFail) {
                            errorMsg = (String) result
                                    .getOtherMetadata().get(
                                            ME_ERROR_MESSAGE);
                            break;
                        }
                    }

                }

                // A true flag also ends the profile loop, so later profiles are not fetched.
                if (buyOptionUpdateFail) {
                    break;

                }
            }
        }

        LOGGER.info(UPDATE_BUYOPTION_FAILURE + ": " + buyOptionUpdateFail
                + ", " + ME_ERROR_MESSAGE + ": " + errorMsg + ", "
                + PROFILE_NUMBER + ": "
                + profileNum);
        response.putValue(PROFILE_NUMBER,
                Integer.valueOf(profileNum));
        response.putValue(UPDATE_BUYOPTION_FAILURE,
                buyOptionUpdateFail);
        response.putValue(ME_ERROR_MESSAGE, errorMsg);

    }

    /**
     * Starts from failure with a generic message and clears both only when validateBuyOption
     * accepts the de-duplicated ids of all SELECTED cache results. The real profile count is
     * reported only when some profile has results.
     */
    private void validateSelctionForManulaOps(
            WorkflowMessage response, final String requestKey) {

        // A missing service is reported as a failure with profile count zero, unlike the plain
        // check, which reports no failure in that case.
        if (getMEManager() == null || getTitleManager() == null
                || getTitleSearchService() == null) {
            final String errorMsg = "fail to featch object instance!";
            LOGGER.error(errorMsg);
            response.putValue(PROFILE_NUMBER,
                    Integer.valueOf(0));
            response.putValue(UPDATE_BUYOPTION_FAILURE,
                    Boolean.valueOf(true));
            response.putValue(ME_ERROR_MESSAGE, errorMsg);

            return;
        }

        boolean buyOptionUpdateFail = true;
        String errorMsg = "unable to create or update UA!";
        List<CacheResult> results;

        final Collection<SubscriptionProfile> profileList = getMEManager()
                .getResultProfiles(requestKey);

        if (profileList != null && !profileList.isEmpty()) {
            results = getSelectedCacheResult(requestKey);

            // With no SELECTED results the defaults stand: failure true and the generic message.
            if (results != null && !results.isEmpty()) {
                List<String> selectedTitleIds = new ArrayList<String>();

                for (CacheResult result : results) {
                    String titleId = result.getId();

                    // Duplicates are dropped in first-seen order, so each title is validated once
                    // even when several profiles selected it.
                    if (titleId != null
                            && !selectedTitleIds.contains(titleId)) {
                        selectedTitleIds.add(titleId);
                    }
                    LOGGER.debug("selected titles: " + selectedTitleIds);
                }
                // validate the buy options.
                if (validateBuyOption(selectedTitleIds)) {
                    buyOptionUpdateFail = false;
                    errorMsg = "";
                }
            }

            LOGGER.info(UPDATE_BUYOPTION_FAILURE + ": "
                    + buyOptionUpdateFail);

            response.putValue(PROFILE_NUMBER,
                    Integer.valueOf(profileList.size()));
            response.putValue(UPDATE_BUYOPTION_FAILURE,
                    Boolean.valueOf(buyOptionUpdateFail));
            response.putValue(ME_ERROR_MESSAGE, errorMsg);
            return;

        } else {
            // This message is only logged; the response carries a message about no selected
            // titles, with failure still true.
            errorMsg = "No cache result found for all the profiles";

            LOGGER.error(errorMsg);

            response.putValue(PROFILE_NUMBER,
                    Integer.valueOf(0));
            response.putValue(UPDATE_BUYOPTION_FAILURE,
                    Boolean.valueOf(buyOptionUpdateFail));
            response.putValue(ME_ERROR_MESSAGE,
                    "No titles are selected for creating UA title!");

            return;
        }

    }

    /**
     * Collects the results whose status is exactly SELECTED across all profiles of the request, in
     * profile order and then result order. The list is empty, never null, when nothing matches.
     */
    private List<CacheResult> getSelectedCacheResult(final String requestKey) {

        List<CacheResult> selectedResults = new ArrayList<CacheResult>();
        final Collection<SubscriptionProfile> profileList = getMEManager()
                .getResultProfiles(requestKey);

        if (profileList != null && !profileList.isEmpty()) {

            for (SubscriptionProfile profile : profileList) {
                final String profileName = profile.getName();

                // The getMEManager call above has already set the static field that this line
                // uses.
                List<CacheResult> results = meManager.getMetadataEnhancements(
                        profileName, requestKey);

                if (results != null && !results.isEmpty()) {

                    for (CacheResult result : results) {
                        String status = result.getStatus();

                        if (SELECTED_CACHE_STATUS.equals(status)) {
                            selectedResults.add(result);

                        }

                    }

                } else {
                    LOGGER.debug("No cache result found for profile: "
                            + profileName);
                }

            }

        }

        return selectedResults;
    }

    /**
     * Returns false for an empty list. The first pass finds the parent package linked from each
     * title's first TITLE asset; titles with no parent link are skipped, and a conflicting parent
     * makes the result false. The second pass runs only when a parent id remains and rejects a
     * title whose buy option is already held by a different child of that parent.
     */
    private boolean validateBuyOption(List<String> titleList) {
        boolean success = true;

        if (titleList.isEmpty()) {
            return false;

        }

        String uaPackageId = "";
        // Validate the new asociated to the same UA, only one, no multiple UA.
        for (String titleId : titleList) {
            final Asset titleAsset = getTitleManager().get(Long.valueOf(titleId))
                    .getAssets(AssetType.TITLE.name()).get(0);
            String parentAssetId = "";

            if (titleAsset == null) {
                continue;

            } else {
                Field f = null;
                parentAssetId = (f = titleAsset
                        .getFirstField(PARENT_TITLE_FIELD_XPATH)) != null ? f
                        .getValue() : "";

                if (parentAssetId.isEmpty()) {
                    continue;

                } else {

                    // The first parent found becomes the reference that the later titles are
                    // compared with.
                    if (uaPackageId.isEmpty()) {
                        uaPackageId = parentAssetId;
                    }

                    // On a mismatch the reference is cleared, so a later title can set a new one,
                    // while success stays false from then on. For example, parents A, B and C end
                    // with reference C and a false result.
                    if (!parentAssetId.equals(uaPackageId)) {
                        LOGGER.error("titles " + titleList
                                + " are associcated to multiple UAs: "
                                + parentAssetId + ", " + uaPackageId);
                        uaPackageId = "";
                        success = false;
                    }

                }

            }

        }

        LOGGER.debug("UA Package AssetID: " + uaPackageId);

        // No parent id remains: either no title had a parent, giving true, or the last conflict
        // cleared it, giving false.
        if (uaPackageId.isEmpty()) {
            return success;
        }

        // get parent package asset.
        final Asset uaPackageAsset = getAssetByAssetId(uaPackageId,
                AssetType.PACKAGE.name());

        // If the parent resolves to no title or to several, no buy option check is done and the
        // first-pass result is returned.
        if (uaPackageAsset != null) {
            Map<String, String> childAssets = getChildAssets(uaPackageAsset);

            LOGGER.info("Child Assets of UA " + uaPackageId + ": "
                    + childAssets.toString());

            // Check if duplicated buy option exists or not.
            Field f = null;

            for (final String titleId : titleList) {
                final Title title = getTitleManager().get(Long.valueOf(titleId));
                final Asset curPackageAsset = title.getAssets(
                            AssetType.PACKAGE.name()).get(0);
                // The title's own package id is later removed from the children, so a title that
                // is already under this parent does not clash with itself.
                final String curAssetId = (f = curPackageAsset.getFirstField(ASSET_ID_FIELD_XPATH)) != null ? f
                                .getValue()
                                : "";
                // A title with no buy option gives an empty string, which never matches because
                // getChildAssets leaves out empty options.
                final String curBuyOption = getTitleBuyOption(title);

                // For example, with children {P1: Rent, P2: Buy}, a title with package P1 and
                // option Rent passes, because no Rent remains once P1 is removed. A title with
                // package P3 and option Rent fails on P1.
                if (childAssets.containsValue(curBuyOption)) {

                    final Map<String, String> otherChildAssets = new HashMap<String, String>(childAssets);
                    otherChildAssets.remove(curAssetId);

                    if (!otherChildAssets.containsValue(curBuyOption)) {
                        continue;
                    }

                    final String errorMsg = "fail to associate asset "
                                + curAssetId + " to a UA title, UA already contains an asset with buy option "
                                + curBuyOption;
                    LOGGER.error(errorMsg);
                    success = false;
                    break;
                }        
            }

        }

        return success;
    }

    /**
     * Reads the buy option from the title's first TITLE asset and returns an empty string when the
     * field is absent or its value is empty.
     */
    private String getTitleBuyOption(Title title) {
        final Field buyOptionField = title.getAssets(
                AssetType.TITLE.name()).get(0).getField(TITLE_BUY_OPTION);

        if (buyOptionField != null && !buyOptionField.getValue().isEmpty()
                    ) {
            return buyOptionField.getValue();

        }

        return "";
    }

    /**
     * Maps each child package asset id to its buy option. Children with no buy option are left
     * out. A listed child that cannot be found is skipped; the buy options of the other children
     * still count as taken.
     */
    private Map<String, String> getChildAssets(Asset packageAsset) {
        Map<String, String> childAssets = new HashMap<String, String>();
        final List<Field> fields = packageAsset.getFields(CHILD_ASSET_FIELD_XPATH);

        // With no child link field the map is empty, so every buy option counts as free.
        if (fields == null) {
            return childAssets;
        }

        List<String> assetIds = new ArrayList<String>();

        for (final Field f : fields) {
            assetIds.add(f.getValue());
        }

        for (String assetId : assetIds) {
            // Each id is resolved through the title search, so an id that matches several titles
            // also comes back null and is skipped.
            final Asset childAsset = getAssetByAssetId(assetId,
                    AssetType.PACKAGE.name());

            if (childAsset == null) {
                LOGGER.error("unable to found child asset " + assetId);
                continue;

            } else {
                Field f = null;
                final String buyOption = ((f = childAsset
                        .getFirstField(TITLE_BUY_OPTION)) != null) ? f
                        .getValue() : "";

                if (!buyOption.isEmpty()) {
                    childAssets.put(assetId, buyOption);
                }
            }

        }

        return childAssets;

    }

    /**
     * Searches for titles with an asset of the given type whose identifier equals assetId, and
     * returns the first TITLE asset of the match rather than the asset of the searched type. Zero
     * or several matching titles give null.
     */
    private Asset getAssetByAssetId(String assetId, String assetType) {
        Asset asset = null;
        List<String> expectedValues = new ArrayList<String>();
        ExpList searchFields = new ExpList();
        expectedValues.add(assetId);
        final PredicateRightValue prv = new PredicateRightValue(
                ASSET_ID_FIELD_XPATH, assetType, FieldType.ASSET,
                expectedValues, LogicalOperator.EQUAL, false);
        final ExpValue field = new ExpValue(prv);

        if (field != null) {
            searchFields.addItem(field);
        }

        List<Long> titleIds = getTitleSearchService().getTitleIds(searchFields);
        if (titleIds != null && titleIds.size() == 1) {
            Long titleId = titleIds.get(0);
            asset = getTitleManager().get(titleId).getAssets(
                    AssetType.TITLE.name()).get(0);

        }

        return asset;

    }

    /**
     * Fetched lazily and cached in a static field shared by all instances; a null from the
     * provider is not kept, so the next call tries again.
     */
    private static IMEManager getMEManager() {
        if (meManager == null) {
            meManager = EjbServicesProvider.getMEManager();
        }
        return meManager;
    }

    /**
     * Uses the same lazy static caching as getMEManager.
     */
    private static ITitleManager getTitleManager() {
        if (titleManagerService == null) {
            titleManagerService = EjbServicesProvider.getTitleManager();
        }
        return titleManagerService;
    }

    /**
     * Uses the same lazy caching; both branches return the field.
     */
    private static ITitleSearchService getTitleSearchService() {

        if (titleSearchservice == null) {
            titleSearchservice = EjbServicesProvider.getTitleSearchService();
        } else {
            return titleSearchservice;
        }
        return titleSearchservice;
    }
}
