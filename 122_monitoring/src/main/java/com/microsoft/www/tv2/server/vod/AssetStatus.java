package com.microsoft.www.tv2.server.vod;

/**
 * The asset status of the MediaRoom back end (the values the sites monitoring plug-ins use).
 */
public final class AssetStatus extends CodeValue {

    private static final long serialVersionUID = 1L;

    public static final AssetStatus AutoImportAll = new AssetStatus("AutoImportAll");
    public static final AssetStatus Failed = new AssetStatus("Failed");
    public static final AssetStatus Succeeded = new AssetStatus("Succeeded");

    private AssetStatus(String value) {
        super(value);
    }

    public static class Factory {
        public static AssetStatus fromValue(String value) {
            return CodeValue.fromValue(AssetStatus.class, value);
        }
    }
}
