/*
 * Holds image paths under the module's resource folders, plus one width value, for icons used
 * across the EPG client. As interface fields, all of them are implicitly public, static and final.
 */
package com.ericsson.cms.epgmgmt.client;

public interface IconInfo {
    /**
     * icon
     */
    String ADD_ICON = "cms_epgmgmt_ui/resources/16px/plus_black_16px.svg";

    String REMOVE_ICON = "cms_epgmgmt_ui/images/action/delete.png";
    String EDIT_ICON = "cms_epgmgmt_ui/images/modify.png";
    String ERROR_ICON = "cms_epgmgmt_ui/images/error.png";
    String WARNING_ICON = "cms_epgmgmt_ui/images/warning.png";

    /**
     * A folder path ending in a slash, meant to have a file name appended rather than to be used
     * alone.
     */
    String STATUS_ICON = "cms_epgmgmt_ui/images/status/";
    String RESET_ICON = "cms_epgmgmt_ui/images/X_black_16px.svg";
    /**
     * A CSS width value rather than an image path, used for sizing icons.
     */
    String ICON_WIDTH = "18px";
    String BLANK_ICON = "cms_epgmgmt_ui/images/blank.png";

    String LAYER_INDICATOR_ICON = "cms_epgmgmt_ui/images/layer-indicator.png";
    String LAYER_INDICATOR_BLANK_ICON = "cms_epgmgmt_ui/images/layer-indicator-blank.png";
    String PROHIBAT_ICON = "cms_epgmgmt_ui/images/prohibit.png";

    String INFO_ICON = "cms_epgmgmt_ui/images/information_black_16px.svg";
    String VERTICAL_BUTTON_PREVIOUS_ENABLE = "cms_epgmgmt_ui/images/vertical-previous-enable.png";
    String VERTICAL_BUTTON_NEXT_ENABLE = "cms_epgmgmt_ui/images/vertical-next-enable.png";
    String PROVIDER_ICON = "cms_epgmgmt_ui/images/provider.png";
    String RECEIVER_ICON = "cms_epgmgmt_ui/images/receiver.png";

    String UP_ICON = "cms_epgmgmt_ui/images/circleArrowUp_black_16px.svg";
    String DOWN_ICON = "cms_epgmgmt_ui/images/circleArrowDown_black_16px.svg";
}
