/*
 * Tab that shows, for a media-path distribution site, a header row and one label row for each MSO
 * the overrides service returns for that site. setSite starts the asynchronous fetch, and a
 * request counter shared with the callback lets only the latest fetch redraw the table.
 */
package com.ericsson.cms.sites.ui.client.msooverrides;

import com.ericsson.cms.sites.ui.client.ISiteTab;
import com.ericsson.cms.sites.ui.client.SitesTabContainer;
import com.ericsson.cms.sites.ui.client.entities.UISite;
import com.ericsson.cms.sites.ui.client.entities.UISiteType;
import com.ericsson.cms.sites.ui.client.i18n.I18nSitesConstants;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.sysavio.cms.portal.ui.title.client.msooverrides.UIMSO;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;

import java.util.List;
import java.util.Map;

/**
 * The MSO overrides tab of a media-path distribution site: the site's MSOs.
 */
public class MSOOverridesTab extends Composite implements ISiteTab
{
    private final I18nSitesConstants constants = new I18nSitesConstants();
    private final IUIMSOOverridesServiceAsync service = GWT.create(IUIMSOOverridesService.class);
    private final FlexTable table = new FlexTable();
    private MessageArea messageArea;
    /**
     * Incremented on every setSite call, even one that is rejected, so a reply to an earlier call
     * finds a different value and is dropped.
     */
    private int requestId = 0;

    public MSOOverridesTab(Map<String, String> info)
    {
        initWidget(table);
    }

    public String getName()
    {
        return "MSOOverrides";
    }

    public String getDisplayName()
    {
        return constants.msoOverridesTabName();
    }

    public boolean setSite(UISite site, Map<String, String> params)
    {
        // Cleared before the site check, so switching to a site of another type leaves the table
        // empty rather than still showing the previous site's MSOs.
        table.removeAllRows();
        final int request = ++requestId;
        if (site == null || site.getId() == null || site.getType() != UISiteType.MEDIAPATH_DISTRIBUTION)
        {
            return false;
        }
        service.getMSOs(site.getId(), new NeptuneAsyncCallback<List<UIMSO>>()
        {
            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                messageArea.setErrorMessage(caught.getLocalizedMessage());
            }

            @Override
            public void onNeptuneSuccess(List<UIMSO> msos)
            {
                // Example: setSite for site A (request 1), then for site B (request 2); if A's
                // reply arrives last, 1 differs from requestId 2 and A's list is ignored.
                if (request != requestId)
                {
                    return;
                }
                table.removeAllRows();
                table.setWidget(0, 0, new LabelWidget(constants.msoOverridesHeader()));
                int row = 1;
                // Rows start at 1, below the header; an empty list leaves only the header.
                for (UIMSO mso : msos)
                {
                    table.setWidget(row++, 0, new LabelWidget(mso.getMsoName()));
                }
            }
        });
        return true;
    }

    public void setCRUDNotifier(SitesTabContainer.SiteCRUDNotifier siteCRUDNotifier)
    {
    }

    public void setSelected(boolean selected)
    {
    }

    public void setMessageArea(MessageArea messageArea)
    {
        this.messageArea = messageArea;
    }
}
