/*
 * Makes the GWT HTML label a toolkit widget through INeptuneWidget. The given string is set as
 * markup, and wordWrap decides whether long lines wrap.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.ui.HTML;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Label showing HTML.
 */
public class HTMLWidget extends HTML implements INeptuneWidget {

    public HTMLWidget() {
        super();
    }

    public HTMLWidget(String html) {
        super(html);
    }

    public HTMLWidget(String html, boolean wordWrap) {
        super(html, wordWrap);
    }
}
