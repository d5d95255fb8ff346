/*
 * Hosts the sites view's tabs in a GWT composite and keeps them in step with the URL anchor, the
 * sites tree and the server. The constructor builds the tab set once, choosing some tabs by
 * license flags from the info map and by user roles. anchorChanged and the public show methods
 * turn an anchor or a call into either a site load or a creation form. Creating distribution or
 * tracking sites first waits on an async license-limit check. Tabs report their own create, update
 * and delete actions through a shared notifier, which refreshes the other tabs, the URL and the
 * tree. The tabs list and the tab bar share the same indexes, and the enable/disable loops depend
 * on that.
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

/**
 * This class represents the tab container containing the different tabs of the sites view.
 */
public class SitesTabContainer extends Composite {

    private static final String STYLE_TABCONTAINER = "sites-tabContainer";
    /**
     * Key in the info map. Its value goes through Boolean.parseBoolean, so a missing key or any
     * text other than "true" (case ignored) counts as unlicensed.
     */
    private static final String SCHEDULER_LICENSE_KEY = "SchedulerLicense";
    private static final String PMM_LICENSE_KEY = "PMMLicense";

    private VerticalContainer mainPanel;
    private MessageArea messageArea;
    private TabContainer tabContainer;
    /**
     * Holds the tabs in the order they were added to tabContainer, so list index i is tab bar
     * index i. setTabEnabled(i, ...), findIndexOfTab and the selection handler all rely on this.
     * Index 0 is basicTab.
     */
    private List<ISiteTab> tabs = new ArrayList<ISiteTab>();
    private BasicTab basicTab;
    private RulesTab rulesTab;
    private JobsTab jobsTab;
    private TargetedTitlesListPanel targetedTitlesTab;
    private AggregatedViewTab aggViewTab;
    private MSOOverridesTab msoOverridesTab;
    private SchedulesTab schedulesTab;
    private CISInfoTab cisInfoTab;
    /**
     * Centered while a service call is pending. It is hidden in each callback and also on unload.
     */
    private BusyIndicator busyIndicator = new BusyIndicator();
    /**
     * Given to every tab in addTabs so that tabs can report their own create, update and delete
     * actions back here.
     */
    private SiteCRUDNotifier crudNotifier;

    private SitesTree sitesTree;

    private NeptuneSecurity security;

    /**
     * Application info. Read here for license flags and passed on to several tab constructors.
     */
    private Map<String, String> info;

    /**
     * GWT deferred binding creates the async proxy for the sites service. Every call returns
     * through a callback.
     */
    private IUISiteServiceAsync service = GWT.create( IUISiteService.class );
    private SitesConstants constants = GWT.create( SitesConstants.class );
    private SitesMessages messages = GWT.create( SitesMessages.class );

    /**
     * Notified of CRUD operations.
     */
    public interface SiteCRUDNotifier {

        /**
         * A site was created.
         * 
         * @param site the site created.
         * @param caller the tab which originated the action.
         */
        void created( UISite site, ISiteTab caller );

        /**
         * A site was updated.
         * 
         * @param site the site updated.
         * @param caller the tab which originated the action.
         */
        void updated( UISite site, ISiteTab caller );

        /**
         * A site was deleted.
         * 
         * @param site the site deleted.
         * @param caller the tab which originated the action.
         */
        void deleted( UISite site, ISiteTab caller );
    }

