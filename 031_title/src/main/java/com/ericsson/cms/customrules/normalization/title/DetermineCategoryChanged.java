/*
 * Decides whether a title's saved category assignments, kept in title properties per subscription
 * offer, still match the category paths in its metadata, and records the answer as "true" or
 * "false" in the Category_Name_Changed custom field. runRule first reads the title's associated
 * offer ids. A non-empty legacy CATEGORY_IDS property is migrated into per-subscription properties
 * named "<publicId>.CATEGORY_IDS" and is cleared once every offer loads. The saved names of each
 * legacy-subscription offer are then grouped by subscription display name and compared with the
 * metadata. All methods share one title manager held in an instance field.
 */
package com.ericsson.cms.customrules.normalization.title;

import com.ericsson.cms.customrules.NameLookup;
import com.ericsson.cms.prepack.common.util.metadata.CategoryNameUtil;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * "Determine Categories Changed" normalization Rule for saving the flag in a metadata field.
 */
public class DetermineCategoryChanged implements CustomNormalizationRule {

    private static final String DETERMINE_CATEGORY_CHANGED = "DetermineCategoryChanged";
    private static final Logger LOGGER = LoggerFactory.getLogger(DetermineCategoryChanged.class);

    private static final String ASSOCIATED_OFFER_IDS_PROPERTY_NAME = "ASSOCIATED_OFFER_IDS";
    private static final String MF_SUBSCRIPTION_ID_PROPERTY_NAME = "MF_SUBSCRIPTION_ID";
    private static final String CATEGORY_IDS_PROPERTY_NAME = "CATEGORY_IDS";
    private static final String SERIES_ID_PROPERTY_NAME = "SERIES_ID";
    private static final String MF_TITLE_IDS_PROPERTY_NAME = "MF_TITLE_IDS";
    private static final String CATEGORY_NAME_CHANGED = "/Fields/CustomFields/CustomField[@name=Category_Name_Changed]/@value";
    private static final String SUBSCRIPTION_NAME_XPATH = "/Fields/Title/DisplayTitle/Value";
    private static final String PACKAGE_TYPE_XPATH = "/Fields/CustomFields/CustomField[@name=MediaFirst_Package_Type]/@value";
    private static final String SUBSCRIPTION_TYPE = "MF_Subscription";
    private static final String CATEGORY_NAME_ROOT = "ROOT";
    private static final String MOVIE_ASSET_NAME = "MOVIE";
    private static final String SEPARATOR_COMMA = ",";
    private static final String SEPARATOR_DOT = ".";
    private static final String SEPARATOR_COLON = ":";
    private static final String SEPARATOR_DIAGONAL = "/";
    private static final String SEPARATOR_SEMICOLON = ";";
    /**
     * Fetched once when the rule object is created and reused by every method for property reads
     * and writes.
     */
    private ITitleManager titleManager = TitleManagerHelper.getTitleManager();

    @Override
    public String getName(Locale locale) {
        return NameLookup.lookupValue(DETERMINE_CATEGORY_CHANGED, locale);
    }

    @Override
    public List<CustomRuleParameter> getParameters(Locale locale) {
        // The rule takes no parameters, and runRule ignores its parameter map.
        return Collections.emptyList();
    }

    @Override
    public RuleResults runRule(Map<String, Object> parameters, Title title) {
        Long titleId = title.getId();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Running rule {} for Title {}", DETERMINE_CATEGORY_CHANGED, titleId);
        }

        RuleResults result = new RuleResults(title);
        String associatedOfferIds = titleManager.getProperty(titleId, ASSOCIATED_OFFER_IDS_PROPERTY_NAME);

