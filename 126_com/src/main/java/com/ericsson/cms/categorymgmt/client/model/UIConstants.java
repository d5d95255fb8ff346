/*
 * Holds the string and number constants of the category module: section names, path separators, a
 * date pattern, data and display type names, CSS class names, pixel sizes, map keys, fixed
 * messages and the menu anchor.
 */
package com.ericsson.cms.categorymgmt.client.model;

/**
 * This class defines the UI constants used throughout the module.
 * 
 */
public class UIConstants
{
    public static final String STANDARD_SECTION_NAME = "Standard Fields";
    public static final String CUSTOM_SECTION_NAME = "Custom Fields";
    
    /**
     * Both separators carry a space on each side.
     */
    public static final String CATEGORY_PATH_SEPARATOR = " > ";
    public static final String CATEGORY_HEADER_PATH_SEPARATOR = " / ";
    
    /**
     * Four-digit year, then two-digit month and day, in the DateTimeFormat pattern syntax that
     * CategoryDateFormat's constructor takes.
     */
    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";

        // Constants for Display and Data Types.
    public static final String DATATYPE_SET = "Set";
    /**
     * Display type names; HYPERLINK further down holds the same string as DISPLAYTYPE_HYPERLINK.
     */
    public static final String DISPLAYTYPE_TABLE = "Table";
    public static final String DISPLAYTYPE_SECTION = "Section";
    public static final String DISPLAYTYPE_TEXT = "Text";
    public static final String DISPLAYTYPE_TEXTAREA = "TextArea";
    public static final String DISPLAYTYPE_COMBOBOX = "ComboBox";
    public static final String DISPLAYTYPE_CHECKBOX = "CheckBox";
    public static final String DISPLAYTYPE_HYPERLINK = "Hyperlink";
    public static final String DISPLAYTYPE_DATEPICKER = "DatePicker";
    public static final String BOOLEAN_TRUE = "T"; 
    /**
     * Data type names; two of them contain a space, and IMAGE further down holds the same string
     * as DATATYPE_IMAGE.
     */
    public static final String DATATYPE_STRING = "String";
    public static final String DATATYPE_STRING_CHOICE = "String Choice";
    public static final String DATATYPE_INTEGER = "Integer";
    public static final String DATATYPE_INTEGER_CHOICE = "Number Choice";
    public static final String DATATYPE_DECIMAL = "Decimal";
    public static final String DATATYPE_DATETIMEZONE = "DateTimeZone";
    public static final String DATATYPE_IMAGE = "Image";
    public static final String DATATYPE_BOOLEAN = "Boolean";

    public static final String HYPERLINK = "Hyperlink";
    public static final String IMAGE = "Image";



    /**
     * CSS class names; CategoryViewPanel applies STYLE_FEEDBACK_LABEL, STYLE_FEEDBACK_POPUP,
     * STYLE_CATEGORY_METADATA_AREA, STYLE_ROOT_PANEL, STYLE_MAIN_PANEL, STYLE_TREE_PANEL and
     * STYLE_BUTTON_PANEL, plus DEFAULT_MARGIN, BASIC_BORDER, NULL_BORDER and FLOAT_LEFT below.
     */
    public static final String STYLE_DETAIL = "category-detail";
    public static final String STYLE_DETAIL_TABLE_ROW = "category-table-row-body";
    public static final String STYLE_DETAIL_TABLE_HEADER = "category-table-row-header";
    public static final String STYLE_DETAIL_TABLE_HEADER_TEXT = "category-table-header-text";
    public static final String STYLE_VALIDATION_ERROR = "field-ValidationError";
    public static final String STYLE_VALIDATION_VIEW = "category-ValidationView";
    public static final String STYLE_FEEDBACK_LABEL = "category-FeedbackLabel";
    public static final String STYLE_FEEDBACK_POPUP = "category-FeedbackPopup";
    public static final String STYLE_CONTAINER_BACKGROUND = "category-Container-background";
    public static final String STYLE_CATEGORYTREE_BORDER = "category-Tree-panelBorder";
    public static final String STYLE_HEADER_LABEL = "category-TitleViewHeaderWidget-headingLabel";
    public static final String STYLE_CATEGORY_METADATA_AREA = "category-metadata-area";
    public static final String STYLE_ROOT_PANEL = "category-root-panel";
    public static final String STYLE_MAIN_PANEL = "category-main-panel";
    public static final String STYLE_TREE_PANEL = "category-tree-panel";
    public static final String STYLE_TREE_MAIN_PANEL = "category-tree-main-panel";
    public static final String STYLE_BUTTON_PANEL = "category-button-panel";
    public static final String DEFAULT_MARGIN = "default-margin";
    public static final String BASIC_BORDER = "basic-border";
    public static final String NULL_BORDER = "null-border";
    public static final String FLOAT_LEFT = "float-left";
    /**
     * Placeholder text for a combo box with no choice made.
     */
    public static final String COMBOBOX_SELECT = "Select...";
    
    /**
     * String and int forms of the same 600px width; FeedbackPositionCallback reads the int form.
     */
    public static final String WIDTH_DISCLOSURE_PANEL = "600px";
    public static final int WIDTH_DISCLOSURE_PANEL_INT = 600;
    public static final String WIDTH_SCROLL_PANEL = "620px";
    public static final int HEIGHT_DETAIL_SCROLL_PANEL = 405;
    public static final int HEIGHT_TREE_SCROLL_PANEL = 255;
    public static final int CONTAINER_SPACING_INT = 5;
    public static final int PANEL_SPACING_INT = 10;
    /**
     * These equal the 65px and 30px that CategoryViewPanel.layout gives its north and south docks,
     * but layout writes those sizes as literals, so changing these values does not move the
     * panels.
     */
    public static final int HEADER_HEIGHT = 65;
    public static final int FOOTER_HEIGHT = 30;
    /**
     * Despite its name, WIDTH_100PX is also set as the validation area's height in layout;
     * WIDTH_100PC is a percentage width, not pixels.
     */
    public static final String WIDTH_100PX = "100px";
    public static final String WIDTH_250PX = "250px";
    public static final String WIDTH_200PX = "200px";
    public static final String WIDTH_20PX = "20px";
    public static final String WIDTH_100PC = "100%";  
    
    
    
    public static final String STYLE_MESSAGE_INFO = "category-message-info";
    public static final String STYLE_MESSAGE_ERROR = "category-message-error";
    
    public static final String NEW_CATEGORY_KEY = "NewName";
    public static final String INTERNAL_VERSION_KEY = "InternalVersion";
    
    public static final String DATE_FORMAT_ERROR_MESSAGE = "Invalid Date Format specified; Using Default";
    
    public static final String NOT_ASSOCIATED_MESSAGE = "Not Associated";

    public static final String ADD_BUTTON_LABEL = "+";
    public static final String DELETE_BUTTON_LABEL = "-";

    public static final String ROOT_CATEGORY = "Categories";

    /**
     * LazyCategoryView puts "#" in front of this to form its anchor.
     */
    public static final String CATEGORY_VIEW_ANCHOR = "CategoryManager.View";
    
    public static final String NEW_CATEGORY_TEMP_ID = "99999";
    
    public static final String CATEGORY_NAME_TEXTBOX_WIDTH = "450px";
}
