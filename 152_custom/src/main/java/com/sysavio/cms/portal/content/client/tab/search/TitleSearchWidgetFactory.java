package com.sysavio.cms.portal.content.client.tab.search;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem.AnchorChangeListener;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyViewWidgetFactory;

/**
 * The menu entry's factory of the title content search in one criteria mode (e.g. the site copies
 * of titles under Sites > Content Search). The notifier set by the menu item lets the search move
 * the history anchor back. The search panel itself is not in this tree: the view shows its mode.
 */
public class TitleSearchWidgetFactory extends LazyViewWidgetFactory
{
    private AnchorChangeListener anchorChangeNotifier;

    public TitleSearchWidgetFactory(final UiCriteriaMode mode)
    {
        super(new LazyView()
        {
            @Override
            protected Widget createWidget()
            {
                return new LabelWidget("Title search (" + mode + ")");
            }

            @Override
            public String getAnchor()
            {
                return "ContentSearch";
            }
        });
    }

    public void setAnchorChangeNotifier(AnchorChangeListener anchorChangeNotifier)
    {
        this.anchorChangeNotifier = anchorChangeNotifier;
    }

    public AnchorChangeListener getAnchorChangeNotifier()
    {
        return anchorChangeNotifier;
    }
}
