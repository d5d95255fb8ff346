package com.ericsson.cms.epgmgmt.config;

/**
 * Callback receiving the new value of one changed configuration key.
 */
public interface SimpleChangeNotifiable {
    
    public void changed(String value);

}
