package com.sysavio.cms.portal.content.server.title;

import com.sysavio.cms.portal.content.client.rpc.title.SearchColumnPreference;
import com.sysavio.cms.portal.content.client.rpc.title.UiTitleCriteriaService;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

/**
 * The user's choice of title list columns. Nothing in the program stores such a choice (no screen
 * saves one), so each user has none: the lists show their table's columns in the table's order.
 */
public class UiTitleCriteriaServiceImpl implements UiTitleCriteriaService, NeptuneRemoteService {

    @Override
    public String getRelativePath() {
        return "service/content/UiTitleCriteriaService";
    }

    @Override
    public Class<?> getServiceImplementation() {
        return getClass();
    }

    @Override
    public SearchColumnPreference getSearchColumnPreferences(UiCriteriaMode mode) {
        return new SearchColumnPreference();
    }
}