        // A title linked to no offer is left unmodified; the ids are read as a comma-separated
        // list.
        if (StringUtils.isEmpty(associatedOfferIds)) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Current title: {} doesn't associate to any offer", titleId);
            }
            return result;
        }

        // Migration runs first, so the properties it writes are in place before
        // getCategoryNameFromProperty reads the same property names.
        String legacyCategoryIds = titleManager.getProperty(titleId, CATEGORY_IDS_PROPERTY_NAME);
        if(!StringUtils.isEmpty(legacyCategoryIds)){
            modifyLegacyTitleCategoryIds(titleId, associatedOfferIds, legacyCategoryIds);
        }

        Map<String, String> categoryNamesInProperty = getCategoryNameFromProperty(titleId, associatedOfferIds);

        // With no saved categories there is nothing to compare, so the flag field is left as it
        // is.
        if (categoryNamesInProperty.isEmpty()) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Can't get any saved category for current title: {}", titleId);
            }
            return result;
        }

        List<String> categoryNamesInMetadata = CategoryNameUtil.getCategoryNameFromMetadata(title);
        boolean categoryChangedFlag = checkIfCategoryNameChanged(categoryNamesInProperty, categoryNamesInMetadata);

        Asset titleAsset = (Asset) title.getAssets(AssetType.TITLE.name()).get(0);
        Field categoryNameChangedField = titleAsset.getField(CATEGORY_NAME_CHANGED);
        boolean originCategoryChanged = false;
        if (null != categoryNameChangedField) {
            // Boolean.valueOf yields true only for "true" in any letter case; any other stored
            // text counts as false.
            originCategoryChanged = Boolean.valueOf(categoryNameChangedField.getValue());
        }
        // Writes only when the field is missing or its value differs, so the result is marked
        // modified only on a real change.
        if (null == categoryNameChangedField || categoryChangedFlag != originCategoryChanged) {
            titleAsset.updateFieldValue(CATEGORY_NAME_CHANGED, String.valueOf(categoryChangedFlag));
            result.setModified(true);
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Custom normalization rule: {} ran successfully", DETERMINE_CATEGORY_CHANGED);
        }
        return result;
    }

    /**
     * Keys are subscription display names and values are comma-separated "id:name" entries;
     * metadata entries are paths whose first segment is the subscription name. The loop returns
     * true at the first subscription that differs, so the HashMap's iteration order does not
     * change the outcome.
     */
    private boolean checkIfCategoryNameChanged(Map<String, String> savedCategoryNamesMap, List<String> categoryFullNameList) {

        boolean categoryChangedFlag = false;

        for (Map.Entry<String, String> entry : savedCategoryNamesMap.entrySet()) {
            String savedCategoryNames = entry.getValue();
            String subscriptionName = entry.getKey();

            // Splitting with limit 2 keeps any later colons in the name:
            // "101:Movies/Action,102:Drama" gives [Movies/Action, Drama].
            List<String> savedCategoryNameList = Stream.of(savedCategoryNames.split(SEPARATOR_COMMA))
                    .collect(Collectors.toList()).stream()
                    .map(saveCategoryName -> saveCategoryName.split(SEPARATOR_COLON, 2)[1]).collect(Collectors.toList());

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("The category name list in property for subscription {} were : {}", subscriptionName, savedCategoryNameList);
            }

            // For subscription "Gold", "Gold/Movies/Action" is kept as "Movies/Action" and
            // "Silver/Kids" is dropped.
            List<String> categoryUnderCurrentSubList = categoryFullNameList.stream()
                    .filter(categoryFullName -> categoryFullName.split(SEPARATOR_DIAGONAL)[0].equals(subscriptionName))
                    .map(categoryFullName -> categoryFullName.substring(categoryFullName.indexOf('/') + 1)).collect(Collectors.toList());

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("The category name list in metadata for subscription {} were : {}", subscriptionName, categoryUnderCurrentSubList);
            }

            // A saved list of just ROOT, which is what migration writes, matches a title with no
            // metadata categories under this subscription, so it does not count as a change.
            if (savedCategoryNameList.size() == 1 && CATEGORY_NAME_ROOT.equals(savedCategoryNameList.get(0)) && categoryUnderCurrentSubList.isEmpty()) {
                continue;
            }
            // Duplicates and order are ignored: saved [B, A, A] and metadata [A, B] both join to
            // "AB", so they count as equal.
            categoryChangedFlag = !savedCategoryNameList.stream().distinct().sorted().collect(Collectors.joining())
                    .equals(categoryUnderCurrentSubList.stream().distinct().sorted().collect(Collectors.joining()));
            if (categoryChangedFlag) {
                return categoryChangedFlag;
            }
        }

        return categoryChangedFlag;
    }

    /**
     * Maps each MF_Subscription offer's display title to the title property named by the offer's
     * MF_SUBSCRIPTION_ID plus ".CATEGORY_IDS". Offers with no display title, no subscription id or
     * no saved value add nothing, and two offers with the same display name keep the later one's
     * value.
     */
    private Map<String, String> getCategoryNameFromProperty(Long titleId, String associatedOfferIds) {

        Map<String, String> savedCategoryNamesMap = new HashMap<>();

        String[] associatedOfferIdArray = associatedOfferIds.split(SEPARATOR_COMMA);

        //Get the Legacy Subscription Title
        for (String offerId : associatedOfferIdArray) {
            // A runtime failure for one offer, such as a non-numeric id or an offer without a
            // TITLE asset, is logged and that offer is skipped, so the remaining offers are still
            // read.
            try {
                Title offer = TitleManagerHelper.getTitle(Long.valueOf(offerId));
                Asset offerTitleAsset = (Asset) offer.getAssets(AssetType.TITLE.name()).get(0);

                Field packageTypeField = offerTitleAsset.getField(PACKAGE_TYPE_XPATH);
                if(packageTypeField != null && SUBSCRIPTION_TYPE.equals(packageTypeField.getValue())){
                    // Legacy package
                    //get category.
                    Field titleField = offerTitleAsset.getField(SUBSCRIPTION_NAME_XPATH);
                    if(null != titleField){
                        String subscriptionName = titleField.getValue();
                        String publicId = titleManager.getProperty(offer.getId(), MF_SUBSCRIPTION_ID_PROPERTY_NAME);
                        String savedCategoryNames = "";
                        if(! StringUtils.isEmpty(publicId)){
                            savedCategoryNames = titleManager.getProperty(titleId, publicId.concat(SEPARATOR_DOT).concat(CATEGORY_IDS_PROPERTY_NAME));
                        }
                        if(StringUtils.isNotEmpty(savedCategoryNames)){
                            savedCategoryNamesMap.put(subscriptionName, savedCategoryNames);
                        }
                    }
                }
            } catch (RuntimeException e) {
                LOGGER.warn("Get Title or Metadata exception from method getCategoryNameFromProperty:" + e.getMessage());
            }
        }

        return savedCategoryNamesMap;
    }

    /**
     * For each loadable MF_Subscription offer whose public id appears in the legacy list and whose
     * new-format property is still empty, writes "<id>:ROOT" into "<publicId>.CATEGORY_IDS",
     * taking the id from SERIES_ID or else from the MOVIE entry of MF_TITLE_IDS.
     */
    private void modifyLegacyTitleCategoryIds(Long titleId, String associatedOfferIds, String legacyCategoryIds) {
        /*
        * The format of associatedOfferIds is: "Offer1Id,Offer2Id,..."
        * The format of legacyCategoryIds is: "MFSubscriptionId1:CategoryId1;MFSubscriptionId2:CategoryId2;..."
        * */
        List<String> offerIdList= Arrays.asList(associatedOfferIds.split(SEPARATOR_COMMA));
        List<String> legacyCategoryIdInfoList= Arrays.asList(legacyCategoryIds.split(SEPARATOR_SEMICOLON));
        // Keeps the part before the first colon, so "S1:C9;S2:C4" gives [S1, S2].
        List<String> legacySubscriptionIdList = legacyCategoryIdInfoList.stream()
                .map(legacyCategoryId -> legacyCategoryId.split(SEPARATOR_COLON)[0]).collect(Collectors.toList());
        // Turns false when any offer fails to load, which keeps the legacy property for a later
        // run.
        boolean allOffersLoaded = true;
        for (String offerId: offerIdList) {
            Title offer = null;
            try {
                offer = TitleManagerHelper.getTitle(Long.valueOf(offerId));
            } catch (RuntimeException e) {
                //The current offer can't be loaded, skip it.
                LOGGER.warn("Get Title exception from method modifyLegacyTitleCategoryIds:" + e.getMessage());
                allOffersLoaded = false;
                continue;
            }

            Asset offerTitleAsset = (Asset) offer.getAssets(AssetType.TITLE.name()).get(0);

            Field packageTypeField = offerTitleAsset.getField(PACKAGE_TYPE_XPATH);
            if(packageTypeField != null && packageTypeField.getValue().equals(SUBSCRIPTION_TYPE)){
                //It's Legacy Subscription
                String publicId = titleManager.getProperty(Long.valueOf(offerId), MF_SUBSCRIPTION_ID_PROPERTY_NAME);
                String newFormatCategoryIdsPropertyName = "";
                String newFormatCategoryIds = "";
                if(StringUtils.isNotEmpty(publicId)){
                    newFormatCategoryIdsPropertyName = publicId.concat(SEPARATOR_DOT).concat(CATEGORY_IDS_PROPERTY_NAME);
                    newFormatCategoryIds = titleManager.getProperty(titleId, newFormatCategoryIdsPropertyName);
                }

                // The helper returns false for an empty public id, so the empty property name is
                // never written, and an existing new-format value is never overwritten.
                if(legacySubscriptionContainsCurrentPublicId(publicId, legacySubscriptionIdList) && StringUtils.isEmpty(newFormatCategoryIds)){
                    //We need to migrate the data in legacy to the new format for the current title.
                    //Get the seriesId or the movie id from the MF_TITLE_IDS property (There should be always one MOVIE:title_id in MF_TITLE_IDS)
                    String seriesId = titleManager.getProperty(titleId, SERIES_ID_PROPERTY_NAME);
                    if(StringUtils.isNotEmpty(seriesId)){
                        // A SERIES_ID of "S42" gives "S42:ROOT".
                        newFormatCategoryIds = seriesId.concat(SEPARATOR_COLON).concat(CATEGORY_NAME_ROOT);
                    }else{
                        String mfTitleIds = titleManager.getProperty(titleId, MF_TITLE_IDS_PROPERTY_NAME);
                        // From "MOVIE:123;EPISODE:9", the first entry containing MOVIE gives
                        // "123", making the value "123:ROOT"; with no such entry the value becomes
                        // ":ROOT".
                        String movieTitleId = Stream.of(mfTitleIds.split(SEPARATOR_SEMICOLON))
                                .filter(mfTitleId -> mfTitleId.contains(MOVIE_ASSET_NAME))
                                .map(mfTitleId -> mfTitleId.split(SEPARATOR_COLON)[1].trim())
                                .findFirst().orElse("");
                        newFormatCategoryIds = movieTitleId.concat(SEPARATOR_COLON).concat(CATEGORY_NAME_ROOT);
                    }
                    titleManager.setProperty(titleId, newFormatCategoryIdsPropertyName, newFormatCategoryIds);
                }
            }
        }

        //Clean up, only when every offer was loaded.
        if (allOffersLoaded) {
            // Emptying CATEGORY_IDS makes runRule skip migration on later runs.
            titleManager.setProperty(titleId, CATEGORY_IDS_PROPERTY_NAME, "");
        }
    }

    private boolean legacySubscriptionContainsCurrentPublicId(String publicId, List<String> legacySubscriptionIdList) {
        boolean containsCurrentPublicId = false;
        if(StringUtils.isNotEmpty(publicId)){
            containsCurrentPublicId = legacySubscriptionIdList.contains(publicId);
        }
        return containsCurrentPublicId;
    }

}
