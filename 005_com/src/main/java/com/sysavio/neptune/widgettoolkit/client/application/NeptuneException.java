package com.sysavio.neptune.widgettoolkit.client.application;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Checked exception a Neptune component's remote service throws to its client; the message is
 * shown to the user as is.
 */
public class NeptuneException extends Exception implements IsSerializable {

    private static final long serialVersionUID = 1L;

    public NeptuneException() {
        super();
    }

    public NeptuneException(String message) {
        super(message);
    }

    public NeptuneException(String message, Throwable cause) {
        super(message, cause);
    }

    public NeptuneException(Throwable cause) {
        super(cause);
    }
}
