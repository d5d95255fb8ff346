/*
 * Marker type for every action reply, made serializable for GWT RPC through IsSerializable.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

public interface Result extends IsSerializable
{
}
