package com.ericsson.cms.epgmgmt.client.publisher;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;

/**
 * A text cell whose text is also its tooltip, so a value cut off by the column width can still be
 * read.
 */
public class TitleTextCell extends AbstractCell<String> {

    @Override
    public void render(Context context, String value, SafeHtmlBuilder sb) {
        if (value == null) {
            return;
        }
        String escaped = SafeHtmlUtils.htmlEscape(value);
        sb.appendHtmlConstant("<div title=\"" + escaped + "\">");
        sb.appendEscaped(value);
        sb.appendHtmlConstant("</div>");
    }
}
