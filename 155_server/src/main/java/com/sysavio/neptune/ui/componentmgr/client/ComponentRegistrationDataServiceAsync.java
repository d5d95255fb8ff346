/*
 * Callback form of ComponentRegistrationDataService for GWT RPC: each method matches one service
 * method, and its result (Void for a void method) or its exception arrives through the
 * AsyncCallback.
 */
package com.sysavio.neptune.ui.componentmgr.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.ui.portalpage.client.PortletConfig;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;

import java.util.List;

/**
 * The portal page's side of {@link ComponentRegistrationDataService}.
 */
public interface ComponentRegistrationDataServiceAsync
{
  void updateComponentRegistration(String componentName, AsyncCallback<Boolean> callback);

  void deleteComponentRegistration(List<String> componentNames, AsyncCallback<Void> callback);

  void getComponentsTabMenu(AsyncCallback<List<MenuItemBase>> callback);

  void getComponentsPortlets(AsyncCallback<List<PortletConfig>> callback);
}
