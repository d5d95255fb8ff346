package com.sysavio.metadatamanager.model.compare;

/** The comparison of two asset trees. */
public interface IAssetCompareReport {

    boolean isDifferent();

    /** The difference of the two root assets, with the differences below them. */
    IAssetDifference getDifference();
}
