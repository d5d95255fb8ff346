package com.sysavio.cms.portal.util;

import com.sysavio.neptune.widgettoolkit.server.locale.ClientLocaleProvider;

import java.util.ResourceBundle;

import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * Gives the program's ResourceBundle.getBundle(baseName) calls the locale of the client whose
 * request the thread serves (the server's default locale outside a request), woven at compile time.
 */
@Aspect
public class ResourceBundleLocaleModifier {

    @Around("call(java.util.ResourceBundle java.util.ResourceBundle.getBundle(String)) && args(baseName) && !within(com.sysavio.cms.portal.util.ResourceBundleLocaleModifier)")
    public ResourceBundle withClientLocale(String baseName) {
        return ResourceBundle.getBundle(baseName, ClientLocaleProvider.getClientLocaleProvider().getLocale());
    }
}
