/*
 * Holds an action together with the callback meant for its result. The generic bounds force the
 * callback's type R to be the result type the action declares, so the two cannot be mismatched.
 * Either half can be replaced on its own through its setter.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**The class encapsulates data for pending asynchronous calls on server service*/
public class RPCCall<A extends Action<R>, R extends Result>
{
    private A action;
    private AsyncCallback<R> callback;

    public RPCCall(A action, AsyncCallback<R> callback)
    {
        this.action = action;
        this.callback = callback;
    }

    public A getAction()
    {
        return action;
    }

    public void setAction(A action)
    {
        this.action = action;
    }

    public AsyncCallback<R> getCallback()
    {
        return callback;
    }

    public void setCallback(AsyncCallback<R> callback)
    {
        this.callback = callback;
    }
}
