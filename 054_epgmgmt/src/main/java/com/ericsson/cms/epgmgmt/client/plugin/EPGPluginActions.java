package com.ericsson.cms.epgmgmt.client.plugin;

/** 
 *  the Plugin enumerate to do a series of action when a plugin is deleted/activated/deactived. 
 */
public enum EPGPluginActions
{
    
    /**
     * toString gives the first string; the second is a constants key that the panel looks up to
     * show the action name in messages.
     */
    ACTION_UNINSTALL("uninstall", "actionUninstall"),
    ACTION_DEACTIVATE("deactivate", "actionDeactivate"),
    ACTION_ACTIVATE("activate", "actionActivate");
    
    private String text;
    private String localizeKey;
    
    private EPGPluginActions(String action, String localizeKey)
    {
        this.text = action;
        this.localizeKey = localizeKey;
    }
    
    @Override
    public String toString()
    {
        return text;
    }
    
    public String getLocalizeKey()
    {
        return localizeKey;
    }
    
}
