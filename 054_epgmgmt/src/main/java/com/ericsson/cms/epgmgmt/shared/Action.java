/*
 * Marker type tying each request object to the Result type it yields, made serializable for GWT
 * RPC.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

public interface Action<R extends Result> extends IsSerializable {

}
