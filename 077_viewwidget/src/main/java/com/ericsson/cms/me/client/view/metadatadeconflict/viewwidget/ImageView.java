package com.ericsson.cms.me.client.view.metadatadeconflict.viewwidget;

import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.ViewBase;

public class ImageView extends ViewBase<String> {

    private static final String RESULT_TABLE_THUMBNAIL = "result-Table-fixed-width-itemThumbnail";
    
    private ImageWidget widget;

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
     * Returns the full thumbnail.jsp URL, not the value given to setViewValue: "a.png" reads back
     * as "cms_me_ui/jsps/thumbnail.jsp?url=a.png".
     */
    @Override
    protected String getViewValue() {
        return widget.getUrl();
    }
        
    public String getStyleName() {
        return RESULT_TABLE_THUMBNAIL;
    }

    @Override
    protected void setViewValue(String value) {
        widget.setUrl("cms_me_ui/jsps/thumbnail.jsp?url="+(value == null ? value : URL.encodeQueryString(value)));
    }

    /**
     * Creates the widget that setViewValue and getViewValue use; both would throw on a null widget
     * if called before this.
     */
    protected void preInitialValueSet() {
        widget = new ImageWidget();
    }

}
