package com.ericsson.cms.epgmgmt.i18n;

import org.apache.commons.lang.StringUtils;

/**
 * Parse the dictionary item.
 * 
 * 
 */
public final class DictionaryItemParser {

    private DictionaryItemParser() {
    }

    /**
     * Parse the input dictionary value.
     * 
     * @param dictPairs
     *            the dictionary value.
     * @return the pairs of dictionary values, [n,2], each row is [value, label]
     */
    public static String[][] parse(String dictPairs) {
        // A null input throws NullPointerException. Trailing empty entries are dropped by split,
        // but result keeps one row per remaining entry.
        String[] languages = dictPairs.split(",");
        String[][] result = new String[languages.length][2];
        for (int i = 0; i < languages.length; i++) {
            String label = "";
            String value = null;
            // The flag is true when the entry is not a bare "|". A bare "|" yields the row [null,
            // ""].
            boolean emptyPair = !"|".equals(StringUtils.trim(languages[i]));
            if (emptyPair) {
                String[] lang = languages[i].split("\\|");
                // Entries without exactly two parts keep a [null, null] row. For example, "a|"
                // splits to one part, while "|b" gives ["", "b"].
                if (lang.length != 2) {
                    continue;
                }
                value = StringUtils.trim(lang[0].trim());
                label = StringUtils.trim(lang[1].trim());

            }
            result[i][0] = value;
            result[i][1] = label;
        }
        return result;
    }
}
