package com.ericsson.cms.epgmgmt.shared;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of enabling or disabling several rule groups, one entry per group.
 */
public class EnableRuleGroupsResult implements Result
{
    private List<EnableRuleGroupResult> results = new ArrayList<EnableRuleGroupResult>();

    public List<EnableRuleGroupResult> getResults()
    {
        return results;
    }
}
