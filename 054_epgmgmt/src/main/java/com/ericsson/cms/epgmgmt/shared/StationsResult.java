/*
 * Reply that carries a list of stations.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UiStation;

import java.util.ArrayList;
import java.util.List;

public class StationsResult implements Result
{
    /**
     * Empty by default, so the no-arg form never yields null; the constructor and setStations keep
     * the given list by reference, null included.
     */
    private List<UiStation> stations = new ArrayList<UiStation>();

    public StationsResult()
    {
    }

    public StationsResult(List<UiStation> stations)
    {
        this.stations = stations;
    }

    public List<UiStation> getStations()
    {
        return stations;
    }

    public StationsResult setStations(List<UiStation> stations)
    {
        this.stations = stations;
        return this;
    }
}
