/*
 * Trims the title property DISTRIBUTED_ASSETS, which holds "assetId:checksum" pairs separated by
 * semicolons. runRule reads a comma-separated list of asset types from its parameter and parses
 * the property into a map. For each type it collects the title's assets, reads each asset's
 * identifier field and deletes that id from the map. Only when at least one id was removed is the
 * map joined back into the same format and written to the property. Any missing or blank input, or
 * a property with no valid pair, leaves the title unmodified.
 */
package com.ericsson.cms.customrules.support.normalization.title;

import com.ericsson.cms.customrules.NameLookup;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
* Remove distributed asset's Id from title property "DISTRIBUTED_ASSETS".
* Custom normalization rule
*/
public class RemoveDistributedAssetFromTitleProperties implements CustomNormalizationRule {

    private static final String REMOVE_DISTRIBUTED_ASSET_FROM_TITLE_PROPERTIES = "RemoveDistributedAssetFromTitleProperties";
    /**
     * This XPath reads the asset id that is matched against the ids stored in the property.
     */
    private static final String ASSET_ID = "/Fields/Identifier/Id";
    private static final String REMOVE_ASSET_TYPE_LIST = "Remove_Asset_Type_List";
    private static final String PROPERTY_DISTRIBUTED_ASSETS = "DISTRIBUTED_ASSETS";
    private static final Logger logger = new TitleWoContextLogger(
            Logger.getLogger(RemoveDistributedAssetFromTitleProperties.class));


    @Override
    public String getName(Locale locale) {
        return NameLookup.lookupValue(REMOVE_DISTRIBUTED_ASSET_FROM_TITLE_PROPERTIES, locale);
    }

    @Override
    public List<CustomRuleParameter> getParameters(Locale locale) {

        ArrayList<CustomRuleParameter> crp = new ArrayList<CustomRuleParameter>(1);
        crp.add(new CustomRuleParameter(REMOVE_ASSET_TYPE_LIST, "Remove Asset Type List",
                CustomRuleParameter.ParameterDataType.STRING));

        return crp;
    }

    @Override
    public RuleResults runRule(Map<String, Object> parameters, Title title) {

        logger.info("Running rule: " + REMOVE_DISTRIBUTED_ASSET_FROM_TITLE_PROPERTIES + " for Title " + title.getId());

        RuleResults result = new RuleResults(title);
        String assetTypeListToRemove = (String) parameters.get(REMOVE_ASSET_TYPE_LIST);
        // A null or whitespace-only type list means there is nothing to remove.
        if (assetTypeListToRemove == null || assetTypeListToRemove.trim().isEmpty()) {
            return result;
        }

        String distributedAssets = getTitleManager().getProperty(title.getId(), PROPERTY_DISTRIBUTED_ASSETS);
        if (distributedAssets == null || distributedAssets.trim().isEmpty()) {
            return result;
        }

        Map<String, String> assetIdChecksumPairs = getAssetIdChecksumPairs(distributedAssets);
        // A property in which every entry was malformed parses to an empty map, so nothing can be
        // removed.
        if (assetIdChecksumPairs.size() == 0) {
            return result;
        }

        boolean needRemove = false;
        // Types are not trimmed: "VIDEO, POSTER" looks up "VIDEO" and " POSTER".
        List<String> assetTypes = getAssetTypeList(assetTypeListToRemove);
        for (String assetType : assetTypes) {
            List<Asset> assets = title.getAssets(assetType);
            for (Asset asset : assets) {
                String assetId = asset.getField(ASSET_ID).getValue();
                // Once an id is removed, a later asset with the same id no longer matches, so each
                // stored id is dropped once.
                if (assetIdChecksumPairs.containsKey(assetId)) {
                    needRemove = true;
                    assetIdChecksumPairs.remove(assetId);
                }
            }
        }

        // The property is rewritten only when something was removed; removing every id stores an
        // empty string.
        if (needRemove) {
            result.setModified(true);
            String newDistributedAsset = generateDistributedAssetString(assetIdChecksumPairs);
            getTitleManager().setProperty(title.getId(), PROPERTY_DISTRIBUTED_ASSETS, newDistributedAsset);
        }

        return result;

    }

    private Map<String, String> getAssetIdChecksumPairs(String distributedAssets) {
        // "a1:c1;a2:c2;bad" gives {a1=c1, a2=c2}, and "bad" is logged and skipped. "x:" also
        // splits to one part, because split drops trailing empty strings, and is skipped too.
        String[] assetIdChecksumProperty = distributedAssets.split(";");
        Map<String, String> assetIdChecksumPairs = new HashMap<String, String>();
        String assetId = "";
        String chkSum = "";
        for (String assetIdChksumPair : assetIdChecksumProperty) {
            String[] chksumPair = assetIdChksumPair.split(":");
            if (chksumPair.length != 2) {
                logger.warn(String.format("Got an invalid property pair: %s", assetIdChksumPair));
                continue;
            } else {
                logger.debug(String.format("chksumPair: %s", assetIdChksumPair));
                assetId = chksumPair[0];
                chkSum = chksumPair[1];
            }
            // A repeated asset id keeps the checksum of its last occurrence.
            assetIdChecksumPairs.put(assetId, chkSum);
        }
        return assetIdChecksumPairs;
    }

    private List<String> getAssetTypeList(String assetTypeListToRemove) {
        String[] assetTypeArray = assetTypeListToRemove.split(",");
        // The returned list is backed by the array and has a fixed size.
        return Arrays.asList(assetTypeArray);
    }

    private String generateDistributedAssetString(Map<String, String> assetIdChecksumPairs) {
        StringBuilder builder = new StringBuilder();
        String separator = "";
        // The pairs are written in HashMap iteration order, so they may not keep the order they
        // had in the original property.
        for (Map.Entry<String, String> entry : assetIdChecksumPairs.entrySet()) {
            builder.append(separator);
            builder.append(entry.getKey()).append(":").append(entry.getValue());
            separator = ";";
        }

        return builder.toString();
    }

    /**
     * The manager is looked up again on every call; being protected, subclasses can supply their
     * own.
     */
    protected ITitleManager getTitleManager() {
        ITitleManager service = null;
        service = (ITitleManager) InjectionUtil.injectInstance("cms/TitleManagerProxy/local", ITitleManager.class);
        return service;
    }


}
