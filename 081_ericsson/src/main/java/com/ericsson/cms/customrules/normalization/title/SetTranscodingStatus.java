/*
 * Advances the title asset's Transcode_Status from Pending to InProcess once any encrypted derived
 * asset exists for an asset flagged To_Be_Handled. It advances the status to Completed once every
 * such asset has one derived asset per PlatformList entry, and each of those has
 * Processing_Complete "true". A derived asset is found by joining the parent asset's platform key
 * with a platform name and looking the result up in a key-to-asset mapping built from the title.
 * The expected count and the lookup parse PlatformList the same way, so the two counts compare
 * like for like. Only the title asset is updated.
 */
package com.ericsson.cms.customrules.normalization.title;

import com.ericsson.cms.customrules.NameLookup;
import com.ericsson.cms.prepack.common.AssetPlatformKeyDecider;
import com.ericsson.cms.prepack.common.AssetPlatformKeyParser;
import com.ericsson.cms.prepack.common.PlatformKeyAssetMappingGenerator;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

public class SetTranscodingStatus implements CustomNormalizationRule {
	private static final String SET_TRANSCODING_STATUS = "SetTranscodingStatus";
	
	private static final String FIELD_XPATH_TO_BE_HANDLED = "/Fields/CustomFields/CustomField[@name=To_Be_Handled]/@value";
	private static final String FIELD_XPATH_ASSET_ID = "/Fields/Identifier/Id";
	
	private static final String TITLE_TRANSCODE_STATUS_FIELD = "/Fields/CustomFields/CustomField[@name=Transcode_Status]/@value";
	private static final String TITLE_TITLE_STATE_FIELD = "/Fields/CustomFields/CustomField[@name=Title_State]/@value";
	private static final String ENCRYPTED_TRANSCODE_STATUS_FIELD = "/Fields/CustomFields/CustomField[@name=Processing_Complete]/@value";
	private static final String PLATFORM_LIST_FIELD = "/Fields/CustomFields/CustomField[@name=PlatformList]/@value";
	private static final String[] TRANSCODE_STATUS_VALUES = { "Pending", "InProcess" };
	
	private static final String ORIGINAL = "ORIGINAL";
	private static final String TRANSCODE = "TRANSCODE";

	private final static Logger logger = new TitleWoContextLogger(Logger.getLogger(SetTranscodingStatus.class));
	
	@Override
	public String getName(Locale locale) {
		return NameLookup.lookupValue("SetTranscodingStatus", locale);
	}

	@Override
	public List<CustomRuleParameter> getParameters(Locale locale) {
		return new ArrayList<CustomRuleParameter>();
	}

