package com.ericsson.cms.ui.common.client.widgets;

import com.google.gwt.user.client.ui.TextBox;

/** The text box of a quick search: free text, styled as the search field of a list. */
public class QuickSearchTextBox extends TextBox {

    public QuickSearchTextBox() {
        addStyleName("quickSearchTextBox");
    }
}
