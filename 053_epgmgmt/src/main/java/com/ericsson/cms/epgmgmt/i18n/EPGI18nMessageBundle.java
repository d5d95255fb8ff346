package com.ericsson.cms.epgmgmt.i18n;

import com.ericsson.cms.epgmgmt.lifecycle.ApplicationContextUtil;
import com.ericsson.neptune.i18n.I18nLocaleUtil;
import com.sysavio.neptune.i18n.common.MessageBundle;
import com.sysavio.neptune.i18n.service.I18nLocaleService;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Message bundle to fetch i18n resource.
 * 
 */
public class EPGI18nMessageBundle {
    private I18nLocaleService localeService;

    public static final String EPG_I18N_PROPERTY_GROUP = "epg";

    /**
     * Fetch the localized message
     * 
     * @param messageKey
     *            the key of text
     * @param defaultValue
     *            the default value for the text with specified key
     * @param arguments
     *            the arguments for text with specified key
     * @return localized message
     */
    public String getLocalizedMessage(String messageKey, String defaultValue, Object... arguments) {
        MessageBundle messageBundle = localeService.getMessageBundleInstance();
        // The locale comes from the current thread, so the result depends on the calling thread's
        // locale setting.
        Locale locale = I18nLocaleUtil.getThreadScopeLocale();
        // Lookups are limited to the "epg" property group; defaultValue is returned when the key
        // is not found there.
        return messageBundle.getMessageValue(messageKey, EPG_I18N_PROPERTY_GROUP, defaultValue, locale, arguments);
    }

    /**
     * Use the internationalization message key code for querying the internationalization information.
     * 
     * @param key
     *            the property KEY
     * @param parms
     *            the parameter string need to fill in
     * @return the internationalization message associated with the specified key
     */
    public String getMessage(String key, Object... parms) {
        // The application-context text for the key serves as the fallback. The same arguments fill
        // both the fallback and the localized message.
        String defaultMessage = ApplicationContextUtil.getMessage(key, parms);
        return getLocalizedMessage(key, defaultMessage, parms);
    }

    /**
     * @param localeService
     *            the localeService to set
     */
    @Autowired
    public void setLocaleService(I18nLocaleService localeService) {
        this.localeService = localeService;
    }

}
