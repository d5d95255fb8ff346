/*
 * Asynchronous client view of UiTitleCriteriaService; the preference or the error is delivered to
 * the callback.
 */
package com.sysavio.cms.portal.content.client.rpc.title;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;

public interface UiTitleCriteriaServiceAsync
{
    void getSearchColumnPreferences(UiCriteriaMode mode, AsyncCallback<SearchColumnPreference> callback);
}
