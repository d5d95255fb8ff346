/*
 * Wraps the parameterized TitleMessages texts. Each method formats the compiled message with its
 * arguments, then asks the shared bundle for the same key, passing that result as the default and
 * the raw arguments alongside.
 */
package com.ericsson.cms.epgmgmt.client.i18n.wrapper;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.TitleMessages;
import com.google.gwt.core.client.GWT;

public class TitleMessagesWrapper {
    protected static final TitleMessages constants = (TitleMessages) GWT.create(TitleMessages.class);

    public String invalidField(String arg0) {
        return GWTMessageBundleUtil.getLocalizedLable("invalidField", constants.invalidField(arg0), arg0);
    }

    public String invalidOperator(String arg0) {
        return GWTMessageBundleUtil.getLocalizedLable("invalidOperator", constants.invalidOperator(arg0), arg0);
    }

    /**
     * arg0 is boxed to Integer to fit the Object varargs, so the bundle receives the number
     * itself, not its formatted text.
     */
    public String validStringTitle(int arg0) {
        return GWTMessageBundleUtil.getLocalizedLable("validStringTitle", constants.validStringTitle(arg0), arg0);
    }

    public String validLong(String arg0, String arg1) {
        return GWTMessageBundleUtil.getLocalizedLable("validLong", constants.validLong(arg0, arg1), arg0, arg1);
    }

}
