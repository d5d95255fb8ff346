package com.ericsson.neptune.component.service;

import com.ericsson.neptune.component.entity.BasicMenuItem;
import com.ericsson.neptune.component.entity.BasicPortlet;
import com.ericsson.neptune.component.entity.IMenuItem;
import com.ericsson.neptune.component.entity.IPortlet;
import com.sysavio.neptune.authorization.service.IExternalModuleProvider;
import com.sysavio.neptune.util.StringFormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Collects the menus, portlets and named locations a component registers, usually filled in by a
 * subclass constructor.
 */
public abstract class BasicComponentModuleProvider implements IExternalModuleProvider
{
    private static final long serialVersionUID = 1L;
    private String name;
    private String displayName;
    /**
     * Hidden root whose children are the first-level menu items; it is never shown itself.
     */
    BasicMenuItem rootMenu;
    List<IPortlet> portlets;
    Map<String, String> namedLocations;

    public BasicComponentModuleProvider(){
        this(null, null);
    }

    public BasicComponentModuleProvider(String name){
        this(name, name);
    }

    public BasicComponentModuleProvider(String name, String displayName){
        super();
        this.name = name;
        this.displayName = displayName;
        rootMenu = new BasicMenuItem();
        // Goes through setPortlets so the list starts empty instead of null.
        this.setPortlets(null);
        namedLocations = new HashMap<String, String>();
    }

    public void setName(String name){
        this.name = name;
    }

    public String getName(){
        return name;
    }

    public void setDisplayName(String displayName){
        this.displayName = displayName;
    }

    public String getDisplayName(){
        return displayName;
    }

    public void setMenuItems(List<IMenuItem> menuItems){
        // Replaces the whole first level; groups built earlier by the add methods are dropped.
        this.rootMenu.setChildren(menuItems);
    }

    public List<IMenuItem> getMenuItems(){
        return this.rootMenu.getChildren();
    }

    /**
     * A null argument is stored as an empty list, so later add calls never hit a null list.
     */
    public void setPortlets(List<IPortlet> portlets){
        if (portlets == null){
            portlets = new ArrayList<IPortlet>(); // NOPMD

        }
        this.portlets = portlets;
    }

    public List<IPortlet> getPortlets(){
        return portlets;
    }

    /**
     * Add a portlet that have a URL located in Neptune directly without
     * using any named locations. The url will be determined by the system
     * as "#Portlet.[formatted component name].[formatted portlet id]"
     * @param portletId
     * @param portletDisplayName
     */
    public void addNeptunePortlet(String portletId, String portletDisplayName){
        addNeptunePortlet(portletId, portletDisplayName, null);
    }

    /**
     * Add a portlet that have a URL located in Neptune directly without
     * using any named locations. The url will be determined by the system
     * as "#Portlet.[formatted component name].[formatted portlet id]"
     * @param portletId the ID of this portlet. It must be unique within this providing component, for this deployer
     * @param portletDisplayName display name portlet item
     * @param roles An array providing a list of roles. All role shall be
     * provided in a full role id format as: [Component Name].[Role ID]
     */
    public void addNeptunePortlet(String portletId, String portletDisplayName, String[] roles){
        // With name "Media" and id "Jobs", the URL takes the form "#Portlet.<formatted
        // Media>.<formatted Jobs>".
        addDefaultLocationPortlet(portletId, portletDisplayName, getPortletUrl(portletId), roles);
    }

    /**
     * Add a portlet using the system default URL location by the specific
     * url
     * @param portletId
     * @param portletDisplayName
     * @param portletUrl
     * @param roles
     */
    public void addDefaultLocationPortlet(String portletId, String portletDisplayName, String portletUrl, String[] roles){
        BasicPortlet portlet = new BasicPortlet(portletId, portletDisplayName, portletUrl, roles);
        // No duplicate check; adding the same id twice yields two portlets.
        portlets.add(portlet);
    }

    /**
     * Add a porlet that every deployer need to provide the implementation with
     * a named location
     * @param portletId the ID of this portlet. It must be unique within this providing component, for all deployer
     * @param portletDisplayName display name portlet item
     * @param portletNamedLoc 
     * @param portletUrl The external URL to the content of this portlet
     * @param roles An array providing a list of roles. All role shall be
     * provided in a full role id format as: [Component Name].[Role ID]
     */
    public void addNamedLocationPortlet(String portletId, String portletDisplayName, String portletNamedLoc, String portletUrl, String[] roles){
        BasicPortlet portlet = new BasicPortlet(portletId, portletDisplayName, portletUrl, roles);
        portlet.setURLLocationName(portletNamedLoc);
        portlets.add(portlet);
    }

