package com.sysavio.cms.portal.ui.title.client.model.uiservice;

import java.util.List;

/**
 * The input of an action on titles of a list: the selected title ids (null: taken from the view at
 * run time) and the site the list belongs to, with whether it is a tracking site.
 */
public class TitleListActionInput implements IActionInput
{
    private List<Long> titleIds;

    private Integer siteId;

    private boolean trackingSite;

    public TitleListActionInput()
    {
    }

    public TitleListActionInput(List<Long> titleIds, Integer siteId, boolean trackingSite)
    {
        this.titleIds = titleIds;
        this.siteId = siteId;
        this.trackingSite = trackingSite;
    }

    public List<Long> getTitleIds()
    {
        return titleIds;
    }

    public void setTitleIds(List<Long> titleIds)
    {
        this.titleIds = titleIds;
    }

    public Integer getSiteId()
    {
        return siteId;
    }

    public boolean isTrackingSite()
    {
        return trackingSite;
    }
}
