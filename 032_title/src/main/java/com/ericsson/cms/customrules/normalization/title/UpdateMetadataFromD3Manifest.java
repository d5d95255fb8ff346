/*
 * Copies values out of an XML manifest attached to one asset of a title into a field of another
 * asset, and optionally into a field of that asset's files. runRule reads its string parameters,
 * finds the source and destination assets by platform key and takes the original file of each. It
 * then runs two XPath queries on the source file, one for file locations and one for values, and
 * pairs the results by position. getFileIndexs keeps the positions whose location matches the
 * destination file's name or a wildcard pattern, applyFactor can scale those values, and one value
 * or a colon-joined list is written.
 */
package com.ericsson.cms.customrules.normalization.title;

import com.ericsson.cms.customrules.NameLookup;
import com.ericsson.cms.customrules.utils.XpathHelper;
import com.ericsson.cms.prepack.common.PrepackCommonUtil;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class UpdateMetadataFromD3Manifest implements CustomNormalizationRule {

    /**
     * Sentinel value of FROM_FILE_PATTERN: the value is chosen by the destination file's own name
     * instead of by a wildcard.
     */
    private static final String REFERENCE_FILE = "REFERENCE";
    private static final String NOT_AVAILABLE = "N/A";
    private static final String UPDATE_METADATA_FROM_D3MANIFEST = "UpdateMetadataFromD3Manifest";
    private static final Logger logger = Logger.getLogger(UpdateMetadataFromD3Manifest.class);
    /**
     * Selects one location per listed file; these entries are paired by index with the results of
     * the configured FROM_XPATH.
     */
    public static final String D3MANIFEST_FILE_LOCATION_XPATH = "//dml:Location";

    /**
     * Parameter keys read by runRule; each matches a parameter declared in getParameters.
     */
    private static final String SOURCE_FILE_ASSET = "SOURCE_FILE_ASSET"; 
    private static final String SOURCE_FILE_NAME = "SOURCE_FILE_NAME"; 
    private static final String FROM_FILE_PATTERN = "FROM_FILE_PATTERN"; 
    private static final String FROM_XPATH = "FROM_XPATH";
    private static final String DEST_FILE_ASSET = "DEST_FILE_ASSET";
    private static final String DEST_FIELD_PATH = "DEST_FIELD_PATH";
    private static final String DEST_FILE_FIELD_PATH = "DEST_FILE_FIELD_PATH";
    private static final String ADJUSTED_FACTOR = "ADJUSTED_FACTOR"; 
    
    /**
     * Maps the trimmed DEST_FILE_FIELD_PATH label to a file FieldName. It is filled once in the
     * static block and only read after that. A label missing from it makes runRule stop without
     * changes.
     */
    private static HashMap<String, FieldName> columnName2FileFields = new HashMap<String, FieldName>();

    static {
        columnName2FileFields.put("MIME Type", FieldName.MIME_TYPE);
        columnName2FileFields.put("Resolution", FieldName.RESOLUTION);
        columnName2FileFields.put("Size", FieldName.FILE_SIZE);
        columnName2FileFields.put("Width", FieldName.WIDTH);
        columnName2FileFields.put("Height", FieldName.HEIGHT);
        columnName2FileFields.put("Bit Rate", FieldName.BITRATE);
        columnName2FileFields.put("Aspect Ratio", FieldName.ASPECTRATIO);
        columnName2FileFields.put("Duration", FieldName.DURATION);
        // A missing DEST_FILE_FIELD_PATH parameter becomes "" through ObjectUtils.toString, passes
        // isAvailable, and so resolves to FILE_URL through this entry.
        columnName2FileFields.put("", FieldName.FILE_URL);
        columnName2FileFields.put("File Name", FieldName.FILE_NAME);
        columnName2FileFields.put("Check Sum", FieldName.FILE_CHECKSUM);
    }


    @Override
    public String getName(Locale locale) {
        return NameLookup.lookupValue(UPDATE_METADATA_FROM_D3MANIFEST, locale);
    }

    @Override
    public List<CustomRuleParameter> getParameters(Locale paramLocale) {
        // All eight parameters are declared as strings, including the factor, which runRule parses
        // itself.
        List<CustomRuleParameter> crp = new ArrayList<CustomRuleParameter>();
        crp.add(new CustomRuleParameter(SOURCE_FILE_ASSET, "Source File Asset", CustomRuleParameter.ParameterDataType.STRING));
        crp.add(new CustomRuleParameter(SOURCE_FILE_NAME, "Source File Name", CustomRuleParameter.ParameterDataType.STRING));
        crp.add(new CustomRuleParameter(FROM_FILE_PATTERN, "From File Pattern", CustomRuleParameter.ParameterDataType.STRING));
        crp.add(new CustomRuleParameter(FROM_XPATH, "From Xpath", CustomRuleParameter.ParameterDataType.STRING));
        crp.add(new CustomRuleParameter(DEST_FILE_ASSET, "Destination File Asset", CustomRuleParameter.ParameterDataType.STRING));
        crp.add(new CustomRuleParameter(DEST_FIELD_PATH, "Destination Field Path", CustomRuleParameter.ParameterDataType.STRING));
        crp.add(new CustomRuleParameter(DEST_FILE_FIELD_PATH, "Destination File Field Path", CustomRuleParameter.ParameterDataType.STRING));
        crp.add(new CustomRuleParameter(ADJUSTED_FACTOR, "Adjusted Factor", CustomRuleParameter.ParameterDataType.STRING));
        return crp;
    }

    /**
     * Null or "N/A" in any case with surrounding spaces (e.g. " n/a ") means not set, but an empty
     * string counts as available.
     */
    private static boolean isAvailable(String str) {
        return (str != null) && (!(str.trim().equalsIgnoreCase(UpdateMetadataFromD3Manifest.NOT_AVAILABLE))); 
    }
    
    private static void displayParameters(Map<String, Object> paramMap) {
        for (Map.Entry<String, Object> paraEntry : paramMap.entrySet()) {
            logger.debug( paraEntry.getKey() + ": "  + paraEntry.getValue());
        }
    }
    
    @Override
    public RuleResults runRule(Map<String, Object> paramMap, Title title) {
        logger.info("Running rule: " + UPDATE_METADATA_FROM_D3MANIFEST + " for Title " + title.getId());
        RuleResults result = new RuleResults(title);
        // Only the first title asset is checked; if that entry is null the result is returned with
        // nothing changed.
        Asset titleAsset = title.getAssets(AssetType.TITLE.name()).get(0);
        if (titleAsset == null) {
            return result;
        }
        
        displayParameters(paramMap);

        // ObjectUtils.toString turns a missing key into "", so none of these strings is null.
        String srcFileAssetkey = ObjectUtils.toString(paramMap.get(SOURCE_FILE_ASSET)); 
        String srcFileName = ObjectUtils.toString(paramMap.get(SOURCE_FILE_NAME)); 
        String fromFilePattern = ObjectUtils.toString(paramMap.get(FROM_FILE_PATTERN)); 
        String fromXpath = ObjectUtils.toString(paramMap.get(FROM_XPATH)); 
        String destFileAssetKey = ObjectUtils.toString(paramMap.get(DEST_FILE_ASSET)); 
        String destFieldPath = ObjectUtils.toString(paramMap.get(DEST_FIELD_PATH)); 
        String tempDestFileFieldPath = ObjectUtils.toString(paramMap.get(DEST_FILE_FIELD_PATH)); 
        // Stays null when no file field is configured, which later makes updateFileFiledValue do
        // nothing.
        FieldName destFileFieldPath = null;  
        if (isAvailable(tempDestFileFieldPath)) {
            destFileFieldPath = columnName2FileFields.get(tempDestFileFieldPath.trim());
            if (destFileFieldPath == null) {
                logger.error("the destination file field is not supported:" + tempDestFileFieldPath.trim());
                return result;
            }
        }        
        
        String strAdjustedFactor = ObjectUtils.toString(paramMap.get(ADJUSTED_FACTOR));
        boolean needApplyFactor = isAvailable(strAdjustedFactor);
        float adjustedFactor = 0;
        if (needApplyFactor) {
            // The trimmed text must be a number, e.g. "0.5"; otherwise Float.valueOf throws
            // NumberFormatException out of the rule.
            adjustedFactor = Float.valueOf(strAdjustedFactor.trim());
        }
        
        // A missing source asset is logged only as info, because the rule then has nothing to
        // apply; the later missing pieces are logged as errors. Each early return leaves the
        // result unmodified.
        Asset srcFileAsset = getAssetByLookupKey(title, srcFileAssetkey); 
        if (srcFileAsset == null) {
            logger.info("can not find the source asset, skip this rule.");
            return result;
        }

        Asset destAsset = getAssetByLookupKey(title, destFileAssetKey);
        if (destAsset == null) {
            logger.error("can not find the destination asset");
            return result;
        }

        File srcFile = getOriginalFile(srcFileAsset.getDirectDescendantFiles());
        if (srcFile == null) {
            logger.error("no file entry in the source asset");
            return result;
        }
        
        File destFile = getOriginalFile(destAsset.getDirectDescendantFiles());
        if (destFile == null) {
            logger.error("no file entry in the destination asset");
            return result;
        }

        String srcFilePath = srcFile.getURL(); 
        // Only the last name component of the source file's URL is compared, exactly and
        // case-sensitively, with SOURCE_FILE_NAME.
        boolean srcFileFound = new java.io.File(srcFilePath).getName().equals(srcFileName);
        if (!srcFileFound) {
            logger.error(String.format("cannot find the file '%s' in source asset", srcFileName));
            return result;
        }

        XpathHelper xpathHelper = new XpathHelper(srcFilePath);
        List<String> locations = xpathHelper.getValue(D3MANIFEST_FILE_LOCATION_XPATH);
        List<String> values = xpathHelper.getValue(fromXpath);            
        // values[i] is taken to belong to locations[i], so lists of different lengths cannot be
        // paired and the rule stops.
        if (values.size() != locations.size()) {
            logger.error("file count and copying values count are not match in source file");
            return result;
        }
        
        // The destination's original file name is the reference used when the pattern is
        // REFERENCE.
        String refFile = new java.io.File(destFile.getURL()).getName();
        
        List<Integer> indexs = getFileIndexs(locations, refFile, fromFilePattern);
        values = filterValusesWithIndexs(values, indexs);
        
        if (needApplyFactor) {
            values = applyFactor(values, adjustedFactor);
        }

        // Zero matches leave the title unmodified; one match such as "120" goes to the asset field
        // and the file fields; two matches "100","200" become "100:200" on the asset field only.
        int changedCount = values.size();
        // Marked as modified whenever any value was selected, even if it equals the value already
        // stored.
        result.setModified(changedCount != 0);
        if (changedCount == 1) {
            destAsset.updateFieldValue(destFieldPath, values.get(0));
            updateFileFiledValue(destAsset, destFileFieldPath, values.get(0));
        } else if (changedCount > 1) {
            destAsset.updateFieldValue(destFieldPath, join(values));
        }
        return result;

    }
    
    /**
     * Returns the first file flagged as original in list order, or null for a null or empty list
     * or when no file has the flag.
     */
    private File getOriginalFile(List<File> files) {
        if (files == null || files.isEmpty()) {
            return null;
        }
        for (File file :files ) {
            if (file.isOriginal()) {
                return file;
            }
        }
        return null;
    }
    
    /**
     * With REFERENCE only the index of the first exact name match is returned. If no name matches,
     * the loop below treats "REFERENCE" as a literal pattern. Otherwise wildcards are matched
     * case-sensitively, e.g. locations [a.mp4, b.jpg, c.mp4] with "*.mp4" give [0, 2].
     */
    private static List<Integer> getFileIndexs(List<String> files, String refFile, String pattern) {
        List<Integer> indexs = new ArrayList<Integer>();
        if (pattern.equals(REFERENCE_FILE)) {
            for (int i = 0 ; i < files.size(); i++) {
                if (files.get(i).equals(refFile)) {
                    indexs.add(i);
                    return indexs;
                }
            }
        }
        
        for (int i = 0 ; i <files.size() ; i++) {
            if (FilenameUtils.wildcardMatch(files.get(i), pattern, IOCase.SENSITIVE)) {
                indexs.add(i);
            }
        }
        return indexs;
    }
    
    /**
     * With REFERENCE the result is just refFile, without checking that it exists. Otherwise it
     * lists the files in refFile's parent directory that match the wildcard, and returns an empty
     * list when that directory does not exist.
     */
    public static List<java.io.File> getFiles(String refFile, String filePattern) {
        if (filePattern.equals(REFERENCE_FILE)) {
            List<java.io.File> files = new ArrayList<java.io.File>();
            files.add(new java.io.File(refFile));
            return files;
        }
        
        FileFilter fileFilter = new WildcardFileFilter(filePattern);
        java.io.File folder = new java.io.File(refFile).getParentFile();
        return folder.exists() ? Arrays.asList(folder.listFiles(fileFilter)) : new ArrayList<java.io.File>();
    }
    
    /**
     * The factor goes through Float.toString so the double keeps the decimal written, e.g. 0.1
     * instead of the widened 0.10000000149011612.
     */
    private static List<String> applyFactor(List<String> values, float factor) {
        List<String> results = new ArrayList<String>();
        for (String value : values) {
            // Each value must parse as a whole number, since a decimal such as "12.5" makes
            // Long.valueOf throw; the product is a double and the cast truncates toward zero, so
            // "1000" with factor 0.0015 gives 1.5, stored as "1".
            long longValue = (long)(Long.valueOf(value) * Double.parseDouble(Float.toString(factor)));
            results.add(String.valueOf(longValue));
        }
        return results;
    }

    /**
     * Output keeps the order of indexs and has one entry per index, and each index must lie within
     * values.
     */
    private static List<String> filterValusesWithIndexs(List<String> values, List<Integer> indexs) {
        List<String> results = new ArrayList<String>();
        for (int index : indexs) {
            results.add(values.get(index));
        }
        return results;
    }
    
    /**
     * Writes to every direct descendant file of the asset, not only the original one, but only
     * where the field is absent or empty, so existing non-empty values are kept.
     */
    private static void updateFileFiledValue(Asset asset, FieldName fieldName, String value) {
        if (fieldName == null) {
            return;
        }

        List<File> files = asset.getDirectDescendantFiles();
        Field f = null;
        for(File file : files) {
            f = file.getFirstField(fieldName.toString());
            boolean updateReq = (f == null) || (f.getValue().isEmpty());
            if (updateReq) { 
                logger.debug("File#" + file.getId() + " updating " + fieldName.toString() +  " to value " + value);
                file.updateFieldValue(fieldName.toString(), value);
            }
        }
    }

    /**
     * Takes the first asset the platform-key lookup returns, or null when it finds none.
     */
    private static Asset getAssetByLookupKey(Title title, String key) {
        List<Asset> assets = PrepackCommonUtil.getAssetsByPlatformKey(title, key);
        if (assets != null && assets.size() > 0) {
            return assets.get(0);
        }
        return null;        
    }

    private static String join(List<String> list) {
        // With several values the result is joined with ":" as the separator, e.g. [a, b, c]
        // becomes "a:b:c"; each value is kept as it is.
        return StringUtils.join(list.toArray(), ":");
    }
}
