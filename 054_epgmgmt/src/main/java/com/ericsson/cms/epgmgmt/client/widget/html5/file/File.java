package com.ericsson.cms.epgmgmt.client.widget.html5.file;

/**
 * Overlay for a browser File, which is also a Blob.
 */
public class File extends Blob {

    protected File() {
    }

    public final native String getFileName()/*-{
		return this.name;
    }-*/;

    /**
     * Truncates the size to an int. Sizes above Integer.MAX_VALUE do not fit.
     */
    public final native int getFileSize()/*-{
		return parseInt(this.size);
    }-*/;

    public final native String getFileType()/*-{
		return this.type;
    }-*/;

    /**
     * Takes a start and a length, but the browser slice methods take start and end. For example,
     * slice(100, 50) calls slice(100, 150). Returns null when the browser offers none of the three
     * methods.
     */
    public final native Blob slice(int start, int length)/*-{
		if ("slice" in this) {
			return this.slice(start, start + length);
		} else if ("mozSlice" in this) {
			return this.mozSlice(start, start + length);
		} else if ("webkitSlice" in this) {
			return this.webkitSlice(start, start + length);
		} else
			return null;
    }-*/;

}
