package com.sysavio.neptune.widgettoolkit.server.locale;

import java.util.Locale;

/**
 * The locale of the client whose request the current thread serves. The RPC servlet sets it from
 * the request before it dispatches a call and clears it afterwards; without one the server's
 * default locale applies.
 */
public final class ClientLocaleProvider {

    private static final ClientLocaleProvider INSTANCE = new ClientLocaleProvider();

    private final ThreadLocal<Locale> locale = new ThreadLocal<Locale>();

    private ClientLocaleProvider() {
    }

    public static ClientLocaleProvider getClientLocaleProvider() {
        return INSTANCE;
    }

    public Locale getLocale() {
        Locale l = locale.get();
        return l != null ? l : Locale.getDefault();
    }

    public void setLocale(Locale clientLocale) {
        if (clientLocale == null) {
            locale.remove();
        } else {
            locale.set(clientLocale);
        }
    }
}
