/*
 * Three buttons above the sites tree turn clicks into calls on the site detail view. Two of them
 * start a top-level site. The third starts a child of the node last passed to setSiteInfo, and
 * that stored node decides both whether the child button is enabled and, at click time, which kind
 * of child it creates. The tree keeps the selection current through setSiteInfo or reset. The
 * whole panel's visibility is decided once, from the user's role.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.sites.ui.client.entities.UISiteTreeNode;
import com.ericsson.cms.sites.ui.client.entities.UISiteType;
import com.ericsson.cms.sites.ui.client.i18n.I18nSitesConstants;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

/**
 * The buttons above the sites tree: create a top-level site (logical or distribution), or a child
 * of the selected site (a distribution site under a logical one, a tracking site under a
 * distribution site). The tree tells it the selected node ({@link #setSiteInfo}) or none
 * ({@link #reset}). Shown to users with Sites_Create.
 */
public class SitesTreeButtonsPanel extends HorizontalContainer
{
    private final I18nSitesConstants constants = new I18nSitesConstants();

    private final ButtonWidget createLogical = new ButtonWidget(constants.menuCreateTopLevelLogicalSite());
    private final ButtonWidget createDistribution = new ButtonWidget(constants.menuCreateTopLevelDistributionSite());
    private final ButtonWidget createChild = new ButtonWidget(constants.buttonLabelCreateChild());

    private UISiteTreeNode selected;

    public SitesTreeButtonsPanel(final SitesTabContainer detailView)
    {
        setSpacing(2);
        add(createLogical);
        add(createDistribution);
        add(createChild);
        createLogical.addClickHandler(new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                detailView.showCreateLogicalSite();
            }
        });
        createDistribution.addClickHandler(new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                // A null parent id asks for a top-level distribution site; the child button below
                // calls the same method with the selected logical site's id.
                detailView.showCreateDistributionSite(null);
            }
        });
        createChild.addClickHandler(new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                // selected is non-null here because the button is only enabled after setSiteInfo
                // got a node. A LOGICAL node gets a distribution child; the other enabled types,
                // DISTRIBUTION and MEDIAPATH_DISTRIBUTION, get a tracking child.
                if (selected.getType() == UISiteType.LOGICAL)
                {
                    detailView.showCreateDistributionSite(selected.getId());
                }
                else
                {
                    detailView.showCreateTrackingSite(selected.getId());
                }
            }
        });
        // Checked only at construction, so a later role change does not show or hide the panel.
        setVisible(NeptuneApplication.getApplication().getSecurity().isUserInRole("Sites_Create"));
        // Starts with no selection and the child button disabled.
        reset();
    }

    public void setSiteInfo(UISiteTreeNode node)
    {
        selected = node;
        // Enabled only for an active node of one of the three parent types. For example, an
        // inactive logical node or any tracking node leaves it disabled, so a tracking site can
        // never get a child here.
        createChild.setEnabled(node != null && node.isActive()
                && (node.getType() == UISiteType.LOGICAL || node.getType() == UISiteType.DISTRIBUTION
                        || node.getType() == UISiteType.MEDIAPATH_DISTRIBUTION));
    }

    public void reset()
    {
        setSiteInfo(null);
    }
}