    /**
     * Creates a new sites tab container.
     * 
     * @param sitesTree the tree containing site names. The tree has to be notified when a site is created, updated or deleted.
     * @param messageArea the message area to display messages.
     * @param info the application info, including license flags.
     */
    public SitesTabContainer( SitesTree sitesTree, MessageArea messageArea,
            Map<String, String> info ) {
        this.sitesTree = sitesTree;
        this.info = info;
        this.messageArea = messageArea;

        security = NeptuneApplication.getApplication().getSecurity();

        // Must be built before addTabs, because each tab receives this notifier while it is being
        // created.
        crudNotifier = new SiteCRUDNotifier() {
            public void created( UISite site, ISiteTab caller ) {
                setSite( site, caller );
                // Tracking sites are addressed with both their own id and their parent id; other
                // types use only their own id. Passing false to History.newItem updates the URL
                // without firing a history event, so anchorChanged does not reload the site.
                if ( site.getType() == UISiteType.TRACKING ) {
                    History.newItem( Anchors.getAnchor( site.getId(), site.getParentId() ), false );
                } else {
                    History.newItem( Anchors.getAnchor( site.getId(), null ), false );
                }
                // Reloads the tree so it shows the new site and selects it.
                sitesTree.reload( site.getId(), site.getParentId() );
            };

            public void deleted( UISite site, ISiteTab caller ) {
                // A null site clears every tab except the caller. The URL returns to the plain
                // view anchor, and the tree reloads with nothing selected.
                setSite( null, caller );
                History.newItem( "Sites.View", false );
                sitesTree.reload( null, null );
            };

            public void updated( UISite site, ISiteTab caller ) {
                setSite( site, caller );
                sitesTree.reload( site.getId(), site.getParentId() );
            };

            // Skips the tab that started the action, since it already shows the result. Each other
            // tab gets the site with null params and returns whether it should be enabled. i
            // matches the tab bar position.
            private void setSite( UISite site, ISiteTab ignoreTab ) {
                for ( int i = 0; i < tabs.size(); i++ ) {
                    ISiteTab tab = tabs.get( i );
                    if ( tab != ignoreTab ) {
                        boolean enabled = tab.setSite( site, null );
                        tabContainer.getTabBar().setTabEnabled( i, enabled );
                    }
                }
            }
        };

        mainPanel = new VerticalContainer();
        mainPanel.setWidth( "100%" );

        tabContainer = new TabContainer();
        mainPanel.add( tabContainer );

        // Tells each tab whether it is now the selected one. The tab at the selected index gets
        // true and all others get false.
        tabContainer.addSelectionHandler( new SelectionHandler<Integer>() {

            public void onSelection( SelectionEvent<Integer> event ) {
                for ( int i = 0; i < tabs.size(); i++ ) {
                    tabs.get( i ).setSelected( i == event.getSelectedItem().intValue() );
                }
            }
        } );

        tabContainer.addStyleName( STYLE_TABCONTAINER );
        addTabs();
        // initWidget wraps mainPanel as this composite's widget, after the tabs are in place.
        initWidget( mainPanel );
    }

    /**
     * Basic, rules, targeted titles, aggregated view and CIS info are always added. Jobs is added
     * only with the scheduler license plus Scheduler_View. Schedules needs both licenses and both
     * roles. So indexes after rules change: without jobs, targeted titles moves from 3 to 2. That
     * is why anchors pick tabs by name, while Basic can safely be used as index 0.
     */
    private void addTabs() {
        // add tabs based on user role considering service and security option
        basicTab = new BasicTab( info );
        basicTab.setCRUDNotifier( crudNotifier );
        basicTab.setMessageArea( messageArea );
        // Only the basic tab gets a back-reference to this container and to the sites tree.
        basicTab.setParentTabContainer( this );
        basicTab.setTreeWidget( sitesTree );
        tabs.add( basicTab );
        tabContainer.add( basicTab, basicTab.getDisplayName() );

        rulesTab = new RulesTab();
        rulesTab.setCRUDNotifier( crudNotifier );
        rulesTab.setMessageArea( messageArea );
        tabs.add( rulesTab );
        tabContainer.add( rulesTab, rulesTab.getDisplayName() );

        // Boolean.parseBoolean(null) returns false, so a missing key hides the jobs and schedules
        // tabs.
        boolean isSchedulerLicensed = Boolean.parseBoolean( info.get( SCHEDULER_LICENSE_KEY ) );
        if ( isSchedulerLicensed && security.isUserInRole( "Scheduler_View" ) ) {
            jobsTab = new JobsTab();
            jobsTab.setCRUDNotifier( crudNotifier );
            jobsTab.setMessageArea( messageArea );
            tabs.add( jobsTab );
            tabContainer.add( jobsTab, jobsTab.getDisplayName() );
        }

        targetedTitlesTab = new TargetedTitlesListPanel( info );
        targetedTitlesTab.setCRUDNotifier( crudNotifier );
        targetedTitlesTab.setMessageArea( messageArea );
        tabs.add( targetedTitlesTab );
        tabContainer.add( targetedTitlesTab, targetedTitlesTab.getDisplayName() );

        aggViewTab = new AggregatedViewTab( info );
        aggViewTab.setCRUDNotifier( crudNotifier );
        aggViewTab.setMessageArea( messageArea );
        tabs.add( aggViewTab );
        tabContainer.add( aggViewTab, aggViewTab.getDisplayName() );

        msoOverridesTab = new MSOOverridesTab( info );
        msoOverridesTab.setCRUDNotifier( crudNotifier );
        msoOverridesTab.setMessageArea( messageArea );

        boolean isPMMLicensed = Boolean.parseBoolean( info.get( PMM_LICENSE_KEY ) );
        if ( isPMMLicensed && isSchedulerLicensed && security.isUserInRole( "Schedules_View" ) &&
                security.isUserInRole( "Scheduler_View" ) ) {
            schedulesTab = new SchedulesTab();
            schedulesTab.setCRUDNotifier( crudNotifier );
            schedulesTab.setMessageArea( messageArea );
            tabs.add( schedulesTab );
            tabContainer.add( schedulesTab, schedulesTab.getDisplayName() );
        }

        cisInfoTab = new CISInfoTab();
        cisInfoTab.setCRUDNotifier( crudNotifier );
        cisInfoTab.setMessageArea( messageArea );
        tabs.add( cisInfoTab );
        tabContainer.add( cisInfoTab, cisInfoTab.getDisplayName() );
    }

