/*
 * For each asset of the title that matches the platform key, reads two colon-separated numeric
 * lists from two source fields, sorts each list numerically on its own, pairs them by rank into
 * "size:bandwidth" strings and writes these as indexed values of a target field. runRule checks
 * the four parameters, looks up assets through PrepackCommonUtil and hands the paired list to
 * generateMultiValueCustomField, which rebuilds the asset's field list. FieldComparator supplies
 * the numeric ordering, and any non-numeric entry ends the whole rule with a RuntimeException.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CombineMetadataPairs implements CustomNormalizationRule {
    private static final String RULE_NAME = "CombineMetadataPairs";
    public static final int INDICATOR = 1;
    private static final Logger logger = Logger.getLogger(CombineMetadataPairs.class);
    /**
     * These keys serve both as the parameter names offered by getParameters and as the lookup keys
     * in runRule, so the two must stay identical.
     */
    private static final String ASSET_PLATFORM_KEY = "assetPlatformKey";
    private static final String FILE_SIZE_FIELD = "fileSizeMetadataField";
    private static final String BANDWITHD_FIELD = "bandwidthMetadataField";
    private static final String TAGET_METADATA_FIELD = "targetMetadataFieldField";
    /**
     * Used both to split the source values and to join each pair, so every written value has the
     * form "a:b".
     */
    public static final String SEPARATOR = ":";

    public String getName(Locale locale) {
        return NameLookup.lookupValue(RULE_NAME, locale);
    }

    public List<CustomRuleParameter> getParameters(Locale locale) {
        List<CustomRuleParameter> ruleParameters = new ArrayList<CustomRuleParameter>();
        ruleParameters.add(new CustomRuleParameter(ASSET_PLATFORM_KEY, "Asset Platform Key", CustomRuleParameter.ParameterDataType.STRING));
        ruleParameters.add(new CustomRuleParameter(FILE_SIZE_FIELD, "File Size Field Path", CustomRuleParameter.ParameterDataType.STRING));
        ruleParameters.add(new CustomRuleParameter(BANDWITHD_FIELD, "Bandwidth Field Path", CustomRuleParameter.ParameterDataType.STRING));
        ruleParameters.add(new CustomRuleParameter(TAGET_METADATA_FIELD, "Target Metadata Field", CustomRuleParameter.ParameterDataType.STRING));
        return ruleParameters;
    }

    /**
     * Returns a result marked modified once any asset has been written; assets whose source fields
     * or values are missing are skipped without affecting others.
     */
    public RuleResults runRule(Map<String, Object> parameters, Title title) {
        logger.info("Running rule:CombineMetadataPairs for Title " + title.getId());
        String assetPlatformKey = (String) parameters.get(ASSET_PLATFORM_KEY);
        String filesizeFieldPath = (String) parameters.get(FILE_SIZE_FIELD);
        String bandwidthFieldPath = (String) parameters.get(BANDWITHD_FIELD);
        String targetFieldXpath = (String) parameters.get(TAGET_METADATA_FIELD);
        if(logger.isDebugEnabled()){
            logger.debug(ASSET_PLATFORM_KEY+":"+assetPlatformKey);
            logger.debug(FILE_SIZE_FIELD+":"+filesizeFieldPath);
            logger.debug(BANDWITHD_FIELD+":"+bandwidthFieldPath);
            logger.debug("Target Metadata Field:"+targetFieldXpath);
        }
        
        RuleResults result = new RuleResults(title);
        //check the mandatory parameters
        if(isMandatoryParametersMissing(assetPlatformKey, filesizeFieldPath, bandwidthFieldPath, targetFieldXpath)){
            logger.warn("Missing mandatory parameters, skip running ruleset!");
            return result;
        }
        
        
        Field filesizeField=null;
        Field bandwidthField=null;
        String[] fileSizes=null;
        String[] bandwidth=null;
        List<String> filesizeList=null;
        List<String> bandwidthList=null;
        
        List<Asset> assetList = PrepackCommonUtil.getAssetsByPlatformKey(title, assetPlatformKey);
        if (assetList == null || assetList.isEmpty()) {
            logger.warn("Asset not found with platform key " + assetPlatformKey);
        } else {
            for (Asset asset : assetList) {
                filesizeField =  asset.getFirstField(filesizeFieldPath);
                bandwidthField = asset.getFirstField(bandwidthFieldPath);
                if(filesizeField == null || bandwidthField == null
                        || filesizeField.getValue() == null || bandwidthField.getValue() == null){
                    logger.debug("No need to combine as file size or bandwidth is empty!");
                    continue;
                }
                // Both values are colon-separated lists, e.g. "100:300:200"; a missing field or
                // value is skipped above.
                fileSizes = filesizeField.getValue().split(SEPARATOR);
                bandwidth = bandwidthField.getValue().split(SEPARATOR);
                // Returning here stops the loop, so assets handled earlier keep their new target
                // values and the result stays modified, while later assets are not processed.
                if(bandwidth.length != fileSizes.length){
                    logger.error("two custom field value length is not equal");
                    return result;
                }
                //sort the values, and combine them one by one
                filesizeList = Arrays.asList(fileSizes);
                bandwidthList = Arrays.asList(bandwidth);
                Collections.sort(filesizeList, new FieldComparator());
                Collections.sort(bandwidthList, new FieldComparator());
                if(logger.isDebugEnabled()){
                    logger.debug("file size list: "+filesizeList);
                    logger.debug("bandwidth list: "+bandwidthList);
                }
                List<String> targetFieldList = new ArrayList<String>();
                for(int i=0; i< filesizeList.size();i++){
                    targetFieldList.add(filesizeList.get(i)+SEPARATOR+bandwidthList.get(i));
                }
                //generate or update target metadata field
                generateMultiValueCustomField(targetFieldXpath,asset, targetFieldList);
                result.setModified(true);
            }
            
        }
        logger.info("Ran Custom normalization rule:CombineMetadataPairs");
        return result;
    }



    private boolean isMandatoryParametersMissing(String platformKey, String sourceField1, String sourceField2, String targetField) {
        return StringUtils.isEmpty(platformKey) 
                || StringUtils.isEmpty(sourceField1) 
                || StringUtils.isEmpty(sourceField2)
                || StringUtils.isEmpty(targetField);
    }
    
    /**
     * Replaces all fields of the asset at the given xpath with one indexed field per value.
     * @param xpath
     * @param asset
     * @param values
     */
    private void generateMultiValueCustomField(String xpath, Asset asset, List<String> values) {
        List<Field> fullFields = asset.getFields();
        List<Field> newFields = new ArrayList<>();
        // remove existing field with same xpath
        for (Field f : fullFields) {
            if (!f.getTtvXPath().equals(xpath)) {
                newFields.add(f);
            }
        }

        if (values != null) {
            for (int i = 0; i < values.size(); i++) {
                Field f = new Field();
                f.setTtvXPath(xpath);
                List<Integer> indicators = new ArrayList<>();
                indicators.add(1);
                indicators.add(1);
                indicators.add(1 + i); // gives the order of the values.
                f.setIndices(indicators);
                f.setParentAsset(asset);

                // An asset with no root is treated as its own root.
                Asset rootAsset = asset.getRoot() == null ? asset : asset.getRoot();
                f.setValue(values.get(i));
                f.setRoot(rootAsset);
                newFields.add(f);
            }
        }

        asset.setFields(newFields);
        if (logger.isDebugEnabled()) {
            logger.debug("asset " + asset.toString());
        }
    }
    
    //compare two string values as numbers
    class FieldComparator implements Comparator<String> {
        @Override
        public int compare(String o1, String o2) {
            try {
                // A non-numeric entry throws and aborts the sort and the rule.
                return Double.compare(Double.parseDouble(o1), Double.parseDouble(o2));
            } catch (Exception e) {
                logger.error("Data Type Convert exception", e);
                throw new RuntimeException("Cannot convert from type String to Double");
            }
        }
    }

}
