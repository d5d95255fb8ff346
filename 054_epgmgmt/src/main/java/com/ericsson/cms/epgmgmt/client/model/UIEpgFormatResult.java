/*
 * Pairs an int outcome code, one of the constants here, with a UIEpgFormat. Both are plain fields
 * set by the constructor or the setters.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

public class UIEpgFormatResult implements IsSerializable {
    public static final int SUCC = 0;

    public static final int CORRUPTED_FILE = 1;

    public static final int NO_PLUGIN_FOUND = 2;

    public static final int NO_UPLOAD_FILE = 3;

    public static final int IO_FAILD = 4;

    private UIEpgFormat uiEpgFormat;

    private int result;

    /**
     * result defaults to 0, which equals SUCC, so an instance built this way reads as success
     * until setResult is called.
     */
    public UIEpgFormatResult() {
    }

    /**
     * @param result
     */
    public UIEpgFormatResult(int result) {
        // Nothing here checks that the code is one of 0 to 4.
        this.result = result;
    }

    /**
     * @return the result
     */
    public int getResult() {
        return result;
    }

    /**
     * @param result
     *            the result to set
     */
    public void setResult(int result) {
        this.result = result;
    }

    /**
     * @return the uiEpgFormat
     */
    public UIEpgFormat getUiEpgFormat() {
        return uiEpgFormat;
    }

    /**
     * @param uiEpgFormat
     *            the uiEpgFormat to set
     */
    public void setUiEpgFormat(UIEpgFormat uiEpgFormat) {
        this.uiEpgFormat = uiEpgFormat;
    }

}
