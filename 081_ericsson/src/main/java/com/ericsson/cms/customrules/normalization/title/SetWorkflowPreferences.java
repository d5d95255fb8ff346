package com.ericsson.cms.customrules.normalization.title;

import com.ericsson.cms.customrules.NameLookup;
import com.ericsson.cms.customrules.po.CpProfileFieldMapping;
import com.ericsson.cms.customrules.po.MappingField;
import com.ericsson.cms.customrules.po.Mappings;
import com.ericsson.cms.customrules.utils.ContentProcessProfilesLoader;
import com.ericsson.cms.customrules.utils.CpProfileFieldMappingLoader;
import com.ericsson.cms.prepack.common.AssetPlatformKeyDecider;
import com.ericsson.cms.prepack.common.PrepackCommonUtil;
import com.ericsson.cms.prepack.common.util.ObjectLoadingException;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Custom normalization rule that fills empty title and asset fields from a CP profile properties
 * file plus a field mapping. The loaded profile and mapping live in thread locals for one runRule
 * call, so concurrent runs on different threads never see each other's profile.
 */
public class SetWorkflowPreferences implements CustomNormalizationRule {

	// Rule name used for id
    private static final String SET_PREFERENCES = "SetWorkflowPreferences";
    private static final String FIELD_QC_REQ ="/Fields/CustomFields/CustomField[@name=QC_Required]/@value";
    private static final String FIELD_QC_STATUS = "/Fields/CustomFields/CustomField[@name=QC_Status]/@value";
    private static final String FIELD_ASSET_ENCRYPTED = "/Fields/Encryption/Value";
    private static final String FIELD_ENCRYPTION_REQ ="/Fields/CustomFields/CustomField[@name=Encryption_Required]/@value";
    private static final String FIELD_STANDALONE_PROFILE = "/Fields/CustomFields/CustomField[@name=Standalone_Profile]/@value";
    private static final String FIELD_STANDALONE_CONTENT_PROCESSING = "/Fields/CustomFields/CustomField[@name=Standalone_Content_Processing]/@value";
    private static final String PROFILE_FILE_FOLDER = "/opt/sysavio/cms/workflow/preferences/cp-profile";
    private static final String DEFAULT_PROFILE_NAME = "Default";
    private static final String PLATFORM_KEY_SEPARATOR = ".";    
    private final static Logger logger = new TitleWoContextLogger(Logger.getLogger(SetWorkflowPreferences.class));
    private final static ContentProcessProfilesLoader PROFILES_LOADER = new ContentProcessProfilesLoader();
    private final static ThreadLocal<Properties> PROPERTIES_THREAD_LOCAL = new ThreadLocal<Properties>();
    
    static CpProfileFieldMappingLoader cpProfileFieldMappingLoader = new CpProfileFieldMappingLoader();
	private final static ThreadLocal<CpProfileFieldMapping> CP_PROFILE_FIELD_MAPPING_THREAD_LOCAL_THREAD_LOCAL = new ThreadLocal<CpProfileFieldMapping>();

    /**
     * Get name to be shown in UI.
     *
     * @param  locale              the locale, e.g. en_GB
     * @return the localized rule name
     */
    @Override
    public String getName(final Locale locale) {
        return NameLookup.lookupValue(SET_PREFERENCES, locale);
    }

	/**
	 * get parameters shown in rules manger UI. Will always return a empty list
	 * 
	 * @return an empty list
	 */
    @Override
    public List<CustomRuleParameter> getParameters(final Locale locale) {
		return new ArrayList<>();
	}