    /**
     * Linear search on each tab's getName. Returns the index of the first match, or -1 if no tab
     * has that name.
     */
    private int findIndexOfTab( String tabName ) {
        for ( int i = 0; i < tabs.size(); i++ ) {
            if ( tabs.get( i ).getName().equals( tabName ) ) {
                return i;
            }
        }

        return -1; // tab not found
    }

    /**
     * Routes an anchor. A blank anchor resets to an empty view. An anchor starting with "?" loads
     * a site, and needs Sites_View or Sites_Modify. A fixed set of create anchors opens creation
     * forms, and each needs Sites_Create. Anything else raises an invalid-URL alert. Distribution
     * and tracking creation run only after the license check passes.
     */
    public void anchorChanged( final String anchor ) {
        if ( isBlank( anchor ) ) {
            sitesTree.reload( null, null );
            reset();
            // With three arguments this calls the local overload that hands a null site to every
            // tab and selects Basic. No server call is made.
            showSite( null, null, 0 );

        } else if ( anchor.startsWith( "?" ) ) {
            if ( !( security.isUserInRole( "Sites_View" ) || security.isUserInRole( "Sites_Modify" ) ) ) {
                handleUnauthorizedAccess();
                return;
            }

            String paramsStr = anchor.substring( 1 );
            // Parameters are looked up by the keys "id", "parentSiteId" and "tab".
            Map<String, String> params = Util.getParams( paramsStr );

            String idStr = params.get( "id" );
            int id = -1;
            try {
                // A missing id gives parseInt a null, which throws NumberFormatException. The
                // catch then alerts and stops before any load.
                id = Integer.parseInt( idStr );
            } catch ( Exception e ) {
                Window.alert( constants.invalidSiteId() );
                return;
            }
            // parentId stays null when the key is absent. If it is present but not numeric, the
            // user is alerted and the load stops.
            Integer parentId = null;
            if ( params.containsKey( "parentSiteId" ) ) {
                String parentIdStr = params.get( "parentSiteId" );
                try {
                    parentId = Integer.valueOf( parentIdStr );
                } catch ( Exception e ) {
                    Window.alert( constants.invalidParentSiteId() );
                    return;
                }
            }

            String tabName = params.get( "tab" );
            int tabIndexToSelect = findIndexOfTab( tabName );
            // A missing or unknown tab name falls back to Basic. For example, tab=rules selects
            // index 1.
            if ( tabIndexToSelect == -1 ) tabIndexToSelect = 0;

            // The site loads asynchronously, but the tree selection below happens at once, without
            // waiting for the load.
            showSite( id, parentId, params, tabIndexToSelect );
            sitesTree.select( id, parentId );

        } else {
            if ( anchor.equals( "CreateLogicalSite" ) ) {
                if ( !security.isUserInRole( "Sites_Create" ) ) {
                    handleUnauthorizedAccess();
                    return;
                }
                internalShowCreateLogicalSite();
                sitesTree.select( null, null );

            } else if ( anchor.equals( "CreateDistributionSite" ) ) {
                if ( !security.isUserInRole( "Sites_Create" ) ) {
                    handleUnauthorizedAccess();
                    return;
                }
                // The form opens only inside the command, which runs only after the server reports
                // that the distribution site limit has not been reached.
                verifyCreateDistSiteLicense( new Command() {

                    public void execute() {
                        internalShowCreateDistributionSite( null );
                        sitesTree.select( null, null );
                    }
                } );

            } else if ( anchor.startsWith( "CreateDistributionSite?parentSiteId=" ) ) {
                if ( !security.isUserInRole( "Sites_Create" ) ) {
                    handleUnauthorizedAccess();
                    return;
                }

                verifyCreateDistSiteLicense( new Command() {
                    public void execute() {
                        // Takes everything after the prefix. For example,
                        // "CreateDistributionSite?parentSiteId=42" gives "42", which parses to 42.
                        // Any extra text such as "42&x=1" makes parseInt fail, which triggers the
                        // alert.
                        String parentSiteIdStr = anchor.substring( "CreateDistributionSite?parentSiteId=".length() );
                        int parentSiteId = -1;
                        try {
                            parentSiteId = Integer.parseInt( parentSiteIdStr );

                        } catch ( Exception e ) {
                            Window.alert( constants.invalidParentSiteId() );
                            return;
                        }
                        internalShowCreateDistributionSite( parentSiteId );
                        sitesTree.select( parentSiteId, null );
                    }
                } );

            } else if ( anchor.equals( "CreateMediaPathDistributionSite" ) ) {
                if ( !security.isUserInRole( "Sites_Create" ) ) {
                    handleUnauthorizedAccess();
                    return;
                }
                verifyCreateDistSiteLicense( new Command() {

                    public void execute() {
                        internalShowCreateMediaPathDistributionSite( null );
                        sitesTree.select( null, null );
                    }
                } );

            } else if ( anchor.startsWith( "CreateMediaPathDistributionSite?parentSiteId=" ) ) {
                if ( !security.isUserInRole( "Sites_Create" ) ) {
                    handleUnauthorizedAccess();
                    return;
                }

                verifyCreateDistSiteLicense( new Command() {
                    public void execute() {
                        String parentSiteIdStr = anchor.substring(
                                "CreateMediaPathDistributionSite?parentSiteId=".length() );
                        int parentSiteId = -1;
                        try {
                            parentSiteId = Integer.parseInt( parentSiteIdStr );

                        } catch ( Exception e ) {
                            Window.alert( constants.invalidParentSiteId() );
                            return;
                        }
                        internalShowCreateMediaPathDistributionSite( parentSiteId );
                        sitesTree.select( parentSiteId, null );
                    }
                } );

            } else if ( anchor.startsWith( "CreateTrackingSite?parentSiteId=" ) ) {
                if ( !security.isUserInRole( "Sites_Create" ) ) {
                    handleUnauthorizedAccess();
                    return;
                }

                // Tracking creation uses the tracking site limit check, not the distribution one.
                verifyCreateTrackSiteLicense( new Command() {
                    public void execute() {
                        String parentSiteIdStr = anchor.substring( "CreateTrackingSite?parentSiteId=".length() );
                        int parentSiteId = -1;
                        try {
                            parentSiteId = Integer.parseInt( parentSiteIdStr );

                        } catch ( Exception e ) {
                            Window.alert( constants.invalidParentSiteId() );
                            return;
                        }
                        internalShowCreateTrackingSite( parentSiteId );
                        sitesTree.select( parentSiteId, null );
                    }
                } );

            } else if ( anchor.startsWith( "AddExistingTrackingSite?parentSiteId=" ) ) {
                if ( !security.isUserInRole( "Sites_Create" ) ) {
                    handleUnauthorizedAccess();
                    return;
                }

                // Adding an existing tracking site skips the license check, so it parses and opens
                // the form right away.
                String parentSiteIdStr = anchor.substring( "AddExistingTrackingSite?parentSiteId=".length() );
                int parentSiteId = -1;
                try {
                    parentSiteId = Integer.parseInt( parentSiteIdStr );

                } catch ( Exception e ) {
                    Window.alert( constants.invalidParentSiteId() );
                    return;
                }
                internalShowAddExistingTrackingSite( parentSiteId );
                sitesTree.select( parentSiteId, null );

            } else {
                // Reached for any anchor that matches none of the patterns above.
                Window.alert( constants.invalidURL() );
            }
        }
    }