    private String getPortletUrl(String portletId){
        return "#Portlet." + StringFormatUtil.getFormattedName(name) + "." + StringFormatUtil.getFormattedName(portletId);
    }

    /**
     * Add a menu item that have a URL located in Neptune directly without
     * using any named locations. The url will be determined by the system
     * as "#[Menu path].[menu item name]"
     * @param menuHierachyKE An array providing a list of menu items from the first level to the last. 
     * Each item are referred by the key and it must be unique within the first level of this providing component
     * @param menuKE See keyExtension of its parent
     */
    public void addNeptuneMenuItem(String[] menuHierachyKE, String menuKE){
        // Keys double as display names when no separate display names are given.
        addNeptuneMenuItem(menuHierachyKE, menuHierachyKE, menuKE, menuKE, false, null);
    }

    /**
     * Add a menu item that have a URL located in Neptune directly without
     * using any named locations. The url will be determined by the system
     * as "#[Menu path].[menu item name]"
     * @param menuHierachyKE An array providing a list of menu items from the first level to the last. 
     * Each item are referred by the key and it must be unique within the first level of this providing component
     * @param menuKE See keyExtension of its parent
     */
    public void addNeptuneMenuItem(String[] menuHierachyKE, String[] menuHierachyDN, String menuKE, String menuItemDN){
        addNeptuneMenuItem(menuHierachyKE, menuHierachyDN, menuKE, menuItemDN, false, null);
    }
    
    /**
     * Add a menu item that have a URL located in Neptune directly without
     * using any named locations. The url will be determined by the system
     * as "#[Menu path].[MenuItemKE]"
     * @param menuHierachyKE An array providing a list of menu items from the first level to the last. 
     * Each item are referred by the key and it must be unique within the first level of this providing component
     * @param roles An array providing a list of roles. All role shall be
     * provided in a full role id format as: [Component Name].[Role ID]
     */
    public void addNeptuneMenuItem(String[] menuHierachyKE, String menuKE, String[] roles){
        addNeptuneMenuItem(menuHierachyKE, menuHierachyKE, menuKE, menuKE, false, roles);
    }

    /**
     * Add a menu item that have a URL located in Neptune directly without
     * using any named locations. The url will be determined by the system
     * as "#[Menu path].[MenuItemKE]".
     * It will be treated as as a merging placeholder. 
     * If a previous menu with the same full path are added in advance, 
     * its details will be overwrote on merging.
     * @param menuHierachyKE An array providing a list of menu items from the first level to the last. 
     * Each item are referred by the key and it must be unique within the first level of this providing component
     * @param menuKE See keyExtension of its parent
     */
    public void addNeptuneMergeMenuItem(String[] menuHierachyKE, String menuKE){
        addNeptuneMenuItem(menuHierachyKE, menuHierachyKE, menuKE, menuKE, true, null);
    }

    /**
     * Add a menu item that have a URL located in Neptune directly without
     * using any named locations. The url will be determined by the system
     * as "#[Menu path].[MenuItemKE]".
     * It will be treated as as a merging placeholder. 
     * If a previous menu with the same full path are added in advance, 
     * its details will be overwrote on merging.
     * @param menuHierachyKE An array providing a list of menu items from the first level to the last. 
     * Each item are referred by the key and it must be unique within the first level of this providing component
     * @param menuKE See keyExtension of its parent
     * @param menuDN item display name
     */
    public void addNeptuneMergeMenuItem(String[] menuHierachyKE, String[] menuHierachyDN, String menuKE, String menuDN){
        addNeptuneMenuItem(menuHierachyKE, menuHierachyDN, menuKE, menuDN, true, null);
    }

