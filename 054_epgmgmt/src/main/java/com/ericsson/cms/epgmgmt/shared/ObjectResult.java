package com.ericsson.cms.epgmgmt.shared;

import java.util.Map;

/**
 * No constructors are declared, so object starts null until setObject is called.
 */
public class ObjectResult implements Result {

	private Map<Long, Object> object;

    /**
     * @return the object
     */
    public Map<Long, Object> getObject() {
        return object;
    }

    /**
     * @param object the object to set
     */
    public void setObject(Map<Long, Object> object) {
        this.object = object;
    }

	
}
