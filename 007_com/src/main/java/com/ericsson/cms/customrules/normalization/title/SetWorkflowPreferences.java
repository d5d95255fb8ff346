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
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Fills empty metadata fields from a content-processing profile: first the title asset, then each
 * prepack asset. The loaded profile and mapping are held in instance fields, so one instance must
 * not run two titles at the same time.
 */
public class SetWorkflowPreferences implements CustomNormalizationRule {
	private static final String SET_PREFERENCES = "SetWorkflowPreferences";
	private static final String FIELD_QC_REQ = "/Fields/CustomFields/CustomField[@name=QC_Required]/@value";
	private static final String FIELD_QC_STATUS = "/Fields/CustomFields/CustomField[@name=QC_Status]/@value";
	private static final String FIELD_ASSET_ENCRYPTED = "/Fields/Encryption/Value";
	private static final String FIELD_ENCRYPTION_REQ = "/Fields/CustomFields/CustomField[@name=Encryption_Required]/@value";
	private static final String FIELD_STANDALONE_PROFILE = "/Fields/CustomFields/CustomField[@name=Standalone_Profile]/@value";
	private static final String FIELD_STANDALONE_CONTENT_PROCESSING="/Fields/CustomFields/CustomField[@name=Standalone_Content_Processing]/@value";
	private static final String FIELD_CP_PROFILE = "/Fields/CustomFields/CustomField[@name=CP_Profile]/@value";

	private static final String PROFILE_FILE_FOLDER = "/opt/sysavio/cms/workflow/preferences/cp-profile";
	private static final String DEFAULT_PROFILE_NAME = "Default";
	private static final String PLATFORM_KEY_SEPARATOR = ".";
	private static final Logger logger = Logger.getLogger(SetWorkflowPreferences.class);
	private static ContentProcessProfilesLoader profileProperties = new ContentProcessProfilesLoader();
	private Properties currentProfile;
	public static CpProfileFieldMappingLoader cpProfileFieldMappingLoader = new CpProfileFieldMappingLoader();

	private CpProfileFieldMapping mapping;

	/**
	 * Return the translatable display name of this CustomNormalizationRule
	 *
	 * @param locale
	 * @return
	 */
	public String getName(Locale locale) {
		return NameLookup.lookupValue(SET_PREFERENCES, locale);
	}

	/**
	 * Return a List of the CustomRuleParameter instances the CustomNormalizationRule recognizes. The List elements
	 * should be added in the order they are to be display on the configuration UI. The description (and therefore the
	 * display name) of the parameters may be translatable, so if required, the locale parameter may be used to fetch
	 * the localized value for each.
	 *
	 * @param locale
	 * @return
	 */
	public List<CustomRuleParameter> getParameters(Locale locale) {
		return new ArrayList<CustomRuleParameter>();
	}

	/**
	 * Runs the normalization rule. If any parameters were set in the rule configuration these will be passed in with
	 * the parameters Map which will contain the values keyed on the name property of the respective CustomRuleParameter
	 * instances. Data types are guaranteed to match the data type configured by the associated CustomRuleParameter
	 * instance.
	 *
	 * @param parameters
	 * @param title
	 * @return
	 */
	public RuleResults runRule(Map<String, Object> parameters, final Title title) {
		logger.info("Running rule: " + SET_PREFERENCES + " for Title " + title.getId());

		RuleResults result = new RuleResults(title);

		// get(0) throws on an empty list rather than returning null. The null check only covers a
		// null element.
		Asset titleAsset = (Asset) title.getAssets(AssetType.TITLE.name()).get(0);
		if (titleAsset == null) {
			return result;
		}

		String profileName = DEFAULT_PROFILE_NAME;
		Field standaloneContentProcessingField=titleAsset.getFirstField(FIELD_STANDALONE_CONTENT_PROCESSING);
		// Any value other than "true" (ignoring case), including an empty one, falls through to
		// the CP_Profile branch.
		if(standaloneContentProcessingField !=null
				&& Boolean.valueOf(standaloneContentProcessingField.getValue()).booleanValue()){

			Field cpProfileField = titleAsset.getFirstField(FIELD_STANDALONE_PROFILE);
			if(cpProfileField == null || cpProfileField.getValue().isEmpty()) {
				logger.error("Standalone Profile is not set, please specify a valid standalone profile.");
				throw new RuntimeException("Standalone Profile is not set, please specify a valid standalone profile.");
			}

			profileName = cpProfileField.getValue();

			// check if the profile is existing
			String profileFilePath = getPropertiesFilePathForProfile(profileName);
			// Standalone processing fails hard on a missing profile file. In the other branch an
			// unknown name only fails later, inside loadPreferences.
			if(!new File(profileFilePath).exists()){
				logger.error("Standalone Profile not found, please specify a valid standalone profile.");
				throw new RuntimeException("Standalone Profile file not found, please specify a valid standalone profile.");
			}

		} else {

			Field cpProfileField = titleAsset.getFirstField(FIELD_CP_PROFILE);
			if (cpProfileField == null || cpProfileField.getValue().isEmpty()) {
				logger.info("CP Profile is not set, use the Default profile.");
			} else {
				profileName = cpProfileField.getValue();
			}

		}

		// This must run before either setter, because both read currentProfile and mapping.
		loadPreferences(profileName);
		setTitlePreferences(title, result, titleAsset);
		setAssetsPreferences(title, result);

		return result;
	}

