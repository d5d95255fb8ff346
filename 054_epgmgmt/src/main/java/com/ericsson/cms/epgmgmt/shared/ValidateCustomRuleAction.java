/*
 * Sends a map from rule keys to their parameter lists, with a list of strings as the reply. With
 * no constructor declared, the map is null until setRule2params.
 */
package com.ericsson.cms.epgmgmt.shared;

import java.util.List;
import java.util.Map;

public class ValidateCustomRuleAction implements Action<ListResult<String>>
{
    private Map<String, List<UiParameter>> rule2params;

    public Map<String, List<UiParameter>> getRule2params()
    {
        return rule2params;
    }

    public void setRule2params(Map<String, List<UiParameter>> rule2params)
    {
        this.rule2params = rule2params;
    }
}
