package com.ericsson.cms.epgmgmt.config;

import java.util.Map;

/**
 * Reads and writes a whole configuration map as one unit.
 */
public interface IConfigurationPersistor {

    Map<String, String> read();

    void persist(Map<String, String> configurations);

}
