package com.ericsson.cms.sites.ui.client;

import java.util.HashMap;
import java.util.Map;

/**
 * Anchor helpers of the Sites screens.
 */
public final class Util
{
    private Util()
    {
    }

    /**
     * @return the parameters of an anchor's query part ("id=5&tab=Rules"); a name without "=" maps
     *         to ""
     */
    public static Map<String, String> getParams(String paramsStr)
    {
        Map<String, String> params = new HashMap<String, String>();
        if (paramsStr == null)
        {
            return params;
        }
        for (String pair : paramsStr.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq < 0)
            {
                params.put(pair, "");
            }
            else
            {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }
}