    /**
     * Execute rule.
     * 
     * @param parameters         not used by SetWorkflowPreferences
     * @param title              Title to set the workflow preferences for
     * @return Result of running rule
     * @throws IllegalStateException
     *             when the standalone profile is not set or its file is not found.
     */
	@Override
	public RuleResults runRule(Map<String, Object> parameters, Title title) {
		logger.info("Running rule: " + SET_PREFERENCES + " for Title " + title.getId());

		RuleResults result = new RuleResults(title);

		// A title with no TITLE asset returns early.
		List<Asset> titleAssets = title.getAssets(AssetType.TITLE.name());
		Asset titleAsset = titleAssets.isEmpty() ? null : titleAssets.get(0);
		if (titleAsset == null){
			return result;
		}
		
		//Get CP profile name
		String profileName = DEFAULT_PROFILE_NAME;
		Field standaloneContentProcessingField = titleAsset.getFirstField(FIELD_STANDALONE_CONTENT_PROCESSING);
		// Only a value that Boolean.parseBoolean reads as true (case-insensitive "true") switches
		// to standalone mode; any other value falls back to CP_Profile or Default.
		if(standaloneContentProcessingField != null && Boolean.parseBoolean(standaloneContentProcessingField.getValue())) {
			Field cpProfileField = titleAsset.getFirstField(FIELD_STANDALONE_PROFILE);
			if (cpProfileField == null || cpProfileField.getValue().isEmpty()) {
				String errorMsg = "Standalone Profile is not set, please specify a valid standalone profile.";
				logger.error(errorMsg);
				throw new IllegalStateException(errorMsg);
			}
			profileName = cpProfileField.getValue();
			String profileFilePath = getPropertiesFilePathForProfile(profileName);
			// The standalone profile must exist on disk, otherwise the rule fails hard instead of
			// falling back to Default as the non-standalone path does.
			if(!new File(profileFilePath).exists()) {
				String errorMsg = "Standalone Profile file not found, please specify a valid standalone profile.";
				logger.error(errorMsg);
				throw new IllegalStateException(errorMsg);
			}
		} else {
			Field cpProfileField = titleAsset.getFirstField("/Fields/CustomFields/CustomField[@name=CP_Profile]/@value");
			if (cpProfileField != null && !cpProfileField.getValue().isEmpty()) {
				profileName = cpProfileField.getValue();
			} else {
				logger.info("CP Profile is not set, use the Default profile.");
			}
		}

		// Order matters: preferences must be loaded before the title and asset steps, which read
		// both thread locals without null checks.
		loadPreferences(profileName);
		
		setTitlePreferences(title, result, titleAsset);
		
		setAssetsPreferences(title, result);
				
		// Thread locals are cleared only on the normal path; an exception thrown after
		// loadPreferences leaves them set on this thread until the next successful run overwrites
		// them.
		clearThreadLocal();
		return result;
	}

	private void loadPreferences(String profileName) {
		String profileFilePath = getPropertiesFilePathForProfile(profileName);
		
		try {
			// The shared loaders are locked while reading so only one thread calls getObject on
			// each at a time; only the result is kept per thread.
			synchronized(PROFILES_LOADER){
				PROPERTIES_THREAD_LOCAL.set( PROFILES_LOADER.getObject(profileFilePath) );
			}
		}
		catch (ObjectLoadingException e) {
			logger.error("Error loading cp profile: " + profileFilePath, e);
			throw new RuntimeException("Error loading cp profile: " + profileFilePath);
		}
		try {
			synchronized(cpProfileFieldMappingLoader){
				CP_PROFILE_FIELD_MAPPING_THREAD_LOCAL_THREAD_LOCAL.set( cpProfileFieldMappingLoader.getObject());
			}
		} catch (ObjectLoadingException e) {
			logger.error("Error loading cp profile field mapping file.", e);
			throw new RuntimeException("Error loading cp profile field mapping file.", e);
		}
	}

	/**
	 * Example: profile "Gold" resolves to
	 * /opt/sysavio/cms/workflow/preferences/cp-profile/Gold.xml. The name is used as is, so it
	 * may contain path separators.
	 */
	protected String getPropertiesFilePathForProfile(String profileName) {
		return PROFILE_FILE_FOLDER
				+ File.separator + profileName + ".xml";
	}
	