    public void showSite( final int siteId, final Integer parentSiteId ) {
        // Writes the anchor without firing a history event, then loads the site and shows it on
        // the Basic tab.
        History.newItem( Anchors.getAnchor( siteId, parentSiteId ), false );
        showSite( siteId, parentSiteId, null, 0 ); // 0 is the index of the 'Basic' tab.
    }

    public void showCreateLogicalSite() {
        History.newItem( "Sites.View.CreateLogicalSite", false );
        internalShowCreateLogicalSite();
    }

    public void showCreateDistributionSite( final Integer parentSiteId ) {
        // The anchor is written only after the license check passes, so a refused creation leaves
        // the URL unchanged.
        verifyCreateDistSiteLicense( new Command() {

            public void execute() {
                if ( parentSiteId == null ) {
                    History.newItem( "Sites.View.CreateDistributionSite", false );
                } else {
                    History.newItem(
                    "Sites.View.CreateDistributionSite?parentSiteId=" + parentSiteId, false );
                }
                internalShowCreateDistributionSite( parentSiteId );
            }
        } );
    }

    public void showCreateMediaPathDistributionSite( final Integer parentSiteId ) {
        verifyCreateDistSiteLicense( new Command() {

            public void execute() {
                if ( parentSiteId == null ) {
                    History.newItem( "Sites.View.CreateMediaPathDistributionSite", false );
                } else {
                    History.newItem(
                    "Sites.View.CreateMediaPathDistributionSite?parentSiteId=" + parentSiteId, false );
                }
                internalShowCreateMediaPathDistributionSite( parentSiteId );
            }
        } );
    }

