package com.ericsson.cms.tools.ui.client;

import com.google.gwt.i18n.client.Constants;

/**
 * Method names are the keys looked up in the matching GWT constants properties file.
 */
public interface ToolsConstants extends Constants{

    /**
     * The title of the tools portlet.
     * @return The title of the tools portlet.
     */
    String portletTitle();
    
    /**
     * THe tools component display name.
     * @return The tools component display name.
     */
    String componentDisplayName();
    
    /** 
     * The content of the portlet, if the user 
     * has no authority to see links
     * @return The content of the portlet, 
     * if the user has no authority to see links
     */
    String portletNoData();
    
}
