/*
 * Reply carrying a list of entity mappings. Unlike several sibling results, the list has no empty
 * default, so the no-arg form yields null until setUserMappings, which returns this.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UiEntityMapping;

import java.util.List;

public class UserDataMappingResult implements Result
{
    private List<UiEntityMapping> userMappings;

    public UserDataMappingResult()
    {
    }

    public UserDataMappingResult(List<UiEntityMapping> userMappings)
    {
        this.userMappings = userMappings;
    }

    public List<UiEntityMapping> getUserMappings()
    {
        return userMappings;
    }

    public UserDataMappingResult setUserMappings(List<UiEntityMapping> userMappings)
    {
        this.userMappings = userMappings;
        return this;
    }
}
