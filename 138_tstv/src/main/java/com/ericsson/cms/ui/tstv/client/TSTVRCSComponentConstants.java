/*
 * Declares the localized strings for the TSTV client's menu items, component title and menu group
 * names. As a GWT constants interface, each method returns the text stored under its own name in
 * the bundle's properties, and GWT generates the implementation.
 */
package com.ericsson.cms.ui.tstv.client;

import com.ericsson.cms.ui.tstv.client.i18n.TSTVRCSConstants;

/**
 * The Interface TSTVRCSComponentConstants.
 */
public interface TSTVRCSComponentConstants extends TSTVRCSConstants {

    /**
     * Adding a method here needs a matching key in every locale's properties file.
     */
    String menuItemTSTV();

    String menuItemHome();

    String menuItemRightsManagement();

    String menuItemCopyrightHolders();

    String menuItemContracts();

    String menuItemRights();

    String menuItemRecordings();

    String menuItemProgramGuide();

    String menuItemApproveRecordings();

    String menuItemManageRecordings();

    String menuItemRecordingRules();

    String menuItemReports();

    String menuItemEvents();

    String menuItemConfiguration();

    String menuItemSystem();

    String menuItemAssignRM();
    
    /**
     * The component title is kept apart from the menu item labels.
     */
    String componentDisplayName();

    String rulesMenuGroupName();

    String contractsGroupName();

    String reportGroupName();

    String schedulingGroupName();
}
