/*
 * Lists the asset-enhancement activities a request can name; each constant's text equals its own
 * name, so toString prints the same spelling that valueOf accepts.
 */
package com.ericsson.cms.devices.contractmanager.assetenhancement;

public enum ActivityName {

    WaterMarking("WaterMarking"),
    FingerPrinting("FingerPrinting"),
    Transcoding("Transcoding"),
    AdRemoval("AdRemoval"),
    ContentEdit("ContentEdit"),
    QualityCheck("QualityCheck"), ContentSecurity("ContentSecurity");

    private String text;

    ActivityName(String text) {
        this.text = text;
    }

    public String toString() {
        return text;
    }
}
