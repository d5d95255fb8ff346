/*
 * Holds the UID of the single ad hoc message and the list that the adaptor checks to route it
 * here.
 */
package com.sysavio.workflow.device.adhoc.action;

import java.util.Arrays;
import java.util.List;

public interface AdhocActionConstants
{
    public static final String PUT_ASSET_ID_AND_ASSET_TYPE_INTO_LIST = "01VF51";
    
    public static List<String> MESSAGE_LIST = Arrays.asList(
                    PUT_ASSET_ID_AND_ASSET_TYPE_INTO_LIST
                    );
}
