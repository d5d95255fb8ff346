/*
 * A toolkit checkbox with a shared style class, an optional help tip, an opaque data payload and a
 * read-only mode. Read-only mode adds two handlers: a click handler that cancels the default
 * toggle and a keydown handler that stops propagation. Their registrations are kept in fields, so
 * every setReadOnly call removes the previous pair before deciding whether to add new ones.
 */
package com.ericsson.cms.epgmgmt.client.widget.basic;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.shared.HandlerRegistration;

public class CheckBoxWidget extends com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget
{
    private HandlerRegistration clickHandler;
    private HandlerRegistration keydownHandler;
    private Object data;

    public CheckBoxWidget()
    {
        super();
        adjustStyle();
    }

    public CheckBoxWidget(String label)
    {
        super(label);
        adjustStyle();
    }

    /**
     * This delegates to the no-argument constructor, which already applies the style class, and
     * then sets the initial checked state.
     */
    public CheckBoxWidget(boolean value)
    {
        this();
        adjustStyle();
        setValue(value);
    }

    private void adjustStyle()
    {
        addStyleName("epg-form-checkbox");
    }

    public CheckBoxWidget(boolean value, String infoMsg)
    {
        this(value);
        setHelpInfo(infoMsg);
    }

    public CheckBoxWidget(String label, String tipMsg)
    {
        this(label);
        setHelpInfo(tipMsg);
    }

    public CheckBoxWidget(String label, boolean asHTML)
    {
        super(label, asHTML);
        adjustStyle();
    }

    /**
     * Old handlers are removed first, so repeated true calls do not stack them. A false call
     * leaves none, which restores normal clicking.
     */
    public void setReadOnly(boolean readOnly)
    {
        cleanHandler(clickHandler);
        cleanHandler(keydownHandler);
        if (readOnly)
        {
            clickHandler = addClickHandler(new ClickHandler()
            {

                @Override
                public void onClick(ClickEvent event)
                {
                    // Cancelling the default click action keeps the checkbox from changing state.
                    event.preventDefault();
                }
            });
            keydownHandler = addKeyDownHandler(new KeyDownHandler()
            {

                @Override
                public void onKeyDown(KeyDownEvent event)
                {
                    // Key presses are kept from reaching handlers further up the DOM.
                    event.stopPropagation();
                }
            });
        }
    }

    private void cleanHandler(HandlerRegistration handler)
    {
        if (handler != null)
        {
            handler.removeHandler();
        }
    }

    public final void setHelpInfo(String infoMsg)
    {
        // A new binder is created on each call and attaches the message to this checkbox's
        // element.
        new TipWidgetBinder().bind(getElement(), infoMsg, false);
    }

    public final void setHelpInfoVisible(boolean visible)
    {
        new TipWidgetBinder().setVisible(getElement(), visible);
    }

    /**
     * The payload is only stored for callers; the widget itself never reads it.
     */
    public final void setData(Object data)
    {
        this.data = data;
    }

    public final Object getData()
    {
        return data;
    }

}
