/*
 * Collects string constants for styling, so each name is written once and referred to by a Java
 * identifier instead of a repeated literal. Most values begin with epg, but several use other
 * prefixes such as nwt, eb, table, pg or none, and they mix hyphens, underscores and capital
 * letters. The values are compared as exact text, so case and punctuation matter wherever the same
 * name is repeated. HUNDRED_PER is a size of one hundred percent rather than a name, and the two
 * HORIZON_BUTTON constants are paths to PNG images. The interface declares no methods, so it holds
 * only data and requires no call order.
 */
package com.ericsson.cms.epgmgmt.client;

/**
 * Interface members are implicitly public, static and final, so the repeated modifiers change
 * nothing, and any class that implements StyleNames can use these names without qualifying them.
 */
public interface StyleNames {
    /** EPG UI Style Name */
    public static final String HUNDRED_PER = "100%";

    /**
     * Each value is a compile-time constant, so the compiler copies the text into every class that
     * refers to it; after editing a value, recompile those classes or they keep the old text.
     */
    public static final String EPG_PROGRAM_DETAILS_LONG_TITLE = "epg-program-details-long-title";

    public static final String EPG_PROGRAM_GUIDE_TABLE_STYLE = "epg-program-guide-table";

    public static final String EPG_S_P_TABLE_BORDER_STYLE = "epg-s-p-table-border";

    public static final String EPG_TABLE_NOBORDER = "epg-table-noborder";

    public static final String EPG_TEXTAREA = "epg-textarea";

    public static final String EPG_POPUPANEL = "epg-PopupPanel";

    /**
     * The dropdown name puts readonly before the widget word and the text area name puts it after,
     * so neither value can be derived from the other by one rule.
     */
    public static final String EPG_READONLY_DROPDOWNLIST = "epg-readonly-dropdownlist";
    public static final String EPG_READONLY_TEXTAREA = "epg-textarea-readonly";

    public static final String EPG_SHORT_TEXT = "epg-short-text";

    public static final String EPG_MEDIUM_CHOICE = "epg-medium-text";

    /**
     * EPG_CONTAINER_STYLE in the tree section holds the same text, and equal string literals are
     * interned, so the two constants even compare equal with ==.
     */
    public static final String EPG_CAPTION_PANEL = "epg-caption-panel";

    /**
     * Most values follow from their names by lowercasing and turning underscores into hyphens, as
     * EPG_PG_PAGESIZE_DROPDOWNLIST gives epg-pg-pagesize-dropdownlist, but several constants below
     * break that pattern, so search by value rather than by name.
     */
    public static final String EPG_PG_PAGESIZE_DROPDOWNLIST = "epg-pg-pagesize-dropdownlist";

    public static final String EPG_PG_STATION_DROPDOWNLIST = "epg-pg-station-dropdownlist";

    public static final String EPG_PG_DETAIL_TITLE = "epg-pg-detail-title";

    public static final String EPG_PG_DETAIL_MESSAGE_AREA = "epg-pg-detail-message-area";

    public static final String EPG_PG_DETAIL_S_DATATABLE = "epg-pg-detail-s-datatable";

    public static final String EPG_PG_DETAIL_TAB_SCROLL_PANEL = "epg-pg-detail-tab-scroll-panel";

    public static final String EPG_PG_DETAL_S_LEFT_COLUMN = "epg-pg-detail-s-left-column";

    public static final String EPG_PG_DETAL_S_RIGHT_COLUMN = "epg-pg-detail-s-right-column";

    /**
     * This value spells out program-guide and ends in panel instead of the epg-pg form of its
     * neighbours, so a search for epg-pg-detail text does not find it.
     */
    public static final String EPG_PG_DETAIL_SCHEDULE = "epg-program-guide-schedule-detail-panel";

    public static final String EPG_PG_COPY_SCHEDULE = "epg-program-guide-copy-schedule-panel";

    /**
     * This value has no epg prefix and uses the singular option, so it does not follow from the
     * constant name.
     */
    public static final String EPG_PG_COPY_SCHEDULE_OPTIONS = "copy-schedule-option";

