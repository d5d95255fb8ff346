/*
 * Creates one GWTMessageBundle on the first call and returns that same instance afterwards, so all
 * callers share its cache of page dictionaries.
 */
package com.sysavio.neptune.widgettoolkit.client.i18n.bundle;

import com.sysavio.neptune.widgettoolkit.client.i18n.common.GWTMessageBundle;

/**
 * Hands out the client's one message bundle.
 */
public final class MessageBundleFactory {

    private static GWTMessageBundle bundle;

    private MessageBundleFactory() {
    }

    public static GWTMessageBundle getGWTMessageBundle() {
        if (bundle == null) {
            bundle = new GWTMessageBundle();
        }
        return bundle;
    }
}