	/**
	 * Load cp prifile and mapping file
	 * @param profileName
	 */
	private void loadPreferences(String profileName) {

		String profileFilePath = getPropertiesFilePathForProfile(profileName);
        try {
        	// The loaders are static and shared by every instance, so access to them is
        	// serialized. The result is then kept only in this instance's fields.
        	synchronized (profileProperties) {
        		currentProfile = (Properties) profileProperties.getObject(profileFilePath);
        	}

        } catch (ObjectLoadingException e) {
            logger.error("Error loading cp profile: " + profileFilePath, e);
            throw new RuntimeException("Error loading cp profile: " + profileFilePath);
        }

        try {
    		synchronized (cpProfileFieldMappingLoader) {
    			mapping = (CpProfileFieldMapping) cpProfileFieldMappingLoader.getObject();
    		}

        } catch (ObjectLoadingException e) {
            logger.error("Error loading cp profile field mapping file.", e);
            throw new RuntimeException("Error loading cp profile field mapping file.", e);
        }
	}

	/**
	 * get full path for a profile.
	 * @param profileName
	 * @return
	 */
	protected String getPropertiesFilePathForProfile(String profileName) {
		// Example: profile name "Default" gives PROFILE_FILE_FOLDER/Default.xml. Every path is
		// checked, because the name comes from title metadata.
		String profileFilePath = PROFILE_FILE_FOLDER + File.separator + profileName + ".xml";
		if (!isInsideProfileFolder(profileFilePath)) {
			logger.error("Invalid cp profile name: " + profileName);
			throw new RuntimeException("Invalid cp profile name: " + profileName);
		}
		return profileFilePath;
	}

	private static boolean isInsideProfileFolder(String profileFilePath) {
		try {
			String base = new File(PROFILE_FILE_FOLDER).getCanonicalPath();
			String target = new File(profileFilePath).getCanonicalPath();
			// The trailing separator matters: without it a sibling folder whose name starts with
			// the same text as the base folder would pass the prefix test. Canonical paths resolve
			// ".." first, so a profile name like "../x" is rejected.
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			// If the path cannot be resolved, it is treated as outside the folder, so the caller
			// throws rather than loading it.
			return false;
		}
	}

	/**
	 * Set preferences for title asset
	 * @param title
	 * @param result
	 * @param titleAsset
	 */
	private void setTitlePreferences(Title title, RuleResults result, Asset titleAsset) {
		logger.debug("Start setting preference for Title asset for title: " + title.getId());

		Mappings titleAssetMappings = mapping.getMappingByAssetType("TITLE");

		if (titleAssetMappings.getFields() != null) {
			for (MappingField field : titleAssetMappings.getFields()) {
				setPreferenceForField(title, titleAsset, titleAssetMappings, field, "", result);
			}
		}

		logger.debug("Done setting movie preferences for Title asset for title: " + title.getId());
	}

	/**
	 * Set preferences for assets
	 * @param title
	 * @param result
	 */
	private void setAssetsPreferences(Title title, RuleResults result) {
		// Process each asset
		AssetPlatformKeyDecider platformKeyDecider = new AssetPlatformKeyDecider(PLATFORM_KEY_SEPARATOR);
		for (Asset asset : PrepackCommonUtil.getAllPrepackAssets(title)) {
			String assetPlatformKey = platformKeyDecider.decidePlatformKey(title, asset);
			logger.debug("Start setting preference for asset: " + assetPlatformKey + " for title: " + title.getId());
			setQCSpecificPreferences(title, asset, assetPlatformKey, result);
			setEncryptionSpecificPreferences(title, asset, assetPlatformKey, result);
			setPreferencesForAssetByMapping(title, asset, assetPlatformKey, result);
			logger.debug("Done setting movie preferences for asset: " + assetPlatformKey + " for title: " + title.getId());
		}
	}