    public static final String EPG_PG_COPY_SCHEDULE_PROGRAM_TITLE = "epg-copy-pg-title";

    public static final String EPG_PG_COPY_SCHEDULE_CAPTION_PANEL = "epg-pg-copy-schedule-caption-panel";

    /**
     * The value keeps an upper-case MessagePanel segment, and class names match case-sensitively,
     * so that capitalisation has to be repeated exactly.
     */
    public static final String EPG_PG_COPY_SCHEDULE_MSG_PANEL_ERROR = "epg-pg-copy-schedule-MessagePanel-error";

    /**
     * Holds the same text as EPG_BUTTON_PANEL below; changing one without the other would split
     * elements that now share one style.
     */
    public static final String EPG_PG_BUTTON_PANEL = "epg-button-panel";

    /**
     * These two values use underscores and, for the dropdown, camel case instead of the hyphenated
     * epg- form.
     */
    public static final String EPG_PG_COPY_SCHEDULE_BUTTON = "schedule_copy_button_icon";

    public static final String EPG_PG_COPY_SCHEDULE_DROPDOWN = "epg_copySchedule_dropdown";

    public static final String EPG_BUTTON_PANEL = "epg-button-panel";

    public static final String EPG_BUTTON_TO_RIGHT = "epg-button-to-right";

    public static final String EPG_PG_DETAIL_S_TAB = "epg-pg-detail-s-tab";

    public static final String EPG_PG_DETAIL_S_IMAGE_INFO_LABEL = "epg-pg-detail-s-image-info-label";

    public static final String EPG_PG_DETAIL_S_USERDATA_CONTENT_PANEL = "epg-pg-detail-s-usedata-content-panel";

    public static final String EPG_PG_DETAIL_S_USERDATA_PANEL = "epg-pg-detail-s-userdata-panel";

    public static final String EPG_PG_DETAIL_S_USERDATA_WIDGET = "epg-pg-detail-s-userdata-widget";

    public static final String EPG_PG_DETAIL_S_AUDIO_PADDING = "epg-pg-detail-s-audio-padding-left";

    public static final String EPG_PG_DETAIL_P_USERDATA_WIDGET = "epg-pg-detail-p-userdata-widget";

    public static final String EPG_PG_DETAIL_P_USERDATA_SCROLL_PANEL = "epg-pg-detail-p-userdata-scroll-panel";

    public static final String EPG_PG_DETAIL_RIGHT_PANEL = "epg-pg-detail-right-panel";

    public static final String EPG_PG_DETAIL_LEFT_PANEL = "epg-pg-detail-left-panel";

    public static final String EPG_PG_DETAIL_LONG_PANEL = "epg-pg-detail-long-panel";

    public static final String EPG_PG_DETAIL_EXTRA_LONG_FIELD = "epg-pg-detail-extra-long-field";

    public static final String EPG_PG_DETAIL_FULL_LONG_FIELD = "epg-pg-detail-full-long-field";

    /**
     * Like EPG_PG_DETAIL_SCHEDULE, this value uses the longer program-guide wording, giving the
     * schedule panel and the program panel parallel names.
     */
    public static final String EPG_PG_DETAIL_PROGRAM = "epg-program-guide-schedule-program-panel";

    public static final String EPG_PG_DETAIL_P_FULL_LONG_BOX = "epg-pg-detail-p-full-long-box";

    public static final String EPG_PG_DETAIL_P_SHORT_BOX = "epg-pg-detail-p-short-box";

    public static final String EPG_PG_DETAIL_P_CAPTION_PANEL = "epg-pg-detail-p-caption-panel";

    public static final String EPG_PG_DETAIL_GROUP_PANEL = "epg-pg-detal-group-panel";

    public static final String EPG_PARTNER_LIST_CONTAINER = "epg-partner-list-container";

    public static final String EPG_PG_P_DETAIL = "epg-program-guide-program-detail";

    public static final String EPG_PROGRAM_GUIDE_STATION_LABEL = "epg-program-guide-station-label";

    public static final String EPG_TASK_FORM_FIRST_LABEL = "epg-task-form-first-label";
    public static final String EPG_TASK_EXECUTETIME_MARGIN = "epg-task-executeTime-margin";

