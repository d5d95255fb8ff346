package com.sysavio.cms.portal.ui.title.client.model.uiservice;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.application.Service;

import java.util.List;

/**
 * A client action on titles that components offer to the title lists (listed by the portal's
 * service loader): its name in the action box, the choices of its parameter, and its run.
 */
public interface ITitleService extends Service
{
    String getName();

    /**
     * @param callback gets the parameter choices, null when the action takes none
     */
    void getParameters(IActionInput input, AsyncCallback<List<String>> callback);

    void execute(IView view, String parameter);
}
