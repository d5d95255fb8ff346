/*
 * Hosts the per-site tab panel of the Sites view and routes history anchors to either loading a
 * site or opening a create, add or move form. Each tab is appended to both the tabs list and the
 * tab bar in the same order, so list index i is tab-bar index i, and the basic tab is always index
 * 0. Loading and license checks go through the async site service, with the shared busy indicator
 * shown while a call is pending. Tabs report their own create, update and delete results through
 * the CRUD notifier, which refreshes the other tabs, the history anchor and the sites tree.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.sites.ui.client.aggregatedview.AggregatedViewTab;
import com.ericsson.cms.sites.ui.client.entities.UISite;
import com.ericsson.cms.sites.ui.client.entities.UISiteType;
import com.ericsson.cms.sites.ui.client.i18n.I18nSitesConstants;
import com.ericsson.cms.sites.ui.client.i18n.I18nSitesMessages;
import com.ericsson.cms.sites.ui.client.msooverrides.MSOOverridesTab;
import com.ericsson.cms.sites.ui.client.tabs.schedules.SchedulesTab;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.TabContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Container of the tabs 
 *
 */
public class SitesTabContainer extends Composite {
    
    private static final String STYLE_TABCONTAINER = "sites-tabContainer";
    
    /**
     * Keys into the info map; their values go through Boolean.parseBoolean, so a missing key or
     * any text other than "true" (case-insensitive) counts as unlicensed.
     */
    private static final String SCHEDULER_LICENSE_KEY = "SchedulerLicense";
    private static final String PMM_LICENSE_KEY = "PMMLicense";
    
    private VerticalContainer mainPanel;
    
    private final MessageArea messageArea;

    private TabContainer tabContainer;

    /**
     * Kept parallel to the tab bar: every loop here uses the list index as the tab-bar index, so a
     * tab must never be added to one without the other.
     */
    private List<ISiteTab> tabs = new ArrayList<ISiteTab>();
    
    private BasicTab basicTab;
    private RulesTab rulesTab;
    /**
     * Stays null unless the scheduler license and role checks in addTabs pass; schedulesTab is the
     * same.
     */
    private JobsTab jobsTab;
    private TargetedTitlesListPanel targetedTitlesTab;
    private AggregatedViewTab aggViewTab;
    private MSOOverridesTab msoOverridesTab;
    private SchedulesTab schedulesTab;
    private CISInfoTab cisInfoTab;
    
    /**
     * One indicator is shared by every async call here, so each success and failure path must hide
     * it.
     */
    private BusyIndicator busyIndicator = new BusyIndicator();
    private SiteCRUDNotifier crudNotifier;
    
    private SitesTree sitesTree;
    private NeptuneSecurity security;

    private Map<String, String> info;

    /**
     * GWT.create builds the client-side RPC proxy; all server calls in this class go through it.
     */
    private IUISiteServiceAsync service = (IUISiteServiceAsync) GWT.create(IUISiteService.class);
    private I18nSitesConstants constants = new I18nSitesConstants();
    private I18nSitesMessages messages = new I18nSitesMessages();

