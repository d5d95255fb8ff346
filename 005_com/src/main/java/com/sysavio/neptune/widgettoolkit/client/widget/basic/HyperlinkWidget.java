package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.ui.Hyperlink;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Link to a history token of the application.
 */
public class HyperlinkWidget extends Hyperlink implements INeptuneWidget {

    public HyperlinkWidget() {
        super();
    }

    /**
     * @param targetHistoryToken the history token the link goes to
     */
    public HyperlinkWidget(String text, String targetHistoryToken) {
        super(text, targetHistoryToken);
    }

    public HyperlinkWidget(String text, boolean asHTML, String targetHistoryToken) {
        super(text, asHTML, targetHistoryToken);
    }
}
