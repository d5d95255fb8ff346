/*
 * Gives each asset a distinct Platform custom field value when a title has more than one asset of
 * the same type (movie, preview, poster or boxcover). runRule reads one XPath parameter per type
 * into xpathMap. For each type it then either numbers the assets by position or copies a value
 * read through the configured XPath, adding suffixes to repeats so values stay unique within that
 * type. The map is an instance field overwritten on every run, so setPlatformField reads whatever
 * runRule stored for the current call.
 */
package com.ericsson.cms.customrules.normalization.title;

import com.ericsson.cms.customrules.NameLookup;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class SetPlatformField implements CustomNormalizationRule {

    private static final String RULE_NAME = "SetPlatformField";

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(SetPlatformField.class));

    private static final String XPATH_MOVIE_ASSET_PLATFORM_COPY_FROM     = "xpathMovieAssetPlatformCopyFrom";
    private static final String XPATH_PREVIEW_ASSET_PLATFORM_COPY_FROM   = "xpathPreviewAssetPlatformCopyFrom";
    private static final String XPATH_POSTER_ASSET_PLATFORM_COPY_FROM    = "xpathPosterAssetPlatformCopyFrom";
    private static final String XPATH_BOXCOVER_ASSET_PLATFORM_COPY_FROM  = "xpathBoxcoverAssetPlatformCopyFrom";

    private static final String CUSTOM_FIELD_BIT_RATE                    = "/Fields/Video/BitRate/@value";

    private static final String separator = "_";

    /**
     * Fixed order in which runRule processes asset types; each entry is also a key of xpathMap.
     */
    private static final String[] assetTypeArray = new String[] {AssetType.MOVIE.name(), AssetType.PREVIEW.name(), AssetType.POSTER.name(), AssetType.BOXCOVER.name()};
    /**
     * Maps an asset type name to its trimmed XPath, refilled by every runRule call before any
     * asset is touched.
     */
    private Map<String, String> xpathMap = new HashMap<String, String>();
    public String getName(Locale locale) {
        return NameLookup.lookupValue(RULE_NAME, locale);
    }

    /**
     * Four string parameters, one per asset type; their names are the keys runRule reads back from
     * the parameter map.
     */
    public List<CustomRuleParameter> getParameters(Locale locale) {
        List<CustomRuleParameter> ruleParameters = new ArrayList<CustomRuleParameter>();
        ruleParameters.add(new CustomRuleParameter(XPATH_MOVIE_ASSET_PLATFORM_COPY_FROM, "XPath for Movie Platform Value", CustomRuleParameter.ParameterDataType.STRING));
        ruleParameters.add(new CustomRuleParameter(XPATH_PREVIEW_ASSET_PLATFORM_COPY_FROM, "XPath for Preview Platform Value", CustomRuleParameter.ParameterDataType.STRING));
        ruleParameters.add(new CustomRuleParameter(XPATH_POSTER_ASSET_PLATFORM_COPY_FROM, "XPath for Poster Platform Value", CustomRuleParameter.ParameterDataType.STRING));
        ruleParameters.add(new CustomRuleParameter(XPATH_BOXCOVER_ASSET_PLATFORM_COPY_FROM, "XPath for Boxcover Platform Value", CustomRuleParameter.ParameterDataType.STRING));
        return ruleParameters;
    }

    public RuleResults runRule(Map<String, Object> parameters, Title title) {
        logger.info("Running rule: " + RULE_NAME + " for Title " + title.getId());

        String movieFromXpath = (String)parameters.get(XPATH_MOVIE_ASSET_PLATFORM_COPY_FROM);
        String previewFromXpath = (String)parameters.get(XPATH_PREVIEW_ASSET_PLATFORM_COPY_FROM);
        String posterFromXpath = (String)parameters.get(XPATH_POSTER_ASSET_PLATFORM_COPY_FROM);
        String boxcoverFromXpath = (String)parameters.get(XPATH_BOXCOVER_ASSET_PLATFORM_COPY_FROM);

        logger.debug("set Movie Platform from: " + movieFromXpath);
        logger.debug("set Preview Platform from: " + previewFromXpath);
        logger.debug("set Poster Platform from: " + posterFromXpath);
        logger.debug("set Boxcover Platform from: " + boxcoverFromXpath);

        // trim is called on each parameter, so all four must be supplied; an empty string selects
        // positional numbering for that type.
        xpathMap.put(AssetType.MOVIE.name(), movieFromXpath.trim());
        xpathMap.put(AssetType.PREVIEW.name(), previewFromXpath.trim());
        xpathMap.put(AssetType.POSTER.name(), posterFromXpath.trim());
        xpathMap.put(AssetType.BOXCOVER.name(), boxcoverFromXpath.trim());

        RuleResults result = new RuleResults(title);

        for (String assetType : assetTypeArray) {

            List<Asset> assetlist = title.getAssets(assetType);

            // A type with zero or one asset needs no disambiguation and is skipped; the OR keeps a
            // modified result from an earlier type.
            if (assetlist != null && assetlist.size() > 1) {

                result.setModified(setPlatformField(assetlist, assetType) || result.isModified());
            }
        }

        logger.info("Ran Custom normalization rule: " + RULE_NAME + ". Result modified is :" + result.isModified());
        return result;
    }

    /**
     * Validity is checked per asset: the XPath passes only when this asset has the field, so other
     * assets may still pass.
     */
    private boolean validateXpath(Asset asset, String xpath) {

        return asset.getField(xpath) != null;
    }

    private boolean setPlatformField(List<Asset> assetList, String assetType) {

        // Positional numbering always reports a change.
        boolean result = true;
        String xpath = xpathMap.get(assetType);

        if (xpath.isEmpty()) {

            for (int i = 0; i < assetList.size(); i++) {

                // The suffix is the 1-based list position, so three assets get their type followed
                // by "_1", "_2" and "_3" in list order.
                assetList.get(i).updateFieldValue("/Fields/CustomFields/CustomField[@name=Platform]/@value", assetList.get(i).getAssetType() + separator + (i + 1));
            }
        } else {

            result = setPlatformWithXpath(assetList, xpath);
        }

        return result;
    }

    private boolean setPlatformWithXpath(List<Asset> assetList, String xpath) {

        // Stays false unless at least one asset had the field, so a type where no asset matches
        // reports no change.
        boolean result = false;
        Set<String> platformSet = new HashSet<String>();

        for (Asset asset : assetList) {

            boolean xpathValid = validateXpath(asset, xpath);
            if (!xpathValid) {

                logger.warn("invalid xpath : " + xpath);
                continue;
            }

            // The suffix counter restarts for each asset and the loop probes until a free value is
            // found; three assets all reading "HD" become "HD", "HD_1" and "HD_2".
            int suffixIndex = 1;
            String fieldValue = parsePlatformValue(xpath, asset.getField(xpath).getValue());
            String tempPlatformValue = fieldValue;
            while (platformSet.contains(tempPlatformValue)) {

                tempPlatformValue = fieldValue + separator + suffixIndex++;
            }
            platformSet.add(tempPlatformValue);

            asset.updateFieldValue("/Fields/CustomFields/CustomField[@name=Platform]/@value", tempPlatformValue);
            result = true;
        }

        return result;
    }

    private String parsePlatformValue(String xpath, String fieldValue) {

        // The bit-rate field is integer-divided by 1000, so "3750000" becomes "3750" and "3999"
        // becomes "3"; a non-integer value makes Integer.valueOf throw NumberFormatException,
        // which aborts the rule.
        if (CUSTOM_FIELD_BIT_RATE.equals(xpath)) {

            return String.valueOf(Integer.valueOf(fieldValue) / 1000);
        }

        // A value read through any other XPath is used unchanged.
        return fieldValue;
    }
}
