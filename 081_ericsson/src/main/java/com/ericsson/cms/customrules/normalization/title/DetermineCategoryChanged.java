/*
 * Decides whether a title's saved category information still matches its metadata, and records the
 * answer as "true" or "false" in the Category_Name_Changed custom field of its TITLE asset.
 * runRule first moves any legacy CATEGORY_IDS title property into one property per subscription
 * offer. It then collects the saved names of each MediaFirst subscription offer the title is
 * associated with. Finally it compares those names with the category names that CategoryNameUtil
 * derives from the title's metadata. Title properties are read and written through a title
 * manager; offer titles are loaded through TitleManagerHelper.
 */
package com.ericsson.cms.customrules.normalization.title;

import com.ericsson.cms.customrules.NameLookup;
import com.ericsson.cms.prepack.common.util.metadata.CategoryNameUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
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
import org.apache.log4j.Logger;

/**
 * This rule used to determine whether category information is changed when the Title being synced from MediaFirst. It will get the
 * saved category information in title property, and then do the comparison.
 */
public class DetermineCategoryChanged implements CustomNormalizationRule {

    private static final String DETERMINE_CATEGORY_CHANGED = "DetermineCategoryChanged";// NOSONAR
    private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(DetermineCategoryChanged.class));

    /**
     * ASSOCIATED_OFFER_IDS holds comma-separated offer title ids. CATEGORY_IDS names the legacy
     * property, and it is also the suffix of the per-subscription property
     * "<publicId>.CATEGORY_IDS", where publicId is the offer's MF_SUBSCRIPTION_ID.
     */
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
     * Fetched once, when the rule is constructed, and used for every property read and write made
     * by this instance.
     */
    private ITitleManager titleManager = TitleManagerHelper.getTitleManager();

    @Override
    public String getName(Locale locale) {
        return NameLookup.lookupValue(DETERMINE_CATEGORY_CHANGED, locale);
    }

    @Override
    public List<CustomRuleParameter> getParameters(Locale locale) {
        return Collections.emptyList();
    }

    @Override
    public RuleResults runRule(Map<String, Object> parameters, Title title) {

        Long titleId = title.getId();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(String.format("Running rule %s for Title %s", DETERMINE_CATEGORY_CHANGED, titleId));
        }

        RuleResults result = new RuleResults(title);
        // Without associated offers there is nothing saved to compare with, so the result stays
        // unmodified and Category_Name_Changed keeps its current value.
        String associatedOfferIds = titleManager.getProperty(titleId, ASSOCIATED_OFFER_IDS_PROPERTY_NAME);
        if (StringUtils.isEmpty(associatedOfferIds)) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(String.format("Current title: %s doesn't associate to any offer", titleId));
            }
            return result;
        }
        // Migration runs before the saved names are read, so per-subscription properties created
        // here are already used in this same run.
        String legacyCategoryIds = titleManager.getProperty(titleId, CATEGORY_IDS_PROPERTY_NAME);
        if (!StringUtils.isEmpty(legacyCategoryIds)) {
            modifyLegacyTitleCategoryIds(titleId, associatedOfferIds, legacyCategoryIds);
        }

        Map<String, String> categoryNamesInProperty = getCategoryNameFromProperty(titleId, associatedOfferIds);
        if (categoryNamesInProperty.isEmpty()) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(String.format("Can't get any saved category for current title: %s", titleId));
            }
            return result;
        }

        // Each metadata name is expected to look like "subscriptionName/category/path";
        // checkIfCategoryNameChanged splits on the first slash.
        List<String> categoryNamesInMetadata = CategoryNameUtil.getCategoryNameFromMetadata(title);

        boolean categoryChangedFlag = checkIfCategoryNameChanged(categoryNamesInProperty, categoryNamesInMetadata);
        // Assumes the title has at least one TITLE asset, because get(0) is called without a
        // check.
        Asset titleAsset = title.getAssets(AssetType.TITLE.name()).get(0);
        Field categoryNameChangedField = titleAsset.getField(CATEGORY_NAME_CHANGED);
        boolean originCategoryChanged = false;
        if (categoryNameChangedField != null) {
            originCategoryChanged = Boolean.valueOf(categoryNameChangedField.getValue());
        }

        // The field is written only when it is missing or its value differs, so a title whose
        // answer has not changed is not reported as modified. Boolean.valueOf treats any stored
        // value other than "true" (ignoring case) as false.
        if (categoryNameChangedField == null || categoryChangedFlag != originCategoryChanged) {
            titleAsset.updateFieldValue(CATEGORY_NAME_CHANGED, String.valueOf(categoryChangedFlag));
            result.setModified(true);
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(String.format("Custom normalization rule: %s ran successfully", DETERMINE_CATEGORY_CHANGED));
        }
        return result;
    }

    /**
     * To check whether category name changed
     *
     * @param savedCategoryNamesMap
     * @param categoryFullNameList
     * @return the saved data and derived data are different or not
     */
    private boolean checkIfCategoryNameChanged(Map<String, String> savedCategoryNamesMap, List<String> categoryFullNameList) {
        boolean categoryChangedFlag = false;
        for (Map.Entry<String, String> entry : savedCategoryNamesMap.entrySet()) {
            String savedCategoryNames = entry.getValue();
            String subscriptionName = entry.getKey();
            // The part after the first colon of each comma-separated entry is kept. Example:
            // "c1:Movies/Action,c2:Kids" becomes [Movies/Action, Kids].
            List<String> savedCategoryNameList = Stream.of(savedCategoryNames.split(SEPARATOR_COMMA)).collect(Collectors.toList()).stream()
                    .map(saveCategoryName -> saveCategoryName.split(SEPARATOR_COLON, 2)[1]).collect(Collectors.toList());

            if(LOGGER.isDebugEnabled()) {
                LOGGER.debug(String.format("The category name list in property for subscription %s were : %s", subscriptionName, savedCategoryNameList));
            }
            // Keeps only metadata names whose first path segment equals the subscription name, and
            // drops that segment. For subscription "Gold", "Gold/Movies/Action" becomes
            // "Movies/Action", and "Silver/Kids" is skipped.
            List<String> categoryUnderCurrentSubList = categoryFullNameList.stream()
                    .filter(categoryFullName -> categoryFullName.split(SEPARATOR_DIAGONAL)[0].equals(subscriptionName))
                    .map(categoryFullName -> categoryFullName.substring(categoryFullName.indexOf(SEPARATOR_DIAGONAL.charAt(0)) + 1)).collect(Collectors.toList());
            if(LOGGER.isDebugEnabled()) {
                LOGGER.debug(String.format("The category name list in metadata for subscription %s were : %s", subscriptionName, categoryUnderCurrentSubList));
            }
            // A saved list holding only ROOT, the placeholder written by migration, is not a
            // change while the metadata has no category for this subscription. Otherwise both
            // lists are deduplicated, sorted and concatenated before comparing, so order and
            // repeats do not matter: [Kids, Kids, Action] matches [Action, Kids].
            if (savedCategoryNameList.size() == 1 && CATEGORY_NAME_ROOT.equals(savedCategoryNameList.get(0))
                    && categoryUnderCurrentSubList.isEmpty()) {
                continue;
            }
            //compare saved data and derived data is same or not
            categoryChangedFlag = !savedCategoryNameList.stream().distinct().sorted().collect(Collectors.joining()).equals(categoryUnderCurrentSubList.stream().distinct().sorted().collect(Collectors.joining()));
            // Returns at the first subscription that differs. Reaching the end of the loop,
            // including with an empty map, yields false.
            if (categoryChangedFlag) {
                return categoryChangedFlag;
            }
        }
        return categoryChangedFlag;
    }

    /**
     * To get category name from title property
     *
     * @param titleId
     * @param associatedOfferIds
     * @return the category info which saved in the title
     */
    private Map<String, String> getCategoryNameFromProperty(Long titleId, String associatedOfferIds) {
        Map<String, String> savedCategoryNamesMap = new HashMap<>();
        // Offer ids go through Long.valueOf. A non-numeric id, or any other RuntimeException while
        // reading an offer, is logged by the catch below and skips only that offer.
        String[] associatedOfferIdArray = associatedOfferIds.split(SEPARATOR_COMMA);
        for (String offerId : associatedOfferIdArray) {
            try {
                Title offer = TitleManagerHelper.getTitle(Long.valueOf(offerId));
                Asset offerTitleAsset = offer.getAssets(AssetType.TITLE.name()).get(0);
                Field packageTypeField = offerTitleAsset.getField(PACKAGE_TYPE_XPATH);
                //only for subscription type
                if (packageTypeField != null && SUBSCRIPTION_TYPE.equals(packageTypeField.getValue())) {
                    // Only offers whose package type is MF_Subscription are used. The subscription
                    // name comes from the offer's display title, which must match the first
                    // segment of the metadata category names.
                    Field titleField = offerTitleAsset.getField(SUBSCRIPTION_NAME_XPATH);
                    if (titleField != null) {
                        String subscriptionName = titleField.getValue();
                        String publicId = titleManager.getProperty(offer.getId(), MF_SUBSCRIPTION_ID_PROPERTY_NAME);
                        String savedCategoryNames = StringUtils.EMPTY;
                        if(!StringUtils.isEmpty(publicId)) {
                            // For publicId "P1", the saved names are read from the title property
                            // "P1.CATEGORY_IDS". Without a publicId, the offer contributes
                            // nothing.
                            savedCategoryNames = titleManager.getProperty(titleId, publicId.concat(SEPARATOR_DOT).concat(CATEGORY_IDS_PROPERTY_NAME));
                        }
                        if (StringUtils.isNotEmpty(savedCategoryNames)) {
                            // The map is keyed by subscription name, so a later offer with the
                            // same display title replaces the saved names of an earlier one.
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
     * Converts the legacy category info property into the per-subscription property format and clears the legacy property.
     *
     * @param titleId
     * @param associatedOfferIds
     * @param legacyCategoryIds
     */
    private void modifyLegacyTitleCategoryIds(Long titleId, String associatedOfferIds, String legacyCategoryIds) {
        List<String> offerIdList = Arrays.asList(associatedOfferIds.split(SEPARATOR_COMMA));
        List<String> legacyCategoryIdInfoList = Arrays.asList(legacyCategoryIds.split(SEPARATOR_SEMICOLON));
        // Legacy entries are semicolon-separated, and the text before each entry's first colon is
        // a subscription public id. Example: "P1:x;P2:y" gives [P1, P2].
        List<String> legacySubscriptionIdList = legacyCategoryIdInfoList.stream().map(legacyCategoryId -> legacyCategoryId.split(SEPARATOR_COLON)[0])
                .collect(Collectors.toList());

        // Set to false only when an offer title cannot be loaded. Offers skipped because they are
        // not subscriptions still count as loaded.
        boolean allOffersLoaded = true;
        for (String offerId : offerIdList) {
            Title offer = null;
            try {
                offer = TitleManagerHelper.getTitle(Long.valueOf(offerId));
            } catch (RuntimeException e) {
                LOGGER.warn("Get Title exception from method modifyLegacyTitleCategoryIds:" + e.getMessage());
                allOffersLoaded = false;
                continue;
            }

            Asset offerTitleAsset = offer.getAssets(AssetType.TITLE.name()).get(0);
            Field packageTypeField = offerTitleAsset.getField(PACKAGE_TYPE_XPATH);
            if (packageTypeField == null || !packageTypeField.getValue().equals(SUBSCRIPTION_TYPE)) {
                continue;
            }

            String publicId = titleManager.getProperty(Long.valueOf(offerId), MF_SUBSCRIPTION_ID_PROPERTY_NAME);
            String newFormatCategoryIdsPropertyName = StringUtils.EMPTY;
            String newFormatCategoryIds = StringUtils.EMPTY;
            if (StringUtils.isNotEmpty(publicId)) {
                newFormatCategoryIdsPropertyName = publicId.concat(SEPARATOR_DOT).concat(CATEGORY_IDS_PROPERTY_NAME);
                newFormatCategoryIds = titleManager.getProperty(titleId, newFormatCategoryIdsPropertyName);
            }

            // A per-subscription property is created only when the legacy value listed this
            // subscription and the new property is still empty, so existing values are never
            // overwritten. An empty publicId never matches.
            if (legacySubscriptionContainsCurrentPublicId(publicId, legacySubscriptionIdList) && StringUtils.isEmpty(newFormatCategoryIds)) {
                String seriesId = titleManager.getProperty(titleId, SERIES_ID_PROPERTY_NAME);
                if (StringUtils.isNotEmpty(seriesId)) {
                    // With SERIES_ID "S9", the new property becomes "S9:ROOT".
                    // checkIfCategoryNameChanged reads that as the single name ROOT.
                    newFormatCategoryIds = seriesId.concat(SEPARATOR_COLON).concat(CATEGORY_NAME_ROOT);
                } else {
                    String mfTitleIds = titleManager.getProperty(titleId, MF_TITLE_IDS_PROPERTY_NAME);
                    // Takes the first MF_TITLE_IDS entry containing MOVIE and keeps its trimmed
                    // text after the first colon. "MOVIE: abc;TRAILER:def" yields "abc:ROOT". With
                    // no such entry, the value is ":ROOT".
                    String movieTitleId = Stream.of(mfTitleIds.split(SEPARATOR_SEMICOLON)).filter(mfTitleId -> mfTitleId.contains(MOVIE_ASSET_NAME))
                            .map(mfTitleId -> mfTitleId.split(SEPARATOR_COLON)[1].trim()).findFirst().orElse(StringUtils.EMPTY);
                    newFormatCategoryIds = movieTitleId.concat(SEPARATOR_COLON).concat(CATEGORY_NAME_ROOT);
                }
                titleManager.setProperty(titleId, newFormatCategoryIdsPropertyName, newFormatCategoryIds);
            }
        }
        // The legacy property is cleared only when every offer was loaded, so migration runs once per
        // title.
        if (allOffersLoaded) {
            titleManager.setProperty(titleId, CATEGORY_IDS_PROPERTY_NAME, StringUtils.EMPTY);
        }
    }

    /**
     * Check whether legacy subscription contains current public id
     *
     * @param publicId
     * @param legacySubscriptionIdList
     * @return true, false
     */
    private boolean legacySubscriptionContainsCurrentPublicId(String publicId, List<String> legacySubscriptionIdList) {
        // Exact match only: "P1" does not match a legacy id such as "P10".
        if (StringUtils.isNotEmpty(publicId)) {
            return legacySubscriptionIdList.contains(publicId);
        }
        return false;
    }

}