    /**
     * Shows the busy indicator and asks the server whether the licensed maximum of distribution
     * sites has been reached. If it has, the user is alerted and the command does not run. If it
     * has not, the command runs and the indicator is hidden afterwards. A failed call alerts with
     * the reason, and the command does not run.
     */
    private void verifyCreateDistSiteLicense( final Command command ) {
        busyIndicator.center();
        service.hasReachedMaxLicensedDistributionSites( new NeptuneAsyncCallback<Boolean>() {

            public void onNeptuneFailure( Throwable caught ) {
                busyIndicator.hide();
                Window.alert( constants.unableToVerifyLicense() + getFailureMessageSuffix( caught ) );
            }

            @Override
            public void onNeptuneSuccess( Boolean result ) {
                if ( result.booleanValue() ) {
                    busyIndicator.hide();
                    Window.alert( constants.reachedLicensedMaxDistSites() );
                    return;
                }
                command.execute();
                busyIndicator.hide();
            }
        } );
    }

    public void showCreateTrackingSite( final int parentSiteId ) {
        verifyCreateTrackSiteLicense( new Command() {
            public void execute() {
                History.newItem( "Sites.View.CreateTrackingSite?parentSiteId=" + parentSiteId, false );
                internalShowCreateTrackingSite( parentSiteId );
            }
        } );
    }

    /**
     * Works the same way as verifyCreateDistSiteLicense, but checks the tracking site limit and
     * shows its own alert.
     */
    private void verifyCreateTrackSiteLicense( final Command command ) {
        busyIndicator.center();
        service.hasReachedMaxLicensedTrackingSites( new NeptuneAsyncCallback<Boolean>() {

            public void onNeptuneFailure( Throwable caught ) {
                busyIndicator.hide();
                Window.alert( constants.unableToVerifyLicense() + getFailureMessageSuffix( caught ) );
            }

            @Override
            public void onNeptuneSuccess( Boolean result ) {
                if ( result.booleanValue() ) {
                    busyIndicator.hide();
                    Window.alert( constants.reachedLicensedMaxTrackingSites() );
                    return;
                }
                command.execute();
                busyIndicator.hide();
            }
        } );
    }

    public void showAddExistingTrackingSite( final int parentSiteId ) {
        // There is no license check on this path, unlike the create paths.
        History.newItem( "Sites.View.AddExistingTrackingSite?parentSiteId=" + parentSiteId, false );
        internalShowAddExistingTrackingSite( parentSiteId );
    }

    /**
     * Only clears the message area. It leaves the tabs untouched.
     */
    private void reset() {
        messageArea.reset();
    }

    private void internalShowCreateLogicalSite() {
        reset();
        // In creation mode only Basic stays usable. Every other tab gets a null site and is
        // disabled.
        disableAllTabsOtherThanBasic();
        basicTab.showCreateLogicalSite();
        tabContainer.selectTab( 0 ); // 0 is the index of the 'Basic' tab.
    }

    private void internalShowCreateDistributionSite( final Integer parentSiteId ) {
        reset();
        disableAllTabsOtherThanBasic();
        basicTab.showCreateDistributionSite( parentSiteId );
        tabContainer.selectTab( 0 ); // 0 is the index of the 'Basic' tab.
    }