	@Override
	public RuleResults runRule(Map<String, Object> parameters, Title title) {
		logger.info("Running rule: " + SET_TRANSCODING_STATUS + " for Title " + title.getId());
		RuleResults result = new RuleResults(title);
		// Only the first TITLE asset is read and updated; the null check covers a null element in
		// that position.
		Asset titleAsset = title.getAssets(AssetType.TITLE.name()).get(0);
		if (titleAsset == null) {
			return result;
		}
		
		List<Asset> tobeTranscodedAssets = getAssetsToBeTranscode(title);
		if (tobeTranscodedAssets.isEmpty()) {
			return result;
		}
		
		Field transcodeStatus = titleAsset.getFirstField(TITLE_TRANSCODE_STATUS_FIELD);
		Field titleState = titleAsset.getFirstField(TITLE_TITLE_STATE_FIELD);
		if (transcodeStatus == null || titleState == null) {
			return result;
		}
		
		String transcodeStatusVal = transcodeStatus.getValue();
		String titleStateVal = titleState.getValue();
		logger.info("Title id = " + title.getId() + ", " + "Transcode_Status = " + transcodeStatusVal + ", and Title_State = " + titleStateVal);
		// Only Pending or InProcess are acted on, so Completed or any other value stays untouched
		// and the rule reports no change.
		if (titleStateVal.isEmpty() || transcodeStatusVal.isEmpty() || !Arrays.asList(TRANSCODE_STATUS_VALUES).contains(transcodeStatusVal)) {
			logger.debug("Title id = " + title.getId() + ", " + "Transcode_Status update is NOT required");
			return result;
		}
		
		String newTranscodeStatus = "";
		// Starts true and is cleared by any handled asset whose derived count differs from its
		// platform count. An asset with no PlatformList gives 0 and 0, so it never clears the
		// flag.
		boolean transcodingStartedForAllPlatforms = true;
		boolean transcodingStartedForPartialPlatforms = false;
		for (Asset origAsset : tobeTranscodedAssets) {
			List<Asset> derivedAssets = getTranscodingGeneratedAssets(title, origAsset);
			int expectedAssetNumber = getExpectedDerivedAssetNumber(origAsset);
			
			logger.info("Title id = " + title.getId() + ", " + "Asset Id =" + 
			getAssetFieldValue(origAsset, FIELD_XPATH_ASSET_ID) + ", " + expectedAssetNumber + " platform defined, and " + 
			derivedAssets.size() + " corresponding Encrypted assets generated.");
			if (expectedAssetNumber != derivedAssets.size()) {
				transcodingStartedForAllPlatforms = false;
				logger.debug("Title id = " + title.getId() + ", " + "Asset Id =" + 
				getAssetFieldValue(origAsset, FIELD_XPATH_ASSET_ID) + " is missing corresponding Encrypted assets");
			}
			if (derivedAssets.isEmpty() == false)
				transcodingStartedForPartialPlatforms = true;
		}
		
		// Example: status Pending, one asset with PlatformList "A,B" and only the A asset found.
		// The status becomes InProcess, but the all-platforms flag is false, so it does not become
		// Completed.
		if (transcodingStartedForPartialPlatforms && transcodeStatusVal.equals("Pending")) {
			newTranscodeStatus = "InProcess";
			logger.info("Title id = " + title.getId() + ", " + "Setting Transcode_Status = " + newTranscodeStatus);
			titleAsset.updateFieldValue(TITLE_TRANSCODE_STATUS_FIELD, newTranscodeStatus);
			result.setModified(true);
		}
		
		// Runs after the InProcess step, so one run can move Pending through InProcess to
		// Completed. The value written last is Completed.
		if (transcodingStartedForAllPlatforms) {
			boolean processingDone = true;
			for (Asset origAsset : tobeTranscodedAssets) {
				// Lookups are repeated rather than reused from the first loop, so the mapping is
				// generated again for each platform.
				List<Asset> transcodingGeneratedAssets = getTranscodingGeneratedAssets(title, origAsset);
				for (Asset a : transcodingGeneratedAssets) {
					String processingComplete = getAssetFieldValue(a, ENCRYPTED_TRANSCODE_STATUS_FIELD);
					logger.info("Title id = " + title.getId() + ", " + "Asset Id =" + 
				    getAssetFieldValue(a, FIELD_XPATH_ASSET_ID) + ", " + "processing_complete = " + processingComplete);
					// Requires the exact lowercase "true". A missing field reads as "", so it
					// counts as not done and stops both loops.
					if (processingComplete.equals("true") == false) {
						processingDone = false;
						break;
					}	
				}
				if (processingDone == false)
					break;
			}
			
			if (processingDone) {
				newTranscodeStatus = "Completed";
				logger.info("Title id = " + title.getId() + ", " + "Setting Transcode_Status = " + newTranscodeStatus);
				titleAsset.updateFieldValue(TITLE_TRANSCODE_STATUS_FIELD, newTranscodeStatus);
				result.setModified(true);
			}
		}
		logger.info("Ran Custom normalization rule: " + SET_TRANSCODING_STATUS);
		return result;
	}
	
