/*
 * GWT RPC contract, served at the module-relative path service/sites/IUISiteCISService, for
 * reading, creating and deleting a site's CIS notification items and for validating a UISiteCIS.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.sites.ui.client.entities.UICISNotification;
import com.ericsson.cms.sites.ui.client.entities.UISiteCIS;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;
import java.util.Set;

@RemoteServiceRelativePath("service/sites/IUISiteCISService")
public interface IUISiteCISService extends RemoteService {

    List<UICISNotification> getSiteCIS(int id) throws NeptuneException;

    public void deleteNotificationItems(List<UICISNotification> listApprvlWorkflow) throws NeptuneException;

    /**
     * The only method here that declares no NeptuneException.
     */
    Set<String> validate(UISiteCIS rule);

    void createNotificationItem(Integer id, UICISNotification notificationItem) throws NeptuneException;

}
