package com.ericsson.neptune.component.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;

/**
 * Menu tree node; an item is either a group with children or a leaf pointing at a URL or named
 * location.
 */
public interface IMenuItem extends Serializable{

    /**
     * get the Name of this menu item
     */
    public String getName();

    /**
     * get the display name of this menu item
     */
    public String getDisplayName();

    /**
     * sets the display name of this menu item
     * @param displayName
     */
    public void setDisplayName(String displayName);

    /**
     * returns true if this menu is a leaf
     *
     * @return
     */
    public boolean isLeaf();

    /**
     * returns the children of this menu item
     * @return
     */
    public List<IMenuItem> getChildren();

    /**
     * get the URL of this menu item
     */
    public String getURL();

    /**
     * get the named location of this menu item
     */
    public String getURLLocationName();

    /**
     * get roles that has authority to view this menu item
     * @return
     */
    public HashSet<String> getRoles();

    /**
     *
     * @return    true if this menu item is a proxy placeholder. 
     * It's required to be merged with the original menu item.
     */
    public boolean isMergeRequired();

}
