/*
 * For the first asset found under each comma-separated platform key, locates a playlist named
 * playout.m3u8 two folders above the asset's original file and extracts one attribute from each
 * #EXT-X-STREAM-INF line, choosing the regex by the m3u8Field parameter. The values are joined
 * with ":" and stored in the target field via updateFieldValue. runRule gathers the assets,
 * setMetadataWithM3u8File resolves the path with getM3u8FilePath and reads with
 * readM3u8FieldsToString, and an IOException is rethrown as a RuntimeException.
 */
package com.ericsson.cms.customrules.normalization.title;

import com.ericsson.cms.customrules.NameLookup;
import com.ericsson.cms.prepack.common.PrepackCommonUtil;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class GetMetadataFromM3u8File implements CustomNormalizationRule{
	 
	public static final String RULE_NAME = "GetMetadataFromM3u8File";

	public static final Logger logger = Logger.getLogger(GetMetadataFromM3u8File.class);

	public static final String ASSET_PLATFORM_KEY = "assetPlatformKey";
	public static final String FROM_M3U8_FIELD = "m3u8Field";
	public static final String TO_MEDATADATA_FIELD_XPATH = "toMedatadataField";

	public static final String FIELD_XPATH_ASSET_ID = "/Fields/Identifier/Id"; 

	public static final String M3U8_FILE_NAME =  "playout.m3u8";
	
	public static final String BANDWIDTH = "BANDWIDTH";
	public static final String RESOLUTION = "RESOLUTION";
	public static final String PROGRAM_ID = "PROGRAM-ID";
	public static final String CODECS = "CODECS";
	public static final String AUDIO = "AUDIO";
	public static final String VIDEO = "VIDEO";
	
	/**
	 * Keys are the accepted m3u8Field values; group 1 captures the attribute. For BANDWIDTH, the
	 * optional "(?:.*,)?" means the name must follow the colon or a comma, so AVERAGE-BANDWIDTH is
	 * not matched. From "#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=800000,RESOLUTION=640x360",
	 * BANDWIDTH yields "800000" and RESOLUTION yields "640x360".
	 */
	public static final Map<String, Pattern> MATCHER_PATTERNS = new HashMap<>();
	
	static{
		MATCHER_PATTERNS.put(PROGRAM_ID, Pattern.compile("^#EXT-X-STREAM-INF:.*PROGRAM-ID=(\\d+).*"));
		MATCHER_PATTERNS.put(BANDWIDTH, Pattern.compile("^#EXT-X-STREAM-INF:(?:.*,)?BANDWIDTH=(\\d+).*"));
		MATCHER_PATTERNS.put(RESOLUTION, Pattern.compile("^#EXT-X-STREAM-INF:.*RESOLUTION=([\\dx]+).*"));
		MATCHER_PATTERNS.put(CODECS, Pattern.compile("^#EXT-X-STREAM-INF:.*CODECS=\"(.*?)\".*"));
		MATCHER_PATTERNS.put(AUDIO, Pattern.compile("^#EXT-X-STREAM-INF:.*AUDIO=\"(.*?)\".*"));
		MATCHER_PATTERNS.put(VIDEO, Pattern.compile("^#EXT-X-STREAM-INF:.*VIDEO=\"(.*?)\".*"));
	}

	public static final String SEPARATOR = ":";

	@Override
	public String getName(Locale locale) {
		return NameLookup.lookupValue(RULE_NAME, locale);
	}

	@Override
	public List<CustomRuleParameter> getParameters(Locale locale) {
		List<CustomRuleParameter> ruleParameters = new ArrayList<CustomRuleParameter>();
		ruleParameters.add(new CustomRuleParameter(ASSET_PLATFORM_KEY, "Asset Platform Key", CustomRuleParameter.ParameterDataType.STRING));
		ruleParameters.add(new CustomRuleParameter(FROM_M3U8_FIELD, "M3U8 Field", CustomRuleParameter.ParameterDataType.STRING));
		ruleParameters.add(new CustomRuleParameter(TO_MEDATADATA_FIELD_XPATH, "To Metadata Field XPATH", CustomRuleParameter.ParameterDataType.STRING));

		return ruleParameters;
	}

	@Override
	public RuleResults runRule(Map<String, Object> parameters, Title title) {
		logger.info("Running rule: " + RULE_NAME + " for Title " + title.getId());
		RuleResults result = new RuleResults(title);
		
		String platformKey = (String) parameters.get(ASSET_PLATFORM_KEY);
		String m3u8Field = (String) parameters.get(FROM_M3U8_FIELD);
		String toMetadataFieldXpath = (String) parameters.get(TO_MEDATADATA_FIELD_XPATH);
		if (logger.isDebugEnabled()) {
			logger.debug("ASSET_PLATFORM_KEY: " + platformKey);
			logger.debug("FROM_M3U8_FIELD: " + m3u8Field);
			logger.debug("TO_MEDATADATA_FIELD_XPATH: " + toMetadataFieldXpath);
		}
		
		// check mandatory custom fields
		if (StringUtils.isBlank(platformKey) || StringUtils.isBlank(m3u8Field) || StringUtils.isBlank(toMetadataFieldXpath)) {
			return result;
		}

		List<Asset> assets = new ArrayList<>();
		// Keys are not trimmed, so "a, b" looks up " b". Only the first asset of each key is used.
		String[] platformKeys = platformKey.split(",");
		for (String key : platformKeys) {
			List<Asset> tempAssets = PrepackCommonUtil.getAssetsByPlatformKey(title, key);
			if (tempAssets != null && !tempAssets.isEmpty()) {
				assets.add(tempAssets.get(0));
			}
		}
		for (Asset a : assets) {
			setMetadataWithM3u8File(result, m3u8Field, toMetadataFieldXpath, a);
		}

		logger.info("Ran Custom normalization rule: " + RULE_NAME);
		return result;
	}
	
	
	/**
	 * The target field is written only when at least one value was extracted.
	 */
	private void setMetadataWithM3u8File(RuleResults result, String m3u8Field, String toMetadataFieldXpath, Asset asset) {
		try {
			String m3u8File = getM3u8FilePath(asset);
			logger.debug("m3u8 file: " + m3u8File);
			if (new File(m3u8File).exists()) {
				String strValue = readM3u8FieldsToString(m3u8File, m3u8Field);
				logger.debug("Read fields: " + strValue);
				if(!"".equals(strValue)){
					asset.updateFieldValue(toMetadataFieldXpath, strValue);
					result.setModified(true);
				}
			} else {
				logger.warn(m3u8File + " m3u8 file missing for " + asset.getDisplayId());
			}
		} catch (IOException e) {
			logger.info(e.getMessage(),e);
			throw new RuntimeException(e.getMessage(), e);
		}
		
	}

	/**
	 * get the folder two levels above the original file url, then return the m3u8 path in it
	 * @param asset
	 * @return
	 */
	public String getM3u8FilePath(Asset asset) {
		for (com.sysavio.metadatamanager.model.File file : asset.getDirectDescendantFiles()) {
			if (file.isOriginal()) {
				if (logger.isDebugEnabled()) {
					logger.debug(file.getURL());
				}
				File m3u8File = new File(file.getURL());
				String m3u8Folder = m3u8File.getParentFile().getParent();
				return m3u8Folder + File.separator + M3U8_FILE_NAME;
			}
		}
		return "";
	}

	/**
	 * Values keep the order of their lines in the file. A field name with no pattern yields an
	 * empty string.
	 */
	public String readM3u8FieldsToString(String filePath, String fieldName) throws IOException {
		List<String> lines = FileUtils.readLines(new File(filePath));
		List<String> vaules = new ArrayList<>();
		Pattern pattern = MATCHER_PATTERNS.get(fieldName);
		if (pattern != null) {
			for (String str : lines) {
				Matcher matcher = pattern.matcher(str);
				if (matcher.find()) {
					vaules.add(matcher.group(1));
				}
			}
		}
    	// For BANDWIDTH the last value found is dropped: lines with 800000, 1400000 and 2800000
    	// give "800000:1400000".
    	if (BANDWIDTH.equals(fieldName) && !vaules.isEmpty()) {
    		vaules.remove(vaules.size()-1);
    	}
		// An empty list joins to "", which the caller treats as nothing to write; the ":"
		// separator is the one CombineMetadataPairs splits on.
		return StringUtils.join(vaules.toArray(), SEPARATOR);
	}
}
