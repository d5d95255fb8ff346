/*
 * Lists the kinds of endpoint transport with their display text and converts display text back to
 * a constant. It also offers instance and static tests for single kinds or groups; each static
 * test accepts null and returns false for it.
 */
package com.ericsson.cms.epgmgmt.entity.enumeration;

public enum EndpointSchemaEnum {
    ftp("Ftp"), file("File"), sftp("Sftp"), customized("Inside Plug-in"), apirequest("HTTP API Request"), apireceiver(
            "HTTP API Receiver"), ftps("Ftps"), httpget("HTTP Get");
    private String text;

    private EndpointSchemaEnum(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return this.text;
    }

    public String toLowercaseSafeName() {
        // Lowercases the text and turns each run of whitespace into one hyphen: Inside Plug-in
        // becomes inside-plug-in and HTTP API Request becomes http-api-request.
        return this.text != null ? this.text.toLowerCase().replaceAll("\\s+", "-") : null;
    }

    public static EndpointSchemaEnum getEnumByValue(String value) {
        for (EndpointSchemaEnum type : EndpointSchemaEnum.values()) {
            // Matches the display text exactly, not the constant name: Sftp gives sftp, but sftp
            // or null gives null.
            if (type.text.equals(value)) {
                return type;
            }
        }

        return null;
    }

    public static boolean isFtpType(EndpointSchemaEnum endpointType) {
        // The ftp group holds only ftp and sftp, so ftps and httpget return false.
        return EndpointSchemaEnum.ftp == endpointType || EndpointSchemaEnum.sftp == endpointType;
    }

    /**
     * Uses the same grouping as the static form.
     */
    public boolean isFtpType() {
        return EndpointSchemaEnum.ftp == this || EndpointSchemaEnum.sftp == this;
    }

    public boolean isFile() {
        return EndpointSchemaEnum.file == this;
    }

    public static boolean isFile(EndpointSchemaEnum endpointType) {
        return EndpointSchemaEnum.file == endpointType;
    }

    public boolean isSFtp() {
        return EndpointSchemaEnum.sftp == this;
    }

    public static boolean isSFtp(EndpointSchemaEnum endpointType) {
        return EndpointSchemaEnum.sftp == endpointType;
    }

    public boolean isFtp() {
        return EndpointSchemaEnum.ftp == this;
    }

    public static boolean isInsidePlugin(EndpointSchemaEnum endpointType) {
        return EndpointSchemaEnum.customized == endpointType;
    }

    public static boolean isApiRequest(EndpointSchemaEnum endpointType) {
        return EndpointSchemaEnum.apirequest == endpointType;
    }

    public static boolean isApiReceiver(EndpointSchemaEnum endpointType) {
        return EndpointSchemaEnum.apireceiver == endpointType;
    }

    public boolean isApiReceiver() {
        return EndpointSchemaEnum.apireceiver == this;
    }

    public static boolean isHttpGet(EndpointSchemaEnum endpointType) {
        return EndpointSchemaEnum.httpget == endpointType;
    }
}