    private void internalShowCreateMediaPathDistributionSite( final Integer parentSiteId ) {
        reset();
        disableAllTabsOtherThanBasic();
        basicTab.showCreateMediaPathDistributionSite( parentSiteId );
        tabContainer.selectTab( 0 ); // 0 is the index of the 'Basic' tab.
    }

    private void internalShowCreateTrackingSite( int parentSiteId ) {
        reset();
        disableAllTabsOtherThanBasic();
        basicTab.showCreateTrackingSite( parentSiteId );
        tabContainer.selectTab( 0 ); // 0 is the index of the 'Basic' tab.
    }

    private void internalShowAddExistingTrackingSite( final int parentSiteId ) {
        reset();
        disableAllTabsOtherThanBasic();
        // Failures are already reported by the basic tab. On success the parent site is shown and
        // the tree reloads with the parent selected.
        basicTab.showAddExistingTrackingSite( parentSiteId, new AsyncCallback<Void>() {

            public void onFailure( Throwable caught ) {
                // ignore, this has already been handled by basicTab
            }

            public void onSuccess( Void result ) {
                // after adding an existing tracking site, display the parent site
                showSite( parentSiteId, null );
                sitesTree.reload( parentSiteId, null );
            }
        } );
        // Selects Basic right away. It does not wait for the callback.
        tabContainer.selectTab( 0 );
    }

    /**
     * Loads the site from the server. On success every tab gets the site and params, and
     * tabToSelect is selected. On failure an error with the site id and reason is shown, every tab
     * is cleared with a null site, Basic is selected and the tree selection is cleared.
     */
    private void showSite( final int siteId, final Integer parentSiteId, final Map<String, String> params,
            final int tabToSelect ) {
        reset();
        busyIndicator.center();
        service.get( siteId, parentSiteId, new NeptuneAsyncCallback<UISite>() {

            public void onNeptuneFailure( Throwable caught ) {
                messageArea.setErrorMessage( messages.loadSiteFailed( siteId ) + getFailureMessageSuffix( caught ) );
                showSite( null, null, 0 ); // 0 is the index of the 'Basic' tab.
                sitesTree.select( null, null );
                busyIndicator.hide();
            }

            public void onNeptuneSuccess( UISite site ) {
                showSite( site, params, tabToSelect );
                busyIndicator.hide();
            }
        } );
    }

    /**
     * Each tab decides from the site and params whether it should be enabled, and its tab bar
     * entry is enabled to match. tabToSelect is selected whether or not that tab ended up enabled.
     */
    private void showSite( UISite site, Map<String, String> params, int tabToSelect ) {
        for ( int i = 0; i < tabs.size(); i++ ) {
            ISiteTab tab = tabs.get( i );
            boolean enabled = tab.setSite( site, params );
            tabContainer.getTabBar().setTabEnabled( i, enabled );
        }
        tabContainer.selectTab( tabToSelect );
    }

    private void disableAllTabsOtherThanBasic() {
        // The loop starts at index 1 so Basic is neither cleared nor disabled.
        for ( int i = 1; i < tabs.size(); i++ ) { // start at index 1 because index 0 is the 'Basic' tab.
            ISiteTab tab = tabs.get( i );
            tab.setSite( null, null );
            tabContainer.getTabBar().setTabEnabled( i, false );
        }
    }

    /**
     * Returns true only for null or "". A whitespace-only string such as " " is not blank.
     */
    private boolean isBlank( String s ) {
        return ( !( ( s != null ) && !s.isEmpty() ) );
    }

    /**
     * Builds " | " + reason label + ": " + the exception's localized message. A null throwable
     * leaves the message part empty.
     */
    private String getFailureMessageSuffix( Throwable caught ) {
        return new StringBuilder( " | " ).append( constants.reason() ).append( ": " ).append(
        ( caught != null ) ? caught.getLocalizedMessage() : "" ).toString();
    }

    private void handleUnauthorizedAccess() {
        Window.alert( constants.unAuthorizedAction() );
    }

    @Override
    protected void onLoad() {

        super.onLoad();
    }

    @Override
    protected void onUnload() {
        // Hides the busy indicator so it does not stay on screen if the container is removed while
        // a service call is still pending.
        if ( this.busyIndicator != null ) this.busyIndicator.hide();
        super.onUnload();
    }
}