    public static final String EPG_SPACE = "epg-space";

    public static final String EPG_FORM_2_LINES = "epg-form-2-lines";

    public static final String EPG_FORM_TEXTBOX_ERROR_ALERT = "epg-form-textbox-error-alert";

    public static final String EPG_VIEW_HEADER = "epg-view-header";

    public static final String EPG_DISABLED = "epg-disabled";

    public static final String EPG_PG_DETAIL_S_IMAGE_CONTANER = "epg-pg-detail-s-image-container";

    public static final String EPG_PG_DETAIL_S_CAPTION_PANEL = "epg-pg-detail-s-caption-panel";

    public static final String EPG_RULE_ERROR_MESSAGE_AREA = "epg-rule-error-messagearea";

    public static final String EPG_RULE_ACTION_VALUECONTAINER = "epg-rule-action-valuecontainer";

    public static final String EPG_RULE_ACTION_EXPRESSIONROW_VALUECONTAINER = "epg-rule-action-expressionrow-valuecontainer";

    public static final String EPG_RULE_RUN_RULE_LABLE = "epg-rule-run-rule-label";
    public static final String EPG_RULE_PARAM_LABLE = "epg-rule-param-label";

    public static final String EPG_PG_DETAIL_SCHEDULE_BASIC_WIDGET = "epg-pg-detail-s-basic-widget";

    public static final String EPG_PG_DETAIL_SCHEDULE_RATING_WIDGET = "epg-pg-detail-s-rating-widget";

    public static final String EPG_PG_DETAIL_SCHEDULE_AUDIO_WIDGET = "epg-pg-detail-s-audio-widget";

    public static final String EPG_PG_DETAIL_SCHEDULE_VIDEO_WIDGET = "epg-pg-detail-s-video-widget";

    /**
     * The four FormContainer names carry the nwt prefix and mixed case, while FORM_ERROR_STYLE
     * just after them uses the epg prefix, so this group has no single prefix.
     */
    public static final String FORM_CONTAINER_TABLE = "nwt-FormContainer-table";

    public static final String FORM_LABEL_CELL = "nwt-FormContainer-label-cell";

    public static final String FORM_REQUIRED = "nwt-FormContainer-required";

    public static final String FORM_VALUE = "nwt-FormContainer-value";

    public static final String FORM_ERROR_STYLE = "epg-form-error-style";

    public static final String EPG_FROM_RADIO_STYLE = "epg-form-radio";

    public static final String EPG_FORM_LEFT_FIELD = "epg-form-left-field";

    public static final String EPG_FORM_CHECKBOX = "epg-form-checkbox";

    public static final String EPG_FORM_MIDDLE_WIDTH_WIDGET = "epg-form-middle-width-widget";

    public static final String EPG_INPUT_ERRORSTATUS = "epg-input-errorStatus";

    /**
     * The table names from here use the epg-table-program-guide prefix, unlike
     * EPG_PROGRAM_GUIDE_TABLE_STYLE near the top, and EPG_PROGRAM_GUIDE_TABLE_STATIONS_NAME maps
     * to a value ending in stations-column.
     */
    public static final String EPG_TABLE_PROGRAM_GUIDE_STATION_IMAGE_CONTAINER = "epg-table-program-guide-station-image-container";

    public static final String EPG_TABLE_PROGRAM_GUIDE_STATION_IMAGE = "epg-table-program-guide-station-image";

    public static final String EPG_PROGRAM_GUIDE_TABLE_DATE_HEADER = "epg-table-program-guide-date-header";

    public static final String EPG_PROGRAM_GUIDE_TABLE_TIME_HEADER = "epg-table-program-guide-time-header";

    public static final String EPG_PROGRAM_GUIDE_TABLE_MONTHLY_TIME_COLUMN = "epg-table-program-guide-monthly-time-column";

    public static final String EPG_PROGRAM_GUIDE_TABLE_TEXT_COLUMN = "epg-table-program-guide-text-column";

    public static final String EPG_PROGRAM_GUIDE_TABLE_ODD_ROW = "epg-table-program-guide-odd-row";

