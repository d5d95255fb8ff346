package com.sysavio.cms.portal.ui.title.client.model.uiservice;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * What a title action runs on (handed by the view to the action's service).
 */
public interface IActionInput extends IsSerializable
{
}
