/*
 * Rebuilds a target field on each asset matched by a platform key from two colon-separated source
 * fields holding file sizes and bandwidths. runRule checks its four parameters, then for each
 * asset splits both values, sorts each list numerically, pairs them by position as
 * "size:bandwidth" and passes the pairs to generateMultiValueCustomField. That method swaps every
 * existing field at the target path for one new field per pair. The result is marked modified once
 * any asset has been rewritten.
 */
package com.ericsson.cms.customrules.normalization.title;

import com.ericsson.cms.customrules.NameLookup;
import com.ericsson.cms.prepack.common.PrepackCommonUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CombineMetadataPairs implements CustomNormalizationRule {
	private static final String RULE_NAME = "CombineMetadataPairs";
	/**
	 * Used for the first two indices of every generated field and as the base of the third, so the
	 * i-th value gets indices [1, 1, 1 + i].
	 */
	public final static int INDICATOR = 1;

	private static final org.apache.log4j.Logger logger = new TitleWoContextLogger(
			org.apache.log4j.Logger.getLogger(CombineMetadataPairs.class));

	/**
	 * Parameter keys read back from the parameters map in runRule; they must match the keys
	 * declared in getParameters.
	 */
	private static final String ASSET_PLATFORM_KEY = "assetPlatformKey";
	private static final String FILE_SIZE_FIELD = "fileSizeMetadataField";
	private static final String BANDWITHD_FIELD = "bandwidthMetadataField";
	private static final String TAGET_METADATA_FIELD = "targetMetadataFieldField";
	/**
	 * Used both to split the source values and to join each generated pair.
	 */
	public static final String SEPARATOR = ":";

	@Override
	public String getName(Locale locale) {
		return NameLookup.lookupValue(RULE_NAME, locale);
	}

	@Override
	public List<CustomRuleParameter> getParameters(Locale locale) {

		List<CustomRuleParameter> ruleParameters = new ArrayList<CustomRuleParameter>();

		ruleParameters.add(new CustomRuleParameter(ASSET_PLATFORM_KEY, "Asset Platform Key",
				CustomRuleParameter.ParameterDataType.STRING));
		ruleParameters.add(new CustomRuleParameter(FILE_SIZE_FIELD, "File Size Field Path",
				CustomRuleParameter.ParameterDataType.STRING));
		ruleParameters.add(new CustomRuleParameter(BANDWITHD_FIELD, "Bandwidth Field Path",
				CustomRuleParameter.ParameterDataType.STRING));
		ruleParameters.add(new CustomRuleParameter(TAGET_METADATA_FIELD, "Target Metadata Field",
				CustomRuleParameter.ParameterDataType.STRING));
		return ruleParameters;
	}

	@Override
	public RuleResults runRule(Map<String, Object> parameters, Title title) {
		logger.info("Running rule:" + RULE_NAME + " for Title " + title.getId());
		String assetPlatformKey = (String)parameters.get(ASSET_PLATFORM_KEY);
		String filesizeFieldPath = (String)parameters.get(FILE_SIZE_FIELD);
		String bandwidthFieldPath = (String)parameters.get(BANDWITHD_FIELD);
		String targetFieldXpath = (String)parameters.get(TAGET_METADATA_FIELD);

		if (logger.isDebugEnabled()) {
			logger.debug("assetPlatformKey:" + assetPlatformKey);
			logger.debug("fileSizeMetadataField:" + filesizeFieldPath);
			logger.debug("bandwidthMetadataField:" + bandwidthFieldPath);
			logger.debug("Target Metadata Field:" + targetFieldXpath);
		}
		RuleResults result = new RuleResults(title);
		// A null or empty value for any of the four parameters returns the result unmodified; a
		// whitespace-only value still counts as present.
		if (isMandatoryParametersMissing(assetPlatformKey, filesizeFieldPath, bandwidthFieldPath, targetFieldXpath)) {
			logger.warn("Missing mandatory parameters, skip running ruleset!");
			return result;
		}

		Field filesizeField = null;
		Field bandwidthField = null;
		
		String[] fileSizes = null;
		String[] bandwidth = null;
		
		List<String> filesizeList = null;
		List<String> bandwidthList = null;
		
		List<Asset> assetList = PrepackCommonUtil.getAssetsByPlatformKey(title, assetPlatformKey);
		if (assetList != null && !assetList.isEmpty()) {
			for (Asset asset : assetList) {
				filesizeField = asset.getFirstField(filesizeFieldPath);
				bandwidthField = asset.getFirstField(bandwidthFieldPath);
				// An asset missing either source field is skipped and the loop moves on to the
				// next asset.
				if (filesizeField == null || bandwidthField == null) {
					logger.debug("No need to combine as file size or bandwidth is empty!");
					continue;
				}
				// For example "300:100" splits into ["300", "100"].
				fileSizes = filesizeField.getValue().split(SEPARATOR);
				bandwidth = bandwidthField.getValue().split(SEPARATOR);
				// A count mismatch stops the whole rule, but assets rewritten in earlier
				// iterations keep their new fields and the result may already be marked modified.
				if (bandwidth.length != fileSizes.length) {
					logger.error("two custom field value length is not equal");
					return result;
				}
				
				// Arrays.asList returns a fixed-size list backed by the array, which in-place
				// sorting accepts because it only sets elements.
				filesizeList = Arrays.asList(fileSizes);
				bandwidthList = Arrays.asList(bandwidth);
				
				// Both lists are sorted numerically and then paired up by position
				Collections.sort(filesizeList, new FieldComparator());
				Collections.sort(bandwidthList, new FieldComparator());
				
				if (logger.isDebugEnabled()) {
					logger.debug("file size list: " + filesizeList);
					logger.debug("bandwidth list: " + bandwidthList);
				}
				
				List<String> targetFieldList = new ArrayList<String>();
				// Sizes "300:100" and bandwidths "5000:2000" sort to [100, 300] and [2000, 5000]
				// and give "100:2000" and "300:5000".
				for (int i = 0; i < filesizeList.size(); i++) {
					targetFieldList.add(filesizeList.get(i) + SEPARATOR + bandwidthList.get(i));
				}
				generateMultiValueCustomField(targetFieldXpath, asset, targetFieldList);
				
				result.setModified(true);
			}
		} else {
			logger.warn("Asset not found with platform key " + assetPlatformKey);
		}
		
		logger.info("Ran Custom normalization rule:" + RULE_NAME);
		
		return result;
	}

	private boolean isMandatoryParametersMissing(final String platformKey, final String sourceField1, final String sourceField2, final String targetField) {
		return StringUtils.isEmpty(platformKey) || StringUtils.isEmpty(sourceField1) || StringUtils.isEmpty(sourceField2) || StringUtils.isEmpty(targetField);
	}
	
	/**
	 * Keeps every field whose path differs from xpath, in its original order, drops all fields at
	 * xpath, then appends one new field per value in list order.
	 */
	private void generateMultiValueCustomField(String xpath, Asset asset, List<String> values) {
		List<Field> fullFields = asset.getFields();
		List<Field> newFields = new ArrayList<Field>();
		for (Field f : fullFields) {
		    if(!f.getTtvXPath().equals(xpath)) {
			newFields.add(f);
		    }
		}
		// With null values the target fields are only removed and none are added.
		if (values != null) {
		    for (int i = 0; i < values.size(); i++) {
			Field f = new Field();
			f.setTtvXPath(xpath);
			List<Integer> indicators = new ArrayList<Integer>();
			indicators.add(INDICATOR);
			indicators.add(INDICATOR);
			indicators.add(INDICATOR + i);
			f.setIndices(indicators);
			f.setParentAsset(asset);
			// An asset without a root is used as its own root.
			Asset rootAsset = (asset.getRoot() == null ? asset : asset.getRoot());
			f.setValue(values.get(i));
			f.setRoot(rootAsset);
			newFields.add(f);
		    }
		}
		asset.setFields(newFields);
		if (logger.isDebugEnabled() ) {
		    logger.debug("asset " + asset.toString()); 
		}
	}
	
	/**
	 * Orders numeric strings by their Double value, so "9" sorts before "10". A value that does
	 * not parse throws a RuntimeException, which leaves Collections.sort and runRule.
	 */
	class FieldComparator implements Comparator<String> {

		@Override
		public int compare(String o1, String o2) {
			try {
				return Double.parseDouble(o1) > Double.parseDouble(o2) ? 1 : -1;
			} catch (Exception e) {
				logger.error("Data Type Convert exception", e);
				throw new RuntimeException("Cannot convert from type String to Double");
			}
		}
		
	}
}
