package com.sysavio.neptune.widgettoolkit.client.util;

import com.sysavio.neptune.widgettoolkit.client.i18n.bundle.MessageBundleFactory;

/**
 * Localized labels of the portal's own bundle ("neptune").
 */
public final class MessageBundleUtil {

    static final String NEPTUNE_BUNDLE = "neptune";

    private MessageBundleUtil() {
    }

    /**
     * @return the localized label of a menu item, or the default name when there is none
     */
    public static String getMenuItemLabel(String key, String defaultName) {
        return MessageBundleFactory.getGWTMessageBundle().getMessageValue(key, NEPTUNE_BUNDLE, defaultName);
    }
}
