/*
 * Copies standard fields from a title's first asset of a given type onto other prepack assets of
 * that type whose Platform custom field is in a comma-separated list. For each target, copyFields
 * builds a new field list. The target keeps its own custom fields and the identity and content
 * fields in filterFields. The source supplies all its other non-custom fields plus its
 * Is_Reprocess value. The combined list then replaces the target's fields through setFields.
 */
package com.ericsson.cms.customrules.normalization.title;

import com.ericsson.cms.customrules.NameLookup;
import com.ericsson.cms.prepack.common.PrepackCommonUtil;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class CopyAssetFields implements CustomNormalizationRule {

	private static final String RULE_NAME = "CopyAssetFields";

	private static final Logger logger = Logger.getLogger(CopyAssetFields.class);

	/**
	 * Despite its name, fromAssetPlatform holds an asset type, while toAssetPlatform holds the
	 * comma-separated platforms.
	 */
	public static final String FROM_ASSET_PLATFORM = "fromAssetPlatform";
	public static final String TO_ASSET_PLATFORM_LIST = "toAssetPlatform";

	/**
	 * Any field path starting with this prefix counts as a custom field, whatever its name.
	 */
	public static final String CUSTOM_FIELD_PREFIX = "/Fields/CustomFields/CustomField[";
	public static final String FIELD_PLATFORM = "/Fields/CustomFields/CustomField[@name=Platform]/@value";
	/**
	 * Is_Reprocess is the one custom field taken from the source and dropped from the target.
	 */
	public static final String FIELD_IS_REPROCESS = "/Fields/CustomFields/CustomField[@name=Is_Reprocess]/@value";
	
	// fields not copied from the source asset; the target asset keeps its own values
	private final static Set<String> filterFields = new HashSet<String>();
	static {
		filterFields.add("/Fields/Identifier/Id");
		filterFields.add("/Fields/Content/Checksum");
		filterFields.add("/Fields/Content/Locator/Uri");
		filterFields.add("/Fields/Content/Size/length");
		filterFields.add("/Fields/Derived/SourceAssetId");
		filterFields.add("/Fields/Derived/SourceProviderId");
		
	}

	@Override
	public String getName(Locale locale) {
		return NameLookup.lookupValue(RULE_NAME, locale);
	}

	@Override
	public List<CustomRuleParameter> getParameters(Locale locale) {
		List<CustomRuleParameter> ruleParameters = new ArrayList<CustomRuleParameter>();

		ruleParameters.add(new CustomRuleParameter(FROM_ASSET_PLATFORM, "From Asset Type", CustomRuleParameter.ParameterDataType.STRING));
		ruleParameters.add(new CustomRuleParameter(TO_ASSET_PLATFORM_LIST, "To Asset Platform List", CustomRuleParameter.ParameterDataType.STRING));

		return ruleParameters;
	}

	@Override
	public RuleResults runRule(Map<String, Object> parameters, Title title) {
		logger.info("Running rule: " + RULE_NAME + " for Title " + title.getId());
		logger.debug("AssetType: "+ parameters.get(FROM_ASSET_PLATFORM));
		logger.debug("Platform List: "+ parameters.get(TO_ASSET_PLATFORM_LIST));

		RuleResults result = new RuleResults(title);

		// Both values are cast to String, so any other type in the map throws ClassCastException.
		String assetType = (String) parameters.get(FROM_ASSET_PLATFORM);
		String toPlatforms = (String) parameters.get(TO_ASSET_PLATFORM_LIST);

		// Only the first asset of the type is used as the source; if there is none, nothing
		// changes.
		List<Asset> fromAssetList = title.getAssets(assetType);
		if (!fromAssetList.isEmpty()) {
			Asset fromAsset = fromAssetList.get(0);
			
			List<Asset> assets = PrepackCommonUtil.getAllPrepackAssets(title);
			// Targets are filtered by type and platform only, so the source itself is not
			// excluded.
			List<Asset> toAssetList = getAssetByAsstTypeAndPlatformKey(assets, assetType, toPlatforms);
			
			for (Asset toAsset : toAssetList) {
				copyFields(fromAsset, toAsset);
			}
			// The result is marked modified whenever at least one target matched, even if the
			// copied values were already equal.
			if (!toAssetList.isEmpty()) {
				result.setModified(true);
			}
		}
		logger.info("Ran Custom normalization rule: " + RULE_NAME);

		return result;
	}

	private void copyFields(Asset fromAsset, Asset toAsset) {
		ArrayList<Field> filteredFields = filterFields(fromAsset);
		// Target fields come first, then source fields. Example: source Title=X, Platform=web,
		// Is_Reprocess=true and target Title=Y, Platform=tv, Id=7 give Platform=tv, Id=7, Title=X,
		// Is_Reprocess=true.
		List<Field> toAssetFileds = backupTargetAssetFields(toAsset);
		toAssetFileds.addAll(filteredFields);
		
		if (logger.isDebugEnabled()) {
			logger.debug("from fields:" + filteredFields);
			logger.debug("combined fields: " + toAssetFileds);
		}
		toAsset.setFields(toAssetFileds);
	}

	private List<Asset> getAssetByAsstTypeAndPlatformKey(List<Asset> assets, String assetType, String platform) {
		List<Asset> resultList = new ArrayList<Asset>();
		
		// A null platform list matches nothing.
		if (platform != null) {
			// The list is split on "," with spaces around each entry trimmed, so "a, b" matches "a"
			// and "b".
			Set<String> platformSet = new HashSet<String>(Arrays.asList(platform.trim().split("\\s*,\\s*")));
			for (Asset a : assets) {
				Field f = a.getField(FIELD_PLATFORM);
				// An asset without a Platform field is never a target.
				if (a.getAssetType().equals(assetType) && (f != null) && platformSet.contains(f.getValue())) {
					resultList.add(a);
				}
			}
		}
		
		return resultList;
	}

	private ArrayList<Field> filterFields(Asset asset) {
		ArrayList<Field> result = new ArrayList<Field>();
		
		for (Field f: asset.getFields()) {
			boolean isCustomField = f.getTtvXPath().startsWith(CUSTOM_FIELD_PREFIX);
			boolean isFilterField = filterFields.contains(f.getTtvXPath());
			
			// Is_Reprocess is checked first because its path also starts with the custom field
			// prefix.
			if (f.getTtvXPath().equals(FIELD_IS_REPROCESS)) {
				result.add(f);
			} else if (!isFilterField && !isCustomField) {
				result.add(f);
			}
		}
		
		return result;
	}

	private List<Field> backupTargetAssetFields(Asset toAsset) {
		List<Field> result = new ArrayList<Field>();
		
		// Keeps only what the source must not overwrite: custom fields other than Is_Reprocess,
		// and the filterFields paths.
		for (Field f: toAsset.getFields()) {
			if (!f.getTtvXPath().equals(FIELD_IS_REPROCESS)) {
				boolean isCustomField = f.getTtvXPath().startsWith(CUSTOM_FIELD_PREFIX);
				boolean isBackupField = filterFields.contains(f.getTtvXPath());
				if (isBackupField || isCustomField) {
					result.add(f);
				}
			} 
		}
		
		return result;
	}

}