    /**
     * Add a menu item that have a URL located in Neptune directly without
     * using any named locations. The url will be determined by the system
     * as "#[Menu path].[MenuItemKE]".
     * It will be treated as as a merging placeholder. 
     * If a previous menu with the same full path are added in advance, 
     * its details will be overwrote on merging.
     * @param menuHierachyKE An array providing a list of menu items from the first level to the last. 
     * Each item are referred by the key and it must be unique within the first level of this providing component
     * @param roles An array providing a list of roles. All role shall be
     * provided in a full role id format as: [Component Name].[Role ID]
     */
    public void addNeptuneMergeMenuItem(String[] menuHierachyKE, String menuKE, String[] roles){
        addNeptuneMenuItem(menuHierachyKE, menuHierachyKE, menuKE, menuKE, true, roles);
    }

    /**
     * Add a menu item that have a URL located in Neptune directly without
     * using any named locations. The url will be determined by the system
     * as "#[Menu path].[MenuItemKE]".
     * It will be treated as as a merging placeholder. 
     * If a previous menu with the same full path are added in advance, 
     * its details will be overwrote on merging.
     * @param menuHierachyKE An array providing a list of menu items from the first level to the last. 
     * Each item are referred by the key and it must be unique within the first level of this providing component
     * @param menuKE See keyExtension of its parent
     * @param menuDN item display name
     * @param roles An array providing a list of roles. All role shall be
     * provided in a full role id format as: [Component Name].[Role ID]
     */
    public void addNeptuneMergeMenuItem(String[] menuHierachyKE, String[] menuHierachyDN, String menuKE, String menuDN, String[] roles){
        addNeptuneMenuItem(menuHierachyKE, menuHierachyDN, menuKE, menuDN, true, roles);
    }
    
    private void addNeptuneMenuItem(String[] menuHierachyKE, String[] menuHierachyDN, String menuKE, String menuDN, boolean isMerge, String[] roles){
        // Keys ["A","B"] and item "C" give "#A.B.C"; an empty hierarchy gives "#C".
        StringBuilder builder = new StringBuilder("#");
        for (String hierachyPart : menuHierachyKE){
            builder.append(hierachyPart).append(".");
        }
        builder.append(menuKE);
        addMenuItem(menuHierachyKE, menuHierachyDN, menuKE, menuDN, isMerge, roles, builder.toString(), null);
    }

    /**
     * Add a menu that every deployer need to provide the implementation with
     * a named location.
     * @param menuHierachyKE An array providing a list of menu items from the first level to the last. 
     * Each item are referred by the key and it must be unique within the first level of this providing component
     * @param namedLoc The name of a location that the content by which
     * the consumer deployer provides
     * @param menuItemURL Optional part - An (external) URL
     * pointing to the content. If not null, it extends the
     * namedLoc. Otherwise, the named location are used only.
     * @param menuKE See keyExtension of its parent
     */
    public void addNamedLocationMenuItem(String[] menuHierachyKE, String namedLoc, String menuItemURL, String menuKE){
        addMenuItem(menuHierachyKE, menuHierachyKE, menuKE, menuKE, false, null, menuItemURL, namedLoc);
    }

    /**
     * Add a menu that every deployer need to provide the implementation with
     * a named location.
     * @param menuHierachyKE An array providing a list of menu items from the first level to the last. 
     * Each item are referred by the key and it must be unique within the first level of this providing component
     * @param namedLoc The name of a location that the content by which
     * the consumer deployer provides
     * @param menuItemURL Optional part - An (external) URL
     * pointing to the content. If not null, it extends the
     * namedLoc. Otherwise, the named location are used only.
     * @param roles An array providing a list of roles. All role shall be
     * provided in a full role id format as: [Component Name].[Role ID]
     */
    public void addNamedLocationMenuItem(String[] menuHierachyKE, String namedLoc, String menuItemURL, String menuKE, String[] roles){
        addMenuItem(menuHierachyKE, menuHierachyKE, menuKE, menuKE, false, roles, menuItemURL, namedLoc);
    }
    
    /**
     * Add a menu that every deployer need to provide the implementation with
     * a named location.
     * It will be treated as as a merging placeholder. 
     * If a previous menu with the same full path are added in advance, 
     * its details will be overwrote on merging.
     * @param menuHierachyKE An array providing a list of menu items from the first level to the last. 
     * Each item are referred by the key and it must be unique within the first level of this providing component
     * @param namedLoc The name of a location that the content by which
     * the consumer deployer provides
     * @param menuItemURL Optional part - An (external) URL
     * pointing to the content. If not null, it extends the
     * namedLoc. Otherwise, the named location are used only.
     * @param menuKE See keyExtension of its parent
     */
    public void addNamedLocationMergeMenuItem(String[] menuHierachyKE, String namedLoc, String menuItemURL, String menuKE){
        addMenuItem(menuHierachyKE, menuHierachyKE, menuKE, menuKE, true, null, menuItemURL, namedLoc);
    }

