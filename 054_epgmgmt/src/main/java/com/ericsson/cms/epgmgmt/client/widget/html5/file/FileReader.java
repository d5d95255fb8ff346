/*
 * Wraps the browser's HTML5 FileReader as a GWT overlay type. Create one with createFileReader,
 * register a FileHandler through setOnLoad, then call readAsText; getResultAsString only holds the
 * text once onLoad has fired.
 */
package com.ericsson.cms.epgmgmt.client.widget.html5.file;

import com.google.gwt.core.client.JavaScriptObject;

public class FileReader extends JavaScriptObject {

    protected FileReader() {
    }

    public static final native FileReader createFileReader()
    /*-{
        return new FileReader();
    }-*/;

    public final native void readAsText(File file, String encoding) /*-{
        this.readAsText(file, encoding);
    }-*/;

    public final native void readAsText(File file) /*-{

        this.readAsText(file);

    }-*/;

    public final native String getResultAsString()
    /*-{
        return this.result;
    }-*/;

    /**
     * This assigns onload, so each call replaces the previous handler, and the callback receives
     * no event object.
     */
    public final native void setOnLoad(FileHandler handler) /*-{

		var reader = this;

		reader.onload = function() {
			handler.@com.ericsson.cms.epgmgmt.client.widget.html5.file.FileHandler::onLoad()();
		}
    }-*/;

}
