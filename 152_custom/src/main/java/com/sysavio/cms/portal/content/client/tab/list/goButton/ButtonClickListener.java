/*
 * On a click, maps the action box's selected value through the ServiceMap to a service class, then
 * fetches that service from the application's service loader. It runs the service on the view with
 * the optional parameter. The map must hold the class names the box uses as values, as
 * ActionListDataProvider fills both.
 */
package com.sysavio.cms.portal.content.client.tab.list.goButton;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.sysavio.cms.portal.content.client.tab.list.actionlist.ServiceMap;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleService;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IView;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;

/**
 * The "Go" button of a title list: runs the action chosen in the action box (with the parameter
 * chosen in the parameter box, when shown) on the view.
 */
public class ButtonClickListener implements ClickHandler
{
    private final ListBoxWidget<?> actions;

    private final ListBoxWidget<?> parameters;

    private final IView view;

    private final ServiceMap serviceMap;

    public ButtonClickListener(ListBoxWidget<?> actions, ListBoxWidget<?> parameters, IView view,
            ServiceMap serviceMap)
    {
        this.actions = actions;
        this.parameters = parameters;
        this.view = view;
        this.serviceMap = serviceMap;
    }

    public void onClick(ClickEvent event)
    {
        int index = actions.getSelectedIndex();
        // No selection means nothing runs.
        if (index < 0)
        {
            return;
        }
        Class<?> serviceClass = serviceMap.get(actions.getValue(index));
        // ActionListDataProvider never puts the blank entry's empty value in the map, so choosing
        // that entry does nothing.
        if (serviceClass == null)
        {
            return;
        }
        ITitleService service = NeptuneApplication.getApplication().getServiceLoader()
                .get(ITitleService.class).get(serviceClass);
        // The parameter is read only when its box is shown and has a selection; otherwise the
        // service gets null.
        String parameter = parameters.isVisible() && parameters.getSelectedIndex() >= 0
                ? String.valueOf(parameters.getValue(parameters.getSelectedIndex())) : null;
        // The view is cleaned up before the action runs on it.
        view.cleanup();
        service.execute(view, parameter);
    }
}