    public SitesTabContainer(SitesTree sitesTree, MessageArea messageArea, Map<String, String> info) {
        this.sitesTree = sitesTree;
        this.info = info;
        this.messageArea = messageArea;
        security = NeptuneApplication.getApplication().getSecurity();
        
        // Tabs call this after a save or delete; the calling tab is skipped when the others are
        // refreshed, so it keeps its own state and its enabled flag in the tab bar.
        crudNotifier = new SiteCRUDNotifier() {
            @Override
            public void created(UISite site, ISiteTab caller) {
                setSite(site, caller);
                // Tracking sites are addressed with their parent id in the anchor, other sites
                // with the id alone; false writes the anchor without firing a history event, so
                // anchorChanged is not run again.
                if (site.getType() == UISiteType.TRACKING) {
                    History.newItem(Anchors.getAnchor(site.getId(), site.getParentId()), false);
                } else {
                    History.newItem(Anchors.getAnchor(site.getId(), null), false);
                }
                sitesTree.reload(site.getId(), site.getParentId());
                basicTab.reset();
            }

            @Override
            public void deleted(UISite site, ISiteTab caller) {
                // After a delete every other tab is given a null site, the anchor goes back to the
                // plain list view and the tree reloads with nothing selected.
                setSite(null, caller);
                History.newItem("Sites.View", false);
                sitesTree.reload(null, null);
                basicTab.reset();
            }

            @Override
            public void updated(UISite site, ISiteTab caller) {
                setSite(site, caller);
                sitesTree.reload(site.getId(), site.getParentId());
                basicTab.reset();
            }

            // Each tab's setSite return value decides whether its tab-bar entry is enabled; params
            // are passed as null because no anchor parameters apply after a CRUD event.
            private void setSite(UISite site, ISiteTab ignoreTab) {
                for (int i = 0; i < tabs.size(); i++) {
                    ISiteTab tab = tabs.get(i);
                    if (tab != ignoreTab) {
                        boolean enabled = tab.setSite(site, null);
                        tabContainer.getTabBar().setTabEnabled(i, enabled);
                    }
                }
            }
        };
        
        mainPanel = new VerticalContainer();
        mainPanel.setWidth("100%");
        
        tabContainer = new TabContainer();
        mainPanel.add(tabContainer);
        // Tells every tab whether it is now the selected one, by comparing its list index with the
        // selected tab-bar index.
        tabContainer.addSelectionHandler(new SelectionHandler<Integer>() {
            public void onSelection(SelectionEvent<Integer> event) {
                for (int i = 0; i < tabs.size(); i++) {
                    tabs.get(i).setSelected(i == event.getSelectedItem());
                }
            }
        });
        
        tabContainer.addStyleName(STYLE_TABCONTAINER);

        // Tabs are built before initWidget so the composite wraps a fully populated panel.
        addTabs();
        initWidget(mainPanel);
    }

    /**
     * Builds tabs in a fixed order, so indices shift with licensing: with the scheduler licensed
     * and Scheduler_View granted, jobs is index 2 and targeted titles index 3; without them
     * targeted titles is index 2. Callers that need a given tab look it up by name with
     * findIndexOfTab.
     */
    private void addTabs() {
        basicTab = new BasicTab(info);
        basicTab.setCRUDNotifier(crudNotifier);
        basicTab.setMessageArea(messageArea);
        basicTab.setParentTabContainer(this);
        basicTab.setTreeWidget(sitesTree);
        tabs.add(basicTab);
        tabContainer.add(basicTab, basicTab.getDisplayName());

        rulesTab = new RulesTab();
        rulesTab.setCRUDNotifier(crudNotifier);
        rulesTab.setMessageArea(messageArea);
        tabs.add(rulesTab);
        tabContainer.add(rulesTab, rulesTab.getDisplayName());

        // Only instantiate the JobsTab if Scheduler is licensed, the Jobs Tab should not be visible
        // if Scheduler is not licensed.
        boolean isSchedulerLicensed = Boolean.parseBoolean(info.get(SCHEDULER_LICENSE_KEY));
        if (isSchedulerLicensed && security.isUserInRole("Scheduler_View")) {
            jobsTab = new JobsTab();
            jobsTab.setCRUDNotifier(crudNotifier);
            jobsTab.setMessageArea(messageArea);
            tabs.add(jobsTab);
            tabContainer.add(jobsTab, jobsTab.getDisplayName());
        }
        
        // Together with the aggregated-view and CIS info tabs, added for every user regardless of
        // license.
        targetedTitlesTab = new TargetedTitlesListPanel(info);
        targetedTitlesTab.setCRUDNotifier(crudNotifier);
        targetedTitlesTab.setMessageArea(messageArea);
        tabs.add(targetedTitlesTab);
        tabContainer.add(targetedTitlesTab, targetedTitlesTab.getDisplayName());

        aggViewTab = new AggregatedViewTab(info);
        aggViewTab.setCRUDNotifier(crudNotifier);
        aggViewTab.setMessageArea(messageArea);
        tabs.add(aggViewTab);
        tabContainer.add(aggViewTab, aggViewTab.getDisplayName());        

        msoOverridesTab = new MSOOverridesTab(info);
        msoOverridesTab.setCRUDNotifier(crudNotifier);
        msoOverridesTab.setMessageArea(messageArea);
        
        boolean isPMMLicensed = Boolean.parseBoolean(info.get(PMM_LICENSE_KEY));
        // The schedules tab needs both licenses and both the Schedules_View and Scheduler_View
        // roles; if any one is missing it is not created.
        if (isPMMLicensed && isSchedulerLicensed 
                && security.isUserInRole("Schedules_View") 
                && security.isUserInRole("Scheduler_View")) {
        	schedulesTab = new SchedulesTab();
        	schedulesTab.setCRUDNotifier(crudNotifier);
        	schedulesTab.setMessageArea(messageArea);
        	tabs.add(schedulesTab);
        	tabContainer.add(schedulesTab, schedulesTab.getDisplayName());
        }
        
        cisInfoTab = new CISInfoTab();
        cisInfoTab.setCRUDNotifier(crudNotifier);
        cisInfoTab.setMessageArea(messageArea);
        tabs.add(cisInfoTab);
        tabContainer.add(cisInfoTab, cisInfoTab.getDisplayName());
    }
    
