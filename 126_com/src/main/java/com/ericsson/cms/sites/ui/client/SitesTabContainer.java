/*
 * Builds the tabbed editor for a single site on the GWT client and routes every way of opening it
 * to a small set of internal display methods. The site tabs are created once, and each is added to
 * the tabs list and to the tab container in the same order, so list index i is always tab i in the
 * tab bar. Navigation arrives either through the public show methods, which push a history token
 * and then display, or through anchorChanged, which parses an anchor, checks roles and then
 * displays. Distribution and tracking site creation first asks the async service whether the
 * licensed maximum is reached. Tabs report create, update and delete through one shared notifier
 * that refreshes the other tabs, the history token and the sites tree.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.sites.ui.client.aggregatedview.AggregatedViewTab;
import com.ericsson.cms.sites.ui.client.entities.UISite;
import com.ericsson.cms.sites.ui.client.entities.UISiteType;
import com.ericsson.cms.sites.ui.client.i18n.SitesConstants;
import com.ericsson.cms.sites.ui.client.i18n.SitesMessages;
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

public class SitesTabContainer extends Composite {

    private static final String STYLE_TABCONTAINER = "sites-tabContainer";

    /**
     * Key into the info map. Its value goes through Boolean.parseBoolean, so a missing key (null)
     * or any text other than "true" in any case reads as unlicensed and the Jobs tab is left out.
     */
    private static final String SCHEDULER_LICENSE_KEY = "SchedulerLicense";

    /**
     * Key into the info map for the second license flag, read the same way as the scheduler key.
     * The Schedules tab needs both flags set.
     */
    private static final String PMM_LICENSE_KEY = "PMMLicense";

    /**
     * <code>SiteCRUDNotifier</code> interface will know when a <code>UISite</code> is created, updated or deleted
     */
    public interface SiteCRUDNotifier {

        /**
         * The caller argument is the tab that made the change. The constructor's implementation
         * skips that tab when it pushes the new site to the others.
         */
        void created(UISite uiSite, ISiteTab caller);

        void updated(UISite uiSite, ISiteTab caller);

        void deleted(UISite uiSite, ISiteTab caller);
    }

    // Panels
    private VerticalContainer mainPanel;

    // Message Area
    private MessageArea messageArea;

    // Data members
    private TabContainer tabContainer;

    /**
     * Index order here must match the tab bar. setTabEnabled(i, ...) and selectTab(0) depend on
     * it, and index 0 must be the basic tab.
     */
    private List<ISiteTab> tabs = new ArrayList<ISiteTab>();

    // Tabs
    private BasicTab basicTab;

    private RulesTab rulesTab;

    private JobsTab jobsTab;

    private TargetedTitlesListPanel targetedTitlesTab;

    private AggregatedViewTab aggViewTab;

    private MSOOverridesTab msoOverridesTab;

    private SchedulesTab schedulesTab;

    // Widget used to represent loading and communication blocking activity.
    private BusyIndicator busyIndicator = new BusyIndicator();

    // Notification
    private SiteCRUDNotifier crudNotifier;

    private SitesTree sitesTree;

    private NeptuneSecurity security;

    /**
     * Configuration map passed to several tabs and read for the license flags.
     */
    private Map<String, String> info;

    // Services
    private IUISiteServiceAsync service = (IUISiteServiceAsync) GWT.create(IUISiteService.class);

    private SitesConstants constants = (SitesConstants) GWT.create(SitesConstants.class);

    private SitesMessages messages = (SitesMessages) GWT.create(SitesMessages.class);

    /**
     * The notifier is built before addTabs because addTabs hands it to every tab. Composite
     * requires initWidget to run before the widget is used, so it comes last.
     */
    public SitesTabContainer(final SitesTree sitesTree, MessageArea messageArea, Map<String, String> info) {

        this.sitesTree = sitesTree;
        this.info = info;

        this.messageArea = messageArea;

        security = NeptuneApplication.getApplication().getSecurity();

        // Setup CRUD notifications
        crudNotifier = new SiteCRUDNotifier() {

            @Override
            public void created(UISite uiSite, ISiteTab caller) {
                // Fill in the remaining tabs
                setSite(uiSite, caller);
                // Add to history
                if (uiSite.getType() == UISiteType.TRACKING) {
                    // Tracking sites are addressed through their parent, so their anchor carries
                    // the parent id. Other site types get a null parent.
                    History.newItem(Anchors.getAnchor(uiSite.getId(), uiSite.getParentId()), false);
                }
                else {
                    History.newItem(Anchors.getAnchor(uiSite.getId(), null), false);
                }
                // Reload tree
                sitesTree.reload(uiSite.getId(), uiSite.getParentId());
            }

            @Override
            public void deleted(UISite uiSite, ISiteTab caller) {
                // Clear all tabs except the caller
                setSite(null, caller);
                // Passing false to History.newItem records the token without firing a history
                // event, so anchorChanged does not run again and reload the site.
                History.newItem("Sites.View", false);
                // Reload tree
                sitesTree.reload(null, null);
            }

            @Override
            public void updated(UISite uiSite, ISiteTab caller) {
                // Update all tabs except the caller
                setSite(uiSite, caller);
                // Reload tree
                sitesTree.reload(uiSite.getId(), uiSite.getParentId());
            }

            // Pushes the site to every tab except the one that made the change, because that tab
            // already shows the current state. Each tab's setSite result decides whether its tab
            // is enabled, and a null site clears the tab.
            private void setSite(UISite site, ISiteTab ignoreTab) {
                for (int i = 0; i < tabs.size(); i++) {
                    ISiteTab tab = tabs.get(i);
                    if (tab != ignoreTab) {
                        boolean enabled = tab.setSite(site, null);
                        // The index i is valid for the tab bar only because tabs and tab bar were
                        // filled in the same order.
                        tabContainer.getTabBar().setTabEnabled(i, enabled);
                    }
                }
            }
        };

        // Create tab layout
        mainPanel = new VerticalContainer();
        mainPanel.setWidth("100%");
        tabContainer = new TabContainer();
        mainPanel.add(tabContainer);

        // Tells each tab whether it is now the selected one. The Integer from the event is
        // unboxed, so exactly one index matches.
        tabContainer.addSelectionHandler(new SelectionHandler<Integer>() {

            @Override
            public void onSelection(SelectionEvent<Integer> event) {
                for (int i = 0; i < tabs.size(); i++) {
                    tabs.get(i).setSelected(i == event.getSelectedItem());
                }
            }
        });
        tabContainer.addStyleName(STYLE_TABCONTAINER);

        addTabs();

        initWidget(mainPanel);
    }

    private void addTabs() {

        // The basic tab is added first so it sits at index 0, which the create flows and
        // disableAllTabsOtherThanBasic rely on. It alone also gets this container and the tree.
        basicTab = new BasicTab(info);
        basicTab.setCRUDNotifier(crudNotifier);
        basicTab.setMessageArea(messageArea);
        basicTab.setParentTabContainer(this);
        basicTab.setTreeWidget(sitesTree);
        this.tabs.add(basicTab);
        tabContainer.add(basicTab, basicTab.getDisplayName());

        rulesTab = new RulesTab();
        rulesTab.setCRUDNotifier(crudNotifier);
        rulesTab.setMessageArea(messageArea);
        this.tabs.add(rulesTab);
        tabContainer.add(rulesTab, rulesTab.getDisplayName());

        // Add 'Jobs' tab if license applies and the user has "Scheduler_View" permission.
        boolean isSchedulerLicensed = Boolean.parseBoolean(info.get(SCHEDULER_LICENSE_KEY));
        // Jobs is optional, so the indexes of every later tab shift by one depending on license
        // and role. Anchors therefore find tabs by name through findIndexOfTab, never by a fixed
        // index.
        if (isSchedulerLicensed && security.isUserInRole("Scheduler_View")) {

            jobsTab = new JobsTab();
            jobsTab.setCRUDNotifier(crudNotifier);
            jobsTab.setMessageArea(messageArea);
            this.tabs.add(jobsTab);
            tabContainer.add(jobsTab, jobsTab.getDisplayName());

        }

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
        tabs.add(msoOverridesTab);
        // Unlike the other tabs, this one gets its message area after it is added to the list.
        // Nothing here reads the list in between.
        msoOverridesTab.setMessageArea(messageArea);
        tabContainer.add(msoOverridesTab, msoOverridesTab.getDisplayName());

        // Add 'Schedules' tab if license applies and the user has "Schedules_View" and "Scheduler_View" permissions.
        boolean isPMMLicensed = Boolean.parseBoolean(info.get(PMM_LICENSE_KEY));
        // Schedules needs both license flags plus both roles. If either flag is missing or either
        // role is absent, it is not created and schedulesTab stays null.
        if (isPMMLicensed && isSchedulerLicensed && security.isUserInRole("Schedules_View")
                && security.isUserInRole("Scheduler_View")) {

            schedulesTab = new SchedulesTab();
            schedulesTab.setCRUDNotifier(crudNotifier);
            schedulesTab.setMessageArea(messageArea);
            this.tabs.add(schedulesTab);
            tabContainer.add(schedulesTab, schedulesTab.getDisplayName());
        }
    }

    /**
     * Linear search on the tab names. Returns -1 when no tab matches, including when tabName is
     * null, because equals(null) is false.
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
     * Dispatches on the anchor text. An empty or null anchor reloads the tree with nothing
     * selected, clears messages and shows no site on tab 0. Every other branch checks roles before
     * doing anything else. The three-argument showSite(null, null, 0) resolves to the UISite
     * overload.
     */
    public void anchorChanged(final String anchor) {
        if (isBlank(anchor)) {
            sitesTree.reload(null, null);
            reset();
            showSite(null, null, 0);
        }
        else if (anchor.startsWith("?")) {
            // Either the view role or the modify role is enough to open an existing site.
            if (!security.isUserInRole("Sites_View") && !security.isUserInRole("Sites_Modify")) {
                handleUnauthorizedAccess();
                return;
            }

            final String paramsStr = anchor.substring(1);
            // Everything after the leading "?" is split into named parameters. id is required.
            // parentSiteId and tab are optional.
            final Map<String, String> params = Util.getParams(paramsStr);
            String idStr = params.get("id");
            int id = -1;
            try {
                // A missing id makes idStr null, and parseInt(null) throws, so the alert also
                // covers an absent id. For example, an id of "12" parses to 12, while "abc" or no
                // id at all alerts and returns.
                id = Integer.parseInt(idStr);
            }
            catch (Exception e) {
                Window.alert(constants.invalidSiteId());
                return;
            }
            // parentId stays null when the key is absent. A key that is present but not numeric
            // alerts and stops navigation.
            Integer parentId = null;
            if (params.containsKey("parentSiteId")) {
                String parentIdStr = params.get("parentSiteId");
                try {
                    parentId = Integer.valueOf(parentIdStr);
                }
                catch (Exception e) {
                    Window.alert(constants.invalidParentSiteId());
                    return;
                }
            }
            String tabName = params.get("tab");
            int tabIndexToSelect = findIndexOfTab(tabName);
            // A missing or unknown tab name falls back to the first tab, so a stale link still
            // opens the site.
            if (tabIndexToSelect == -1) {
                tabIndexToSelect = 0;
            }
            // The full params map is handed on so each tab's setSite can use anchor parameters
            // beyond the id.
            showSite(id, parentId, params, tabIndexToSelect);
            // The tree is selected right away, before the async load finishes. If the load fails,
            // the failure path clears the selection again.
            sitesTree.select(id, parentId);
        }
        else if (anchor.equals("CreateLogicalSite")) {

            if (!security.isUserInRole("Sites_Create")) {
                handleUnauthorizedAccess();
                return;
            }

            // Logical sites have no license limit, so the form opens directly without a service
            // call.
            internalShowCreateLogicalSite();
            sitesTree.select(null, null);
        }
        else if (anchor.equals("CreateDistributionSite")) {

            if (!security.isUserInRole("Sites_Create")) {
                handleUnauthorizedAccess();
                return;
            }
            // The command runs only after the service reports that the distribution site limit is
            // not reached.
            verifyCreateDistSiteLicense(new Command() {

                @Override
                public void execute() {
                    internalShowCreateDistributionSite(null);
                    sitesTree.select(null, null);
                }
            });
        }
        else if (anchor.startsWith("CreateDistributionSite?parentSiteId=")) {

            if (!security.isUserInRole("Sites_Create")) {
                handleUnauthorizedAccess();
                return;
            }

            verifyCreateDistSiteLicense(new Command() {

                @Override
                public void execute() {
                    // Takes the text after the fixed prefix, so
                    // "CreateDistributionSite?parentSiteId=7" yields "7" and then 7. Parsing
                    // happens inside the command, so a bad id is reported only after the license
                    // check passes.
                    String parentSiteIdStr = anchor.substring("CreateDistributionSite?parentSiteId=".length());
                    int parentSiteId = -1;
                    try {
                        parentSiteId = Integer.parseInt(parentSiteIdStr);
                    }
                    catch (Exception e) {
                        Window.alert(constants.invalidParentSiteId());
                        return;
                    }
                    internalShowCreateDistributionSite(parentSiteId);
                    sitesTree.select(parentSiteId, null);
                }
            });
        }
        else if (anchor.equals("CreateMediaPathDistributionSite")) {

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
        }
        else if (anchor.startsWith("CreateMediaPathDistributionSite?parentSiteId=")) {

            if (!security.isUserInRole("Sites_Create")) {
                handleUnauthorizedAccess();
                return;
            }
            verifyCreateDistSiteLicense(new Command() {

                @Override
                public void execute() {
                    // Same suffix parsing as the distribution case, using the media path prefix.
                    String parentSiteIdStr = anchor.substring("CreateMediaPathDistributionSite?parentSiteId=".length());
                    int parentSiteId = -1;
                    try {
                        parentSiteId = Integer.parseInt(parentSiteIdStr);
                    }
                    catch (Exception e) {
                        Window.alert(constants.invalidParentSiteId());
                        return;
                    }
                    internalShowCreateMediaPathDistributionSite(parentSiteId);
                    sitesTree.select(parentSiteId, null);
                }
            });
        }
        else if (anchor.startsWith("CreateTrackingSite?parentSiteId=")) {

            if (!security.isUserInRole("Sites_Create")) {
                handleUnauthorizedAccess();
                return;
            }
            // Tracking sites are checked against their own licensed maximum, not the distribution
            // one.
            verifyCreateTrackSiteLicense(new Command() {

                @Override
                public void execute() {
                    String parentSiteIdStr = anchor.substring("CreateTrackingSite?parentSiteId=".length());
                    int parentSiteId = -1;
                    try {
                        parentSiteId = Integer.parseInt(parentSiteIdStr);
                    }
                    catch (Exception e) {
                        Window.alert(constants.invalidParentSiteId());
                        return;
                    }

                    internalShowCreateTrackingSite(parentSiteId);
                    sitesTree.select(parentSiteId, null);
                }
            });
        }
        else if (anchor.startsWith("AddExistingTrackingSite?parentSiteId=")) {

            if (!security.isUserInRole("Sites_Create")) {
                handleUnauthorizedAccess();
                return;
            }

            // Adding an existing tracking site makes no license call, so the parent id is parsed
            // directly rather than inside a command.
            String parentSiteIdStr = anchor.substring("AddExistingTrackingSite?parentSiteId=".length());
            int parentSiteId = -1;
            try {
                parentSiteId = Integer.parseInt(parentSiteIdStr);
            }
            catch (Exception e) {
                Window.alert(constants.invalidParentSiteId());
                return;
            }

            internalShowAddExistingTrackingSite(parentSiteId);
            sitesTree.select(parentSiteId, null);
        }
        else {
            // Any anchor that matches none of the known forms only alerts. The current view is
            // left as it was.
            Window.alert(constants.invalidURL());
        }
    }

    /**
     * Records the site's anchor without firing an event, then loads the site with no extra
     * parameters on the first tab.
     */
    public void showSite(final int siteId, Integer parentSiteId) {
        History.newItem(Anchors.getAnchor(siteId, parentSiteId), false);
        showSite(siteId, parentSiteId, null, 0);
    }

    public void showCreateLogicalSite() {
        History.newItem("Sites.View.CreateLogicalSite", false);
        internalShowCreateLogicalSite();
    }

    public void showCreateDistributionSite(final Integer parentSiteId) {

        // The history token is pushed only after the license check passes, so a refused creation
        // leaves history unchanged. A null parent gives the token without the parentSiteId suffix.
        verifyCreateDistSiteLicense(new Command() {

            @Override
            public void execute() {
                if (parentSiteId == null) {
                    History.newItem("Sites.View.CreateDistributionSite", false);
                }
                else {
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
                }
                else {
                    History.newItem("Sites.View.CreateMediaPathDistributionSite?parentSiteId=" + parentSiteId, false);
                }
                internalShowCreateMediaPathDistributionSite(parentSiteId);
            }
        });
    }

    /**
     * Shows the busy indicator while the count check is in flight and hides it on every outcome.
     * When the limit is not reached, the command runs first and the indicator is hidden
     * afterwards.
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

                // A true result means the licensed maximum is already reached. The command is
                // dropped, so neither history nor the view changes.
                if (result) {
                    // Reached max licensed
                    // dist. sites.
                    busyIndicator.hide();
                    Window.alert(constants.reachedLicensedMaxDistSites());
                }
                else {

                    command.execute();
                    busyIndicator.hide();
                }
            }
        });
    }

    /**
     * Tracking sites always have a parent, so the id is an int and always appears in the token.
     */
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
     * Same flow as verifyCreateDistSiteLicense, but it asks about the tracking site maximum and
     * uses the tracking limit message.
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
                    // Reached max licensed
                    // tracking sites.
                    busyIndicator.hide();
                    Window.alert(constants.reachedLicensedMaxTrackingSites());
                }
                else {
                    command.execute();
                    busyIndicator.hide();

                }
            }
        });
    }

    /**
     * Adding an existing tracking site needs no license check, so history is pushed at once.
     */
    public void showAddExistingTrackingSite(final int parentSiteId) {
        History.newItem("Sites.View.AddExistingTrackingSite?parentSiteId=" + parentSiteId, false);
        internalShowAddExistingTrackingSite(parentSiteId);
    }

    /**
     * Only clears the shared message area. Tab contents are reset separately.
     */
    private void reset() {
        messageArea.reset();
    }

    /**
     * All create flows follow the same order: clear messages, clear and disable tabs 1 and up,
     * switch the basic tab into the requested form, then select tab 0.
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

    private void internalShowCreateTrackingSite(final int parentSiteId) {
        reset();
        disableAllTabsOtherThanBasic();
        basicTab.showCreateTrackingSite(parentSiteId);
        tabContainer.selectTab(0);
    }

    private void internalShowAddExistingTrackingSite(final int parentSiteId) {
        reset();
        disableAllTabsOtherThanBasic();
        // After a successful add, the parent site is shown again and recorded in history, and the
        // tree is reloaded with the parent selected. A failure leaves the form as it is.
        basicTab.showAddExistingTrackingSite(parentSiteId, new AsyncCallback<Void>() {

            @Override
            public void onFailure(Throwable caught) {
                // Do nothing
            }

            @Override
            public void onSuccess(Void result) {
                showSite(parentSiteId, null);
                sitesTree.reload(parentSiteId, null);
            }
        });
        tabContainer.selectTab(0);
    }

    /**
     * reset runs before the request, so old messages are gone and any load error set in the
     * failure callback stays visible.
     */
    private void showSite(final int siteId, final Integer parentSiteId, final Map<String, String> params,
            final int tabToSelect) {
        reset();
        busyIndicator.center();
        service.get(siteId, parentSiteId, new NeptuneAsyncCallback<UISite>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
                messageArea.setErrorMessage(messages.loadSiteFailed(siteId) + getFailureMessageSuffix(caught));
                // On failure a null site clears every tab and the first tab is selected, so no
                // stale site remains on screen.
                showSite(null, null, 0);
                sitesTree.select(null, null);
                busyIndicator.hide();
            }

            @Override
            public void onNeptuneSuccess(UISite site) {
                // The busy indicator is hidden only after all tabs have been filled.
                showSite(site, params, tabToSelect);
                busyIndicator.hide();
            }
        });
    }

    /**
     * Each tab decides from the site and parameters whether it applies and returns its enabled
     * state, so the set of enabled tabs can differ per site type.
     */
    private void showSite(UISite site, Map<String, String> params, int tabToSelect) {
        for (int i = 0; i < tabs.size(); i++) {
            boolean enabled = tabs.get(i).setSite(site, params);
            tabContainer.getTabBar().setTabEnabled(i, enabled);
        }
        tabContainer.selectTab(tabToSelect);
    }

    private void disableAllTabsOtherThanBasic() {
        // The loop starts at 1 to keep the basic tab, always at index 0, enabled for the create
        // forms.
        for (int i = 1; i < tabs.size(); i++) {
            tabs.get(i).setSite(null, null);
            tabContainer.getTabBar().setTabEnabled(i, false);
        }
    }

    private boolean isBlank(String s) {
        // Only null and "" count as blank. A whitespace-only anchor goes on to the other branches.
        return s == null || s.isEmpty();
    }

    private String getFailureMessageSuffix(Throwable caught) {
        // Appended to alerts and errors, for example " | Reason: timeout", with the label taken
        // from the localized constants. A null throwable leaves the reason text empty.
        return " | " + constants.reason() + ": " + (caught != null ? caught.getLocalizedMessage() : "");
    }

    private void handleUnauthorizedAccess() {
        Window.alert(constants.unAuthorizedAction());
    }

    @Override
    protected void onLoad() {
        super.onLoad();
    }

    /**
     * Hides the indicator in case a service call is still pending when the widget is removed, so
     * it does not stay on screen afterwards.
     */
    @Override
    protected void onUnload() {
        // Safety check: hide the BusyIndicator in case it is still showing.
        if (busyIndicator != null) {
            busyIndicator.hide();
        }
        super.onUnload();
    }
}
