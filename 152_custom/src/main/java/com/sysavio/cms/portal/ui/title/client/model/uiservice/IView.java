package com.sysavio.cms.portal.ui.title.client.model.uiservice;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;

import java.util.List;

/**
 * A title view that runs title actions ({@link ITitleService}): it gives the action its input and
 * selection and shows the outcome.
 */
public interface IView
{
    NeptuneSecurity getSecurity();

    String getSpecificationName();

    Widget getParentContainer();

    void reportFailure(Throwable caught);

    void reportFailure(String message);

    void cleanup();

    void refresh(String infoMessage);

    void show(String infoMessage);

    void show(boolean readOnly);

    IActionInput getInputToExecution();

    List<Long> getSeletedRecordIds();

    boolean hasActions();
}
