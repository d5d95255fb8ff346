package com.sysavio.neptune.widgettoolkit.client.application;

import com.sysavio.neptune.widgettoolkit.client.widget.container.Portlet;

/**
 * Creates the portlets a component shows on the portal's home page.
 */
public interface PortletFactory {

    Portlet getInstance();

    void release(Portlet portlet);
}
