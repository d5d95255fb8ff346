/*
 * Setup hook that receives a property map to build state from.
 */
package com.ericsson.cms.epgmgmt.custom.rule;

import java.util.Map;

public interface Initialization {
    void init(Map<String, Object> properties);
}
