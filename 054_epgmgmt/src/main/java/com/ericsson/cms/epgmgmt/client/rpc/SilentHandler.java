package com.ericsson.cms.epgmgmt.client.rpc;

import com.ericsson.cms.epgmgmt.shared.Result;

/**
 * commands handler without showing busy indicator
 *
 * @param <T>
 */
public abstract class SilentHandler<T extends Result> extends UIHandler<T> {

 

 
}
