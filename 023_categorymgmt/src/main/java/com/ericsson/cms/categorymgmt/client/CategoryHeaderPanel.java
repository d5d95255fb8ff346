package com.ericsson.cms.categorymgmt.client;

import com.ericsson.cms.categorymgmt.client.model.UICategoryNode;
import com.ericsson.cms.categorymgmt.client.model.UIConstants;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;

/**
 * The heading above the category tree and details: the name of the category shown.
 */
public class CategoryHeaderPanel extends Composite
{
    private final LabelWidget headingLabel = new LabelWidget("");
    private UICategoryNode categoryNode;

    public CategoryHeaderPanel(NeptuneSecurity security)
    {
        headingLabel.addStyleName(UIConstants.STYLE_HEADER_LABEL);
        initWidget(headingLabel);
    }

    public void setDetailView(CategoryDetailPanel detailPanel)
    {
    }

    /** Shows the heading of this category (the detail panel calls it when a category is shown). */
    public void updateCategoryHeaderView(UICategoryNode categoryNode)
    {
        this.categoryNode = categoryNode;
        refreshHeading();
    }

    /** Shows the heading again, e.g. after the category's name was saved. */
    public void refreshHeading()
    {
        headingLabel.setText(categoryNode == null || categoryNode.getName() == null ? "" : categoryNode.getName());
    }
}
