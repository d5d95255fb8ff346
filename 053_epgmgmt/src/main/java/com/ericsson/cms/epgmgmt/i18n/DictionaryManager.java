package com.ericsson.cms.epgmgmt.i18n;

import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manage the all of the dictionary data, via keep the data in the binding of
 * dictionary key to the set of values.
 * 
 * 
 */
public class DictionaryManager {

    private static Logger logger = LoggerFactory.getLogger(DictionaryManager.class);
    /**
     * Filled once by init(); changing configs afterwards does not re-parse.
     */
    private Map<String, String[][]> dictionarysMap = Maps.newHashMap();
    private Map<String, String> configs = Maps.newHashMap();

    /**
     * Get dictionary paires, use first column as the key, second column as value.
     * 
     * @param key
     *            the dictionary key
     * @return Multiple dimensional array, n * 2;
     */
    public String[][] getData(String key) {
        // Returns null for an unknown key. The stored array itself is returned, so changes by a
        // caller are seen by every later caller.
        return dictionarysMap.get(key);
    }

    /**
     * Load the data.
     */
    @PostConstruct
    public void init() {
        logger.info("Loading all of dictionary data now.");
        // configs must be set before this runs. A null value makes DictionaryItemParser.parse
        // throw and stops the whole load.
        for (Map.Entry<String, String> config : configs.entrySet()) {
            String[][] value = DictionaryItemParser.parse(config.getValue());
            dictionarysMap.put(config.getKey(), value);
        }

        logger.info("Dictionary data are ready for [" + StringUtils.join(dictionarysMap.keySet(), ",") + "]");
    }

    /**
     * Sets the configs.
     * 
     * @param configs
     *            the configs to set
     */
    public void setConfigs(Map<String, String> configs) {
        // The map is kept by reference and read only in init(); a null map makes init() throw.
        this.configs = configs;
    }

}