    /**
     * Add a menu that every deployer need to provide the implementation with
     * a named location.
     * It will be treated as as a merging placeholder. 
     * If a previous menu with the same full path are added in advance, 
     * its details will be overwrote on merging.
     * @param menuHierachyKE An array providing a list of menu items from the first level to the last. 
     * Each item are referred by the key and it must be unique within the first level of this providing component
     * @param namedLoc The name of a location that the content by which
     * the consumer deployer provides
     * @param menuItemURL Optional part - An (external) URL
     * pointing to the content. If not null, it extends the
     * namedLoc. Otherwise, the named location are used only.
     * @param roles An array providing a list of roles. All role shall be
     * provided in a full role id format as: [Component Name].[Role ID]
     */
    public void addNamedLocationMergeMenuItem(String[] menuHierachyKE, String namedLoc, String menuItemURL, String menuKE, String[] roles){
        addMenuItem(menuHierachyKE, menuHierachyKE, menuKE, menuKE, true, roles, menuItemURL, namedLoc);
    }

    private void addMenuItem(String[] menuHierachyKE, String[] menuHierachyDN, String menuKE, String menuDN, boolean isMerge, String[] roles, String menuItemURL, String namedLoc){
        IMenuItem parentMenu = rootMenu;
        // Extra entries in the longer of the two arrays are ignored, so the item lands at the
        // shorter depth.
        int level  = Math.min(menuHierachyKE.length, menuHierachyDN.length);
        for(int i=0; i<level; i++){
        	// Each level reuses an existing group with the same key or creates one, so shared
        	// prefixes build a single branch.
        	parentMenu = addGroup(menuHierachyKE[i], menuHierachyDN[i], parentMenu, isMerge);            
        }
              
        BasicMenuItem menuItem = new BasicMenuItem();
        menuItem.setName(menuKE);
        menuItem.setDisplayName(menuDN);
        menuItem.setURL(menuItemURL);
        menuItem.setURLLocationName(namedLoc);

        // Only flags the item; merging with an earlier item of the same path is left to whoever
        // consumes the tree.
        menuItem.setMergeRequired(isMerge);

        HashSet<String> roleSet;
        // Null roles end up stored as null or as an empty set, depending on
        // BasicMenuItem.setRoles.
        if (roles == null){
            menuItem.setRoles(null);
        }
        else{
            roleSet = new HashSet<String>(Arrays.asList(roles));
            menuItem.setRoles(roleSet);
        }
        // Leaves are appended without a duplicate check, so repeating a call adds a second item.
        parentMenu.getChildren().add(menuItem);
    }

    private IMenuItem addGroup(String menuKE, String menuDN, IMenuItem parentMenu, boolean isMerge){

        for(IMenuItem curMenu : parentMenu.getChildren()){
            // Only non-leaf items match, so a leaf with the same key does not block creating a
            // group beside it.
            if(!curMenu.isLeaf() && curMenu.getName().equals(menuKE)){ //no need to add the group, if there is a group item already.    
            	// Throws if the existing group has a null display name, since equals is called on
            	// it.
            	if(!curMenu.getDisplayName().equals(menuDN)){

                	// When two callers give different display names for one group, the longer one
                	// wins, so the result does not depend on call order.
                	if(menuDN != null && menuDN.length() > curMenu.getDisplayName().length()){
                		curMenu.setDisplayName(menuDN);
                	}                
            	}
                // An existing group keeps its original merge flag; the isMerge of later calls is
                // ignored.
                return curMenu;
            }
        }

        BasicMenuItem menuItem = new BasicMenuItem();
        menuItem.setName(menuKE);
        menuItem.setDisplayName(menuDN);
        // A new group takes the merge flag of the first item that created it.
        menuItem.setMergeRequired(isMerge);
        parentMenu.getChildren().add(menuItem);
        return menuItem;
    }

    public Map<String, String> getNamedLocations(){
        return namedLocations;
    }

    public void addNamedLocation(String locName, String value){
        // A repeated name overwrites the earlier value.
        namedLocations.put(locName, value);
    }
}
