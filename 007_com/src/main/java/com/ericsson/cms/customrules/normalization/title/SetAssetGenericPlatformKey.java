/*
 * Normalization rule that writes a generic form of an asset's platform key into a custom field
 * named by a rule parameter. runRule builds an anonymous TitleAssetsPlatformKeyHandler and hands
 * it the title. For each asset and platform key the handler supplies, handleEachAsset loads the
 * platform-required mapping, rewrites the key and stores it. The rule reports the title as
 * modified on every run that returns.
 */
package com.ericsson.cms.customrules.normalization.title;

import com.ericsson.cms.customrules.NameLookup;
import com.ericsson.cms.prepack.common.TitleAssetsPlatformKeyHandler;
import com.ericsson.cms.prepack.common.util.ObjectLoadingException;
import com.ericsson.cms.prepack.common.util.fileloader.PlatformRequiredMappingLoader;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class SetAssetGenericPlatformKey implements CustomNormalizationRule {
    private static final Logger logger = Logger.getLogger(SetAssetGenericPlatformKey.class);

    private static final String SET_ASSET_GENERIC_PLATFORM_KEY = "SetAssetGenericPlatformKey";

    /**
     * Parameter key whose value names the custom field written on each asset.
     */
    private static final String GENERIC_PLATFORMKEY_CUSTOMFIELD_NAME = "GenericPlatformKeyCustomFieldName";

    /**
     * Prefix for replaced key segments, numbered from 1 within a single key.
     */
    private static final String GENERIC_KEY_TRANSCODE = "TRANSCODE";

    @Override
    public String getName(Locale locale) {
        return NameLookup.lookupValue(SET_ASSET_GENERIC_PLATFORM_KEY, locale);
    }

    @Override
    public List<CustomRuleParameter> getParameters(Locale locale) {
        List<CustomRuleParameter> crp = new ArrayList<CustomRuleParameter>();
        crp.add(new CustomRuleParameter(GENERIC_PLATFORMKEY_CUSTOMFIELD_NAME, "Generic PlatformKey CustomField", CustomRuleParameter.ParameterDataType.STRING));
        return crp;
    }

    /**
     * Reads the field-name parameter with a String cast, builds the handler around it and runs it
     * on the title. setModified(true) is called regardless of what the handler changed.
     */
    @Override
    public RuleResults runRule(Map<String, Object> parameters, Title title) {
        logger.info("Running rule: SetAssetGenericPlatformKey for Title " + title.getId());

        RuleResults result = new RuleResults(title);

        String genericPlatFormKeyCustomFieldName = (String) parameters.get(GENERIC_PLATFORMKEY_CUSTOMFIELD_NAME);

        TitleAssetsPlatformKeyHandler platformKeyHandler = getPlatformKeyHandler(genericPlatFormKeyCustomFieldName);
        platformKeyHandler.handlePlatformKeyForTitle(title);

        result.setModified(true);
        return result;
    }

    /**
     * The anonymous handler captures the field name, so one handler instance is tied to one
     * parameter value.
     */
    private TitleAssetsPlatformKeyHandler getPlatformKeyHandler(final String genericPlatFormKeyCustomFieldName) {
        TitleAssetsPlatformKeyHandler keyHandler = new TitleAssetsPlatformKeyHandler() {
            protected void handleEachAsset(Title title, Asset asset, String platformKey) {
                Properties platformRequiredMapping = null;
                try {
                    // The mapping is fetched again for every asset. A load failure is logged and
                    // rethrown as a RuntimeException instead of writing a key.
                    platformRequiredMapping = PlatformRequiredMappingLoader.getInstance().getProperties();
                } catch (ObjectLoadingException e) {
                    SetAssetGenericPlatformKey.logger.error("Error loading Platform Required Mapping.", e);
                    throw new RuntimeException("Error loading Platform Required Mapping.", e);
                }
                String genericKey = generateGenericPlatformKey(platformRequiredMapping, platformKey);
                // The field name is placed directly inside the XPath predicate.
                asset.updateFieldValue("/Fields/CustomFields/CustomField[@name=" + genericPlatFormKeyCustomFieldName + "]/@value", genericKey);
            }

            private String generateGenericPlatformKey(Properties platformRequiredMapping, String platformKey) {
                // Example: with a mapping containing key Y, "X-Y-Z-W" becomes
                // "X-Y-TRANSCODE1-TRANSCODE2". The first segment is never replaced, and a key with
                // no dash is returned as is.
                String[] keys = platformKey.split("-");
                if (keys.length <= 1) {
                    return platformKey;
                }

                int transcodeCount = 1;
                for (int i = 1; i < keys.length; i++) {
                    if (isPlatformTranscode(platformRequiredMapping, keys[i])) {
                        keys[i] = GENERIC_KEY_TRANSCODE + (transcodeCount++);
                    }
                }
                return restructPlatformKey(keys);
            }

            // Returns true when the segment is not among the mapping's keys. Any segment the
            // mapping lists is therefore kept, and every other segment is treated as a transcode.
            // An empty mapping marks all segments after the first.
            private boolean isPlatformTranscode(Properties platformRequiredMapping, String key) {
                for(Map.Entry<Object, Object> platformEntry : platformRequiredMapping.entrySet()) {
                    if (platformEntry.getKey().equals(key)) {
                        return false;
                    }
                }
                return true;
            }

            // Joins the segments with "-" and no leading separator, reversing the split above.
            private String restructPlatformKey(String[] keys) {
                StringBuilder builder = new StringBuilder();
                String separator = "";
                for(String key : keys) {
                    builder.append(separator + key);
                    separator = "-";
                }
                return builder.toString();
            }
        };
        return keyHandler;
    }
}