	private List<Asset> getAssetsToBeTranscode(Title title) {
		List<Asset> toBeTranscodeAssets = new ArrayList<Asset>();
		for (Asset asset : title.getAllAssets(false)) {
			String toBeHandled = null;
			Field field = null;
			
			// A missing To_Be_Handled field reads as "". The match against "true" ignores case.
			toBeHandled = (field = asset.getFirstField(FIELD_XPATH_TO_BE_HANDLED)) != null ? field.getValue() : "";
			if ("true".equalsIgnoreCase(toBeHandled)) {
				toBeTranscodeAssets.add(asset);
			}
		}
		return toBeTranscodeAssets;
	}
	
	private int getExpectedDerivedAssetNumber(Asset asset) {
		if (asset == null) {
			return 0;
		}
		String platformList = getAssetFieldValue(asset, PLATFORM_LIST_FIELD);
		if (platformList.isEmpty()) {
			return 0;
		}
		
		// The split trims spaces around commas, so "A , B,C" counts as 3 platforms; a blank entry
		// such as "A,,B" is not counted, matching the derived lookup, which skips it too.
		int count = 0;
		for (String platform : platformList.trim().split("\\s*" + "," + "\\s*")) {
			if (platform.isEmpty() == false) {
				count++;
			}
		}
		return count;
	}
	
	private List<Asset> getTranscodingGeneratedAssets(Title title, Asset origAsset) {
		long assetId = origAsset.getId();
		String platformListString = getAssetFieldValue(origAsset, PLATFORM_LIST_FIELD);
		// Same split as the counting method, so blank entries are skipped in both and the counts
		// line up.
		List<String> platformList = new ArrayList<String>(Arrays.asList(platformListString.trim().split("\\s*" + "," + "\\s*")));
		
		List<Asset> derivedAssets = new ArrayList<Asset>();
		String parentPlatformKey = null;
		for (String platform : platformList) {
			if (platform.isEmpty() == false) {
				parentPlatformKey = new AssetPlatformKeyDecider("-").decidePlatformKey(title, assetId);
				// Hyphens inside the platform name are replaced so they stay distinct from the "-"
				// separator given to the decider and the parser. For example, parent key "P" and
				// platform "HD-1" give "P-HD##@##1".
				String platformKey = parentPlatformKey + "-" + platform.replaceAll("-", "##@##");
				List<Asset> platformAssets = getAssetsByPlatformKey(title, platformKey);
				// Only a single unambiguous match counts. Zero or several matches leave that
				// platform unfound, which makes the counts differ.
				if (platformAssets != null && platformAssets.size() == 1) {
					derivedAssets.add(platformAssets.get(0));
				}
			}
		}
		return derivedAssets;
	}
	
	private List<Asset> getAssetsByPlatformKey(Title title, String platformKey) {
		// The whole mapping is rebuilt from the title on every call.
		Map<String, List<Asset>> platformKeyAssetMap = new PlatformKeyAssetMappingGenerator().getPlatformKeyAssetMapping(title);
		return platformKeyAssetMap.get(handleOldFormatPlatformKey(platformKey));
	}
	
	private String handleOldFormatPlatformKey(String platformKey) {
		// Removes any "-ORIGINAL" and "-TRANSCODE" segments before the key is normalised by the
		// parser. This lets keys that still carry these segments match the mapping.
		platformKey = platformKey.replaceAll("-" + ORIGINAL, "");
		platformKey = platformKey.replaceAll("-" + TRANSCODE, "");
		
		platformKey = new AssetPlatformKeyParser().parsePlatformKey(platformKey, "-");
		return platformKey;
	}
	
	private String getAssetFieldValue(Asset asset, String fieldXpath) {
		Field field = asset.getFirstField(fieldXpath);
		// A missing field gives "" instead of null, so callers can call isEmpty or equals
		// directly.
		return  field == null ? "" : field.getValue();
	}
}
