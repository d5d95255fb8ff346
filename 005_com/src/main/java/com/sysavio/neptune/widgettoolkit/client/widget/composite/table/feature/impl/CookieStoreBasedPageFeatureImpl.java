package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl;

import java.util.Date;

import com.google.gwt.user.client.Cookies;

/**
 * Paging that remembers the page size the user chose in a cookie named after the table, so the
 * table comes back with it on the next visit.
 */
public class CookieStoreBasedPageFeatureImpl extends PageFeatureImpl {

    static final String COOKIE_SUFFIX = ".pageSize";

    private static final long COOKIE_LIFETIME_MS = 365L * 24 * 60 * 60 * 1000;

    private final String cookieName;

    public CookieStoreBasedPageFeatureImpl(String tableName) {
        super();
        this.cookieName = tableName + COOKIE_SUFFIX;
        Integer stored = parseSize(Cookies.getCookie(cookieName));
        if (stored != null) {
            super.setPageSize(stored);
        }
    }

    @Override
    public void setPageSize(int size) {
        super.setPageSize(size);
        if (cookieName != null) {
            Cookies.setCookie(cookieName, String.valueOf(getPageSize()),
                    new Date(System.currentTimeMillis() + COOKIE_LIFETIME_MS));
        }
    }

    static Integer parseSize(String value) {
        if (value == null) {
            return null;
        }
        try {
            int size = Integer.parseInt(value.trim());
            return size > 0 ? Integer.valueOf(size) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
