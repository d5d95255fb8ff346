/*
 * GWT RPC interface at service/content/UiTitleCriteriaService; the client calls it through
 * UiTitleCriteriaServiceAsync.
 */
package com.sysavio.cms.portal.content.client.rpc.title;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/**
 * The signed-in user's title search settings.
 */
@RemoteServiceRelativePath("service/content/UiTitleCriteriaService")
public interface UiTitleCriteriaService extends RemoteService
{
    /**
     * Gives the column preference for the given criteria mode; a failure reaches the client as
     * NeptuneException.
     */
    SearchColumnPreference getSearchColumnPreferences(UiCriteriaMode mode) throws NeptuneException;
}
