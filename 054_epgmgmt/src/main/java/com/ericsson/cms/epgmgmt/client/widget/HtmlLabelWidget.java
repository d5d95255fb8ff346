/*
 * HTML widget that also implements INeptuneWidget; each constructor passes its arguments straight
 * to the matching HTML constructor.
 */
package com.ericsson.cms.epgmgmt.client.widget;

import com.google.gwt.dom.client.Element;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.HTML;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

public class HtmlLabelWidget extends HTML implements INeptuneWidget {

    public HtmlLabelWidget()
    {
        super();
    }

    public HtmlLabelWidget(Element element)
    {
        super(element);
    }

    public HtmlLabelWidget(String html, boolean wordWrap)
    {
        super(html, wordWrap);
    }

    public HtmlLabelWidget(String html, HasDirection.Direction dir)
    {
        super(html, dir);
    }

    public HtmlLabelWidget(String html)
    {
        super(html);
    }
}
