/*
 * Names the four ways a provider's data can be retrieved and converts numeric retrieval type codes
 * into the matching constant names.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum UIEndPointEnum implements IsSerializable {
    ftp("Ftp"), file("File"), http("Http"), ftps("Ftps");

    private String text;

    UIEndPointEnum(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return this.text;
    }

    /**
     * Codes 1 to 4 give ftp, ftps, file and http, which equal the constant names and so can be
     * passed to valueOf; the codes follow their own order, not the declaration order. A code of 7
     * gives "Invalid Value: 7", and a null argument throws NullPointerException at intValue.
     */
    public static String getRetrievalTypeValue(Long value) {
        String mappedValue;
        switch (value.intValue()) {
            case 1:
                mappedValue = "ftp";
                break;
            case 2:
                mappedValue = "ftps";
                break;
            case 3:
                mappedValue = "file";
                break;
            case 4:
                mappedValue = "http";
                break;
            default:
                mappedValue = "Invalid Value: " + value.toString();
                break;
        }
        return mappedValue;
    }
}