    public static final String EPG_PROGRAM_GUIDE_TABLE_EVEN_ROW = "epg-table-program-guide-even-row";

    public static final String EPG_PROGRAM_GUIDE_TABLE_STATIONS_NAME = "epg-table-program-guide-stations-column";

    /**
     * These two constants are relative paths to PNG files, not style names, so they fit where an
     * image address is expected and resolve against the page's base address.
     */
    public static final String HORIZON_BUTTON_PREVIOUS = "cms_epgmgmt_ui/images/pagination-double-left-arrow.png";

    public static final String HORIZON_BUTTON_NEXT = "cms_epgmgmt_ui/images/pagination-double-right-arrow.png";

    public static final String TABLE_BOLD_TEXT = "epg-table-header-bold-text";

    public static final String EPG_TABLE_HEADER_DARK_TEXT_COLUMN = "epg-table-header-dark-text-column";

    public static final String STYLE_EPG_TOGGLE_IMAGE = "epg-toggle-image";

    public static final String TABLE_SMALL_TEXT = "epg-table-header-small-text";

    /** Tree Style **/
    public static final String EPG_CONTAINER_STYLE = "epg-caption-panel";

    /**
     * The tree item values contain the camel-case segment treeItem, which has to match exactly.
     */
    public static final String EPG_TREE_ITEM_CHECKBOX_STYLE = "epg-treeItem-child-checkbox";

    public static final String EPG_TREE_ITEM_TEXT_STYLE = "epg-treeItem-text";

    public static final String EPG_TREE_ITEM_NO_BORDER_STYLE = "epg-tree-no-border";

    public static final String EPG_TEXT_GREY_BACKGROUND = "epg-text-grey-background";

    public static final String EPG_PG_DETAIL_TABLE_BORDER = "epg-pg-detail-table-border";

    public static final String EPG_PG_DETAIL_LONG_FIELD = "epg-pg-detail-long-field";

    public static final String EPG_PG_DETAIL_NULL_TEXTBOX = "epg-pg-detail-null-textbox";

    public static final String EPG_PG_TITLE_LABLE_RIGHT = "epg-pg-title-lable-right";

    public static final String EPG_PG_POPUPTILE_LABLE_RIGHT = "epg-pg-popuptile-lable-right";

    public static final String EPG_PG_DETAIL_DATE_LABLE = "epg-pg-detail-date-lable";

    /**
     * The lock and unlock icon names differ only in the un prefix and use underscores throughout.
     */
    public static final String LOCK_BLACK_BUTTON_ICON = "lock_black_button_icon";

    public static final String UNLOCK_BLACK_BUTTON_ICON = "unlock_black_button_icon";

    /**
     * These content panel values mix hyphen, underscore and capital-letter conventions, so each
     * should be copied rather than retyped.
     */
    public static final String EPG_VIEW_MAIN_CONTENTPANEL = "content-EPGPanel";
    public static final String EPG_POPUP_CONTENTPANEL = "epg_PopupContent";
    public static final String EPG_CONTENT_WITH_PADDING_BORDER = "epg_content_with_padding_border";
    public static final String EPG_PICKUP_CONTENT = "epg_pickup_content";

    public static final String EPG_MULTI_SELECT_BOX_BUTTON_WIDTH = "epg-multi-select-button-width";
    public static final String EPG_QUICK_EXPORT_TEXT_ELLIPSIS = "epg-quick-export-text-ellipsis";

    public static final String EPG_MULTI_SELECT_BOX_WIDTH = "epg-multi-select-box-width";
    public static final String EPG_MULTI_SELECT_BOX_LABEL_WIDTH = "epg-multi-select-box-label-width";
    public static final String EPG_MULTI_SELECT_BOX_WIDTH_LONG = "epg-multi-select-box-width-long";
    public static final String EPG_MULTI_SELECT_BOX_LABEL_WIDTH_LONG = "epg-multi-select-box-label-width-long";
    public static final String EPG_MULTI_SELECT_BOX_SCROLL = "epg-multi-select-box-scroll";

