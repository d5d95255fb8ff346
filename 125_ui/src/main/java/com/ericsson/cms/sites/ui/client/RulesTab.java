/*
 * Lists the distribution rule sets of a saved distribution or media-path distribution site in a
 * table. Each setSite clears the table and, for such a site, starts an asynchronous load that
 * fills it. A request counter makes sure only the newest load can touch the table or the message
 * area, so a slow answer for a site that is no longer selected is dropped. setMessageArea must be
 * called before a load can fail.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.sites.ui.client.entities.UISite;
import com.ericsson.cms.sites.ui.client.entities.UISiteType;
import com.ericsson.cms.sites.ui.client.i18n.I18nSitesConstants;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIRuleListItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;

import java.util.List;
import java.util.Map;

/**
 * The Rules tab of a distribution site: the distribution rule sets associated with the site.
 */
public class RulesTab extends Composite implements ISiteTab
{
    private final I18nSitesConstants constants = new I18nSitesConstants();
    private final IUISiteServiceAsync service = GWT.create(IUISiteService.class);
    private final FlexTable table = new FlexTable();
    private MessageArea messageArea;
    /**
     * Counts setSite calls; each response compares its own number with this one to see whether it
     * is still the newest.
     */
    private int requestCount;

    public RulesTab()
    {
        table.addStyleName("sites-rulesList");
        initWidget(table);
    }

    public String getName()
    {
        return "Rules";
    }

    public String getDisplayName()
    {
        return constants.rulesTabName();
    }

    public boolean setSite(UISite site, Map<String, String> params)
    {
        // Cleared before the type check, so a site this tab does not apply to leaves the table
        // empty.
        table.removeAllRows();
        // Incremented even when the method returns false. For example, selecting site 3 starts
        // request 1 and then selecting a logical site makes the count 2, so the late answer for
        // site 3 is dropped.
        final int requestNumber = ++requestCount;
        if (site == null || site.getId() == null
                || (site.getType() != UISiteType.DISTRIBUTION && site.getType() != UISiteType.MEDIAPATH_DISTRIBUTION))
        {
            return false;
        }
        service.getRuleSetsBySiteAndPackage(site.getId(), Packages.DISTRIBUTION,
                new NeptuneAsyncCallback<List<UIRuleListItem>>()
                {
                    @Override
                    public void onNeptuneFailure(Throwable caught)
                    {
                        // A failure for a request that is no longer current is not reported.
                        if (requestNumber != requestCount)
                        {
                            return;
                        }
                        messageArea.setErrorMessage(constants.loadingRuleSetsFailed());
                    }

                    @Override
                    public void onNeptuneSuccess(List<UIRuleListItem> rules)
                    {
                        if (requestNumber != requestCount)
                        {
                            return;
                        }
                        // Rows start at 0 in the table that setSite cleared: name, description and
                        // update date, one rule per row.
                        int row = 0;
                        for (UIRuleListItem rule : rules)
                        {
                            table.setWidget(row, 0, new LabelWidget(rule.getName()));
                            table.setWidget(row, 1, new LabelWidget(rule.getDescription()));
                            table.setWidget(row++, 2, new LabelWidget(rule.getUpdateDate()));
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
