/*
 * A button that swaps the GWT button style for ebBtn in every constructor and adds a container
 * class to its parent element when attached.
 */
package com.ericsson.cms.epgmgmt.client.widget.basic;

import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickHandler;

public class EricssonStyledButtonWidget extends ButtonWidget
{
    public EricssonStyledButtonWidget()
    {
        super();
        reStyled();
    }

    public EricssonStyledButtonWidget(String html)
    {
        super(html);
        reStyled();
    }

    public EricssonStyledButtonWidget(String html, ClickHandler handler)
    {
        super(html, handler);
        reStyled();
    }

    private void reStyled()
    {
        removeStyleName("gwt-Button");
        addStyleName("ebBtn");

    }

    // marks the parent element as a button container once attached
    @Override
    protected void onAttach() {
        super.onAttach();
        // The parent element is read after super.onAttach, once the widget sits in the DOM.
        // Nothing removes the class on detach.
        Element e = this.getElement().getParentElement();
        e.addClassName("cms_button_container");
    }
}
