/*
 * Enumerates endpoint types as a GWT RPC-serializable enum whose toString returns a display text.
 * It also maps numeric retrieval codes to lower-case names.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum UIEndPointEnum implements IsSerializable {
    ftp("Ftp"), 
    file("File");

    private String text;

    UIEndPointEnum(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    
    /**
     * Maps code 1 to "ftp" and code 2 to "file"; any other code, such as 3, returns "Invalid
     * Value: 3". These results are lower case, unlike the toString texts. A null value throws
     * NullPointerException at intValue.
     */
    public static String getRetrievalTypeValue(Long value) {
        
        String text;
        switch (value.intValue()) {

        case 1:
            text = "ftp";
            break;
        case 2:
            text = "file";
            break;
        default:
            text = "Invalid Value: " + value.toString();
        }
        return text;
    }
}
