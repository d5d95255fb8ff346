/*
 * A toolkit button that drops the default GWT button style and keeps only the click handler from
 * the latest addClickHandler call. Each call removes the previously tracked registration before
 * adding the new one. setEnabled also adds or removes a disabled style class.
 */
package com.ericsson.cms.epgmgmt.client.widget.basic;

import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;

public class ButtonWidget extends com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget
{
    private HandlerRegistration currentHandlers;

    public ButtonWidget()
    {
        removeStyleName("gwt-Button");
    }

    public ButtonWidget(String html)
    {
        super(html);
        removeStyleName("gwt-Button");
    }

    public ButtonWidget(String html, ClickHandler handler)
    {
        super(html, handler);
        removeStyleName("gwt-Button");
    }

    @Override
    public HandlerRegistration addClickHandler(ClickHandler handler)
    {
        // Removing the earlier registration first keeps repeated calls from stacking handlers that
        // would all fire on one click.
        cleanClickHandler();
        currentHandlers = super.addClickHandler(handler);
        return currentHandlers;
    }

    public void cleanClickHandler()
    {
        if (currentHandlers != null)
        {
            currentHandlers.removeHandler();
        }
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        if (enabled)
        {
            removeStyleName("ebIcon_disabled");
        }
        else
        {
            addStyleName("ebIcon_disabled");
        }

    }

}
