/*
 * Shows counts for the chosen site: the aggregated view service returns one page of
 * per-master-title counts, and the tab draws them as a table with one column per distribution
 * status and then one per tracking status. The container hands in the site through setSite and the
 * message area through setMessageArea. setSelected then triggers load, whose callbacks ignore
 * answers that arrive after the site has changed. setAnchorParams stores a title and status that
 * showLocalTitleSiteView later sends to the service; only the number of copies returned is
 * reported, as an info message.
 */
package com.ericsson.cms.sites.ui.client.aggregatedview;

import com.ericsson.cms.sites.ui.client.ISiteTab;
import com.ericsson.cms.sites.ui.client.SitesTabContainer;
import com.ericsson.cms.sites.ui.client.entities.UISite;
import com.ericsson.cms.sites.ui.client.entities.UISiteType;
import com.ericsson.cms.sites.ui.client.entities.UIStatusCount;
import com.ericsson.cms.sites.ui.client.entities.UIStatusCountItem;
import com.ericsson.cms.sites.ui.client.i18n.I18nSitesConstants;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.sysavio.cms.portal.ui.title.client.view.bundle.TitleClientBundle;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.Map;

/**
 * The aggregated view of a logical or distribution site: per master title, how many of its site
 * copies below the site are in each distribution status and each tracking status (one page of
 * PAGE_SIZE titles). A count opens the title's copies in that status (the anchor parameters are
 * kept for the title/site list).
 */
public class AggregatedViewTab extends Composite implements ISiteTab
{
    /**
     * Only the first page is ever requested (offset 0), so at most this many title rows are drawn
     * while the total label shows the full count.
     */
    private static final int PAGE_SIZE = 20;

    private final I18nSitesConstants constants = new I18nSitesConstants();
    private final TitleClientBundle bundle = new TitleClientBundle();
    private final IUIAgggregatedViewServiceAsync service = GWT.create(IUIAgggregatedViewService.class);
    private final BusyIndicator busyIndicator = new BusyIndicator();
    private final FlexTable table = new FlexTable();
    private final LabelWidget total = new LabelWidget("");

    /**
     * Must be set through setMessageArea before any failure callback or showLocalTitleSiteView
     * answer arrives, since those write to it unchecked.
     */
    private MessageArea messageArea;
    private UISite uiSite;
    private Long masterTitleId;
    private boolean distributionStatus;
    private String statusName;

    /**
     * The info map is not read here; the tab's state comes from setSite.
     */
    public AggregatedViewTab(Map<String, String> info)
    {
        VerticalContainer main = new VerticalContainer();
        table.addStyleName("sites-aggregatedView");
        main.add(total);
        main.add(table);
        initWidget(main);
    }

    public String getName()
    {
        return "AggregatedView";
    }

    public String getDisplayName()
    {
        return constants.aggregatedViewTabName();
    }

    public UISite getUiSite()
    {
        return uiSite;
    }

    /**
     * Precondition: setSite was given a non-null site, otherwise this throws; load and
     * showLocalTitleSiteView both rely on it.
     */
    public int getSiteId()
    {
        return uiSite.getId();
    }

    /**
     * The old table and total are cleared at once, so counts of a previous site never stay
     * visible. The result says whether the tab applies: false for null, for an unsaved site with a
     * null id, and for a tracking site.
     */
    public boolean setSite(UISite site, Map<String, String> params)
    {
        uiSite = site;
        table.removeAllRows();
        total.setText("");
        return site != null && site.getId() != null && site.getType() != UISiteType.TRACKING;
    }

    public void setSelected(boolean selected)
    {
        // Data is fetched only when the tab is shown, and fetched again on every selection, so
        // switching back to the tab refreshes the counts.
        if (selected && uiSite != null && uiSite.getId() != null)
        {
            load();
        }
    }

