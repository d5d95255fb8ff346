package com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * The line at the top of a view where the outcome of the user's last action is told: an error or
 * an information message. It is hidden while empty.
 */
public class MessageArea extends Composite implements INeptuneWidget {

    private static final String STYLE_NAME = "nwt-MessageArea";

    static final String ERROR_STYLE = "error";

    static final String INFO_STYLE = "info";

    private final HTML message = new HTML();

    public MessageArea() {
        initWidget(message);
        setStyleName(STYLE_NAME);
        reset();
    }

    /**
     * Shows the text as an error; the text is not read as HTML.
     */
    public void setErrorMessage(String text) {
        show(SafeHtmlUtils.htmlEscape(text == null ? "" : text).replace("\n", "<br/>"), ERROR_STYLE);
    }

    /**
     * Shows the HTML as an error.
     */
    public void setErrorHTML(String html) {
        show(html, ERROR_STYLE);
    }

    public void setInfoMessage(String text) {
        show(SafeHtmlUtils.htmlEscape(text == null ? "" : text).replace("\n", "<br/>"), INFO_STYLE);
    }

    /**
     * Clears and hides the message.
     */
    public void reset() {
        message.setHTML("");
        removeStyleDependentName(ERROR_STYLE);
        removeStyleDependentName(INFO_STYLE);
        setVisible(false);
    }

    private void show(String html, String kind) {
        removeStyleDependentName(ERROR_STYLE);
        removeStyleDependentName(INFO_STYLE);
        addStyleDependentName(kind);
        message.setHTML(html);
        setVisible(true);
    }
}