	private void setTitlePreferences(Title title, RuleResults result, Asset titleAsset) {
		logger.debug("Start setting preference for Title asset for title: " + title.getId());
		//Get Title asset mapping
		Mappings titleAssetMappings = CP_PROFILE_FIELD_MAPPING_THREAD_LOCAL_THREAD_LOCAL.get().getMappingByAssetType("TITLE");
		if(titleAssetMappings.getFields() != null) {
			for (MappingField field : titleAssetMappings.getFields()){
				// Title fields use an empty prefix, so profile keys are looked up by the bare
				// cpProfileField name.
				setPreferenceForField(title, titleAsset, titleAssetMappings,field, "", result);
			}
		}
		
		logger.debug("Done setting movie preferences for Title asset for title: " + title.getId());
	}
	
	private void setAssetsPreferences(Title title, RuleResults result) {
		AssetPlatformKeyDecider platformKeyDecider = new AssetPlatformKeyDecider(PLATFORM_KEY_SEPARATOR);
		for (Asset asset : PrepackCommonUtil.getAllPrepackAssets(title)) {
			String assetPlatformKey = platformKeyDecider.decidePlatformKey(title, asset);
			logger.debug("Start setting preference for asset: " + assetPlatformKey + " for title: " + title.getId());
			//Handle QC specific
			setQCSpecificPreferences(asset, assetPlatformKey, result);
			
			//Handle encryption specific
			setEncryptionSpecificPreferences(asset, assetPlatformKey, result);
			
			//Normal set alike setting from mapping file. 
			setPreferencesForAssetByMapping(title, asset, assetPlatformKey, result);
			
			logger.debug("Done setting movie preferences for asset: " + assetPlatformKey + " for title: " + title.getId());
		}
	}

	private void setPreferencesForAssetByMapping(Title title, Asset asset,String assetPlatformKey, RuleResults result) {
		Mappings assetMappings = CP_PROFILE_FIELD_MAPPING_THREAD_LOCAL_THREAD_LOCAL.get().getMappingByAssetType("ASSET");
		if(assetMappings.getFields() != null) {
			for (MappingField field : assetMappings.getFields()){
				setPreferenceForField(title, asset, assetMappings,field, assetPlatformKey+PLATFORM_KEY_SEPARATOR, result);
			}
		}
	}

	/**
	 * Recursive function to set preferences for individual fields from CP profile. This function not handle FIELD_QC_STATUS, ENCRYPTION_REQ and FIELD_ASSET_ENCRYPTED.
	 * @param title
	 * @param asset
	 * @param mappings
	 * @param currentField
	 * @param cpFieldPrefix when process Title field it's empty, when process Asset field it's assetPlatformKey+".", for example: ff01.720.Segmented.ENCRYPT.
	 * cpFieldPrefix are part of the key name of the field in CP profile
	 * @param result
	 */
	private void setPreferenceForField(Title title, Asset asset, Mappings mappings, MappingField currentField, String cpFieldPrefix, RuleResults result) {		
		// Depend fields are processed first, recursively, so their value is filled before it is
		// compared. A mapping whose depend chain loops back on itself would recurse without end.
		if(currentField.isIgnore()) return;

		//if depend on field has a value not match expected one, ignore this field
		if(currentField.getDepend() != null && mappings.getFieldByName(currentField.getDepend().getDependName()) != null) {
			//Process depend on field first then check if field should be ignored
			MappingField dependField = mappings.getFieldByName(currentField.getDepend().getDependName());
			setPreferenceForField(title, asset, mappings, dependField, cpFieldPrefix, result);
			
			Field dependValueField;
			// A missing depend field counts as "", so it matches only an expected dependValue of
			// "".
			String dependFieldValue = (dependValueField = asset.getFirstField(dependField.getFullMetadataFieldName())) != null? dependValueField.getValue(): "" ;
			
			//Current field will be processed only if the value of depend field is expected one
			if(!dependFieldValue.equals(currentField.getDepend().getDependValue())) {
				return;
			}
		}
		
		Field currentValueField;
		String currentFieldValue = (currentValueField = asset.getFirstField(currentField.getFullMetadataFieldName())) != null? currentValueField.getValue(): "" ;
		// Default values apply only when no profile key matched. Default type "PROFILE" treats the
		// default as another profile key, read without the asset prefix.
		String currentCpProfileSettingValue = getSettingWithCompatibleKeys(cpFieldPrefix, currentField.getCpProfileField());
		
		if(currentCpProfileSettingValue == null && currentField.getDefaultValue() != null) {
			if("PROFILE".equals(currentField.getDefaultType())) {
				currentCpProfileSettingValue = getSetting(currentField.getDefaultValue());
			} else { // otherwise the default value is used as is
				currentCpProfileSettingValue = currentField.getDefaultValue();
				
			}
		}
		
		// Existing values are never overwritten; only empty or missing fields are filled.
		if(currentCpProfileSettingValue != null && currentFieldValue.isEmpty()) {
			logger.debug("setting " + currentField.getFullMetadataFieldName() + " with value " + currentCpProfileSettingValue);
			asset.updateFieldValue(currentField.getFullMetadataFieldName(), currentCpProfileSettingValue);
			result.setModified(true);
		}
	}
    