    /**
     * Linear search by tab name; returns -1 when no tab matches, including when tabName is null,
     * since equals(null) is false.
     */
    private int findIndexOfTab(String tabName) {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).getName().equals(tabName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Dispatches on the anchor text: blank, a "?" parameter string for viewing a site, or one of
     * the action anchors below; each action first checks the user's role and alerts then returns
     * when it is missing.
     */
    public void anchorChanged(final String anchor) {
        if (isBlank(anchor)) {
            sitesTree.reload(null, null);
            reset();
            // With two nulls and an int this resolves to the UISite overload, so no service call
            // is made: every tab is given a null site and tab 0 is selected.
            showSite(null, null, 0);

        } else if (anchor.startsWith("?")) {
            // Verify permissions
            if (!security.isUserInRole("Sites_View") &&
                    !security.isUserInRole("Sites_Modify")) {
                handleUnauthorizedAccess();
                return;
            }
            // The text after "?" is handed to Util.getParams, and the resulting map is read for
            // the keys id, parentSiteId and tab.
            String paramsStr = anchor.substring("?".length());
            Map<String, String> params = Util.getParams(paramsStr);
            String idStr = params.get("id");
            int id = -1;
            // A missing id gives Integer.parseInt a null, which throws and lands in the same
            // invalid-id alert as non-numeric text.
            try {
                id = Integer.parseInt(idStr);
            } catch (Exception e) {
                Window.alert(constants.invalidSiteId());
                return;
            }
            Integer parentId = null;
            // parentSiteId is optional; it stays null when absent, but if it is present and not
            // numeric the anchor is rejected.
            if (params.containsKey("parentSiteId")) {
                String parentIdStr = params.get("parentSiteId");
                try {
                    parentId = Integer.valueOf(parentIdStr);
                } catch (Exception e) {
                    Window.alert(constants.invalidParentSiteId());
                    return;
                }                
            }
            String tabName = params.get("tab");
            int tabIndexToSelect = findIndexOfTab(tabName);
            // An unknown or missing tab name falls back to the basic tab, for example when the
            // requested tab was not created for this user.
            if (tabIndexToSelect == -1) {
                tabIndexToSelect = 0;
            }
            // The load is asynchronous, so the tree selection below happens before the site data
            // arrives.
            showSite(id, parentId, params, tabIndexToSelect);
            sitesTree.select(id, parentId);
        } else if (anchor.equals("CreateLogicalSite")) {
            // Verify permissions
            if (!security.isUserInRole("Sites_Create")) {
                handleUnauthorizedAccess();
                return;
            }
            internalShowCreateLogicalSite();
            sitesTree.select(null, null);
        } else if (anchor.equals("CreateDistributionSite")) {
            // Verify permissions
            if (!security.isUserInRole("Sites_Create")) {
                handleUnauthorizedAccess();
                return;
            }
            // The form opens only after the server confirms the distribution-site limit is not
            // reached; the command is never run on failure or when the limit is hit.
            verifyCreateDistSiteLicense(new Command() {
                @Override
                public void execute() {
                    internalShowCreateDistributionSite(null);
                    sitesTree.select(null, null);
                }
            });
            
        } else if (anchor.startsWith("CreateDistributionSite?parentSiteId=")) {
            // Verify permissions
            if (!security.isUserInRole("Sites_Create")) {
                handleUnauthorizedAccess();
                return;
            }
            verifyCreateDistSiteLicense(new Command() {
                @Override
                public void execute() {
                    // For "CreateDistributionSite?parentSiteId=42" the suffix is "42" and the form
                    // opens under parent 42; parsing runs inside the command, so a bad id is
                    // reported only after the license call returns.
                    String parentSiteIdStr = anchor.substring("CreateDistributionSite?parentSiteId=".length());
                    int parentSiteId = -1;
                    try {
                        parentSiteId = Integer.parseInt(parentSiteIdStr);
                    } catch(Exception e) {
                        Window.alert(constants.invalidParentSiteId());
                        return;
                    }
                    internalShowCreateDistributionSite(parentSiteId);
                    sitesTree.select(parentSiteId, null);
                }
            });
        } else if (anchor.equals("CreateMediaPathDistributionSite")) {
            // Verify permissions
            if (!security.isUserInRole("Sites_Create")) {
                handleUnauthorizedAccess();
                return;
            }
            verifyCreateDistSiteLicense(new Command() {
                @Override
                public void execute() {
                    internalShowCreateMediaPathDistributionSite(null);
                    sitesTree.select(null, null);
                }
            });
            
        } else if (anchor.startsWith("CreateMediaPathDistributionSite?parentSiteId=")) {
            // Verify permissions
            if (!security.isUserInRole("Sites_Create")) {
                handleUnauthorizedAccess();
                return;
            }
            // Same flow as the plain media-path case, but with the parent id taken from the anchor
            // suffix once the license check passes.
            verifyCreateDistSiteLicense(new Command() {
                @Override
                public void execute() {
                    String parentSiteIdStr = anchor.substring("CreateMediaPathDistributionSite?parentSiteId=".length());
                    int parentSiteId = -1;
                    try {
                        parentSiteId = Integer.parseInt(parentSiteIdStr);
                    } catch(Exception e) {
                        Window.alert(constants.invalidParentSiteId());
                        return;
                    }
                    internalShowCreateMediaPathDistributionSite(parentSiteId);
                    sitesTree.select(parentSiteId, null);
                };
            });
        } else if (anchor.startsWith("CreateTrackingSite?parentSiteId=")) {
            // Verify permissions
            if (!security.isUserInRole("Sites_Create")) {
                handleUnauthorizedAccess();
                return;
            }
            // Tracking sites are checked against their own license limit, not the
            // distribution-site one.
            verifyCreateTrackSiteLicense(new Command() {
                @Override
                public void execute() {
                    String parentSiteIdStr = anchor.substring("CreateTrackingSite?parentSiteId=".length());
                    int parentSiteId = -1;
                    try {
                        parentSiteId = Integer.parseInt(parentSiteIdStr);
                    } catch(Exception e) {
                        Window.alert(constants.invalidParentSiteId());
                        return;
                    }
                    internalShowCreateTrackingSite(parentSiteId);
                    sitesTree.select(parentSiteId, null);
                }
            });
        } else if (anchor.startsWith("AddExistingTrackingSite?parentSiteId=")) {
            // Verify permissions
            if (!security.isUserInRole("Sites_Create")) {
                handleUnauthorizedAccess();
                return;
            }
            // Adding an existing tracking site makes no license call; only the role check and the
            // parent id parse guard it.
            String parentSiteIdStr = anchor.substring("AddExistingTrackingSite?parentSiteId=".length());
            int parentSiteId = -1;
            try {
                parentSiteId = Integer.parseInt(parentSiteIdStr);
            } catch(Exception e) {
                Window.alert(constants.invalidParentSiteId());
                return;
            }
            internalShowAddExistingTrackingSite(parentSiteId);
            sitesTree.select(parentSiteId, null);
        } else if (anchor.startsWith("MoveToLogicalSite?siteId=")) {
            // Verify permissions
            if (!security.isUserInRole("Sites_Create")) {
                handleUnauthorizedAccess();
                return;
            }
            // For "MoveToLogicalSite?siteId=7" the suffix "7" gives site 7 with no logical site;
            // for "...siteId=7&logicalSiteId=3" the split gives ["7", "logicalSiteId=3"], and the
            // text after "=" gives 3. Three or more "&" parts are rejected as an invalid URL.
            String logicalSiteIdStr = anchor.substring("MoveToLogicalSite?siteId=".length());
            int distSiteId;
            Integer logicalSiteId = null;
            try {
                String[] params = logicalSiteIdStr.split("&");
                if (params.length == 1) {
                    distSiteId = Integer.parseInt(logicalSiteIdStr);
                } else if (params.length == 2) {
                    distSiteId = Integer.parseInt(params[0]);
                    logicalSiteId = Integer.parseInt(params[1].split("=")[1]);
                } else {
                    Window.alert(constants.invalidURL());
                    return;
                }
                
            } catch(Exception e) {
                Window.alert(constants.invalidParentSiteId());
                return;
            }
            // Unlike the other branches, the tree is selected before the form opens.
            sitesTree.select(distSiteId, logicalSiteId);
            internalShowMoveToLogicalSite(distSiteId, logicalSiteId);
        } else {
            // Any anchor not matched above is reported as invalid and nothing else changes.
            Window.alert(constants.invalidURL());
        }
    }
    
    /**
     * Public entry for code that picks a site: records the anchor without firing a history event,
     * then loads the site on tab 0.
     */
    public void showSite(int siteId, Integer parentSiteId) {
        History.newItem(Anchors.getAnchor(siteId, parentSiteId), false);
        showSite(siteId, parentSiteId, null, 0);
    }
    
    /**
     * Same as above, but the command runs only after the site has loaded successfully.
     */
    public void showSite(int siteId, Integer parentSiteId, final Command successCallback) {
        History.newItem(Anchors.getAnchor(siteId, parentSiteId), false);
        showSite(siteId, parentSiteId, null, 0, successCallback);
    }
    
    /**
     * Logical sites need no license check, so the anchor is written and the form opens at once.
     */
    public void showCreateLogicalSite() {
        History.newItem("Sites.View.CreateLogicalSite", false);
        internalShowCreateLogicalSite();
    }
    
    /**
     * The anchor is written only inside the command, so history changes only when the license
     * check passes.
     */
    public void showCreateDistributionSite(final Integer parentSiteId) {
        verifyCreateDistSiteLicense(new Command() {
            @Override
            public void execute() {
                if (parentSiteId == null) {
                    History.newItem("Sites.View.CreateDistributionSite", false);
                } else {
                    History.newItem("Sites.View.CreateDistributionSite?parentSiteId=" + parentSiteId, false);
                }
                internalShowCreateDistributionSite(parentSiteId);
            }
        });
    }

    public void showCreateMediaPathDistributionSite(final Integer parentSiteId) {
        verifyCreateDistSiteLicense(new Command() {
            @Override
            public void execute() {
                if (parentSiteId == null) {
                    History.newItem("Sites.View.CreateMediaPathDistributionSite", false);
                } else {
                    History.newItem("Sites.View.CreateMediaPathDistributionSite?parentSiteId=" + parentSiteId, false);
                }
                internalShowCreateMediaPathDistributionSite(parentSiteId);
            }
        });
    }
    
    /**
     * Shows the busy indicator, asks the server whether the distribution-site license limit is
     * reached, and runs the command only on a false result; true and call failure each end in an
     * alert instead.
     */
    private void verifyCreateDistSiteLicense(final Command command) {
        busyIndicator.center();
        service.hasReachedMaxLicensedDistributionSites(new NeptuneAsyncCallback<Boolean>() {
            @Override
            public void onNeptuneFailure(Throwable caught) {
                busyIndicator.hide();
                Window.alert(constants.unableToVerifyLicense() + getFailureMessageSuffix(caught));
            }
            
            @Override
            public void onNeptuneSuccess(Boolean result) {
                if (result) {
                    busyIndicator.hide();
                    Window.alert(constants.reachedLicensedMaxDistSites());
                } else {
                    // The command runs before the indicator is hidden, so a command that starts
                    // its own call shows the indicator again first and its own callback hides it.
                    command.execute();
                    busyIndicator.hide();
                }
            }
        });
    }
    
    public void showCreateTrackingSite(final int parentSiteId) {
        verifyCreateTrackSiteLicense(new Command() {
            @Override
            public void execute() {
                History.newItem("Sites.View.CreateTrackingSite?parentSiteId=" + parentSiteId, false);
                internalShowCreateTrackingSite(parentSiteId);
            }
        });
    }

    /**
     * Same pattern as verifyCreateDistSiteLicense, asking about the tracking-site limit and using
     * its own limit message.
     */
    private void verifyCreateTrackSiteLicense(final Command command) {
        busyIndicator.center();
        service.hasReachedMaxLicensedTrackingSites(new NeptuneAsyncCallback<Boolean>() {
            @Override
            public void onNeptuneFailure(Throwable caught) {
                busyIndicator.hide();
                Window.alert(constants.unableToVerifyLicense() + getFailureMessageSuffix(caught));
            }
            
            @Override
            public void onNeptuneSuccess(Boolean result) {
                if (result) {
                    busyIndicator.hide();
                    Window.alert(constants.reachedLicensedMaxTrackingSites());
                } else {
                    command.execute();
                    busyIndicator.hide();
                }
            }
        });
    }    

    /**
     * No license check here, matching the anchor path for this action.
     */
    public void showAddExistingTrackingSite(final int parentSiteId) {
        History.newItem("Sites.View.AddExistingTrackingSite?parentSiteId=" + parentSiteId, false);
        internalShowAddExistingTrackingSite(parentSiteId);
    }

    /**
     * Builds the anchor in the exact format anchorChanged parses, e.g. site 7 with logical site 3
     * gives "Sites.View.MoveToLogicalSite?siteId=7&logicalSiteId=3".
     */
    void showMoveToLogicalSite(final int siteId, final Integer logicalSiteId) {
        String logicalSiteIdStr = (logicalSiteId != null) ? "&logicalSiteId=" + logicalSiteId : "";
        History.newItem("Sites.View.MoveToLogicalSite?siteId=" + siteId + logicalSiteIdStr, false);
        internalShowMoveToLogicalSite(siteId, logicalSiteId);
    }    
    
    /**
     * Only clears the message area; tab contents are reset by the callers through setSite.
     */
    private void reset() {
        messageArea.reset();
    }
    
    /**
     * Each create form follows the same steps: clear messages, blank and disable every tab but the
     * basic one, open the form there, and select tab 0.
     */
    private void internalShowCreateLogicalSite() {
        reset();
        disableAllTabsOtherThanBasic();
        basicTab.showCreateLogicalSite();
        tabContainer.selectTab(0);
    }
    
    private void internalShowCreateDistributionSite(Integer parentSiteId) {
        reset();
        disableAllTabsOtherThanBasic();
        basicTab.showCreateDistributionSite(parentSiteId);
        tabContainer.selectTab(0);
    }

    private void internalShowCreateMediaPathDistributionSite(Integer parentSiteId) {
        reset();
        disableAllTabsOtherThanBasic();
        basicTab.showCreateMediaPathDistributionSite(parentSiteId);
        tabContainer.selectTab(0);
    }
    
    private void internalShowCreateTrackingSite(int parentSiteId) {
        reset();
        disableAllTabsOtherThanBasic();
        basicTab.showCreateTrackingSite(parentSiteId);
        tabContainer.selectTab(0);
    }
    
    /**
     * On success the parent site is shown and the tree reloaded around it; failure does nothing
     * here.
     */
    private void internalShowAddExistingTrackingSite(final int parentSiteId) {
        reset();
        disableAllTabsOtherThanBasic();
        
        basicTab.showAddExistingTrackingSite(parentSiteId, new AsyncCallback<Void>() {
            @Override
            public void onFailure(Throwable caught) {
            	// nothing
            }

            @Override
            public void onSuccess(Void result) {
                showSite(parentSiteId, null);
                sitesTree.reload(parentSiteId, null);
            }
        });
        
        tabContainer.selectTab(0);
    }    
    
    private void internalShowMoveToLogicalSite(final int siteId, final Integer logicalSiteId) {
        reset();
        disableAllTabsOtherThanBasic();
        
        // The success message is shown from the load callback because showSite clears the message
        // area first; setting it earlier would have it wiped.
        basicTab.showMoveToLogicalSite(logicalSiteId, new AsyncCallback<String>() {
            @Override
            public void onFailure(Throwable caught) {
            	// nothing
            }

            @Override
            public void onSuccess(final String msg) {
                showSite(siteId, null, new Command() {
                	public void execute() {
                		if (msg != null) {
                			messageArea.setInfoMessage(msg);
                		}
                	}
                });
                sitesTree.reload(siteId, null);
            }
        });
        
        tabContainer.selectTab(0);
    }    
    
    private void showSite(final int siteId, Integer parentSiteId, final Map<String, String> params, final int tabToSelect) {
        showSite(siteId, parentSiteId, params, tabToSelect, null);
    }
    
    /**
     * Clears messages and loads the site from the server. On failure the error is set before the
     * tabs are blanked, since that step does not clear messages, so the error stays visible while
     * the tree selection is cleared.
     */
    private void showSite(final int siteId, Integer parentSiteId, final Map<String, String> params, final int tabToSelect,
            final Command successCallback) {
        reset();
        busyIndicator.center();
        service.get(siteId, parentSiteId, new NeptuneAsyncCallback<UISite>() {
            @Override
            public void onNeptuneFailure(Throwable caught) {
                messageArea.setErrorMessage(messages.loadSiteFailed(siteId) + getFailureMessageSuffix(caught));
                showSite(null, null, 0);
                sitesTree.select(null, null);
                busyIndicator.hide();
            }

            @Override
            public void onNeptuneSuccess(UISite site) {
                // The optional callback runs only after the tabs are filled and the indicator
                // hidden; it is skipped on failure.
                showSite(site, params, tabToSelect);
                busyIndicator.hide();
                if (successCallback != null) {
                	successCallback.execute();
                }
            }
        });
    }
    
    /**
     * Gives each tab the site and anchor parameters; each tab's return value enables or disables
     * it, then the requested index is selected.
     */
    private void showSite(UISite site, Map<String, String> params, final int tabToSelect) {
        for (int i = 0; i < tabs.size(); i++) {
            boolean enabled = tabs.get(i).setSite(site, params);
            tabContainer.getTabBar().setTabEnabled(i, enabled);
        }
        tabContainer.selectTab(tabToSelect);
    }
    
    /**
     * Starts at 1 to keep the basic tab at index 0 usable for the open form.
     */
    private void disableAllTabsOtherThanBasic() {
        for (int i = 1; i < tabs.size(); i++) {
            tabs.get(i).setSite(null, null);
            tabContainer.getTabBar().setTabEnabled(i, false);
        }
    }
    
    private boolean isBlank(String s) {
        return (s == null || s.isEmpty());
    }
    
    /**
     * Adds the failure's localized message as a reason, or nothing when no throwable is given.
     */
    private String getFailureMessageSuffix(Throwable caught) {
        return (caught != null) ? messages.errReason(caught.getLocalizedMessage()) : "";
    }
    
    private void handleUnauthorizedAccess() {
        // The user is not authorized
        Window.alert(constants.unAuthorizedAction());
    }
    

    @Override
    protected void onLoad() {
        super.onLoad();
    }
    
    /**
     * Hides the shared indicator in case this widget is removed while a service call is still
     * pending.
     */
    @Override
    protected void onUnload() {
        // Defensive coding, preventing that BusyIndicator remains on the UI 
        // when the Top Level Container is destroyed
        if (busyIndicator != null) {
            busyIndicator.hide();
        }
        
        super.onUnload();
    }
    
    /**
     * Tabs report finished create, update and delete operations here; caller identifies the
     * reporting tab so it is not refreshed again.
     */
    public interface SiteCRUDNotifier {
        void created(UISite site, ISiteTab caller);
        void updated(UISite site, ISiteTab caller);
        void deleted(UISite site, ISiteTab caller);
    }
}
