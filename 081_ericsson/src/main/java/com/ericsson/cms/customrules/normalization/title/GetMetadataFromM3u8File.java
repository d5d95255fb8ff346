/*
 * Fills a metadata field with one attribute read from an HLS master playlist. runRule resolves one
 * asset per comma-separated platform key. For each asset, setMetadataWithM3u8File locates
 * playout.m3u8 through getM3u8FilePath and reads it with readM3u8FieldsToString. The chosen
 * attribute's values from the #EXT-X-STREAM-INF lines are joined with colons and written to the
 * target field. An IOException on any asset becomes an IllegalStateException, which ends the rule.
 */
package com.ericsson.cms.customrules.normalization.title;

import com.ericsson.cms.customrules.NameLookup;
import com.ericsson.cms.prepack.common.PrepackCommonUtil;
import com.ericsson.cms.prepack.common.util.RemoteContentNASFileUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class GetMetadataFromM3u8File implements CustomNormalizationRule {
	public static final String RULE_NAME = "GetMetadataFromM3u8File";
	public static final org.apache.log4j.Logger logger = new TitleWoContextLogger(
			org.apache.log4j.Logger.getLogger(GetMetadataFromM3u8File.class));
	
	public static final String ASSET_PLATFORM_KEY = "assetPlatformKey";
	public static final String FROM_M3U8_FIELD = "m3u8Field";
	public static final String TO_MEDATADATA_FIELD_XPATH = "toMedatadataField";
	public static final String FIELD_XPATH_ASSET_ID = "/Fields/Identifier/Id";
	public static final String M3U8_FILE_NAME = "playout.m3u8";
	public static final String BANDWIDTH = "BANDWIDTH";
	public static final String RESOLUTION = "RESOLUTION";
	public static final String PROGRAM_ID = "PROGRAM-ID";
	public static final String CODECS = "CODECS";
	public static final String AUDIO = "AUDIO";
	public static final String VIDEO = "VIDEO";
	
	/**
	 * Keys are the accepted values of the m3u8Field parameter, and each pattern captures the
	 * attribute value in group 1. Any other name yields an empty string, so nothing is written.
	 */
	protected static final Map<String, Pattern> MATCHER_PATTERNS = new HashMap<String, Pattern>();
	static {
		MATCHER_PATTERNS.put(PROGRAM_ID, Pattern.compile("^#EXT-X-STREAM-INF:.*PROGRAM-ID=(\\d+).*"));
		// BANDWIDTH= must follow the tag's colon or a comma, so AVERAGE-BANDWIDTH=100 is not
		// taken, while BANDWIDTH=200 later on the same line is.
		MATCHER_PATTERNS.put(BANDWIDTH, Pattern.compile("^#EXT-X-STREAM-INF:(?:.*,)?BANDWIDTH=(\\d+).*"));
		MATCHER_PATTERNS.put(RESOLUTION, Pattern.compile("^#EXT-X-STREAM-INF:.*RESOLUTION=([\\dx]+).*"));
		// Quoted attributes capture the text inside the quotes up to the first closing quote;
		// CODECS="avc1.4d401f,mp4a.40.2" yields avc1.4d401f,mp4a.40.2.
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

		ruleParameters.add(new CustomRuleParameter(ASSET_PLATFORM_KEY, "Asset Platform Key",
				CustomRuleParameter.ParameterDataType.STRING));
		ruleParameters.add(new CustomRuleParameter(FROM_M3U8_FIELD, "M3U8 Field",
				CustomRuleParameter.ParameterDataType.STRING));
		ruleParameters.add(new CustomRuleParameter(TO_MEDATADATA_FIELD_XPATH, "To Metadata Field XPATH",
				CustomRuleParameter.ParameterDataType.STRING));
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
		
		// Unlike isEmpty, isBlank also treats a whitespace-only value as missing.
		if (StringUtils.isBlank(platformKey) || StringUtils.isBlank(m3u8Field) || StringUtils.isBlank(toMetadataFieldXpath)) {
			return result;
		}
		// Only the first asset found for each comma-separated platform key is used
		List<Asset> assets = new ArrayList<Asset>();
		// Keys are not trimmed, so "a, b" looks up " b". A key that finds no asset is skipped.
		for (String key : platformKey.split(",")) {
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

	private void setMetadataWithM3u8File(RuleResults result, String m3u8Field, String toMetadataFieldXpath, Asset asset) {
		try {
			String m3u8File = getM3u8FilePath(asset);
			logger.debug("m3u8 file: " + m3u8File);
			if (RemoteContentNASFileUtil.isFile(m3u8File)) {
				String strValue = readM3u8FieldsToString(m3u8File, m3u8Field);
				logger.debug("Read fields: " + strValue);
				// An empty string means nothing matched, and the field is left unchanged.
				if (!"".equals(strValue)) {
					asset.updateFieldValue(toMetadataFieldXpath, strValue);
					result.setModified(true);
				}
			} else {
				logger.warn(m3u8File + " m3u8 file missing for " + asset.getDisplayId());
			}
		} catch (IOException e) {
			logger.info(e.getMessage(), e);
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
	
	/**
	 * Uses only the first original file. For /nas/t/video/a.ts the result is /nas/t/playout.m3u8,
	 * and "" is returned when the asset has no original file.
	 */
	public String getM3u8FilePath(Asset asset) {
		for (File file : asset.getDirectDescendantFiles()) {
			if (file.isOriginal()) {
				if (logger.isDebugEnabled()) {
					logger.debug(file.getURL());
				}
				// The m3u8 file lives two directory levels above the original file
				String m3u8Folder = new java.io.File(file.getURL()).getParentFile().getParent();
				return m3u8Folder + java.io.File.separator + M3U8_FILE_NAME;
			}
		}
		return "";
	}
	
	public String readM3u8FieldsToString(String filePath, String fieldName) throws IOException {
		List<String> lines = null;
		String fileContent = RemoteContentNASFileUtil.getFileContent(filePath);
		// The whole file is loaded as a string, then split into lines through a stream read with
		// the platform default charset.
		InputStream in = IOUtils.toInputStream(fileContent);
		try {
		    lines = IOUtils.readLines(in, Charset.defaultCharset());
		} finally {
			IOUtils.closeQuietly(in);
		}
		List<String> vaules = new ArrayList<String>();
		Pattern pattern = MATCHER_PATTERNS.get(fieldName);
		if (pattern != null) {
		    for (String str : lines) {
			Matcher matcher = pattern.matcher(str);
			// The patterns are anchored with ^, so only lines starting with #EXT-X-STREAM-INF:
			// contribute a value, kept in file order.
			if (matcher.find()) {
			    vaules.add(matcher.group(1));
			}
		    }
		}
		
		// For BANDWIDTH the last value found is dropped: 800000, 1500000 and 3000000 give
		// "800000:1500000", and a single match gives "".
		if (BANDWIDTH.equals(fieldName) && !vaules.isEmpty()) {
			vaules.remove(vaules.size() - 1);
		}
		
		// Joins with a colon, and an empty list yields "".
		return StringUtils.join(vaules.toArray(), SEPARATOR);
	}
}
