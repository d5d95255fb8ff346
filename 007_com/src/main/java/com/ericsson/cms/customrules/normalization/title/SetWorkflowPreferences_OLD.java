/*
 * Fills in workflow preference fields on a title's assets from a per-profile XML properties file:
 * QC requirement, status and test plan, platform lists, encryption settings, combine flags, file
 * rename and VOD asset id patterns. runRule picks the profile from the title asset's CP_Profile
 * field, or Default when that is unset, and loads or refreshes it into a static cache shared by
 * every instance. It then runs the movie, preview and encrypted-asset passes in that order. Most
 * fields are written only when empty; exceptions are the overwrite-by-config encryption path and
 * the force-targeting and combine flags. Every setting lookup reads the cache, so the profile must
 * be loaded before any getter runs.
 */
package com.ericsson.cms.customrules.normalization.title;

import com.ericsson.cms.customrules.NameLookup;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class SetWorkflowPreferences_OLD implements CustomNormalizationRule {

	private static final String SET_PREFERENCES = "SetWorkflowPreferences";
	/**
	 * Field paths read and written through Asset.getFirstField and updateFieldValue. CP_PROFILE is
	 * read only from the title asset and names the profile file to load.
	 */
	private static final String CP_PROFILE = "/Fields/CustomFields/CustomField[@name=CP_Profile]/@value";
	private static final String TITLE_REMOVE_ENCRYPTED_ASSETS = "/Fields/CustomFields/CustomField[@name=Remove_Encrypted_Assets]/@value";
	private static final String TITLE_REMOVE_ENCRYPTED_ASSETS_METHOD = "/Fields/CustomFields/CustomField[@name=Remove_Encrypted_Assets_Method]/@value";
	private static final String TITLE_FORCE_TARGETING = "/Fields/CustomFields/CustomField[@name=Force_Targeting]/@value";
	private static final String FIELD_PLATFORM = "/Fields/CustomFields/CustomField[@name=Platform]/@value";
	private static final String FIELD_QC_REQ = "/Fields/CustomFields/CustomField[@name=QC_Required]/@value";
	private static final String FIELD_COMBINE_REQ = "/Fields/CustomFields/CustomField[@name=Combine_Required]/@value";
	private static final String FIELD_ENCRYPTION_REQ = "/Fields/CustomFields/CustomField[@name=Encryption_Required]/@value";
	private static final String FIELD_QC_STATUS = "/Fields/CustomFields/CustomField[@name=QC_Status]/@value";
	private static final String FIELD_QC_FILE_FILTER = "/Fields/CustomFields/CustomField[@name=QcFileFilter]/@value";
	private static final String FIELD_TEST_PLAN_NAME = "/Fields/CustomFields/CustomField[@name=TestPlanName]/@value";
	private static final String FIELD_PLATFORM_LIST = "/Fields/CustomFields/CustomField[@name=PlatformList]/@value";
	private static final String FIELD_ENCRYPTION_METHOD = "/Fields/CustomFields/CustomField[@name=Encryption_Method]/@value";
	private static final String FIELD_ENCRYPTION_PARAMETER_LIST = "/Fields/CustomFields/CustomField[@name=Encryption_ParameterList]/@value";
	private static final String FIELD_NETWORK_ID = "/Fields/CustomFields/CustomField[@name=Network_Id]/@value";
	private static final String FIELD_CONTENTID_PATTERN = "/Fields/CustomFields/CustomField[@name=ContentId_Pattern]/@value";
	private static final String FIELD_VOD_ASSETID_PATTERN = "/Fields/CustomFields/CustomField[@name=VOD_AssetId_Pattern]/@value";
    /**
     * Unlike the custom fields, this is the asset's own encryption flag.
     * handleAssetEncryptedSetting uses it to seed Encryption_Required when that field is empty.
     */
    private static final String FIELD_ASSET_ENCRYPTED = "/Fields/Encryption/Value";
    /**
     * Set on encrypted assets. Its value ("movie", "preview" or "encrypted") picks which profile
     * keys drive QC, encryption and rename patterns.
     */
    private static final String ENCRYPTED_PARENT_ASSET_TYPE_FIELD = "/Fields/CustomFields/CustomField[@name=ParentAssetType]/@value";
    private static final String FILE_RENAME_PATTERN = "/Fields/CustomFields/CustomField[@name=File_Rename_Pattern]/@value";
    private static final String TTV_PLATFORM = "/Fields/CustomFields/CustomField[@name=Platform]/@value";
    /**
     * The source id of a derived asset is matched against the ASSET_ID of other assets in the
     * title. This is how the parent and grandparent walks below find their targets.
     */
    private static final String DERIVED_SOURCE_ID = "/Fields/Derived/SourceAssetId";
    private static final String ASSET_ID = "/Fields/Identifier/Id";

	/**
	 * A profile named P is read from the file P.xml inside this folder.
	 */
	private static final String PROFILE_FILE_FOLDER = "/opt/sysavio/cms/workflow/preferences/cp-profile";
	private static final String DEFAULT_PROFILE_NAME = "Default";

	private static final Logger logger = Logger.getLogger(SetWorkflowPreferences_OLD.class);

	/**
	 * Cache of loaded profiles keyed by profile name, static so it is shared across rule
	 * instances. Only loadPreferences writes to it; getSetting reads it.
	 */
	private static Map<String, Properties> profileProperties = new HashMap<String, Properties>();
	/**
	 * Modification time of each profile file as of its last load attempt. Its absence means the
	 * profile has never been loaded, or its first load failed.
	 */
	private static Map<String, Long> lastModifiedTimeMap = new HashMap<String, Long>();
	
	public SetWorkflowPreferences_OLD() {
	}
	
	/**
	 * Loads the preferences file into the profileProperties field so that
	 * the preferences are consistently available to all instances of subclasses.
	 */
	private void loadPreferences(String profileName) {
		// Throws before any file access if the name resolves outside the profile folder.
		String profileFilePath = getPropertiesFilePathForProfile(profileName);
		File f = new File(profileFilePath);
		// Checked before the cache, so a deleted file fails the rule even if its properties are
		// still cached.
		if (!f.exists()) {
			logger.error("There is no profile file found for the profile name: "+profileName);
			throw new RuntimeException("There is no profile file found for the profile name: "+profileName);
		}
		// A missing entry maps to -1, so any existing file (whose modification time is at least 0)
		// is read on the first call for that profile.
		long lastModifiedTime = (lastModifiedTimeMap.get(profileName) == null)?-1:lastModifiedTimeMap.get(profileName);
		// Reloads only when the file is newer than the recorded time; an equal time keeps the
		// cached properties.
		if (f.lastModified() > lastModifiedTime) {
			// The timestamp is recorded before parsing, so a file that fails to parse while earlier
			// properties for the profile are cached is not retried until its modification time
			// changes again.
			lastModifiedTimeMap.put(profileName, f.lastModified());
			logger.info("Reading the content processing preferences file - " + f.getPath());
			
			try {
				Properties newProps = new Properties();
				// Expects the java.util.Properties XML format, not the key=value text format.
				newProps.loadFromXML(new FileInputStream(f));
				// Replaces the whole Properties object for the profile, so a key removed from the
				// file also disappears from lookups.
				profileProperties.put(profileName, newProps);
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
				// If an earlier version is cached, the error is only logged and the old properties
				// stay in use. With nothing cached, the timestamp is dropped so the next call
				// retries, and the rule fails.
				if (!profileProperties.containsKey(profileName)) {
					lastModifiedTimeMap.remove(profileName);
					throw new RuntimeException("The profile file could not be read for the profile name: "+profileName, e);
				}
			}
			
			logger.info("Finished loading preferences " + f.getPath());
		}
	}
	
	/**
	 * Method to get the full path to the preferences file.
	 * Can be overriden in a subclass to override where this rule looks.
	 */
	protected String getPropertiesFilePathForProfile(String profileName) {
		// For example, profile "Gold" gives "<folder>/Gold.xml". A name such as "../x" produces a
		// path that the canonical check below rejects.
		String path = PROFILE_FILE_FOLDER + "/" + profileName + ".xml";
		// The comparison uses canonical paths, so ".." segments and symbolic links are resolved
		// before checking containment.
		if (!isInsideFolder(new File(PROFILE_FILE_FOLDER), new File(path))) {
			logger.error("The profile name does not refer to a file in the profile folder: " + profileName);
			throw new RuntimeException("The profile name does not refer to a file in the profile folder: " + profileName);
		}
		return path;
	}

	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath();
			// The trailing separator keeps a sibling folder that shares the prefix from passing.
			// For example, ".../cp-profile2/a.xml" does not start with ".../cp-profile/".
			if (!base.endsWith(File.separator))
				base = base + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			return false;
		}
	}
	
	@Override
	public String getName(Locale locale) {
		// The display name is a localized lookup keyed by SET_PREFERENCES.
		return NameLookup.lookupValue(SET_PREFERENCES, locale);
	}
	
	@Override
	public List<CustomRuleParameter> getParameters(Locale locale) {
		// The rule takes no parameters, so a new empty list is returned on each call.
		return new ArrayList<CustomRuleParameter>();
	}
	
	@Override
	public RuleResults runRule(Map<String,Object> parameters, Title title) {
		logger.info("Running rule: SetWorkflowPreferences for Title "+ title.getId());
		RuleResults result = new RuleResults(title);

		// Only the first TITLE asset is consulted. Without one, the result is returned unmodified
		// and no profile is loaded.
		List<Asset> titleAssets = title.getAssets(AssetType.TITLE.name());
		Asset titleAsset = titleAssets.isEmpty() ? null : titleAssets.get(0);
		if (titleAsset == null)
			return result;
		
		//Fall back to the default profile if no profile has been set on the asset
		String profileName;
		Field cpProfileField = titleAsset.getFirstField(CP_PROFILE);
		// A missing field and an empty value are treated alike, and both select the Default
		// profile.
		if (cpProfileField == null || cpProfileField.getValue().isEmpty()) {
			logger.info("CP Profile is not set, use the Default profile.");
			profileName = DEFAULT_PROFILE_NAME;
		} else
			profileName = cpProfileField.getValue();
		
		// Must run before the three passes, because getSetting dereferences the cached Properties
		// for this profile directly. A missing or, on first load, unreadable file throws here and
		// aborts the rule.
		loadPreferences(profileName);

		// Each pass sets the result's modified flag on its own; none of them clears it.
		setMoviePreferences(title, result, titleAsset, profileName);
		logger.debug("Title id = " + title.getId() + ", Done setting movie preferences");
		
		setPreviewPreferences(title, result, profileName);
		logger.debug("Title id = " + title.getId() + ", Done setting preview preferences");
		
		setEncryptionPreferences(title, result, profileName);		
		logger.info("Ran Custom normalization rule: SetWorkflowPreferences for Title "+ title.getId());
		return result;
	}

	/**
	 * Writes title-level targeting and encrypted-asset removal fields, then per-movie QC, platform
	 * list, VOD pattern, encryption and combine fields. A local flag collects most changes, but
	 * the VOD pattern writes go straight to the result.
	 */
	protected void setMoviePreferences(Title title, RuleResults result, Asset titleAsset, String profileName){
		boolean modified = false;
		Field f = null;
		
		String val = "";
		List<Asset> assetList = null;
		Asset	movieAsset;

		//Title level
		//remove title level encrypted assets
		titleAsset.updateFieldValue(TITLE_FORCE_TARGETING, String.valueOf(isForceTargeting(profileName)));
		// f is reassigned inside each conditional expression; a missing field reads as the empty
		// string.
		String removeEncryptedAssets = ((f = titleAsset.getFirstField(TITLE_REMOVE_ENCRYPTED_ASSETS)) != null)?f.getValue():"";
		String removeEncryptedAssetsMethod = ((f = titleAsset.getFirstField(TITLE_REMOVE_ENCRYPTED_ASSETS_METHOD)) != null)?f.getValue():"";
		// An empty flag is decided by the profile. The removal method is written only when the
		// profile says true, and defaults to "UNNECESSARY" if the profile has no method key.
		if (removeEncryptedAssets.isEmpty()) {
     		if (isRemoveEncryptedAssets(profileName)) {
				titleAsset.updateFieldValue(TITLE_REMOVE_ENCRYPTED_ASSETS, "true");
				titleAsset.updateFieldValue(TITLE_REMOVE_ENCRYPTED_ASSETS_METHOD, getRemoveAssetsEncryptedMethod(profileName));
			} else {
				titleAsset.updateFieldValue(TITLE_REMOVE_ENCRYPTED_ASSETS, "false");
			}
     		modified = true;
		} else if (removeEncryptedAssets.equals("true") && removeEncryptedAssetsMethod.isEmpty()){
			titleAsset.updateFieldValue(TITLE_REMOVE_ENCRYPTED_ASSETS_METHOD, getRemoveAssetsEncryptedMethod(profileName));
			modified = true;
		}
		//Movie level
		logger.debug("Title id = " + title.getId() + ", Setting Movie preferences");
		// Declared outside the loop but reassigned for each movie before use.
		String strPlatforms = null;
		assetList = title.getAssets(AssetType.MOVIE.name());
		for (Asset m: assetList) {
			movieAsset = m;

			// An empty platform selects the generic movie.qc key and enables the combine decision
			// below.
			String platform = ((f = movieAsset.getFirstField(FIELD_PLATFORM)) != null)?f.getValue():"";
			val = ((f = movieAsset.getFirstField(FIELD_QC_REQ)) != null)?f.getValue():"";
			String qcStatus = ((f = movieAsset.getFirstField(FIELD_QC_STATUS)) != null)?f.getValue():"";
			// QC fields are computed only when QC_Required is empty. An existing value, even
			// "false", keeps the current status and test plan.
			if (val.isEmpty()){
				boolean qcReqConf = isMovieQcSet(profileName, platform);
				logger.debug("Title id = " + title.getId() + ", Setting Movie QC = " + String.valueOf(qcReqConf) + ", testPlan = " + getSetting(profileName, "movie.testplan"));
				movieAsset.updateFieldValue(FIELD_QC_REQ, String.valueOf(qcReqConf));
				// If QC is required and the asset already has status "Pending" or "Fail", it
				// becomes "Fail". If QC is required with any other prior status, it becomes
				// "Pending". If QC is not required, it becomes "No Qc".
				if (qcReqConf && ("Fail".equals(qcStatus) || "Pending".equals(qcStatus))){
					movieAsset.updateFieldValue(FIELD_QC_STATUS, "Fail");
				}
				else if (qcReqConf){
					movieAsset.updateFieldValue(FIELD_QC_STATUS, "Pending");
				}
				else {
					movieAsset.updateFieldValue(FIELD_QC_STATUS, "No Qc");
				}
				
				// Written even when QC is not required. It is the empty string if the profile has
				// no movie.testplan key.
				movieAsset.updateFieldValue(FIELD_TEST_PLAN_NAME, getSetting(profileName, "movie.testplan"));
				modified = true;
			}
			val = ((f = movieAsset.getFirstField(FIELD_PLATFORM_LIST)) != null)?f.getValue():"";

			logger.debug("Title id = " + title.getId() + ", Movie PlatformList = " + val);
			// Counted as modified even when the profile has no platform list and nothing is
			// written.
			if (val.isEmpty()) {
				
				if (!(strPlatforms = getSetting(profileName, "movie.platformList")).isEmpty()) {
					logger.debug("Title id = " + title.getId() + ", Setting Movie PlatformList = " + strPlatforms);
					movieAsset.updateFieldValue(FIELD_PLATFORM_LIST, strPlatforms);
				}
				modified = true;
			}
			//VOD asset id pattern
			if (setVODAssetIdPattern(profileName, movieAsset, title))
				result.setModified(true);
			
			// Movie-level profile values are resolved here and passed in.
			// handleAssetEncryptedSetting decides which of them land on the asset.
			boolean isModifiedForEncryption =	handleAssetEncryptedSetting(
					title, 
					movieAsset, 
					isMovieEncryptionOverwriteByConfig(profileName), 
					isMovieEncryptionSet(profileName), 
					getEncryptionMethod(profileName, "movie"), 
					getEncryptionParaList(profileName, "movie"), 
					getNetworkId(profileName, "movie"), 
					getContentIdPattern(profileName, "movie"), 
					"movie");
			if (isModifiedForEncryption) {
				modified = true;
			}
			//Check for combining movies
			if (platform.equals("")) {
				if (isMovieCombineSet(profileName))
					movieAsset.updateFieldValue(FIELD_COMBINE_REQ, "true");
				else
					movieAsset.updateFieldValue(FIELD_COMBINE_REQ, "false");
			}
		}
		// The flag is only ever set to true here. This keeps any true already set on the result by
		// the VOD pattern calls.
		if (modified)
			result.setModified(modified);
	}
	
	/**
	 * Same per-asset steps as the movie pass, using preview.* keys and setting the result flag
	 * directly. It writes no title-level fields.
	 */
	protected void setPreviewPreferences(Title title, RuleResults result, String profileName){
		List<Asset> assetList = title.getAssets(AssetType.PREVIEW.name());
		Asset	previewAsset;
		for(Asset p: assetList){
			previewAsset = p;
			Field f;
			
			String platform = ((f = previewAsset.getFirstField(FIELD_PLATFORM)) != null)?f.getValue():"";
			String val = ((f = previewAsset.getFirstField(FIELD_QC_REQ)) != null)?f.getValue():"";
			String qcStatus = ((f = previewAsset.getFirstField(FIELD_QC_STATUS)) != null)?f.getValue():"";
			// Same QC status rules as for movies: a prior "Pending" or "Fail" becomes "Fail" when
			// QC is required.
			if (val.isEmpty()){
				boolean qcReqConf = isPreviewQcSet(profileName, platform);
				logger.debug("Title id = " + title.getId() + ", Setting Preview QC = " + String.valueOf(qcReqConf) + ", testPlan = " + getSetting(profileName, "preview.testplan"));
				previewAsset.updateFieldValue(FIELD_QC_REQ, String.valueOf(qcReqConf));
				if (qcReqConf && ("Fail".equals(qcStatus) || "Pending".equals(qcStatus))){
					previewAsset.updateFieldValue(FIELD_QC_STATUS, "Fail");
				}
				else if (qcReqConf){
					previewAsset.updateFieldValue(FIELD_QC_STATUS, "Pending");
				}
				else {
					previewAsset.updateFieldValue(FIELD_QC_STATUS, "No Qc");
				}
				
				previewAsset.updateFieldValue(FIELD_TEST_PLAN_NAME, getSetting(profileName, "preview.testplan"));
				result.setModified(true);
			}
			val = ((f = previewAsset.getFirstField(FIELD_PLATFORM_LIST)) != null)?f.getValue():"";
			// As with movies, this counts as a modification even when preview.platformList is
			// missing and nothing is written.
			if (val.isEmpty()) {
				//set the preview platform list from the profile
				String strPlatforms;
				if (!(strPlatforms = getSetting(profileName, "preview.platformList")).isEmpty()) {
					logger.debug("Title id = " + title.getId() + ", Setting Preview PlatformList = " + strPlatforms);
					previewAsset.updateFieldValue(FIELD_PLATFORM_LIST, strPlatforms);
				}
				result.setModified(true);
			}
			//VOD asset id pattern
			if (setVODAssetIdPattern(profileName, previewAsset, title))
				result.setModified(true);
			// The preview branch of the encryption keys uses the preview.* prefix, with fallback
			// to default.* for the method, parameter list, network id and content id pattern.
			boolean isModifiedForEncryption = 
					handleAssetEncryptedSetting(
							title, 
							previewAsset, 
							isPreviewEncryptionOverwriteByConfig(profileName), 
							isPreviewEncryptionSet(profileName), 
							getEncryptionMethod(profileName, "preview"), 
							getEncryptionParaList(profileName, "preview"), 
							getNetworkId(profileName, "preview"), 
							getContentIdPattern(profileName, "preview"), 
							"preview");
			if (isModifiedForEncryption) {
				result.setModified(true);
			}
			//check for combining previews
			if (platform.equals("")) {
				if (isPreviewCombineSet(profileName))
					previewAsset.updateFieldValue(FIELD_COMBINE_REQ, "true");
				else
					previewAsset.updateFieldValue(FIELD_COMBINE_REQ, "false");
			}
		}
	}

	/**
	 * Sets the file rename pattern, VOD asset id pattern, QC and encryption
	 * settings of each encrypted asset based on the preference file.
	 */
	protected void setEncryptionPreferences(Title title, RuleResults result, String profileName){
		// Encrypted assets get their settings from keys built from their parent type and platform,
		// not from fixed movie or preview keys.
		List<Asset> encryptedAssets = title.getAssets(AssetType.ENCRYPTED.name());
		logger.debug("Title id = " + title.getId() + ", # of encrypted assets = " + encryptedAssets.size());

		if (encryptedAssets.size() > 0) {

			String platform = "";
			String parentAssetType = "";
			String qcReq = "";
			
			for (Asset a : encryptedAssets) {
				Field f;
				
				// These locals are declared outside the loop but reassigned for each asset, so
				// nothing carries over between assets.
				platform = ((f = a.getFirstField(FIELD_PLATFORM)) != null)?f.getValue():"";
				
				parentAssetType = ((f = a.getFirstField(ENCRYPTED_PARENT_ASSET_TYPE_FIELD)) != null)?f.getValue():"";
				qcReq = ((f = a.getFirstField(FIELD_QC_REQ)) != null)?f.getValue():"";
				
				// Captured before any writes, so an existing rename pattern is kept. Writing a new
				// pattern does not mark the result modified.
				String originPattern = ((f = a.getFirstField(FILE_RENAME_PATTERN)) != null)?f.getValue():"";

				if (setVODAssetIdPattern(profileName, a, title))
					result.setModified(true);
				// Always resolved, even when an existing pattern means it will not be written.
				String pattern = getFileRenamePattern(platform, parentAssetType, a, title, profileName);
				if (originPattern.isEmpty())
					a.updateFieldValue(FILE_RENAME_PATTERN, pattern);
				
				//Set QC and encryption settings for assets with a platform and parent asset type
				if (!platform.isEmpty() && !parentAssetType.isEmpty()) {
					// For example, parent type "movie" and platform "web" give the keys
					// "movie.web.qc", "movie.web.testplan" and "movie.web.qc.file.filter".
					String qcPrefix = parentAssetType + "." + platform;
					boolean qcReqConf_b = isAssetQcSet(profileName, qcPrefix);
					String qcReqConf_s = String.valueOf(qcReqConf_b);
					String testPlan = getSetting(profileName,qcPrefix + ".testplan");
					String qcFileFilter = getSetting(profileName,qcPrefix + ".qc.file.filter");

					// As in the other passes, an existing QC_Required value leaves status, test
					// plan and file filter unchanged.
					if (qcReq.isEmpty()) {
						if (logger.isDebugEnabled())
							logger.debug("Title id = " + title.getId() + ", Asset Id =" + a.getId() + ", assetType = <"+ parentAssetType + "-" + platform + ">, doQC = "+ qcReqConf_s + " TestPlan = " + testPlan +" qcFileFilter:"+qcFileFilter);
						a.updateFieldValue(FIELD_QC_REQ, qcReqConf_s);
						String qcStatus = ((f = a.getFirstField(FIELD_QC_STATUS)) != null)?f.getValue():"";

						// The same status rules as for movies and previews.
						if (qcReqConf_b && ("Fail".equals(qcStatus) || "Pending".equals(qcStatus))) {
							a.updateFieldValue(FIELD_QC_STATUS, "Fail");
						}
						else if (qcReqConf_b) {
							a.updateFieldValue(FIELD_QC_STATUS, "Pending");
						}
						else{
							a.updateFieldValue(FIELD_QC_STATUS, "No Qc");
						}
						a.updateFieldValue(FIELD_TEST_PLAN_NAME, testPlan);
						a.updateFieldValue(FIELD_QC_FILE_FILTER, qcFileFilter);

						// Re-read only to log the status that was just written.
						qcStatus = ((f = a.getFirstField(FIELD_QC_STATUS)) != null)?f.getValue():"";
						if (logger.isDebugEnabled())
							logger.debug("Title id = " + title.getId() + ", Asset Id =" + a.getId() + ", assetType = <"+ parentAssetType + "-" + platform + ">, Qc Status = "+ qcStatus + " TestPlan = " + testPlan +" qcFileFilter:"+qcFileFilter);

						result.setModified(true);
					}
					
					// Key layouts depend on the parent type. For "movie", keys are
					// "<platform>.encryption", and so on. For "preview", keys are
					// "preview.<platform>.encryption". Other types read false for encryption and
					// default.* for the rest. The final argument is only a label for logging.
					if (
						handleAssetEncryptedSetting(						
							title, 
							a, 
							isEncryptedEncryptionOverwriteByConfig(profileName), 
							isAssetEncryptionSet(profileName, platform, parentAssetType), 
							getAssetEncryptionMethod(profileName, platform, parentAssetType), 
							getAssetEncryptionParaList(profileName, platform, parentAssetType), 
							getAssetNetworkId(profileName, platform, parentAssetType), 
							getAssetContentIdPattern(profileName, platform, parentAssetType), 
							platform
						)
					) {
						result.setModified(true);
					}
				}
			}
		}
	}
	
	/**
	 * Returns true when any encryption field was written. Config overwrites Encryption_Required
	 * only if the flag allows it and the field was empty on entry. Otherwise, a "true" requirement
	 * has its empty parameter fields filled from the given values.
	 */
	protected boolean handleAssetEncryptedSetting(Title title, Asset asset, boolean isEncryptionSettingOverwriteByConfig, boolean isAssetEncryptionSet, String encryptionMethod, String encryptionParaList, String netWorkId, String contentIdPattern, String assetType) {

		boolean modified = false;
		Field f = null;
		
		String assetEncryptedValue = "";
		String encryptionRequiredValue = "";
	    assetEncryptedValue = ((f = asset.getFirstField(FIELD_ASSET_ENCRYPTED)) != null)?f.getValue():"";
	    encryptionRequiredValue = ((f = asset.getFirstField(FIELD_ENCRYPTION_REQ)) != null)?f.getValue():"";
	    
	    logger.debug("Title id = " + title.getId() + ", " + assetType + " Asset Encrypted Flag = <"+assetEncryptedValue+"> and Encryption Required Flag = <"+encryptionRequiredValue+"> and "+assetType+".encryption = <" + isAssetEncryptionSet+"> and "+assetType+".encryption.overwritebyconfig = <" + isEncryptionSettingOverwriteByConfig+">");

	    // A value already on the asset always wins over the overwrite flag.
	    if (!encryptionRequiredValue.isEmpty())
	    	isEncryptionSettingOverwriteByConfig = false;
	    
	    // Seeds the requirement from the asset's own encryption flag. The overwrite flag was
	    // decided from the original empty value, so with overwrite on, the profile still replaces
	    // the seeded value just below.
	    if (encryptionRequiredValue.isEmpty() && !assetEncryptedValue.isEmpty()) {
	    	asset.updateFieldValue(FIELD_ENCRYPTION_REQ, assetEncryptedValue);
	    	encryptionRequiredValue = assetEncryptedValue;
	    	modified = true;
	    }
    	// For example, with config encryption true and an empty asset, Encryption_Required becomes
    	// "true" and the encrypted flag is set. All four parameter fields are then overwritten,
    	// even with empty values. With config false, only the requirement is written and the
    	// parameters are left as they are.
    	if (isEncryptionSettingOverwriteByConfig || encryptionRequiredValue.isEmpty()) {
    		logger.debug("Title id = " + title.getId() + ", Setting " + assetType + " Encryption Required = " + isAssetEncryptionSet);
    		asset.updateFieldValue(FIELD_ENCRYPTION_REQ, String.valueOf(isAssetEncryptionSet));
    		if (isAssetEncryptionSet) {
    			if (assetEncryptedValue.isEmpty()) {
    				asset.updateFieldValue(FIELD_ASSET_ENCRYPTED, String.valueOf(isAssetEncryptionSet));
    			}
    			asset.updateFieldValue(FIELD_ENCRYPTION_METHOD, encryptionMethod);
    			asset.updateFieldValue(FIELD_ENCRYPTION_PARAMETER_LIST, encryptionParaList);
    			asset.updateFieldValue(FIELD_NETWORK_ID, netWorkId);
    			asset.updateFieldValue(FIELD_CONTENTID_PATTERN, contentIdPattern);

    		}
    		modified = true;
    	}
    	// Read after any writes above, so the fill-only step below sees the current values.
    	String encryptionMethodMeta = ((f = asset.getFirstField(FIELD_ENCRYPTION_METHOD)) != null)?f.getValue():"";
    	String encryptionParaListMeta = ((f = asset.getFirstField(FIELD_ENCRYPTION_PARAMETER_LIST)) != null)?f.getValue():"";
    	String networkId = ((f = asset.getFirstField(FIELD_NETWORK_ID)) != null)?f.getValue():"";
    	String contentIdMeta = ((f = asset.getFirstField(FIELD_CONTENTID_PATTERN)) != null)?f.getValue():"";
		// Fill-only path. For example, an asset with Encryption_Required "true", an empty method
		// and an existing network id gets the profile's method and keeps its network id.
		if (!isEncryptionSettingOverwriteByConfig && ("true".equals(encryptionRequiredValue))) {
	    	if (encryptionMethodMeta.isEmpty()) {
	    		asset.updateFieldValue(FIELD_ENCRYPTION_METHOD, encryptionMethod);
	    		modified = true;
	    	}
	    	
	    	if (encryptionParaListMeta.isEmpty()) {
	    		asset.updateFieldValue(FIELD_ENCRYPTION_PARAMETER_LIST, encryptionParaList);
	    		modified = true;
	    	}
	    	if (networkId.isEmpty()) {
	    		asset.updateFieldValue(FIELD_NETWORK_ID, netWorkId);
	    		modified = true;
	    	}
	    	if (contentIdMeta.isEmpty()) {
	    		asset.updateFieldValue(FIELD_CONTENTID_PATTERN, contentIdPattern);
	    		modified = true;
	    	}
		}
		
		// A write of an unchanged value still counts as a modification.
		return modified;
	}
	/**
	 * Writes the profile's VOD asset id pattern only when the field is empty. If the profile has
	 * no matching key, the empty string is written and a modification is still reported.
	 */
	private boolean setVODAssetIdPattern(String profileName, Asset asset, Title title){

		boolean modified = false;
		Field f = null;
		String vodAssetIdMeta = ((f = asset.getFirstField(FIELD_VOD_ASSETID_PATTERN)) != null)?f.getValue():"";
		// The key prefix follows the asset's derivation chain (see
		// buildEncryptionConfigurationPrefix). For example, a top-level movie reads
		// "movie.VOD.assetId.pattern".
		String vodAssetIdPattern = getAssetVodAssetIdPattern(profileName, asset, title); 
		
    	if (vodAssetIdMeta.isEmpty()) {
    		asset.updateFieldValue(FIELD_VOD_ASSETID_PATTERN, vodAssetIdPattern);
    		modified = true;
    	}
    	return modified;

	}
	
	/************ get preference functions ****************/

	private boolean isForceTargeting(String profileName) {
		// Boolean settings in this block are case-insensitive "true" matches. A missing key reads
		// as the empty string, which gives false.
		return "true".compareToIgnoreCase(getSetting(profileName, "force.targeting")) == 0 ? true : false;
	}

	private boolean isRemoveEncryptedAssets(String profileName) {
		return "true".compareToIgnoreCase(getSetting(profileName, "remove.encrypted.assets")) == 0 ? true : false;
	}
	
	/**
	 * With a platform set, only the platform key is read. For example, platform "web" with no
	 * movie.web.qc key gives false, even if movie.qc is true.
	 */
	private boolean isMovieQcSet(String profileName, String platform) {
		String val = null;
		if (platform != null && !platform.equals("")) {
			if ((val = getSetting(profileName, "movie." + platform + ".qc")) != null && "true".compareToIgnoreCase(val) == 0)
				return true;
		} else {
			if ((val = getSetting(profileName, "movie.qc")) != null && "true".compareToIgnoreCase(val) == 0)
				return true;
		}
		return false;
	}
	/**
	 * The combine flag has one key per asset kind, with no per-platform variant.
	 */
	private boolean isMovieCombineSet(String profileName) {

		String val = null;
		if ((val = getSetting(profileName, "movie.combine")) != null && "true".compareToIgnoreCase(val) == 0)
			return true;
		return false;
	}
	private boolean isPreviewCombineSet(String profileName) {

		String val = null;
		if ((val = getSetting(profileName, "preview.combine")) != null && "true".compareToIgnoreCase(val) == 0)
			return true;
		return false;
	}
	/**
	 * Same lookup as the movie QC check: a platform-specific key with no fallback to preview.qc.
	 */
	private boolean isPreviewQcSet(String profileName, String platform) {
		String val = null;
		if (platform != null && !platform.equals("")) {
			if ((val = getSetting(profileName, "preview." + platform + ".qc")) != null && "true".compareToIgnoreCase(val) == 0)
				return true;
		} else {
			if ((val = getSetting(profileName, "preview.qc")) != null && "true".compareToIgnoreCase(val) == 0)
				return true;
		}
		return false;
	}

	/**
	 * The prefix is "<parentType>.<platform>", as built in setEncryptionPreferences.
	 */
	private boolean isAssetQcSet(String profileName, String prefix) {

		return "true".compareToIgnoreCase(getSetting(profileName, prefix + ".qc")) == 0 ? true : false;
	}
	
	private boolean isMovieEncryptionSet(String profileName) {
		return "true".compareToIgnoreCase(getSetting(profileName, "movie.encryption")) == 0 ? true : false;
	}

	private boolean isMovieEncryptionOverwriteByConfig(String profileName) {
		return "true".compareToIgnoreCase(getSetting(profileName, "movie.encryption.overwritebyconfig")) == 0 ? true : false;
	}

	private boolean isPreviewEncryptionSet(String profileName) {
		return "true".compareToIgnoreCase(getSetting(profileName, "preview.encryption")) == 0 ? true : false;
	}

	private boolean isPreviewEncryptionOverwriteByConfig(String profileName) {
		return "true".compareToIgnoreCase(getSetting(profileName, "preview.encryption.overwritebyconfig")) == 0 ? true : false;
	}
	
	/**
	 * For example, "movie" with platform "web" reads "web.encryption", and "preview" with platform
	 * "web" reads "preview.web.encryption". Any other asset type gives false.
	 */
	private boolean isAssetEncryptionSet(String profileName, String platform, String assetType) {
		if ("movie".compareToIgnoreCase(assetType) == 0)
			return "true".compareToIgnoreCase(getSetting(profileName, platform+".encryption")) == 0 ? true : false;
		else if ("preview".compareToIgnoreCase(assetType) == 0)
			return "true".compareToIgnoreCase(getSetting(profileName, assetType + "." + platform+".encryption")) == 0 ? true : false;
		return false;
	}
	
	/**
	 * A single flag governs overwriting for every encrypted asset, whatever its parent type.
	 */
	private boolean isEncryptedEncryptionOverwriteByConfig(String profileName) {
		return "true".compareToIgnoreCase(getSetting(profileName, "encrypted.encryption.overwritebyconfig")) == 0 ? true : false;
	}
	
	/**
	 * Falls back to the literal "UNNECESSARY" when the profile has no method key.
	 */
	private String getRemoveAssetsEncryptedMethod(String profileName) {
		String val = getSetting(profileName, "remove.encrypted.assets.method");
		if (val.isEmpty()) val = "UNNECESSARY";
		return val;
	}
	
	/**
	 * The prefix is "movie" or "preview". A missing or empty key falls back to
	 * default.encryption.method.
	 */
	private String getEncryptionMethod(String profileName, String prefix) {
		String val = getSetting(profileName,prefix+".encryption.method");
		if (val.isEmpty()) val = getSetting(profileName,"default.encryption.method");
		return val;
	}

	/**
	 * For example, "movie" with "web" reads "web.encryption.method", and "preview" with "web"
	 * reads "preview.web.encryption.method". Other types and empty results both use the default
	 * key.
	 */
	private String getAssetEncryptionMethod(String profileName, String platform, String assetType) {

		String val = new String();
		if (assetType.equalsIgnoreCase("movie"))
			val = getSetting(profileName,platform + ".encryption.method");
		else if (assetType.equalsIgnoreCase("preview"))
			val = getSetting(profileName,assetType+"."+ platform + ".encryption.method");
		else
			val = getSetting(profileName, "default.encryption.method");
		if (val.isEmpty())
			val = getSetting(profileName, "default.encryption.method");
		return val;
	}

	/**
	 * Same fallback scheme as the method lookup, using the parameterList keys.
	 */
	private String getEncryptionParaList(String profileName, String prefix) {
		String val = getSetting(profileName, prefix+".encryption.parameterList");
		if (val.isEmpty()) val = getSetting(profileName,"default.encryption.parameterList");
		return val;
	}

	/**
	 * The same movie, preview and default branching as getAssetEncryptionMethod.
	 */
	private String getAssetEncryptionParaList(String profileName, String platform, String assetType) {

		String val = new String();
		if (assetType.equalsIgnoreCase("movie"))
			val = getSetting(profileName,  platform + ".encryption.parameterList");
		else if (assetType.equalsIgnoreCase("preview"))
			val = getSetting(profileName, assetType + "." + platform + ".encryption.parameterList");
		else
			val = getSetting(profileName, "default.encryption.parameterList");
		
		if (val.isEmpty())
			val = getSetting(profileName, "default.encryption.parameterList");
		return val;
	}

	/**
	 * Reads "<prefix>.networkId", falling back to default.networkId.
	 */
	private String getNetworkId(String profileName, String prefix) {
		String val = getSetting(profileName, prefix+".networkId");
		if (val.isEmpty()) val = getSetting(profileName,"default.networkId");
		return val;
	}
	/**
	 * The same branching; an empty per-platform value falls back to default.networkId.
	 */
	private String getAssetNetworkId(String profileName, String platform, String assetType) {

		String val = new String();
		if (assetType.equalsIgnoreCase("movie"))
			val = getSetting(profileName, platform + ".networkId");
		else if (assetType.equalsIgnoreCase("preview"))
			val = getSetting(profileName, assetType + "." + platform + ".networkId");
		else
			val = getSetting(profileName, "default.networkId");
		
		if (val.isEmpty())
			val = getSetting(profileName, "default.networkId");
		return val;
	}

	/**
	 * Reads "<prefix>.contentId.pattern", falling back to default.contentId.pattern, which may
	 * also be empty.
	 */
	private String getContentIdPattern(String profileName, String prefix) {
		String val = getSetting(profileName, prefix+".contentId.pattern");
		if (val.isEmpty()) val = getSetting(profileName, "default.contentId.pattern");
		return val;
	}
	
	/**
	 * The same branching as the other per-asset lookups, falling back to
	 * default.contentId.pattern.
	 */
	private String getAssetContentIdPattern(String profileName, String platform, String assetType) {

		String val = new String();
		if (assetType.equalsIgnoreCase("movie"))
			val = getSetting(profileName,  platform + ".contentId.pattern");
		else if (assetType.equalsIgnoreCase("preview"))
			val = getSetting(profileName, assetType + "." + platform + ".contentId.pattern");
		else
			val = getSetting(profileName, "default.contentId.pattern");
		
		if (val.isEmpty())
			val = getSetting(profileName, "default.contentId.pattern");
		return val;
	}
	
	/**
	 * Has no default fallback, so a missing key yields the empty string.
	 */
	private String getAssetVodAssetIdPattern(String profileName, Asset asset, Title title) {
		String val = "";
		
		String prefix = buildEncryptionConfigurationPrefix(asset, title);
		String property = prefix + ".VOD.assetId.pattern";
		val = getSetting(profileName, property);
		logger.debug(property+": "+val);
		return val;
	}

	/**
	 * Movie and preview parents read "<parent>.encryption.file_rename_pattern" when the asset has
	 * no platform, otherwise "<parent>.<platform>.file_rename_pattern". For an encrypted parent,
	 * the grandparent type and the parent's platform are used, and only when this asset has no
	 * platform. Any other case yields an empty pattern.
	 */
	private String getFileRenamePattern(String platform, String parentAssetType, Asset a, Title title, String profileName) {
		String val = "";
		if ("movie".equals(parentAssetType) ||
			   "preview".equals(parentAssetType)) {
			if (platform.isEmpty())
				val = getSetting(profileName, parentAssetType + ".encryption.file_rename_pattern");
			else
				val = getSetting(profileName, parentAssetType+"."+platform+".file_rename_pattern");
		}
		else if ("encrypted".equals(parentAssetType)) {
			// The type is lowercased so it matches profile keys such as "movie". A broken chain
			// gives "", which produces a key starting with ".".
			String grandparentAssetType = getGrandparentAssetType(a, title).toLowerCase();	
			String parentAssetPlatform = getParentAssetPlatformForEncryptedTranscodedAsset(a, title);
					// if platform is '', use parent asset platform
					if (platform.isEmpty() && !parentAssetPlatform.isEmpty()) {
						val = getSetting(profileName,grandparentAssetType + "." + parentAssetPlatform + ".encryption.file_rename_pattern");
					}
		}
		logger.debug("Get File rename pattern: "+val);
		return val.trim();
	}

	/**
	 * Walks two hops along the source links, taking the first match at each hop. The asset must
	 * have a source id field and every asset must have an id field, since their values are read
	 * without null checks.
	 */
	private String getGrandparentAssetType(Asset a, Title title) {

		String grandparentAssetType = "";
		Collection<Asset> assetList = title.getAllAssets(false);
		String derivedSourceId = a.getFirstField(DERIVED_SOURCE_ID).getValue();
		Asset parentAsset = null;
		for(Asset asset:assetList) {
			String assetMetadataId = asset.getFirstField(ASSET_ID).getValue();
			if (derivedSourceId.equals(assetMetadataId) ) {
				parentAsset = asset;
				break;
			}
		}
		// If no asset has the source id, there is no parent, and the empty string is returned.
		if (parentAsset == null)
			return grandparentAssetType;
		Field parentSourceField = parentAsset.getFirstField(DERIVED_SOURCE_ID);
		// A parent that is not itself derived has no grandparent.
		if (parentSourceField == null)
			return grandparentAssetType;
		derivedSourceId = parentSourceField.getValue();
		Asset grandparentAsset = null;
		for(Asset asset:assetList) {
			String assetMetadataId = asset.getFirstField(ASSET_ID).getValue();
			if (derivedSourceId.equals(assetMetadataId) ) {
				grandparentAsset = asset;
				break;
			}
		}

		if (grandparentAsset == null)
			return grandparentAssetType;
		// Returned in its stored case; the caller lowercases it.
		grandparentAssetType = grandparentAsset.getAssetType();
		logger.debug("Get parentAssetType: "+grandparentAssetType);
		return grandparentAssetType;		
	}

	/**
	 * Returns the platform of the first asset whose id matches this asset's source id, or "" if
	 * none matches or the match has no platform.
	 */
	private String getParentAssetPlatformForEncryptedTranscodedAsset(Asset a, Title title) {
		
		String parentAssetPlatform = "";
		
		Collection<Asset> assetList = title.getAllAssets(false);
		String derivedSourceId = a.getFirstField(DERIVED_SOURCE_ID).getValue();
		for(Asset asset:assetList) {
			String assetMetadataId = asset.getFirstField(ASSET_ID).getValue();
			if (derivedSourceId.equals(assetMetadataId) ) {
				Field platformField = asset.getFirstField(FIELD_PLATFORM);
				parentAssetPlatform = (platformField != null)?platformField.getValue():"";
				break;
			}
		}
		logger.debug("Get parentAssetPlatform: "+parentAssetPlatform);
		return parentAssetPlatform;
	}


	/**
	 * Unlike the walkers above, this tolerates a missing source id field and returns null. Every
	 * asset in the title must still have an id field.
	 */
	private Asset getParentAsset(Asset asset, Title title) {
		Collection<Asset> assetList = title.getAllAssets(false);
		Asset parentAsset = null;
		Field f = asset.getFirstField(DERIVED_SOURCE_ID);
		String derivedSourceId = (f != null)?f.getValue():"";
		if (derivedSourceId.isEmpty())
			return null;
		for(Asset a:assetList) {
			String assetId = a.getFirstField(ASSET_ID).getValue();
			if (assetId.equals(derivedSourceId)) {
				parentAsset = a;
				break;
			}
		}
		return parentAsset;
	}
	
	/**
	 * Recursive over the derivation chain; the links must end at an asset with no parent for the
	 * recursion to stop. For example, a movie has no parent, so its prefix is "movie". An
	 * encrypted "web" child of that movie gives "web". A child with no platform gives
	 * "movie.encryption". For a preview, an encrypted "web" child gives "preview.web", and that
	 * child's own "hd" child gives "preview.web.hd".
	 */
	private String buildEncryptionConfigurationPrefix(Asset asset, Title title) {
		String prefix = "";
		Field f = null;
		
		Asset parentAsset = getParentAsset(asset, title);
		if (parentAsset == null) {
			// For a top-level asset, the prefix is its type in lower case.
			return asset.getAssetType().toLowerCase();
		}
		
		String platform = ((f = asset.getFirstField(FIELD_PLATFORM)) != null)?f.getValue():"";
		String parentPrefix = buildEncryptionConfigurationPrefix(parentAsset, title);
		
		// Movie-derived assets drop the "movie." part, matching the "<platform>.encryption" keys
		// used for movies elsewhere.
		if (platform.isEmpty())
			prefix = parentPrefix + ".encryption";
		else if (parentPrefix.equals("movie"))
			prefix = platform;
		else
			prefix = parentPrefix + "." + platform;
		return prefix;
	}

	
	/**
	 * Abstracted method to retrieve the setting for a given property.
	 */
	private String getSetting(String profileName, String property) {
		// loadPreferences must have run for this profile first, since the cached Properties are
		// dereferenced directly. Missing keys return the empty string rather than null.
		return profileProperties.get(profileName).getProperty(property, "");
	}
}
