/*
 * Tab holding a single hyperlink that, for a distribution site, points at the scheduler's job list
 * filtered to that site's distribution schedules. For any other site, setSite reports the tab as
 * not applicable.
 */
package com.ericsson.cms.sites.ui.client.tabs.schedules;

import com.ericsson.cms.sites.ui.client.ISiteTab;
import com.ericsson.cms.sites.ui.client.SitesTabContainer;
import com.ericsson.cms.sites.ui.client.entities.UISite;
import com.ericsson.cms.sites.ui.client.entities.UISiteType;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HyperlinkWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;

import java.util.Map;

/**
 * The Schedules tab of a distribution site (PMM and scheduler licensed): links to the site's
 * distribution schedules in the scheduler (jobs of entity type "DistributionSchedule").
 */
public class SchedulesTab extends Composite implements ISiteTab
{
    private final HyperlinkWidget schedules = new HyperlinkWidget();

    public SchedulesTab()
    {
        schedules.setText("Distribution schedules");
        initWidget(schedules);
    }

    public String getName()
    {
        return "Schedules";
    }

    public String getDisplayName()
    {
        return "Schedules";
    }

    public boolean setSite(UISite site, Map<String, String> params)
    {
        // Only a saved site of type DISTRIBUTION qualifies; a null site, a site without an id, or
        // any other type yields false.
        boolean distribution = site != null && site.getId() != null && site.getType() == UISiteType.DISTRIBUTION;
        if (distribution)
        {
            // Example: site id 12 gives the token
            // Scheduler.Jobs?entityType=DistributionSchedule&id=12. When setSite returns false,
            // the link keeps its previous token.
            schedules.setTargetHistoryToken("Scheduler.Jobs?entityType=DistributionSchedule&id=" + site.getId());
        }
        return distribution;
    }

    public void setCRUDNotifier(SitesTabContainer.SiteCRUDNotifier siteCRUDNotifier)
    {
    }

    public void setSelected(boolean selected)
    {
    }

    public void setMessageArea(MessageArea messageArea)
    {
    }
}
