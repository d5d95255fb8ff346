/*
 * Static helpers that create a spacer span and attach click handling either to a raw DOM element
 * or to a widget.
 */
package com.ericsson.cms.epgmgmt.client.widget.basic;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.EventListener;
import com.google.gwt.user.client.ui.Widget;

/**
 * Utility class for DOM Element Creating and managing
 * 
 */
public class ElementBuilder
{
    /**
     * The constructor is private, so the class is used only through its static methods.
     */
    private ElementBuilder()
    {
    }

    public static Element createSmallSpaceElement()
    {
        Element space = Document.get().createElement("span");
        space.addClassName("epg-space");
        return space;
    }

    /**
     * DOM.setEventListener replaces any listener already on the element. The handler receives null
     * instead of a ClickEvent, so it must not read its argument.
     */
    public static void bindClickHandlerWithElement(com.google.gwt.user.client.Element element, final ClickHandler handler)
    {
        DOM.sinkEvents(element, Event.ONCLICK);

        DOM.setEventListener(element, new EventListener()
        {
            public void onBrowserEvent(Event event)
            {
                if (DOM.eventGetType(event) == Event.ONCLICK)
                {
                    handler.onClick(null);
                }
            }
        });

    }

    /**
     * Clicks are sunk on the widget's element and the handler is registered with the widget, so it
     * receives a real ClickEvent.
     */
    public static void bindClickHandlerWithDomElement(Widget widget, final ClickHandler handler)
    {
        DOM.sinkEvents(widget.getElement(), Event.ONCLICK);
        widget.addHandler(handler, ClickEvent.getType());
    }
}
