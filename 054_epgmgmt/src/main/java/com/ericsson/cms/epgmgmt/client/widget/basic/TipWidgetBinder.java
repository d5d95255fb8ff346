/*
 * Attaches a clickable TipWidget info button to any DOM element, inside a marked spacer element
 * appended to it, and toggles the display of such buttons under a parent. The marker property lets
 * a later bind find and remove the earlier spacer.
 */
package com.ericsson.cms.epgmgmt.client.widget.basic;

import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.dom.client.Style;

public class TipWidgetBinder {

	private static final String TIP_SPACE_PROPERTY = "tipWidgetBinderSpace";

	public void bind(final Element element, final String tipMsg, final boolean nowrap) {
		if (element == null || StringUtils.isEmpty(tipMsg)) {
			return;
		}

		// Removes the tip that an earlier bind appended directly to the element, so rebinding
		// replaces the tip rather than adding a second.
		cleanOldTip(element);

		if (nowrap) {
			element.getStyle().setWhiteSpace(Style.WhiteSpace.NOWRAP);
		}

		final TipWidget tipWidget = new TipWidget(tipMsg);
		// The widget element goes straight into the DOM without a GWT parent panel, so the click
		// listener is set on the element itself.
		tipWidget.bindClickHandlerWithElement();

		final Element space = ElementBuilder.createSmallSpaceElement();
		space.setPropertyBoolean(TIP_SPACE_PROPERTY, true);
		element.appendChild(space);
		space.appendChild(tipWidget.getElement());
	}

	public void setVisible(final Element parentElement, boolean visible) {
	    final NodeList<Element> tips = parentElement.getElementsByTagName("button");
        if (tips == null) {
            return;
        }

        // show or hide every info button below the parent element
        for (int index = 0; index < tips.getLength(); index++) {
            Element item = tips.getItem(index);
            // Matches only when the whole class attribute equals that name, ignoring case. An
            // empty display value falls back to the stylesheet's value.
            if (item != null && "info_button_icon".equalsIgnoreCase(item.getClassName())) {
                item.getStyle().setProperty("display", visible ? "" : "none");
            }
        }
	}

	private void cleanOldTip(final Element element) {
		for (Element tip = element.getFirstChildElement(); tip != null; tip = tip.getNextSiblingElement()) {
			// Checks direct children only and removes the first marked one.
			if (tip.getPropertyBoolean(TIP_SPACE_PROPERTY)) {
				element.removeChild(tip);
				return;
			}
		}
	}
}