	protected void setQCSpecificPreferences(Asset asset, String assetPlatformKey, RuleResults result) {
		Field qcField = null;
		String currentQcRequired = (qcField = asset.getFirstField(FIELD_QC_REQ)) != null? qcField.getValue(): "" ;
		String qcStatus = (qcField = asset.getFirstField(FIELD_QC_STATUS)) != null? qcField.getValue(): "" ;
		String qcRequiredInProfile = getSettingByPlatformKey(assetPlatformKey, "qc");
		// QC status is set only when QC_Required is empty. Example: profile qc=true with status
		// "Pending" gives "Fail", with no status gives "Pending"; any value other than "true", or
		// none, gives "No Qc".
		if(currentQcRequired.isEmpty()) {
			if("true".equals(qcRequiredInProfile)) {
				//An existing 'Fail' or 'Pending' status becomes 'Fail', any other status becomes 'Pending'.
				if("Fail".equals(qcStatus) || "Pending".equals(qcStatus)){
					asset.updateFieldValue(FIELD_QC_STATUS, "Fail");
					result.setModified(true);
				}else{
					asset.updateFieldValue(FIELD_QC_STATUS, "Pending");
					result.setModified(true);
				}
			} else {
				asset.updateFieldValue(FIELD_QC_STATUS, "No Qc");
				result.setModified(true);
			}
		}
	}
		
	/**
	 * Handle encryption preference
	 * @param asset
	 * @param assetPlatformKey
	 * @param result
	 */
	protected void setEncryptionSpecificPreferences(Asset asset, String assetPlatformKey, RuleResults result){
		boolean modified = false; //flag to indicate if title data is modified
		Field field = null;
		String assetEncryptedValue = (field = asset.getFirstField(FIELD_ASSET_ENCRYPTED)) != null? field.getValue(): "";//Value from DSJ
		String encryptionRequiredValue = (field = asset.getFirstField(FIELD_ENCRYPTION_REQ)) != null? field.getValue(): ""; //Value from UI
		
		boolean isEncryptionSettingOverwriteByConfig = getEncryptionSettingOverwriteByConfig(assetPlatformKey);
		boolean isAssetEncryptionReq = "true".equals(getSettingByPlatformKey(assetPlatformKey, "encryption"));
		
		//if UI set require encryption it will overwrite profile setting
		isEncryptionSettingOverwriteByConfig = encryptionRequiredValue.isEmpty() ? isEncryptionSettingOverwriteByConfig:false;
		
		//"Encryption Required" is not set in UI, use value from DSJ
		if(encryptionRequiredValue.isEmpty() && !assetEncryptedValue.isEmpty()) {
			asset.updateFieldValue(FIELD_ENCRYPTION_REQ, assetEncryptedValue);
			
			encryptionRequiredValue = assetEncryptedValue;//update UI
			modified = true;
		}			
		
		//Overwrite "Encryption Required" by workflow preference and encryption setting in CP profile
		if (isEncryptionSettingOverwriteByConfig || encryptionRequiredValue.isEmpty()) {
			asset.updateFieldValue(FIELD_ENCRYPTION_REQ, String.valueOf(isAssetEncryptionReq));
			if(isAssetEncryptionReq && assetEncryptedValue.isEmpty()) {
				asset.updateFieldValue(FIELD_ASSET_ENCRYPTED, String.valueOf(isAssetEncryptionReq));
			}
			
			modified = true;
		}
		if (modified) {
			result.setModified(true);
		}
	}

