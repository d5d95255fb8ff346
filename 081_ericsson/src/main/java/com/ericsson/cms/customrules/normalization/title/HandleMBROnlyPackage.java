/*
 * Adds a placeholder content locator and file to a title whose movie or preview has no content
 * locator but does carry a multi-bitrate path. The title asset's Trial_Field value names the
 * custom field that holds that path, and runRule reads it once. It then checks the first movie
 * asset and the first preview asset in turn. Each asset that matches gets a fixed locator tag and
 * a new original file with a fixed URL and the asset's checksum. The result is marked modified
 * only when at least one asset gets a placeholder.
 */
package com.ericsson.cms.customrules.normalization.title;

import com.ericsson.cms.customrules.NameLookup;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class HandleMBROnlyPackage implements CustomNormalizationRule {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(HandleMBROnlyPackage.class));

    private static final String RULE_NAME = "HandleMBROnlyPackage";

    private static final String CONTENT_TAG_XPATH = "/Fields/Content/Locator/Uri";
    private static final String TRAIL_FIELD_XPATH = "/Fields/CustomFields/CustomField[@name=Trial_Field]/@value";
    private static final String CUSTOM_FIELD_XPATH_PREFIX = "/Fields/CustomFields/CustomField[@name=";
    private static final String CUSTOM_FIELD_XPATH_SUFFIX = "]/@value";
    private static final String DUMMY_PATH = "DUMMY_FILE_URI";
    private static final String DUMMY_CONTENT_TAG = "DUMMY_CONTENT";
    private static final String CHECKSUM_XPATH = "/Fields/Content/Checksum";

    /**
     * Asset types that runRule checks, movie before preview; only the first asset of each type is
     * examined.
     */
    private static final List<AssetType> processAssetType = new ArrayList<AssetType>();
    static {
        processAssetType.add(AssetType.MOVIE);
        processAssetType.add(AssetType.PREVIEW);
    }
  
    
    @Override
    public String getName(Locale locale) {
        return NameLookup.lookupValue(RULE_NAME, locale);
    }

    @Override
    public List<CustomRuleParameter> getParameters(Locale locale) {
        // no parameters necessary
        return new ArrayList<CustomRuleParameter>();
    }

    /*
     * If there is no CBR content but an MBR package, generate a dummy content tag and file
     * in order to make the workflow pass.
     */
    @Override
    public RuleResults runRule(Map<String, Object> parameters, Title title) {
        logger.info("Running rule: " + RULE_NAME + " for Title " + title.getId());
        RuleResults result = new RuleResults(title);

        // Assumes the title has a title asset; its first one supplies the name of the custom field
        // that holds the multi-bitrate path.
        Asset titleAsset = title.getAssets(AssetType.TITLE.name()).get(0);
        String trailField = getTrailField(titleAsset);
        for (AssetType assetType : processAssetType) {
            List<Asset> processAssets = title.getAssets(assetType.name());
            if (processAssets == null || processAssets.size() < 1) {
                continue;
            }
            
            Asset processAsset = processAssets.get(0);
            // Both conditions must hold: an asset that already has a locator, or that has no
            // non-blank path value, is left untouched.
            if (isContentTagEmpty(processAsset) && isMBRFilePathExists(processAsset, trailField)) {
                logger.info("Current title: " + title.getId() + " is a MBR package, but it dose not include CBR content!");
                setDummyContentTag(processAsset);
                File dummyFile = getTitleManager().createOriginalFile();
                dummyFile.addField(new Field(FieldName.FILE_URL.toString(), DUMMY_PATH));
                // getAssetFieldValue returns an empty string for a missing field, so in that case
                // this check passes and an empty checksum field is added.
                String checkSum = getAssetFieldValue(processAsset, CHECKSUM_XPATH);
                if(checkSum != null){
                    dummyFile.addField(new Field(FieldName.FILE_CHECKSUM.toString(), checkSum));
                }
                
                // Attaching through the title, rather than only to the asset, links the new file
                // to this asset within the title being normalized.
                title.addFile(processAsset, dummyFile);
                result.setModified(true);
            }
        } 
        return result;
    }

    private boolean isContentTagEmpty(Asset asset){
        String contentTag = getAssetFieldValue(asset, CONTENT_TAG_XPATH);
        // The null test covers a field that exists but holds a null value; a missing field already
        // yields an empty string.
        return contentTag == null || contentTag.isEmpty();
    }
    
    private void setDummyContentTag(Asset asset){
        setAssetFieldValue(asset, CONTENT_TAG_XPATH, DUMMY_CONTENT_TAG);
    }
    
    private String getTrailField(Asset asset){
        return getAssetFieldValue(asset, TRAIL_FIELD_XPATH);
    }
    
    private boolean isMBRFilePathExists(Asset asset, String trailField){
        boolean isExists = false;
        // For example, a trailField of MBR_Path gives
        // /Fields/CustomFields/CustomField[@name=MBR_Path]/@value.
        String mbrPathXpath = CUSTOM_FIELD_XPATH_PREFIX + trailField + CUSTOM_FIELD_XPATH_SUFFIX;
        // Several fields may match; the result is true when any one of them has a non-blank value
        // after trimming, and false for a null or empty list.
        List<Field> list = asset.getFields(mbrPathXpath);
        logger.debug("MBR multiple field size : " + (list == null ? 0 : list.size()));
        if(list != null) {
            for(Field field: list) {
                if(StringUtils.isNotBlank(field.getValue().trim())) {
                    isExists = true;
                }
            }
        }
        return isExists;
    }
    
    private String getAssetFieldValue(Asset asset, String fieldXpath){
        // Only the first matching field is read, and an empty string stands in for a missing
        // field.
        Field f = asset.getFirstField(fieldXpath);
        return f == null? "" : f.getValue();
    }
    
    private void setAssetFieldValue(Asset asset, String fieldXpath, String fieldValue){
        asset.updateFieldValue(fieldXpath, fieldValue);
    }

    private ITitleManager getTitleManager() {
        return TitleManagerHelper.getTitleManager();
    }

}
