package com.sysavio.neptune.widgettoolkit.client.i18n.common;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.MissingResourceException;

import com.google.gwt.i18n.client.Dictionary;

/**
 * Localized texts the host page hands to the client at run time: each bundle is a JavaScript
 * object {@code neptune_<bundle>} in the page (a GWT {@link Dictionary}) mapping keys to texts.
 * A key the bundle does not hold, or a bundle the page does not define, gives the default value.
 * A list value is written as its items separated by commas; a map value as {@code key=value}
 * pairs separated by commas.
 */
public class GWTMessageBundle {

    static final String DICTIONARY_PREFIX = "neptune_";

    private final Map<String, Dictionary> dictionaries = new HashMap<String, Dictionary>();

    public String getMessageValue(String key, String bundle, String defaultValue) {
        String value = lookup(key, bundle);
        return value != null ? value : defaultValue;
    }

    /**
     * @param locale the locale of the text; "" for the page's locale (the only one the page holds)
     * @param arguments replace the placeholders {0}, {1}, ... of the text
     */
    public String getMessageValue(String key, String bundle, String defaultValue, String locale,
            Object... arguments) {
        return format(getMessageValue(key, bundle, defaultValue), arguments);
    }

    public String[] getMessageValue(String key, String bundle, String[] defaultValue) {
        String value = lookup(key, bundle);
        if (value == null) {
            return defaultValue;
        }
        String[] items = value.split(",");
        for (int i = 0; i < items.length; i++) {
            items[i] = items[i].trim();
        }
        return items;
    }

    public Map<String, String> getMessageValue(String key, String bundle, Map<String, String> defaultValue) {
        String value = lookup(key, bundle);
        if (value == null) {
            return defaultValue;
        }
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String pair : value.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return map;
    }

    /**
     * Replaces each {n} of the pattern by the n-th argument; placeholders without an argument
     * stay as they are.
     */
    public static String format(String pattern, Object... arguments) {
        if (pattern == null || arguments == null) {
            return pattern;
        }
        String result = pattern;
        for (int i = 0; i < arguments.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(arguments[i]));
        }
        return result;
    }

    protected String lookup(String key, String bundle) {
        Dictionary dictionary = getDictionary(bundle);
        if (dictionary == null || key == null) {
            return null;
        }
        try {
            return dictionary.get(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    private Dictionary getDictionary(String bundle) {
        if (dictionaries.containsKey(bundle)) {
            return dictionaries.get(bundle);
        }
        Dictionary dictionary;
        try {
            dictionary = Dictionary.getDictionary(DICTIONARY_PREFIX + bundle);
        } catch (MissingResourceException e) {
            dictionary = null;
        }
        dictionaries.put(bundle, dictionary);
        return dictionary;
    }
}
