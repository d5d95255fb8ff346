package com.sysavio.neptune.configuration.entity;

/**
 * Product name, version, time display pattern and license state.
 */
public interface IProductInfo {

    /**
     * @return the version of the Product
     */
    String getProductVersion();

    /**
     * @return the Title of the Product
     */
    String getProductTitle();

    /**
     * @return the Subtitle of the Product
     */
    String getProductSubtitle();

    /**
     * @return the Server Time pattern used to display Server Time
     */
    String getServerTimeDisplayPattern();

    /**
     * @return the boolean indicating whether or not the license is valid
     */
    Boolean isLicenseValid();

}
