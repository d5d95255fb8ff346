/*
 * Names the UIDs of the variable-function messages that the adaptor recognises, one string
 * constant per function. MESSAGE_LIST gathers all 26 of them. canDeliver accepts a request only
 * when its converted message UID is in that list. Each constant's value differs from the others,
 * so a UID matches at most one function.
 */
package com.sysavio.workflow.device.studio.action;

import java.util.Arrays;
import java.util.List;

public interface Constants {

    /**
     * Matching uses exact string equality through List.contains, so a UID with different case or
     * extra spaces does not match.
     */
    public static final String COPY_STRING_VARIABLES = "01VF01";

    public static final String COPY_INT_VARIABLES = "01VF02";

    public static final String ADD_STRING_TO_LIST = "01VF03";

    public static final String ADD_UNIQUE_STRING_TO_LIST = "01VF04";
    
    public static final String DELETE_STRING_FROM_LIST = "01VF05";

    public static final String DELETE_ITEM_FROM_LIST_AT_INDEX= "01VF06";

    public static final String COPY_MIXED_VARIABLES = "01VF07";

    public static final String COPY_LIST_VARIABLE = "01VF08";

    public static final String COPY_STRING_VARIABLE = "01VF09";

    public static final String LIST_CONTAINS = "01VF10";

    public static final String STRING_TO_URL = "01VF11";

    public static final String JOIN_LIST = "01VF12";

    public static final String LOG_VARIABLE = "01VF13";

    public static final String TRIGGER_TEMPLATE = "01VF14";

    public static final String GET_MAP_VALUE_FROM_LIST = "01VF15";

    public static final String PUT_MAP_VALUE_INTO_LIST = "01VF16";

    public static final String SORT_LIST = "01VF17";

    public static final String DELETE_FROM_LIST = "01VF18";

    public static final String REVERSE_LIST = "01VF19";

    public static final String CONVERT_STRING_TO_MAP = "01VF20";

    public static final String CONVERT_MAP_TO_STRING = "01VF21";

    public static final String ADD_OR_UPDATE_MAP_ENTRY = "01VF22";

    public static final String COMBINE_LISTS = "01VF23";
    
    public static final String GET_LISTS_INTERSECTION = "01VF24";

    public static final String PARTITION_LISTS = "01VF25";

    public static final String CONSTRUCT_LIST_WITH_SAME_VALUE = "01VF26";

    /**
     * The field is implicitly public, static and final. Arrays.asList returns a fixed-size list,
     * so add or remove on it throws UnsupportedOperationException. Each constant declared above
     * appears here once, and a new function needs its UID added both as a constant and to this
     * list.
     */
    public static List<String> MESSAGE_LIST = Arrays.asList(COPY_STRING_VARIABLES, COPY_INT_VARIABLES, ADD_STRING_TO_LIST,
                    ADD_UNIQUE_STRING_TO_LIST, DELETE_STRING_FROM_LIST, DELETE_ITEM_FROM_LIST_AT_INDEX, COPY_MIXED_VARIABLES,
                    COPY_LIST_VARIABLE, COPY_STRING_VARIABLE, LIST_CONTAINS, STRING_TO_URL, JOIN_LIST, LOG_VARIABLE, TRIGGER_TEMPLATE,
                    GET_MAP_VALUE_FROM_LIST, PUT_MAP_VALUE_INTO_LIST, SORT_LIST, DELETE_FROM_LIST, REVERSE_LIST, CONVERT_STRING_TO_MAP,
                    CONVERT_MAP_TO_STRING, ADD_OR_UPDATE_MAP_ENTRY, COMBINE_LISTS, GET_LISTS_INTERSECTION,
                    PARTITION_LISTS, CONSTRUCT_LIST_WITH_SAME_VALUE);
}
