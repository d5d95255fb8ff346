/*
 * Single entry point that executes any Action and returns its typed Result, or fails with
 * DispatchException.
 */
package com.ericsson.cms.epgmgmt.server;

import com.ericsson.cms.epgmgmt.shared.Action;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.Result;

public interface Dispatch {

	<A extends Action<R>, R extends Result> R execute(A action) throws DispatchException;

}
