/*
 * Static helpers that locate a widget's enclosing table row element and read pixel values from its
 * inline style.
 */
package com.ericsson.cms.epgmgmt.client.widget.table;

import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.Widget;

public class ElementUtils {
	private ElementUtils() {

	}

	public static Element findParentTR(Widget widget) {
		Element result = null;
		Element t = widget.getElement().getParentElement();
		int deep = 0;
		// Looks at most five ancestors above the widget's own element and returns null if none of
		// them is a tr.
		while (t != null && deep < 5) {
			if ("tr".equalsIgnoreCase(t.getTagName())) {
				result = t;
				break;
			}
			t = t.getParentElement();
			deep++;
		}
		return result;
	}

	private static int getIntValue(String pxValue) {
		if (StringUtils.isBlank(pxValue)) {
			return -1;
		}
		// Blank values give -1; "120PX" becomes 120, while values in other units make parseInt
		// throw NumberFormatException.
		String v = pxValue.toLowerCase().replace("px", "");
		return Integer.parseInt(v);
	}

	public static int findStyleLeftPx(Widget widget) {
		return getIntValue(widget.getElement().getStyle().getLeft());
	}

	public static int findStyleWidthPx(Widget widget) {
		return getIntValue(widget.getElement().getStyle().getWidth());
	}

	public static int findStyleRightPx(Widget widget) {
		return getIntValue(widget.getElement().getStyle().getRight());
	}
}
