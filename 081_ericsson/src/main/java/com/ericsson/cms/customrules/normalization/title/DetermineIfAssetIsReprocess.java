package com.ericsson.cms.customrules.normalization.title;

import com.ericsson.cms.customrules.NameLookup;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections.ListUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Normalization rule that sets the Is_Reprocess custom field on every content asset of a title,
 * comparing each original asset's newest file with the file id recorded for it last time.
 */
public class DetermineIfAssetIsReprocess implements CustomNormalizationRule {
    private static final String DETERMINE_IF_ASSET_IS_REPROCESS = "DetermineIfAssetIsReprocess";
    private static final String LATEST_HISTORICAL_ASSET_FILE_IDS_PROPERTY = "LATEST_HISTORICAL_ASSET_FILE_IDS_PROPERTY";
    private static final String IS_CONTENT_PROCESSING = "IS_CONTENT_PROCESSING";
    // custom field that defines if this is a file that has been reprocessed or not
    private static final String FIELD_IS_REPROCESS_XPATH = "/Fields/CustomFields/CustomField[@name=Is_Reprocess]/@value";
    // field that identified the derived assets
    private static final String FIELD_SOURCE_ASSET_ID_XPATH = "/Fields/Derived/SourceAssetId";
    private static final String FIELD_ASSET_ID_XPATH = "/Fields/Identifier/Id";
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(DetermineIfAssetIsReprocess.class));
    private ITitleManager titleManager = TitleManagerHelper.getTitleManager();

    @Override
    public String getName(Locale locale) {
        return NameLookup.lookupValue(DETERMINE_IF_ASSET_IS_REPROCESS, locale);
    }

    @Override
    public List<CustomRuleParameter> getParameters(Locale locale) {

        List<CustomRuleParameter> variables = new ArrayList<CustomRuleParameter>();
        
        return variables;

    }
    
    @Override
    public RuleResults runRule(Map<String, Object> parameters, Title title) {
        Long titleId = title.getId();
        logger.info("Running rule: " + DETERMINE_IF_ASSET_IS_REPROCESS + " for Title " + titleId);
        RuleResults result = new RuleResults(title);
        // check if any processing is running, if running, stop running the rule
        String isContentProcessing = titleManager.getProperty(titleId, IS_CONTENT_PROCESSING);
        // Only a value that parses as "true" (any case) skips the rule; a blank or any other text
        // lets it run.
        if (StringUtils.isNotBlank(isContentProcessing) && Boolean.parseBoolean(isContentProcessing)) {
            logger.warn(String.format("Title %s is running CP, don't change the assets' field Is_Reprocess", titleId));
            return result;
        }
        // get all assets under the title except package asset and title asset
        List<Asset> contentAssets = (List) title.getAllAssets(false).stream()
                .filter(asset -> !AssetType.PACKAGE.name().equals(asset.getAssetType()) && !AssetType.TITLE.name().equals(asset.getAssetType()))
                .collect(Collectors.toList());
        String latestHistoricalAssetFileIds = titleManager.getProperty(titleId, LATEST_HISTORICAL_ASSET_FILE_IDS_PROPERTY);
        // Without the recorded ids nothing can be compared, so the rule returns without touching
        // any asset and without marking the title modified.
        if (StringUtils.isBlank(latestHistoricalAssetFileIds)) {
            // if there is no historical asset file ids, stop running the rule
            logger.warn("The latest historical file ids is empty.");
            return result;
        }
        // An asset with no SourceAssetId field counts as original; all others are treated as
        // derived and forced to false below.
        List<Asset> originalContentAssets = contentAssets.stream()
                .filter(asset -> {
                    Field sourceAssetIdField = asset.getField(FIELD_SOURCE_ASSET_ID_XPATH);
                    if (sourceAssetIdField == null) {
                        return true;
                    }
                    return false;
                })
                .collect(Collectors.toList());
        List<Asset> derivedContentAssets = ListUtils.subtract(contentAssets, originalContentAssets);
        // The property holds entries like "A1:42;B2:43" that become {A1=42, B2=43}; entries
        // without a colon are dropped, and a repeated asset id makes toMap throw
        // IllegalStateException.
        Map<String, String> latestHistoricalAssetFileIdMap = Stream.of(latestHistoricalAssetFileIds.split(";"))
                .filter(file -> file != null && file.split(":").length >= 2)
                .collect(Collectors.toMap(file -> file.split(":")[0], file -> file.split(":")[1]));
        for(Asset originalContentAsset : originalContentAssets) {
            Field assetIdField = originalContentAsset.getField(FIELD_ASSET_ID_XPATH);
            String lastFileId = "";
            if (assetIdField != null) {
                // The map lookup gives null for an unknown asset id, which the blank check below
                // treats the same as a missing Identifier field.
                lastFileId = latestHistoricalAssetFileIdMap.get(assetIdField.getValue());
            }
            logger.debug(String.format("Get the last file id: %s from the map: %s", lastFileId, latestHistoricalAssetFileIdMap));
            // if the last historical file id is blank, the content must be a new uploaded one
            if (StringUtils.isBlank(lastFileId)) {
                originalContentAsset.updateFieldValue(FIELD_IS_REPROCESS_XPATH, "true");
                continue;
            }
            // Long.parseLong throws NumberFormatException if the recorded value is not numeric.
            determineIfContentUpdated(originalContentAsset, Long.parseLong(lastFileId));
        }
        for(Asset derivedContentAsset: derivedContentAssets) {
            derivedContentAsset.updateFieldValue(FIELD_IS_REPROCESS_XPATH, "false");
        }
        logger.info("Ran Custom normalization rule: " + DETERMINE_IF_ASSET_IS_REPROCESS);
        result.setModified(true);
        return result;
    }
    
    /**
     * Sets Is_Reprocess to false if the latest file is the original file recorded last time,
     * to true if the latest file differs from the recorded file by check sum (or the recorded
     * file is no longer there), and to false otherwise.
     * @param asset the original content asset
     * @param lastFileId the file id recorded for the asset last time
     */
    private void determineIfContentUpdated(Asset asset, Long lastFileId){
        // Files are sorted by id so the last element is taken as the newest; an asset with no
        // files makes get(size - 1) throw.
        List<File> sortedFileList = (List) asset.getDirectDescendantFiles().stream().sorted(Comparator.comparingLong(Asset::getId)).collect(Collectors.toList());
        Map<Long, File> fileMap = sortedFileList.stream().collect(Collectors.toMap(file -> file.getId(), file -> file));
        logger.debug(String.format("Get sorted file list: %s", sortedFileList));
        File latestFile = sortedFileList.get(sortedFileList.size() - 1);
        // The newest file being the original one recorded last time means the content did not
        // change.
        if (latestFile.isOriginal() && latestFile.getId() == lastFileId.longValue()){
            asset.updateFieldValue(FIELD_IS_REPROCESS_XPATH, "false");
        } else if(isFileChanged(fileMap.get(lastFileId), latestFile)){
            asset.updateFieldValue(FIELD_IS_REPROCESS_XPATH, "true");
        } else{
            asset.updateFieldValue(FIELD_IS_REPROCESS_XPATH, "false");
        }
    }
    
    /**
     * The file is considered changed if there is no historical file, or if the check sums
     * of both files are present and different.
     */
    private boolean isFileChanged(File historicalFile, File latestFile) {
        // Missing or blank checksums on either side count as unchanged, so the asset is set to
        // false.
        return (historicalFile == null && latestFile != null)
        || (historicalFile != null && latestFile != null 
        && StringUtils.isNotBlank(historicalFile.getChecksum()) && StringUtils.isNotBlank(latestFile.getChecksum())
        && !latestFile.getChecksum().equals(historicalFile.getChecksum()));
    }
}