	/**
	 * Asset level encryption override config takes precedence; if it is not set, the "encrypted" level one is used
	 * @param assetPlatformKey
	 * @return
	 */
	private boolean getEncryptionSettingOverwriteByConfig(String assetPlatformKey) {
		String assetSpecifConfig = getSettingByPlatformKey(assetPlatformKey, "encryption.overwritebyconfig");
		// Fallback to the "encrypted." key applies only when the platform key contains a separator
		// and no asset-level key exists; an asset-level "false" is honoured.
		if(assetSpecifConfig == null && assetPlatformKey.contains(PLATFORM_KEY_SEPARATOR)) {
			return "true".equals(getSetting("encrypted."+"encryption.overwritebyconfig"));
		}
		else {
			return "true".equals(assetSpecifConfig);
		}
	}
    
    /**
     * Get setting from property which is load from CP profile.
     * @param property
     * @return
     */
    private String getSetting(String property){
    	// Keys are lowercased before lookup, so this only matches profile keys stored in lower
    	// case.
    	return PROPERTIES_THREAD_LOCAL.get().getProperty(property.toLowerCase());
    }
    
    /**
     * 
     * @param platformKey in metadata for example FF720.Segmented
     * @param propertySuffix . in cp profile file is case-insensitive
     * @return
     */
    private String getSettingByPlatformKey(String platformKey, String propertySuffix) {
    	return getSettingWithCompatibleKeys(platformKey+".", propertySuffix);
    }
    
    /**
     * Get setting from property which is load from CP profile. This method is compatible with some legacy field.
     * @param cpFieldPrefix when process Title field it's empty, otherwise it ends with a '.'
     * @param propertySuffix 
     * @return
     */
	private String getSettingWithCompatibleKeys(String cpFieldPrefix, String propertySuffix) {
		// For asset prefixes four keys are tried in order, first non-null wins. Example: prefix
		// "MOVIE.x.ENCRYPT." and suffix "qc" try "MOVIE.x.ENCRYPT.qc", "x.ENCRYPT.qc",
		// "MOVIE.x.encryption.qc", "x.encryption.qc" (all lowercased by getSetting).
		if(cpFieldPrefix.isEmpty()) {
			return getSetting(propertySuffix);
		} else {
			final String key = cpFieldPrefix + propertySuffix;
			String settingByDefaultKey = getSetting(key);
			if (settingByDefaultKey == null) {
				String settingByKey1 = getSetting(cpFieldPrefix.replace("MOVIE."	, "") + propertySuffix);
				if (settingByKey1 == null) {
					String settingByKey2 = getSetting(cpFieldPrefix.replace(".ENCRYPT", ".encryption") + propertySuffix);
					if (settingByKey2 == null) {
						String settingByKey3 = getSetting(cpFieldPrefix.replace("MOVIE.", "").replace(".ENCRYPT", ".encryption")+ propertySuffix);
						return settingByKey3;
					} else {
						return settingByKey2;
					}
				} else {
					return settingByKey1;
				}
			} else {
				return settingByDefaultKey;
			}
		}	
	}
    
    private void clearThreadLocal() {
    	PROPERTIES_THREAD_LOCAL.remove();
    	CP_PROFILE_FIELD_MAPPING_THREAD_LOCAL_THREAD_LOCAL.remove();
    }
}