    public static final String EPG_SMALL_BUTTON = "epg-small-button";

    /**
     * The four typed dialog values extend the base contentBlock text with a _type_ suffix for
     * warning, error, confirmation and information.
     */
    public static final String EBDIALOGBOX_CONTENT = "ebDialogBox-contentBlock";
    public static final String EBDIALOGBOX_CONTENT_TYPE_WARNING = "ebDialogBox-contentBlock_type_warning";
    public static final String EBDIALOGBOX_CONTENT_TYPE_ERROR = "ebDialogBox-contentBlock_type_error";
    public static final String EBDIALOGBOX_CONTENT_TYPE_CONFIRMATION = "ebDialogBox-contentBlock_type_confirmation";
    public static final String EBDIALOGBOX_CONTENT_TYPE_INFORMATION = "ebDialogBox-contentBlock_type_information";
    /**
     * EBBTN_DEFAULT is the base button name, and the two colour values add a _color_ suffix to it.
     */
    public static final String EBBTN_DEFAULT = "ebBtn";
    public static final String EBBTN_DARK_BLUE = "ebBtn_color_darkBlue";
    public static final String EBBTN_RED = "ebBtn_color_red";

    public static final String EB_COMPONENT_LIST = "ebComponentList";

    /**
     * The header value is the dropdown value plus a -header suffix.
     */
    public static final String EB_DROPDOWN = "ebDropdown";
    public static final String EB_DROPDOWN_HEADER = "ebDropdown-header";

    public static final String EPG_STATIONFILTER_BORDERBOX = "epg-stationfilter-borderbox";
    public static final String EPG_STATIONFILTER_WIDTH = "epg-stationfilter-width";
    public static final String EPG_STATIONFILTER_DATA_TABLE_OUTBOX = "epg-stationfilter-data-table-outbox";
    public static final String EPG_STATIONFILTER_DATA_TABLE = "epg-stationfilter-data-table";
    /**
     * This value is identical to EPG_STATIONFILTER_DATA_TABLE above, so an element given this name
     * takes the same style as the data table.
     */
    public static final String EPG_STATIONFILTER_DEFAULT_HEADER_LABEL = "epg-stationfilter-data-table";
    public static final String EPG_STATIONFILTER_MOVE_BUTTON_PANEL = "epg-stationfilter-move-button";
    public static final String EPG_STATIONFILTER_RECORDERNUMBER_LABEL = "epg-stationfilter-recordnumber-label";
    public static final String EPG_STATIONFILTER_SELECTION_DATATABLE_HEADER = "epg-stationfilter-selection-datatable-header";
    public static final String EPG_STATIONFILTER_LINKBAR = "epg-stationfilter-linkbar";
    public static final String EPG_EXPORTSETTING_TABLE_BORDER = "epg-exportsetting-table-border";
    public static final String EPG_STATIONFILTER_POPPANEL = "epg-stationfilter-poppanel";
    public static final String EPG_STATIONFILTER_TEXTBOX_PLACEHOLDER = "epg-stationfilter-textbox-placeholder";
    public static final String EPG_BASICTAB_SCROLLCONTAINER = "epg-basicTab-scrollContainer";

    /**
     * The generic name and value pair use a pg_ prefix with underscores and no epg part.
     */
    public static final String EPG_PG_GENERIC_NAME = "pg_generic_name";

    public static final String EPG_PG_GENERIC_VALUE = "pg_generic_value";

    /* only for task panel */
    public static final String EPG_TASK_ERROR_PANEL = "epg-task-error-panel";

    /**
     * This value starts with table- rather than epg- and uses camel case in nonSortable.
     */
    public static final String TABLE_HEADER_NONSORTABLE_TEXT = "table-header-nonSortable-text";

    public static final String EPG_PARTNER_SELECTED_ITEM = "epg-partner-selected-item";
    
    /**
     * Like the FormContainer values, this one starts with nwt rather than epg.
     */
    public static final String TAB_CONTAINER_STYLE = "nwt-reszc-tabContainer";
    
    public static final String EPG_DROPDOWN_LISTBOX = "epg-dropdown-listbox";

}
