package com.sysavio.cms.portal.ui.client.i18n;

import com.sysavio.neptune.widgettoolkit.client.i18n.common.GWTMessageBundle;

/**
 * The localized texts of one bundle of a screen, as the host page provides them; a text the page
 * does not provide is the screen's compiled-in default.
 */
public class UILocalizedMessageUtil {

    private static final GWTMessageBundle MESSAGES = new GWTMessageBundle();

    private final String bundleName;

    public UILocalizedMessageUtil(String bundleName) {
        this.bundleName = bundleName;
    }

    public String getMessage(String key, String defaultValue) {
        return MESSAGES.getMessageValue(key, bundleName, defaultValue);
    }

    /** The text with its placeholders {0}, {1}, ... replaced by the arguments. */
    public String getMessage(String key, String defaultValue, Object[] arguments) {
        return GWTMessageBundle.format(getMessage(key, defaultValue), arguments);
    }
}