    private void load()
    {
        showBusyIndicator();
        // Captured so each callback can compare by identity with the site current when the answer
        // arrives.
        final UISite site = uiSite;
        service.getPagedStatusCount(getSiteId(), 0, PAGE_SIZE, false, new NeptuneAsyncCallback<UIStatusCount>()
        {
            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                // If setSite was given another site object meanwhile, the answer is dropped, but
                // the busy indicator is still hidden so it does not stay on screen.
                if (site != uiSite)
                {
                    busyIndicator.hide();
                    return;
                }
                handleGetRecordsFailure(caught);
            }

            @Override
            public void onNeptuneSuccess(UIStatusCount result)
            {
                if (site != uiSite)
                {
                    busyIndicator.hide();
                    return;
                }
                handleGetRecordsSuccess(result);
            }
        });
    }

    public void showBusyIndicator()
    {
        busyIndicator.center();
    }

    public void handleGetRecordsFailure(Throwable caught)
    {
        busyIndicator.hide();
        messageArea.setErrorMessage(caught.getLocalizedMessage());
    }

    /**
     * Draws the page: the title id, then the count of each distribution and tracking status.
     */
    public void handleGetRecordsSuccess(UIStatusCount counts)
    {
        busyIndicator.hide();
        table.removeAllRows();
        // The total comes from the server's total count, not from the number of items on this
        // page.
        total.setText(constants.titleIdColumnDisplayName() + ": " + counts.getTotalCount());
        String[] dist = UIStatusCountItem.getStatusNames();
        String[] track = UIStatusCountItem.getTrackStatusNames();
        // Column layout: column 0 holds the title id, columns 1 to d the distribution statuses,
        // and the columns after them the tracking statuses. With 6 distribution and 4 tracking
        // statuses, tracking starts at column 7 and ends at column 10.
        table.setWidget(0, 0, new LabelWidget(constants.titleIdColumnDisplayName()));
        for (int i = 0; i < dist.length; i++)
        {
            table.setWidget(0, 1 + i, new LabelWidget(bundle.getDistributionStatusName(dist[i])));
        }
        for (int i = 0; i < track.length; i++)
        {
            table.setWidget(0, 1 + dist.length + i, new LabelWidget(bundle.getTrackingStatusName(track[i])));
        }
        table.getRowFormatter().addStyleName(0, "sites-aggregatedView-header");
        int row = 1;
        // Data rows start at 1 below the header row. A status an item has no count for is shown as
        // "0" through count.
        for (UIStatusCountItem item : counts.getItems())
        {
            table.setWidget(row, 0, new LabelWidget(String.valueOf(item.getTitleId())));
            for (int i = 0; i < dist.length; i++)
            {
                table.setWidget(row, 1 + i, new LabelWidget(count(item.getStatusCount(dist[i]))));
            }
            for (int i = 0; i < track.length; i++)
            {
                table.setWidget(row, 1 + dist.length + i, new LabelWidget(count(item.getTrackStatusCount(track[i]))));
            }
            row++;
        }
    }

    private static String count(Integer n)
    {
        // A missing count is treated as zero rather than printed as "null".
        return n == null ? "0" : String.valueOf(n);
    }

    /**
     * Keeps which copies the title/site list shows: the master title's copies in a distribution
     * (or tracking) status.
     */
    public void setAnchorParams(Long masterTitleId, boolean distributionStatus, String statusName)
    {
        this.masterTitleId = masterTitleId;
        this.distributionStatus = distributionStatus;
        this.statusName = statusName;
    }

    /**
     * Shows the copies chosen by {@link #setAnchorParams} below the counts.
     */
    public void showLocalTitleSiteView()
    {
        // Uses the current site and whatever setAnchorParams last stored; if it was never called,
        // the title id and status name are null.
        service.getLocalTitleSiteList(getSiteId(), masterTitleId, distributionStatus, statusName,
                new NeptuneAsyncCallback<com.ericsson.cms.sites.ui.client.entities.UITitleSiteList>()
                {
                    @Override
                    public void onNeptuneFailure(Throwable caught)
                    {
                        messageArea.setErrorMessage(caught.getLocalizedMessage());
                    }

                    @Override
                    public void onNeptuneSuccess(com.ericsson.cms.sites.ui.client.entities.UITitleSiteList list)
                    {
                        // Only the number of copies is shown, for example "failed: 3" for three
                        // items; the list itself is not drawn here.
                        messageArea.setInfoMessage(statusName + ": " + list.getItems().size());
                    }
                });
    }

    /**
     * The notifier is not used by this tab.
     */
    public void setCRUDNotifier(SitesTabContainer.SiteCRUDNotifier siteCRUDNotifier)
    {
    }

    public void setMessageArea(MessageArea messageArea)
    {
        this.messageArea = messageArea;
    }
}
