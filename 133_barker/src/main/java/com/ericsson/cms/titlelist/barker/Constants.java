/*
 * Holds the string and number constants shared by the barker classes: file naming parts, asset
 * types and field paths for title assets, and the names and allowed values of the barker metadata
 * fields on asset lists.
 */
package com.ericsson.cms.titlelist.barker;

/**
 * This class is responsible to define constants that will be used
 * in other classes of the Barker project.
 */
public class Constants {
	/**
	 * Absolute path of the barker properties file.
	 */
	public static final String BARKER_PROPERTIES = "/opt/sysavio/cms/workflow/conf/ta-workflows/pse-cms-ta-barker.properties";

    public static final String EXTENSION_SEPARATOR = ".";
	public static final String EXPORT_PREFIX = "TitleList";
	public static final String OVERLAY_FILENAME = "Overlay";
	public static final String TEST_EXPORT_FILENAME_PREFIX = "DebugTitleList";
	public static final String FILENAME_DELIMITER = "_";
	public static final String TITLELIST_EXTEN = "txt";
	public static final String OVERLAY_EXTEN = "jpg";
    public static final String NAME_DESC_SEPARATOR = "-";
    //==========================Playlist=================================	
	public static final String PLAYLIST_NAME = "Playlist";
	public static final String PLAYOUT_NAME = "Playout";
	public static final String SCHEDULE_NAME = "Schedule";
	public static final int PUBLISH_DURATION = 180;
    //======================XPATH for title assets=========================
	//constants for TNS
	public static final String TITLE_ASSET_TYPE = "TITLE";
	/**
	 * Together with the literal MOVIE, the only asset types that checkAssetType accepts.
	 */
	public static final String PREVIEW_ASSET_TYPE = "PREVIEW";

	public static final String XPATH_PACKAGE_ASSET_ID = "/tns:Fields/tns:Identifier/tns:Id";
	public static final String XPATH_ASSET_DESCRIPTION = "/tns:Fields/tns:Description/tns:Text";
	public static final String XPATH_PROVIDER_NAME = "/tns:Fields/tns:ProviderInfo/tns:Name";

	/**
	 * Paths passed to Asset.getFirstField; an end date at midnight is moved to 23:59:59 before the
	 * expiry check.
	 */
	public static final String XPATH_PUBLISH = "/tns:Fields/tns:Rights/tns:LicensingWindowStart";
    public static final String XPATH_UNPUBLISH = "/tns:Fields/tns:Rights/tns:LicensingWindowEnd";
    
    public static final String XPATH_LOOKUP_KEY =
        "/tns:Fields/tns:CustomFields/tns:CustomField[@name=LookupKey]/@value";
    
    /**
     * Names of asset-list metadata fields; the validator looks them up by these exact names and
     * records MISSING_ASSETLIST_FIELD when one is absent.
     */
    public static final String BKRF_CHANNEL_ID_NAME         = "Channel Id";
    
    public static final String BKRF_CHANNEL_ID_VALUE_CH1    = "ch1";
    public static final String BKRF_CHANNEL_ID_VALUE_CH2    = "ch2";
    public static final String BKRF_CHANNEL_ID_VALUE_CH3    = "ch3";
    public static final String BKRF_CHANNEL_ID_VALUE_CH4    = "ch4";
    
    public static final String BKRF_BARKER_TYPE_NAME        = "Barker Type";
    
    /**
     * Barker type values, compared case-sensitively; two lists on one channel with the same type
     * and alternating type are rejected as duplicates.
     */
    public static final String BKRF_BARKER_TYPE_VALUE_ALTR  = "altr";
    public static final String BKRF_BARKER_TYPE_VALUE_CONT  = "cont";
    public static final String BKRF_BARKER_TYPE_VALUE_DFLT  = "dflt";
    
    public static final String BKRF_BARKER_ACTIVE_NAME      = "Active";
    
    /**
     * Values of the Active field; activating a cont list sets the channel's day and evening lists
     * to F.
     */
    public static final String BKRF_BARKER_ACTIVE_VALUE_TRUE    = "T";
    public static final String BKRF_BARKER_ACTIVE_VALUE_FALSE   = "F";
    
    public static final String BKRF_ALTERNATING_TYPE_NAME       = "Alternating Type";
    
    /**
     * A cont list is always given na, while an altr list must use day or evening.
     */
    public static final String BKRF_ALTERNATING_TYPE_VALUE_NA       = "na";
    public static final String BKRF_ALTERNATING_TYPE_VALUE_DAY      = "day";
    public static final String BKRF_ALTERNATING_TYPE_VALUE_EVENING  = "evening";
    
    /**
     * The evening list receives the day list's stop as its start and the day list's start as its
     * stop.
     */
    public static final String BKRF_PLAYOUT_START_TIME_NAME = "Playout Start Time";
    public static final String BKRF_PLAYOUT_STOP_TIME_NAME  = "Playout Stop Time";
    
    public static final String BKRF_OVERLAY_IMAGE_NAME  = "Overlay Image";
}
