package com.ericsson.cms.contractmgmt.client;

import com.google.gwt.cell.client.TextInputCell;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;

/**
 * An editable text cell whose input takes at most a given number of characters (the length of the
 * column it is saved in; 255 unless told).
 */
public class MaxLenTextInputCell extends TextInputCell {

	private static final int DEFAULT_MAX_LENGTH = 255;

	private final int maxLength;

	public MaxLenTextInputCell() {
		this(DEFAULT_MAX_LENGTH);
	}

	public MaxLenTextInputCell(int maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	public void render(Context context, String value, SafeHtmlBuilder sb) {
		Object key = context.getKey();
		ViewData viewData = getViewData(key);
		if (viewData != null && viewData.getCurrentValue().equals(value)) {
			clearViewData(key);
			viewData = null;
		}
		String s = (viewData != null) ? viewData.getCurrentValue() : value;
		sb.appendHtmlConstant("<input type=\"text\" maxlength=\"" + maxLength + "\" value=\"");
		if (s != null) {
			sb.append(SafeHtmlUtils.fromString(s));
		}
		sb.appendHtmlConstant("\" tabindex=\"-1\"></input>");
	}
}
