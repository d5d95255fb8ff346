/*
 * Holds the string keys under which the adaptor's dispatchers read and write values in workflow
 * messages, plus a few fixed values used with those keys. Dispatchers pass these keys to Util when
 * reading input fields and to putValue when writing results. For example, MF_TITLE_ID names the
 * input of the title lookups, and MF_MATCH_STATUS names an output of GetTitleMessageDispatcher.
 * The class has only static constants and a private constructor.
 */
package com.ericsson.cms.mediafirst.adaptor;

/**
 * MediaFirstWfsMessageConstant: MediaFirst WfsMessage Constant
 */
public class MediaFirstWfsMessageConstant {

    /**
     * Private, so no other class can create an instance.
     */
    private MediaFirstWfsMessageConstant() {       
    }
    
    public static final String TEMPLATE_ID = "templateId";    
    public static final String METADATA_PATH = "metadataPath";
    public static final String MF_TITLE_ID = "mfTitleId";
    public static final String MF_TITLE_IDS = "mfTitleIds";    
    public static final String MF_SUBSCRIPTION_ID = "mfSubscriptionId";
    public static final String QUERY_URI = "queryUri";
    public static final String START_TIME = "startTime";
    /**
     * Has the same value as the reply field read by GetTitleIngestStatusDispatcher, so that
     * dispatcher's status keeps the same name in the response. OFFER_END_UTC below does the same
     * for endUtc.
     */
    public static final String STATUS = "status";
    public static final String IMAGE_PATH = "imagePath";
    public static final String IMAGE_TYPE = "imageType";
    /**
     * IMAGE_PNG_TYPE, IMAGE_JPEG_TYPE and the two priority constants below are values for the
     * imageType and imagePriority keys, not keys themselves.
     */
    public static final String IMAGE_PNG_TYPE = "png";
    public static final String IMAGE_JPEG_TYPE = "jpeg";
    public static final String IMAGE_PRIORITY = "imagePriority";
    public static final String IMAGE_PRIORITY_LOWEST = "Lowest";
    public static final String IMAGE_PRIORITY_HIGHTEST = "Hightest";
    public static final String IMAGE_FOLDER_PATH = "imageFolderPath";
    public static final String SUCCESS_LOG_PATH_PREFIX = "successLogPathPrefix";    
    public static final String FAILURE_LOG_PATH_PREFIX = "failureLogPathPrefix";
    public static final String TITLE_NAME_PATTERN = "titleNamePattern";
    /**
     * ParseErrorLogMessageDispatcher writes its result under this key. ERROR_MSG further down is a
     * different key, "errorMsg", so the two cannot be swapped for each other.
     */
    public static final String ERROR_MESSAGE = "errorMessage";
    public static final String CREATE_TIME = "createTime";    
    public static final String MF_TITLE_STATUS = "mfTitleStatus";
    public static final String OUTPUT_MF_PACKAGE_ID = "outputMFPackageId";
    public static final String MF_PACKAGE_ID = "mfPackageId";    
    public static final String MF_REQUEST_ID = "mfRequestId";    
    public static final String OFFER_END_UTC = "endUtc";
    public static final String OFFER_START_UTC = "startUtc";
    public static final String OFFER_PRICE = "price";
    public static final String OFFER_GROUP = "offerGroup";
    public static final String OFFER_QUALITY_LEVELS = "qualityLevels";
    public static final String OFFER_RENTAL_WINDOW_SECONDS = "rentalWindowSeconds";
    public static final String OFFER_TYPE = "offerType";
    public static final String OFFER_ID = "offerId";
    public static final String NETWORK_ID = "networkId";
    public static final String RESTRICTIONS = "restrictions";
    public static final String OFFER_TARGET = "offerTarget";
    public static final String TERM_LANGUAGE = "termLanguage";
    public static final String TERM_DESCRIPTION = "termDescription";
        
    /**
     * A culture value, not a message key.
     */
    public static final String MF_DEFAULT_CULTURE = "en-us";
    
    public static final String MANAGED_IN_HOME = "managedInHome";
    public static final String MANAGED_OUT_HOME = "managedOutHome";
    public static final String REACH_IN_HOME = "reachInHome";
    public static final String REACH_OUTOF_HOME = "reachOutofHome";
    
    /**
     * Inputs of MatchStatusMessageDispatcher, which checks and trims both before the remote call.
     * MATCH_PROVIDER_ID_VOD is a value, not a key.
     */
    public static final String TITLE_ID1 = "titleId1";
    public static final String TITLE_ID2 = "titleId2";
    public static final String MATCH_PROVIDER_ID_VOD = "vod";
    
    public static final String MF_MATCH_STATUS = "mfMatchStatus"; 
    public static final String MF_SERIES_ID = "mfSeriesId";
    public static final String MF_TV_SHOW_ID = "mfTvShowId";
    public static final String MF_CATEGORY_IDS = "mfCategoryIds";
    public static final String MF_CATEGORY_NAMES = "mfCategoryNames";
    public static final String MF_REQUEST_IDS = "mfRequestIds";
    /**
     * Holds a list of JSON strings, one per encoded title, written by GetTitleMessageDispatcher.
     * The list is empty when the title has none.
     */
    public static final String MF_REQUEST_ENCODED_TITLES = "mfEncodedTitles";    
    public static final String MF_UNIVERSAL_PROGRAM_ID = "mfUniversalProgramId";
    public static final String MF_SERVICE_COLLECTION_ID = "mfServiceCollectionId";
    
    /**
     * STOREFRONT_CATEGORY_IDS holds ids of the form storeType/storeId/locale/id, which
     * RemoveItemFromStorefrontCategoryMessageDispatcher splits on slashes. REMOVED_CATEGORY_IDS
     * gets back only the ids whose removal succeeded, in their original composite form.
     */
    public static final String STOREFRONT_CATEGORY_IDS = "storefrontCategoryIds";
    public static final String ADDED_CATEGORY_IDS = "addedCategoryIds";
    public static final String REMOVED_CATEGORY_IDS = "removedCategoryIds";
    public static final String STOREFRONT_CATEGORY_NAMES = "storefrontCategoryNames";
    public static final String STORE_TYPE = "storeType";
    public static final String STORE_ID = "storeId";
    public static final String LOCALE = "locale";
    public static final String ITEM_TYPE = "itemType";
    public static final String ITEM_ID = "itemId";
    public static final String ERROR_MSG = "errorMsg";
    /**
     * The SERIES_METADATA keys are plain names such as "name" and "description", without the mf
     * prefix used by the remote-id keys above.
     */
    public static final String SERIES_METADATA_NAME = "name";
    public static final String SERIES_METADATA_CULTURE = "culture";
    public static final String SERIES_METADATA_DESCRIPTION = "description";
    public static final String SERIES_METADATA_GENRES = "genres";    
    public static final String SERIES_METADATA_START_YEAR = "startYear";
    public static final String SERIES_METADATA_END_YEAR = "endYear";    
    public static final String SERIES_METADATA_SORT_NAME = "sortName";
    public static final String SERIES_METADATA_ROLES = "roles"; 
    public static final String EXTERNAL_ID = "externalId";
    public static final String SUCCESS_CATEGORYID_LIST = "successCategoryIdList";  
    public static final String PLAYBACK_DURATION = "playbackDuration";
    public static final String STORAGE_DURATION = "storageDuration";
    public static final String FILE_PATH = "filePath";
    public static final String WIDTH = "width";
    public static final String DRM_PROTECTION_SETTINGS = "drmProtectionSettings";
    
}
