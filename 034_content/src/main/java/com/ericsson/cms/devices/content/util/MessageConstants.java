/*
 * Parameter names and fixed values shared by the content utilities when reading workflow messages.
 */
package com.ericsson.cms.devices.content.util;

public class MessageConstants {

    public static final String TITLE_ID = "titleId";
    public static final String ASSET_ID = "assetId";
    public static final String ASSET_ID_LIST = "assetIdList";
    public static final String LOOKUP_KEY_TYPE = "lookupKeyType";
    public static final String FIELD_XPATH = "fieldXpath";
    public static final String VALUE = "value";
    public static final String VALUES = "values";
    public static final String ROW_INDEX = "rowIndex";
    public static final String PROPERTY_NAME = "propertyName";

    public static final String DELIMITER = "delimiter";
    public static final String DEFAULT_DELIMITER = ",";

    /**
     * findAllAssetsByLookupKeys compares the whole lookup string with this value, so exactly "ALL"
     * returns every prepack asset of the title.
     */
    public static final String LOOKUP_KEY_VALUE_ALL_KEYS = "ALL";

    public static final String RETRY_TIMES_KEY = "maximum.retry.times";
    public static final String RETRY_PERIODS_KEY = "retry.period.seconds";

    private MessageConstants() {
    }
}