	/**
	 * Set preferences for asset
	 * @param title
	 * @param asset
	 * @param assetPlatformKey
	 * @param result
	 */
	private void setPreferencesForAssetByMapping(Title title, Asset asset, String assetPlatformKey, RuleResults result) {

		Mappings assetMappings = mapping.getMappingByAssetType("ASSET");

		if (assetMappings.getFields() != null) {
			for (MappingField field : assetMappings.getFields()) {
				setPreferenceForField(title, asset, assetMappings, field, assetPlatformKey + PLATFORM_KEY_SEPARATOR, result);
			}
		}
	}

	private void setPreferenceForField(Title title, Asset asset, Mappings mappings, MappingField currentField,
			String cpFieldPrefix, RuleResults result) {

		if (currentField.isIgnore()) {
			return;
		}

		if (currentField.getDepend() != null) {
			// get dependField
			MappingField dependField = mappings.getFieldByName(currentField.getDepend().getDependName());
			if (dependField != null) {
				setPreferenceForField(title, asset, mappings, dependField, cpFieldPrefix, result);
				String dependFieldValue;
				Field f;
				dependFieldValue = (f = asset.getFirstField(dependField.getFullMetadataFieldName())) != null ? f.getValue()
						: "";
				// If the depended-on field is resolved first (this may recurse), it can already be
				// filled from the profile before its value is compared. The comparison is exact
				// and case-sensitive. A depend naming an unknown field is ignored, and the field
				// is always set.
				if(!dependFieldValue.equals(currentField.getDepend().getDependValue())){
					return;
				}
			}
		}

		String currentFieldValue;
		Field f;
		currentFieldValue = (f = asset.getFirstField(currentField.getFullMetadataFieldName())) != null ? f.getValue()
				: "";

		String currentCpProfileSettingValue = getSettingWithCompatibleKeys(cpFieldPrefix, currentField.getCpProfileField());

		if (currentCpProfileSettingValue == null
				&& currentField.getDefaultValue() != null) {
			if ("PROFILE".equals(currentField.getDefaultType())){
				// With default type PROFILE, the default is itself a profile key, looked up
				// without the platform prefix.
				currentCpProfileSettingValue = getSetting(currentField.getDefaultValue());
			} else {
				currentCpProfileSettingValue = currentField.getDefaultValue();
			}
		}

		// Only empty fields are filled. A value already in the metadata is never overwritten by
		// the profile.
		if (currentCpProfileSettingValue !=null
				&& currentFieldValue.isEmpty()) {
			logger.debug("setting " + currentField.getFullMetadataFieldName() + " with value " + currentCpProfileSettingValue);
			asset.updateFieldValue(currentField.getFullMetadataFieldName(), currentCpProfileSettingValue);
			result.setModified(true);
		}
	}

	/**
	 * QC related logic.
	 *
	 * @param asset
	 */
	protected void setQCSpecificPreferences(Title title, Asset asset, String assetPlatformKey, RuleResults result) {
		String currentQcRequired;
		Field f = null;
		currentQcRequired = (f = asset.getFirstField(FIELD_QC_REQ)) != null ? f.getValue() : "";
		String qcStatus;
		qcStatus = (f = asset.getFirstField(FIELD_QC_STATUS)) != null ? f.getValue()
				: "";

		String qcRequiredInProfile = getSettingByPlatformKey(assetPlatformKey, "qc");

		// QC status is only touched while QC_Required is empty. An existing Fail or Pending stays
		// Fail or becomes Fail. Any other status becomes Pending.
		if (currentQcRequired.isEmpty()) {
			if ("true".equals(qcRequiredInProfile)) {
				if (!"Fail".equals(qcStatus) && !"Pending".equals(qcStatus)) {
					asset.updateFieldValue(FIELD_QC_STATUS, "Pending");
					result.setModified(true);
				} else {
					asset.updateFieldValue(FIELD_QC_STATUS, "Fail");
					result.setModified(true);
				}
			} else {
				asset.updateFieldValue(FIELD_QC_STATUS, "No Qc");
				result.setModified(true);
			}
		}
	}

