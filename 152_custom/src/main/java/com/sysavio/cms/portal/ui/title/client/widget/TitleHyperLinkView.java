/*
 * Renders a title id as a hyperlink whose history token opens that title's page. The mode passed
 * to the constructor decides which screen the link targets.
 */
package com.sysavio.cms.portal.ui.title.client.widget;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HyperlinkWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.ViewBase;

/**
 * A table cell with a title id that links to the title's page: a site copy
 * ({@link UiCriteriaMode#SITE}) under Sites, a master title under Content.
 */
public class TitleHyperLinkView extends ViewBase<Long>
{
    private HyperlinkWidget link;

    private Long titleId;

    private UiCriteriaMode mode;

    public TitleHyperLinkView(Long titleId, UiCriteriaMode mode)
    {
        super(titleId);
        // The mode must be set before setViewValue runs, because the token's base depends on it.
        // The link itself must already exist from preInitialValueSet, since setViewValue writes to
        // it.
        this.mode = mode;
        setViewValue(titleId);
    }

    @Override
    protected void preInitialValueSet()
    {
        link = new HyperlinkWidget();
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
        link.setText(value == null ? "" : String.valueOf(value));
        // For example, a SITE view with id 42 links to "Sites.ContentSearch.Title?id=42". EPISODE,
        // SERIES or a null mode give "Content.Search.Title?id=42".
        String base = mode == UiCriteriaMode.SITE ? "Sites.ContentSearch.Title?id=" : "Content.Search.Title?id=";
        link.setTargetHistoryToken(base + value);
    }

    @Override
    public Widget getWidget()
    {
        return link;
    }
}
