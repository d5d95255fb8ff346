/*
 * Increments version counters kept as title properties. "TITLE" is bumped on every run. Each
 * original asset is bumped when its current original file id differs from the id recorded for it
 * in LATEST_HISTORICAL_ASSET_FILE_IDS_PROPERTY. When that property is unset or empty, every
 * original asset is bumped. All reads and writes go through the title manager, and the rule always
 * reports the title as modified.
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
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

public class SetVersionForGuiUpdate implements CustomNormalizationRule {

	private final static Logger logger = new TitleWoContextLogger(Logger.getLogger(SetVersionForGuiUpdate.class));
	private static final String RULE_NAME = "SetVersionForGuiUpdate";
	private static final String LATEST_HISTORICAL_ASSET_FILE_IDS_PROPERTY = "LATEST_HISTORICAL_ASSET_FILE_IDS_PROPERTY";

	private final static String ASSET_ID_XPATH = "/Fields/Identifier/Id";
	private final static String VERSION_SUBFIX = ".Version";
	private final static String EXPECTED_VERSION_SUBFIX = ".ExpectedVersion";
	private final static String TITLE_VERSION_PREFIX = "TITLE";

	@Override
	public String getName(Locale locale) {
		return NameLookup.lookupValue(RULE_NAME, locale);
	}

	@Override
	public List<CustomRuleParameter> getParameters(Locale locale) {
		ArrayList<CustomRuleParameter> variables = new ArrayList<CustomRuleParameter>();
		return variables;
	}

	@Override
	public RuleResults runRule(Map<String, Object> parameters, Title title) {

		logger.info("Running rule: " + RULE_NAME + " for Title " + title.getId());

		RuleResults result = new RuleResults(title);
		
		// Maps asset id text to the recorded file id text; the map is empty when the property is
		// absent.
		Map<String, String> currentAssetIdAndFileId = getAssetIdAndCurrentFileIdMapping(title.getId());
		
		for (Asset processAsset : PrepackCommonUtil.getOriginalAssets(title)) {
			String processAssetId = getAssetFieldValue(processAsset, ASSET_ID_XPATH);
		
			// No file ids recorded yet: increase the version of every original asset.
			if (currentAssetIdAndFileId.size() == 0) {
				increaseVersionForUpdatedAsset(title.getId(), processAssetId);
				continue;
			}
			
			File originalFile = getOriginalFile(processAsset);
			
			// When the map is not empty, an asset with no recorded id or no original file is left
			// unbumped.
			String currentFileId = currentAssetIdAndFileId.get(processAssetId);
			// The id is compared as text, so the recorded value must be the plain decimal id.
			String latestFileId = originalFile != null ? Long.toString(originalFile.getId()).trim() : null;
			
			// The original file of the asset was replaced, so increase the asset version
			if (currentFileId != null && latestFileId != null && !currentFileId.equals(latestFileId)) {
				increaseVersionForUpdatedAsset(title.getId(), processAssetId);
			}
		}
		
		// The title version is increased on every run
		increaseVersionForUpdatedAsset(title.getId(), TITLE_VERSION_PREFIX);

		result.setModified(true);

		return result;
	}
	
	private Map<String, String> getAssetIdAndCurrentFileIdMapping(long titleId) {
		return stringToMap(titleId, LATEST_HISTORICAL_ASSET_FILE_IDS_PROPERTY);
	}

	private void increaseVersionForUpdatedAsset(long titleId, String assetVersionPrefix) {

		// ExpectedVersion is the only source of the counter. Both ExpectedVersion and Version are
		// set to it plus one, so any earlier Version is overwritten. For example, "4" becomes "5"
		// for both, and unset becomes "1". A non-numeric value makes parseInt throw
		// NumberFormatException.
		String expectedAssetVersion = getTitleManager().getProperty(titleId, assetVersionPrefix + EXPECTED_VERSION_SUBFIX);

		int version = 0;

		if (expectedAssetVersion != null && !expectedAssetVersion.isEmpty()) {
			version = Integer.parseInt(expectedAssetVersion);
		}

		version++;

		getTitleManager().setProperty(titleId, assetVersionPrefix + ".ExpectedVersion", String.valueOf(version));
		getTitleManager().setProperty(titleId, assetVersionPrefix + ".Version", String.valueOf(version));
	}
	
	private ITitleManager getTitleManager() {
		return TitleManagerHelper.getTitleManager();
	}
	
	private File getOriginalFile(Asset processAsset) {
		File originalFile = null;
		// Returns the first file flagged original in the asset's direct descendants, or null if
		// none is flagged.
		for (File file : processAsset.getDirectDescendantFiles()) {
			if (file.isOriginal()) {
				originalFile = file;
				break;
			}
		}
		return originalFile;
	}
	
	private String getAssetFieldValue(Asset asset, String fieldXpath) {
		Field field = asset.getFirstField(fieldXpath);
		return  field == null ? "" : field.getValue();
	}
	
	/**
	 * Parses a title property of the form "123 : 111; 456: 222; 789:333;" into a map.
	 */
	private Map<String, String> stringToMap(long titleId, String propName) {
		String propValue = getTitleManager().getProperty(titleId, propName);
		Map<String, String> result = new HashMap<String, String>();
		if (propValue == null || propValue.isEmpty()) {
			return result;
		}
		// Example: "123 : 111; 456: 222;" splits into "123 : 111" and "456: 222", giving {123=111,
		// 456=222}. The trailing empty piece is dropped by split, and a group without a colon is
		// skipped. In "1:2:3" only the first two parts are kept, so 1 maps to 2.
		String[] group = propValue.split("\\s*" + ";" + "\\s*");
		for (String g : group) {
			String[] segment = g.split("\\s*" + ":" + "\\s*");
			if (segment != null && segment.length > 1) {
				result.put(segment[0].trim(), segment[1].trim());
			}
		}
		return result;
	}
}
