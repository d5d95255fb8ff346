/*
 * Shows one image per title id; setting the id points the image at the relative URL
 * "thumbnail?titleId=<id>", so id 42 loads "thumbnail?titleId=42".
 */
package com.sysavio.cms.portal.content.client.title.view.thumbnail;

import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.ViewBase;

/**
 * A table cell with a title's thumbnail image, read from the title thumbnail servlet by title id.
 */
public class ThumbnailView extends ViewBase<Long>
{
    private Image image;

    private Long titleId;

    public ThumbnailView(Long titleId)
    {
        super(titleId);
    }

    @Override
    protected void preInitialValueSet()
    {
        image = new Image();
        image.setStyleName("content-thumbnail");
    }

    @Override
    protected Long getViewValue()
    {
        return titleId;
    }

    @Override
    protected void setViewValue(Long value)
    {
        titleId = value;
        // A null id keeps the image's previous URL, although getViewValue then returns null.
        if (value != null)
        {
            image.setUrl("thumbnail?titleId=" + value);
        }
    }

    @Override
    public Widget getWidget()
    {
        return image;
    }
}
