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
 * Sets the custom field Category_Name_Changed to "true" or "false" by comparing the category names
 * saved per subscription in title properties with the category names in the title's metadata.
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

    private ITitleManager titleManager;

    /**
     * Construct object with default ITitleManager.
     */
    public DetermineCategoryChanged() {
        // The title manager is fetched once per rule instance and reused for every run.
        titleManager = TitleManagerHelper.getTitleManager();
    }

    /**
     * Return a human readable rule name.
     *
     * @param locale the locale for the return String. This can be ignored (return the string in any language) if i18n is not needed.
     * @return the human readable name of the rule
     */
    @Override
    public String getName(final Locale locale) {
        return NameLookup.lookupValue(DETERMINE_CATEGORY_CHANGED, locale);
    }

    /**
     * Return a list of CustomRuleParameter objects that are required for this rule to run.
     *
     * A CustomRuleParameter objects contain all the information needed to describe a parameter used in this
     * rule.
     *
     * @param locale the locale for the return String. This can be ignored (return the string in any language) if i18n is not needed.
     * @return a list of CustomROuleParameter objects
     */
    @Override
    public List<CustomRuleParameter> getParameters(final Locale locale) {
        // Takes no parameters; every input is read from title properties and offer metadata.
        return Collections.emptyList();
    }

    /**
     * Build and return a RuleResults object that indicates the result of this rule execution.
     *
     * @param parameters Map of Object's that contain values for some or all of the parameters in the map. The previously specified
     *                   parameters should be accessed with their parmeter name as the key of the map
     * @param title the Title that will be normalized
     * @return a RuleResults object that indicates whether the rule made changes and a list of RuleResult which has changes made
     * details
     */
    @Override
    public RuleResults runRule(final Map<String, Object> parameters, final Title title) {
        final Long titleId = title.getId();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Running rule {} for Title {}", DETERMINE_CATEGORY_CHANGED, titleId);
        }
        final RuleResults result = new RuleResults(title);

        // ASSOCIATED_OFFER_IDS is a comma-separated list of offer title ids. Without it the rule
        // changes nothing.
        final String associatedOfferIds = titleManager.getProperty(titleId, ASSOCIATED_OFFER_IDS_PROPERTY_NAME);
        if (StringUtils.isEmpty(associatedOfferIds)) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Current title: {} doesn't associate to any offer", titleId);
            }
            return result;
        }

        final String legacyCategoryIds = titleManager.getProperty(titleId, CATEGORY_IDS_PROPERTY_NAME);
        // Migrate the legacy title property CATEGORY_IDS to the 'MF_SUBSCRIPTION_ID.CATEGORY_IDS' format if necessary
        if (!StringUtils.isEmpty(legacyCategoryIds)) {
            // Migration must run before the new-format properties are read below, so that a
            // migrated value is already visible to getCategoryNameFromProperty.
            modifyLegacyTitleCategoryIds(titleId, associatedOfferIds, legacyCategoryIds);
        }

        final Map<String, String> categoryNamesInProperty = getCategoryNameFromProperty(titleId, associatedOfferIds);

        // When no subscription has saved categories, Category_Name_Changed is neither created nor
        // updated.
        if (categoryNamesInProperty.isEmpty()) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Can't get any saved category for current title: {}", titleId);
            }
            return result;
        }

        final List<String> categoryNamesInMetadata = CategoryNameUtil.getCategoryNameFromMetadata(title);
        final boolean categoryChangedFlag = checkIfCategoryNameChanged(categoryNamesInProperty, categoryNamesInMetadata);

        final Asset titleAsset = title.getAssets(AssetType.TITLE.name()).get(0);
        final com.sysavio.metadatamanager.model.Field categoryNameChangedField = titleAsset.getField(CATEGORY_NAME_CHANGED);

        // The default value of field Category_Name_Changed is false, otherwise the current value of field Category_Name_Changed
        boolean originCategoryChanged = false;
        if (null != categoryNameChangedField) {
            // Boolean.valueOf yields true only for "true" in any case; any other stored value
            // reads as false.
            originCategoryChanged = Boolean.valueOf(categoryNameChangedField.getValue());
        }
        // A missing field is always written, even as "false", so the field exists after any run
        // that gets this far. An existing field is rewritten only when the value flips.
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
     * Compare the saved category names in title's property and the category names in CategoryFullName field per subscription; if they
     * differ for any subscription, we think category name changed.
     *
     * @param savedCategoryNamesMap : Saved category names map got from title's property. The sample value for subscription's format is MF_SUBSCRIPTION_ID.CATEGORY_IDS = id1:GENRES or id1:ROOT.
     * The sample value for MO's title property format is CATEGORY_IDS = id1:GENRES or id1:ROOT.
     * @param categoryFullNameList : Category names list which get from title's CategoryFullName field.  The sample value  SUBSCRIPTION/GENRES/RELIGION.
     * @return true if category name changed
     */
    private boolean checkIfCategoryNameChanged(Map<String, String> savedCategoryNamesMap,
                                               List<String> categoryFullNameList) {
        // Returns true as soon as one subscription differs, so HashMap iteration order cannot
        // change the result. Subscriptions that appear only in metadata are never examined.
        boolean categoryChangedFlag = false;
        for (Map.Entry<String, String> entry : savedCategoryNamesMap.entrySet()) {
            final String savedCategoryNames = entry.getValue();
            final String subscriptionName = entry.getKey();

            // Convert category name format from ID:ROOT to ROOT
            final List<String> savedCategoryNameList = Stream.of(savedCategoryNames.split(SEPARATOR_COMMA))
                    .collect(Collectors.toList()).stream().map(saveCategoryName -> saveCategoryName.split(SEPARATOR_COLON, 2)[1]).collect(Collectors.toList());
            // Keep only the category names under the current subscription and strip the subscription name prefix
            final List<String> categoryUnderCurrentSubList =
                    categoryFullNameList.stream().filter(categoryFullName -> categoryFullName.split(SEPARATOR_DIAGONAL)[0].equals(subscriptionName)).map(categoryFullName ->
                            StringUtils.removeStart(categoryFullName, subscriptionName.concat(SEPARATOR_DIAGONAL))).collect(Collectors.toList());

            // We don't need to compare if the property category name is only ROOT and there is no category name in metadata
            if (savedCategoryNameList.size() != 1 || !CATEGORY_NAME_ROOT.equals(savedCategoryNameList.get(0)) || !categoryUnderCurrentSubList.isEmpty()) {
                // Compare the category names under subscription one by one.
                categoryChangedFlag = !savedCategoryNameList.stream().distinct().sorted().collect(Collectors.joining())
                                .equals(categoryUnderCurrentSubList.stream().distinct().sorted().collect(Collectors.joining()));
                if (categoryChangedFlag) {
                    return categoryChangedFlag;
                }
            }
        }
        return categoryChangedFlag;
    }

    /**
     * Get saved category name map from title's property.
     *
     * @param titleId
     * @param associatedOfferIds
     * @return the saved category name map, key: subscription name, value: saved category ids property value
     */
    private Map<String, String> getCategoryNameFromProperty(final Long titleId, final String associatedOfferIds) {
        // Key is the subscription's display title, so two subscriptions with the same title keep
        // only the later one.
        final Map<String, String> savedCategoryNamesMap = new HashMap<>();
        final String[] associatedOfferIdArray = associatedOfferIds.split(SEPARATOR_COMMA);
        for (String offerId : associatedOfferIdArray) {
            // Every offer id must parse as a Long.
            final Title offer = titleManager.get(Long.valueOf(offerId));
            final Asset offerTitleAsset = offer.getAssets(AssetType.TITLE.name()).get(0);
            final Field packageTypeField = offerTitleAsset.getField(PACKAGE_TYPE_XPATH);

            // Only offers whose package type is exactly MF_Subscription and that have a
            // DisplayTitle contribute.
            if (null != packageTypeField && packageTypeField.getValue().equals(SUBSCRIPTION_TYPE)) {
                final Field titleField = offerTitleAsset.getField(SUBSCRIPTION_NAME_XPATH);
                if (null != titleField) {
                    final String subscriptionName = titleField.getValue();
                    final String publicId = titleManager.getProperty(offer.getId(), MF_SUBSCRIPTION_ID_PROPERTY_NAME);
                    String savedCategoryNames = "";
                    // The property name is "<MF_SUBSCRIPTION_ID>.CATEGORY_IDS" on the current
                    // title. Offers without a public id, or with an empty property, are left out
                    // of the map.
                    if (!StringUtils.isEmpty(publicId)) {
                        savedCategoryNames = titleManager.getProperty(titleId, publicId.concat(SEPARATOR_DOT).concat(CATEGORY_IDS_PROPERTY_NAME));
                    }
                    if (StringUtils.isNotEmpty(savedCategoryNames)) {
                        savedCategoryNamesMap.put(subscriptionName, savedCategoryNames);
                    }
                }
            }
        }
        return savedCategoryNamesMap;
    }

    /**
     * The format of legacy title's CATEGORY_IDS property is MF_SUBSCRIPTION_ID:CATEGORY_IDS; this function copies it to the new format
     * property MF_SUBSCRIPTION_ID.CATEGORY_IDS for each associated subscription and clears the legacy property.
     *
     * @param titleId
     * @param associatedOfferIds
     * @param legacyCategoryIds
     */
    private void modifyLegacyTitleCategoryIds(final Long titleId, final String associatedOfferIds, final String legacyCategoryIds) {
        // Legacy CATEGORY_IDS holds ";"-separated "subscriptionId:..." entries, and only the part
        // before the first colon is used here.
        final List<String> offerIdList = Arrays.asList(associatedOfferIds.split(SEPARATOR_COMMA));
        final List<String> legacyCategoryIdInfoList = Arrays.asList(legacyCategoryIds.split(SEPARATOR_SEMICOLON));
        final List<String> legacySubscriptionIdList =
                legacyCategoryIdInfoList.stream().map(legacyCategoryId -> legacyCategoryId.split(SEPARATOR_COLON)[0]).collect(Collectors.toList());
        for (String offerId : offerIdList) {
            final Title offer = titleManager.get(Long.valueOf(offerId));
            final Asset offerTitleAsset = offer.getAssets(AssetType.TITLE.name()).get(0);
            final Field packageTypeField = offerTitleAsset.getField(PACKAGE_TYPE_XPATH);
            // Only subscription offers whose public id is listed in the legacy property are
            // migrated, and an existing new-format value is never overwritten.
            if (null != packageTypeField && packageTypeField.getValue().equals(SUBSCRIPTION_TYPE)) {
                final String publicId = titleManager.getProperty(Long.valueOf(offerId), MF_SUBSCRIPTION_ID_PROPERTY_NAME);
                String newFormatCategoryIdsPropertyName = "";
                String newFormatCategoryIds = "";
                if (StringUtils.isNotEmpty(publicId)) {
                    newFormatCategoryIdsPropertyName = publicId.concat(SEPARATOR_DOT).concat(CATEGORY_IDS_PROPERTY_NAME);
                    newFormatCategoryIds = titleManager.getProperty(titleId, newFormatCategoryIdsPropertyName);
                }
                // If new format title property CATEGORY_IDS doesn't exist, we write the category name information from legacy title property CATEGORY_IDS to new format property.
                if (legacySubscriptionContainsCurrentPublicId(publicId, legacySubscriptionIdList) && StringUtils.isEmpty(newFormatCategoryIds)) {
                    // A title may have SERIES_ID property or MF_TITLE_IDS property, we check SERIES_ID property firstly, if it exists, the value is SERIES_ID:ROOT.
                    // If SERIES_ID property doesn't exist, we take the movie's id from MF_TITLE_IDS, whose sample value is MOVIE:MOVIE_ID;EPISODE:EPISODE_ID,
                    // and the value is MOVIE_ID:ROOT. The category name will only be ROOT in both cases.
                    final String seriesId = titleManager.getProperty(titleId, SERIES_ID_PROPERTY_NAME);
                    if (StringUtils.isNotEmpty(seriesId)) {
                        // The written value always has ROOT as its category name and comes from
                        // SERIES_ID or MF_TITLE_IDS, not from the legacy entry.
                        newFormatCategoryIds = seriesId.concat(SEPARATOR_COLON).concat(CATEGORY_NAME_ROOT);
                    } else {
                        final String mfTitleIds = titleManager.getProperty(titleId, MF_TITLE_IDS_PROPERTY_NAME);
                        // The first entry containing "MOVIE" wins. For example,
                        // "MOVIE:123;EPISODE:456" gives "123", so "123:ROOT" is written. With no
                        // match the value becomes ":ROOT".
                        final String movieTitleId = Stream.of(mfTitleIds.split(SEPARATOR_SEMICOLON))
                                .filter(mfTitleId -> mfTitleId.contains(MOVIE_ASSET_NAME) && mfTitleId.split(SEPARATOR_COLON).length > 1).map(mfTitleId -> mfTitleId.split(SEPARATOR_COLON)[1].trim())
                                .findFirst().orElse("");
                        newFormatCategoryIds = movieTitleId.concat(SEPARATOR_COLON).concat(CATEGORY_NAME_ROOT);
                    }
                    titleManager.setProperty(titleId, newFormatCategoryIdsPropertyName, newFormatCategoryIds);
                }
            }
        }
        // Clear legacy title property CATEGORY_IDS.
        titleManager.setProperty(titleId, CATEGORY_IDS_PROPERTY_NAME, "");
    }

    /**
     * Check if legacy CATEGORY_IDS contain current offer's public id.
     *
     * @param publicId
     * @param legacySubscriptionIdList
     * @return true if legacy CATEGORY_IDS contain current offer's public id
     */
    private boolean legacySubscriptionContainsCurrentPublicId(String publicId, List<String> legacySubscriptionIdList) {
        // An empty or null public id never matches a legacy entry.
        if (StringUtils.isNotEmpty(publicId)) {
            return legacySubscriptionIdList.contains(publicId);
        }
        return false;
    }
}
