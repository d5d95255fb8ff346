package com.sysavio.neptune.widgettoolkit.client.remote;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.StatusCodeException;

/**
 * Callback of a Neptune RPC call. A reply that says the session is gone (the server redirects the
 * call to the login page: HTTP 302, or 401) reloads the page so the user signs in again; every
 * other failure goes to {@link #onNeptuneFailure(Throwable)}.
 */
public abstract class NeptuneAsyncCallback<T> implements AsyncCallback<T> {

    public abstract void onNeptuneSuccess(T result);

    public abstract void onNeptuneFailure(Throwable caught);

    @Override
    public final void onSuccess(T result) {
        onNeptuneSuccess(result);
    }

    @Override
    public final void onFailure(Throwable caught) {
        if (isSessionLost(caught)) {
            Window.Location.reload();
            return;
        }
        onNeptuneFailure(caught);
    }

    static boolean isSessionLost(Throwable caught) {
        if (caught instanceof StatusCodeException) {
            int code = ((StatusCodeException) caught).getStatusCode();
            return code == 302 || code == 401;
        }
        return false;
    }
}
