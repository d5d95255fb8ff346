package com.ericsson.cms.scheduling.ui.client.common;

import java.util.HashMap;
import java.util.Map;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/**
 * The schedule entered on a screen is not valid; the reasons map a message key to its text.
 */
public class UiInvalidScheduleException extends NeptuneException implements IsSerializable {

    private static final long serialVersionUID = 1L;

    private Map<String, String> reasons = new HashMap<String, String>();

    public UiInvalidScheduleException() {
    }

    public UiInvalidScheduleException(Map<String, String> reasons) {
        super("Invalid schedule: " + reasons);
        if (reasons != null) {
            this.reasons = reasons;
        }
    }

    public Map<String, String> getReasons() {
        return reasons;
    }
}
