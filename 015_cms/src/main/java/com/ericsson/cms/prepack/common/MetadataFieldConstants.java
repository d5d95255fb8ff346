package com.ericsson.cms.prepack.common;

/**
 *         This class is the constants used in metadata xml.
 */
public class MetadataFieldConstants {

    /** XPath of metadata field sourceAssetId */
    public static final String FIELD_SOURCE_ASSET_ID = "/Fields/Derived/SourceAssetId";

    /** XPath of metadata field sourceProviderId */
    public static final String FIELD_SOURCE_PROVIDER_ID = "/Fields/Derived/SourceProviderId";

    /** XPath of metadata field encrypt asset Id */
    public static final String FIELD_ASSET_ENCRYPTED_ID = "/Fields/Encryption/Asset/Id";

    /** XPath of metadata field assetId */
    public static final String FIELD_ASSET_ID = "/Fields/Identifier/Id";

    /** XPath of metadata field CP_Profile */
    public static final String FIELD_CP_PROFILE = "/Fields/CustomFields/CustomField[@name=CP_Profile]/@value";

    /** XPath of metadata field PlatformList */
    public static final String FIELD_PLATFORM_LIST = "/Fields/CustomFields/CustomField[@name=PlatformList]/@value";

    /** XPath of metadata field image processing profile */
    public static final String FIELD_IMAGE_PROFILE_LIST = "/Fields/CustomFields/CustomField[@name=ImageProcess_Profile]/@value";

    /** XPath of metadata field platform */
    public static final String FIELD_PLATFORM = "/Fields/CustomFields/CustomField[@name=Platform]/@value";

    /**
     * The prefix, a custom field name and the suffix together build a custom-field XPath like
     * FIELD_PLATFORM.
     */
    public static final String CUSTOM_FIELD_PREFIX = "/Fields/CustomFields/CustomField[@name=";
    public static final String CUSTOM_FIELD_SUFFIX = "]/@value";

    /**
     * The replacer token masks the separator inside platform names, and the brace tokens mark the
     * parts of a key that get masked.
     */
    public static final String DEFAULT_PLATFORM_KEY_SEPARATOR = "-";
    public static final String PLATFORM_KEY_SEPARATOR_REPLACER = "##@##";
    public static final String PLATFORM_LEFT_TOKEN = "{";
    public static final String PLATFORM_RIGHT_TOKEN = "}";

    /**
     * The same literals are used directly in AssetPlatformKeyDecider.
     */
    public static final String KEY_ENCRYPTION = "ENCRYPT";
    public static final String KEY_NONE = "NONE";
}
