/*
 * Holds a saved title search that is sent over GWT RPC: an integer id, a name, the owning user
 * name and the ordered columns to display. The first two constructors start with an empty column
 * list. The four-argument constructor and setDisplayColumns store the caller's list reference
 * itself, so later edits made through either reference show in both.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

public class UITitleSearchBase implements IsSerializable {

	private int titleSearchId;
	private String name;
    private String userName;
    
    private List <UiColumn> displayColumns;
    
    public UITitleSearchBase() {
    	displayColumns = new ArrayList<UiColumn>();
    }
    
    public UITitleSearchBase(int titleSearchId, String name, String userName) 
    { 
    	this.titleSearchId = titleSearchId;
    	this.name = name;
    	this.setUserName(userName);
    	
    	this.displayColumns = new ArrayList<UiColumn> ();
    }
	
    /**
     * Stores whatever list is passed, so a null argument leaves displayColumns null, unlike the
     * other two constructors.
     */
    public UITitleSearchBase(int titleSearchId, String name, String userName, List <UiColumn> displayColumns) 
    { 
    	this.titleSearchId = titleSearchId;
    	this.name = name;
    	this.setUserName(userName);
        
    	this.displayColumns = displayColumns;
    }
    
    public void setTitleSearchId(int titleSearchId)
    {
    	this.titleSearchId = titleSearchId;
    }
    
    public int getTitleSearchId()
    {
    	return this.titleSearchId;
    }
    
    public void setName(String name)
    {
    	this.name = name;    	
    }
    
    public String getName()
    {
    	return name;
    }

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}
	
	public List <UiColumn> getDisplayColumns(){
		return displayColumns;
	}
	
	public void setDisplayColumns(List <UiColumn> displayColumns) {
		this.displayColumns = displayColumns;
	}
}
