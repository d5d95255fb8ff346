/*
 * A depth-first search below an element for the first descendant element whose class attribute
 * equals the given name, ignoring case. It returns null when no descendant matches.
 */
package com.ericsson.cms.epgmgmt.client.widget.basic;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Node;
import com.google.gwt.user.client.ui.Widget;

public class ElementSelector
{
    public Element findFirstChildElementByClassName(Widget w, String className)
    {
        return findFirstChildElementByClassName(w.getElement(), className);
    }

    public Element findFirstChildElementByClassName(Element e, String className)
    {
        Element finder = null;
        int childCount = e.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            Node childNode = e.getChild(i);
            if (childNode.getNodeType() == Element.ELEMENT_NODE)
            {
                Element childElement = (Element) childNode;
                // The whole class attribute is compared, so an element with class "a b" does not
                // match "a". A match inside an earlier child's subtree wins over a later sibling.
                finder = (className.equalsIgnoreCase(childElement.getClassName())) ? childElement : findInChild(childElement, className);
            }

            if (finder != null)
            {
                break;
            }
        }

        return finder;
    }

    private Element findInChild(Element element, String className)
    {
        if (element.hasChildNodes())
        {
            return findFirstChildElementByClassName(element, className);
        }
        return null;
    }

}