	/**
	 * Encryption related logic.
	 *
	 * @param asset
	 */
	protected void setEncryptionSpecificPreferences(Title title, Asset asset, String assetPlatformKey, RuleResults result) {
		boolean modified = false;
		String assetEncryptedValue;
		Field f = null;
		assetEncryptedValue = (f = asset.getFirstField(FIELD_ASSET_ENCRYPTED)) != null ? f.getValue() : "";

		String encryptionRequiredValue;
		encryptionRequiredValue = (f = asset.getFirstField(FIELD_ENCRYPTION_REQ)) != null ? f.getValue() : "";

		boolean isEncryptionSettingOverwriteByConfig = getEncryptionSettingOverwriteByConfig(assetPlatformKey);
		boolean isAssetEncryptionReq = "true".equals(getSettingByPlatformKey(assetPlatformKey,"encryption"));

		// customField bean(Encrypt_Required) value is not empty,
		// assetEncryptedValue is non-sense.
		if(!encryptionRequiredValue.isEmpty()) {
			// An explicit Encryption_Required value in the metadata wins over the profile's
			// overwrite flag.
			isEncryptionSettingOverwriteByConfig = false;
		}

		if(encryptionRequiredValue.isEmpty() && !assetEncryptedValue.isEmpty()) {
			// Encryption_Required is not set, take it over from the asset's encryption value
			asset.updateFieldValue(FIELD_ENCRYPTION_REQ, assetEncryptedValue);
			encryptionRequiredValue = assetEncryptedValue;
			modified = true;
		}

		// Encryption_Required is copied from the asset's Encryption value first, so an empty
		// requirement only reaches here when Encryption is empty as well.
		if (isEncryptionSettingOverwriteByConfig
			// The value is not set,
			// And no matter the value is String 'true' or String 'false', it should conform to the som profile
			|| encryptionRequiredValue.isEmpty()) {
			// update Encryption_Required in metadata to same as som profile
			// and update asset Encrypted field correct.

			asset.updateFieldValue(FIELD_ENCRYPTION_REQ, String.valueOf(isAssetEncryptionReq));

			// Encryption is only filled when empty. An existing asset value is never replaced.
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
	 * If the setting's value of encryption.overwritebyconfig is true,
	 * CMS will encrypt asset in case of encryption_required value is not specified in manifest(in other word, Encryption_Required value will be false)
	 * @param assetPlatformKey
	 * @return
	 */
	private boolean getEncryptionSettingOverwriteByConfig(String assetPlatformKey) {
		String assetSpecifConfig = getSettingByPlatformKey(assetPlatformKey, "encryption.overwritebyconfig");

		// check default setting
		if(assetSpecifConfig == null && assetPlatformKey.indexOf(PLATFORM_KEY_SEPARATOR) > -1) {
			return "true".equals(getSetting("encrypted.encryption.overwritebyconfig"));
		} else {
			return "true".equals(assetSpecifConfig);
		}
	}

	/**
	 * Get setting value for property name
	 * @param property
	 * @return
	 */
	private String getSetting(String property) {
		// Keys are lower-cased before lookup, so the profile file must use lower-case keys.
		return currentProfile.getProperty(property.toLowerCase());
	}

	/**
	 * Get setting value for property: platformKey.propertySuffix
	 * @param platformKey
	 * @param propertySuffix
	 * @return
	 */
	private String getSettingByPlatformKey(String platformKey, String propertySuffix) {
		return getSettingWithCompatibleKeys(platformKey + PLATFORM_KEY_SEPARATOR, propertySuffix);
	}

	/**
	 * For compatibility, get setting value using keys generated by several rules below:
	 *
	 * 1. cpFieldPrefix + propertySuffix
	 * 2. cpFieldPrefix.replace("MOVIE.", "") + propertySuffix
	 * 3. cpFieldPrefix.replace(".ENCRYPT", ".encryption") + propertySuffix
	 * 4. cpFieldPrefix.replace("MOVIE.", "").replace(".ENCRYPT", ".encryption") + propertySuffix
	 *
	 * @param cpFieldPrefix
	 * @param propertySuffix
	 * @return
	 */
	private String getSettingWithCompatibleKeys(String cpFieldPrefix, String propertySuffix) {
		// An empty prefix (used for title fields) means a plain key with no compatibility
		// variants.
		if (cpFieldPrefix.isEmpty()) {
			return getSetting(propertySuffix);
		}

		// Example: prefix "MOVIE.ENCRYPT." with suffix "qc" tries "MOVIE.ENCRYPT.qc", then
		// "ENCRYPT.qc", then "MOVIE.encryption.qc", then "encryption.qc". All are lower-cased in
		// getSetting.
		String settingByDefaultKey = getSetting(cpFieldPrefix + propertySuffix);

		if (settingByDefaultKey == null) {
			String settingByKey1 = getSetting(cpFieldPrefix.replace("MOVIE.", "") + propertySuffix);

			if (settingByKey1 == null) {
				String settingByKey2 = getSetting(cpFieldPrefix.replace(".ENCRYPT", ".encryption") + propertySuffix);

				if (settingByKey2 == null) {
					String settingByKey3 = getSetting(cpFieldPrefix.replace("MOVIE.", "").replace(".ENCRYPT", ".encryption") + propertySuffix);
					return settingByKey3;
				}
				return settingByKey2;
			}
			return settingByKey1;
		}

		return settingByDefaultKey;
	}

}
