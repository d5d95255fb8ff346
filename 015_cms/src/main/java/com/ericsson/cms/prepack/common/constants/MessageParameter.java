/*
 * Shared string keys for message parameters: the asset, type, catalog and origin-server values,
 * plus one list key for each of the HSS, HLS and CMAF playout URLs.
 */
package com.ericsson.cms.prepack.common.constants;

public class MessageParameter {

    public static final String ASSET_ID = "assetId";
    public static final String TYPE = "type";
    public static final String CATALOG_ID = "catalogId";
    public static final String ORIGIN_SERVER = "originServer";

    public static final String HSS_PLAYOUT_URL_LIST = "hssPlayoutUrlList";
    public static final String HLS_PLAYOUT_URL_LIST = "hlsPlayoutUrlList";
    public static final String CMAF_PLAYOUT_URL_LIST = "cmafPlayoutUrlList";

}
