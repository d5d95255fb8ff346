package com.sysavio.neptune.ui.componentmgr.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.ui.portalpage.client.PortletConfig;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;

import java.util.List;

/**
 * Portal RPC service of the component registrations: refresh or remove a component's registration, and
 * give the portal page the tab menu and the portlets of the registered components the user may see.
 */
@RemoteServiceRelativePath("service/componentRegistrationDataService")
public interface ComponentRegistrationDataService extends RemoteService
{
  Boolean updateComponentRegistration(String componentName);

  void deleteComponentRegistration(List<String> componentNames);

  List<MenuItemBase> getComponentsTabMenu() throws NeptuneException;

  List<PortletConfig> getComponentsPortlets() throws NeptuneException;
}
