package com.ericsson.cms.epgmgmt.shared;

import java.util.Map;

/**
 * Settings or attributes by name as an action's result.
 */
public class MapResult implements Result
{
    private Map<String, Object> map;

    public MapResult()
    {
    }

    public MapResult(Map<String, Object> map)
    {
        this.map = map;
    }

    public Map<String, Object> getMap()
    {
        return map;
    }

    public void setMap(Map<String, Object> map)
    {
        this.map = map;
    }
}
