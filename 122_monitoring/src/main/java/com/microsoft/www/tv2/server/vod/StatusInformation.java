/*
 * Holds one asset's status on the back end. parse fills it from the children of a
 * StatusInformation element, matched by local name, and the getters return what parse stored.
 */
package com.microsoft.www.tv2.server.vod;

import java.util.Calendar;

import org.apache.axiom.om.OMElement;

/**
 * The status of one asset on the MediaRoom back end.
 */
public class StatusInformation {

    private String assetID;
    private String providerID;
    private AssetStatus status;
    private Calendar modifiedDateTime;

    public String getAssetID() {
        return assetID;
    }

    public String getProviderID() {
        return providerID;
    }

    public AssetStatus getStatus() {
        return status;
    }

    public Calendar getModifiedDateTime() {
        return modifiedDateTime;
    }

    public static StatusInformation parse(OMElement element) {
        StatusInformation info = new StatusInformation();
        info.assetID = Xml.text(element, "AssetID");
        info.providerID = Xml.text(element, "ProviderID");
        // Text that is not an AssetStatus value makes fromValue throw IllegalArgumentException and
        // fails the whole parse. A missing Status element does the same, because its text is null.
        info.status = AssetStatus.Factory.fromValue(Xml.text(element, "Status"));
        // The text must be an xsd:dateTime such as 2026-01-02T10:00:00Z; malformed text makes the
        // DatatypeFactory throw.
        info.modifiedDateTime = Xml.dateTime(Xml.text(element, "ModifiedDateTime"));
        return info;
    }
}
