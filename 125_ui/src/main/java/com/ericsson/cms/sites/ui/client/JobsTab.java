/*
 * Shows one link to the scheduler's job screen for a distribution site's timer, and tells the tab
 * container whether the tab applies to the site.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.sites.ui.client.entities.UISite;
import com.ericsson.cms.sites.ui.client.entities.UISiteType;
import com.ericsson.cms.sites.ui.client.i18n.I18nSitesConstants;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HyperlinkWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;

import java.util.Map;

/**
 * The Jobs tab of a distribution site (shown when the scheduler is licensed): the site's timed
 * distribution job, linked to the scheduler's job screen.
 */
public class JobsTab extends Composite implements ISiteTab
{
    private final I18nSitesConstants constants = new I18nSitesConstants();
    private final HyperlinkWidget timerJob = new HyperlinkWidget();

    public JobsTab()
    {
        initWidget(timerJob);
    }

    public String getName()
    {
        return "Jobs";
    }

    public String getDisplayName()
    {
        return constants.jobsTabName();
    }

    public boolean setSite(UISite site, Map<String, String> params)
    {
        // Applies only to saved distribution and media-path distribution sites; null, unsaved and
        // other site types give false.
        boolean distribution = site != null && site.getId() != null
                && (site.getType() == UISiteType.DISTRIBUTION || site.getType() == UISiteType.MEDIAPATH_DISTRIBUTION);
        // The link is hidden when the site has no timer job, even though the tab itself is still
        // offered.
        timerJob.setVisible(distribution && site.getTimerJob() != null);
        if (timerJob.isVisible())
        {
            timerJob.setText(constants.editTimer());
            // For site id 5 the token is "Scheduler.Jobs?entityType=sitetimer&id=5".
            timerJob.setTargetHistoryToken("Scheduler.Jobs?entityType=sitetimer&id=" + site.getId());
        }
        return distribution;
    }

    /**
     * Left empty because this tab makes no server calls and has nothing to notify or report.
     */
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
