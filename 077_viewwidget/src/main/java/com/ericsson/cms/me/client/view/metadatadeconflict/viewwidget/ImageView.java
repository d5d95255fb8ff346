/*
 * Displays a String value as a thumbnail image in a table view by pointing an ImageWidget at a
 * thumbnail.jsp URL that carries the value as an encoded query parameter.
 */
package com.ericsson.cms.me.client.view.metadatadeconflict.viewwidget;

import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.ViewBase;

public class ImageView extends ViewBase<String> {

    private static final String RESULT_TABLE_THUMBNAIL = "result-Table-fixed-width-itemThumbnail";
    
    private ImageWidget widget;
    private String viewValue;

    public ImageView(String initialValue) {
        super(initialValue);
    }

    @Override
    public Widget getWidget() {
        return widget;
    }

    public void release() {
        // nothing to release
    }
    
    /**
     * Returns the value given to setViewValue, not the thumbnail.jsp URL built from it.
     */
    @Override
    protected String getViewValue() {
        return viewValue;
    }
        
    public String getStyleName() {
        return RESULT_TABLE_THUMBNAIL;
    }

    @Override
    protected void setViewValue(String value) {
        viewValue = value;
        // Non-null values are query-encoded, so "a b&c" becomes url=a+b%26c; a null value is
        // concatenated as the text "null".
        widget.setUrl("cms_me_ui/jsps/thumbnail.jsp?url="+(value == null ? value : URL.encodeQueryString(value)));
    }

    protected void preInitialValueSet() {
        // setViewValue dereferences this field, so it must be created here before any value is
        // set.
        widget = new ImageWidget();
    }

}
