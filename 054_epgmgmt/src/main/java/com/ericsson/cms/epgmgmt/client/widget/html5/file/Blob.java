package com.ericsson.cms.epgmgmt.client.widget.html5.file;

import com.google.gwt.core.client.JavaScriptObject;

/**
 * Overlay type for a browser Blob. Instances come only from JavaScript, through createBlob or as
 * the superclass of File.
 */
public class Blob extends JavaScriptObject {

    // Constructor must be protected
    protected Blob() {
    }

    /**
     * Returned as double because JavaScript numbers are doubles and the size can exceed the int
     * range.
     */
    public final native double getSize() /*-{
		return this.size;
    }-*/;

    public final native String getType() /*-{
		return this.type;
    }-*/;

    /**
     * The Blob constructor takes an array of parts, so the single string is wrapped in a
     * one-element array.
     */
    public static final native Blob createBlob(String myString, String mimeType)
    /*-{
		return new Blob([ myString ], {
			type : mimeType
		});
    }-*/;

    public static final native Blob createBlob(String myString) /*-{
		return new Blob([ myString ], {
			type : "text/plain"
		});

    }-*/;

}
