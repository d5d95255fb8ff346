/*
 * Enumerates endpoint types, each with a display label, and answers type questions either on a
 * constant or on a name string. The string checks compare against name(), not the label, and
 * ignore case.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum UIEndPointEnum implements IsSerializable {
    /**
     * toString returns the label, so code that turns a constant back into a string for the checks
     * below must use name(). For example, CUSTOMIZED prints "Inside Plug-in".
     */
    FTP("Ftp"), FTPS("Ftps"), SFTP("Sftp"), FILE("File"), CUSTOMIZED("Inside Plug-in"), APIREQUEST("HTTP API Request"), APIRECEIVER("HTTP API Receiver");

    private String text;

    UIEndPointEnum(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * endpointType must be non-null because it is the receiver of equalsIgnoreCase, so null throws
     * NullPointerException. Both "ftps" and "Sftp" return true.
     */
    public static boolean isFtpType(String endpointType) {
        return endpointType.equalsIgnoreCase(FTP.name()) || endpointType.equalsIgnoreCase(SFTP.name()) || endpointType.equalsIgnoreCase(FTPS.name());
    }

    public boolean isFtpType() {
        return this == FTP || this == SFTP || this == FTPS ? true : false;
    }

    public boolean isSFTP() {
        return this == SFTP;
    }

    public boolean isFTP() {
        return this == FTP;
    }

    public boolean isSFTPS() {
        return this == FTPS;
    }

    public boolean isFTPS() {
        return this == FTPS;
    }

    public boolean isFile() {
        return this == FILE;
    }

    public boolean isApiRequest() {
        return this == APIREQUEST;
    }

    public boolean isApiReceiver() {
        return this == APIRECEIVER;
    }

    public boolean isCustomized() {
        return this == CUSTOMIZED;
    }

    /**
     * These helpers call equalsIgnoreCase on the constant's name, so a null argument returns false
     * rather than throwing.
     */
    public static boolean isFTPS(String endPointType) {
        return FTPS.name().equalsIgnoreCase(endPointType);
    }

    public static boolean isSFTP(String endPointType) {
        return SFTP.name().equalsIgnoreCase(endPointType);
    }

    public static boolean isFile(String endPointType) {
        return FILE.name().equalsIgnoreCase(endPointType);
    }

    public static boolean isApiRequest(String endPointType) {
        return APIREQUEST.name().equalsIgnoreCase(endPointType);
    }

    public static boolean isCustomized(String endPointType) {
        return CUSTOMIZED.name().equalsIgnoreCase(endPointType);
    }

    // true for endpoint types that need endpoint details information
    public static boolean isEndpointDetailsRequired(String endPointType) {
        // APIREQUEST and CUSTOMIZED are the only types that give false here.
        return SFTP.name().equalsIgnoreCase(endPointType) || FILE.name().equalsIgnoreCase(endPointType) || FTP.name().equalsIgnoreCase(endPointType) || FTPS.name().equalsIgnoreCase(endPointType) ||
                APIRECEIVER.name().equalsIgnoreCase(endPointType);
    }

    public static boolean isApiReceiver(String endPointType) {
        return APIRECEIVER.name().equalsIgnoreCase(endPointType);
    }

    /**
     * Searches values() linearly by name, ignoring case. An unknown name returns null, a null name
     * throws, and a label such as "HTTP API Request" does not match.
     */
    public static UIEndPointEnum getEnumConstant(String selectedEndPointName) {
        for (UIEndPointEnum endpointType : UIEndPointEnum.values()) {
            if (selectedEndPointName.equalsIgnoreCase(endpointType.name())) {
                return endpointType;
            }
        }
        return null;

    }

}
