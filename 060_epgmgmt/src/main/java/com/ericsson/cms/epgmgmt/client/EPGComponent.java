/*
 * Builds the EPG Manager tab for the portal from the menu description embedded in MENU_JSON.
 * listTabs parses that JSON into the static menuConfig, then builds one group item whose leaves
 * are frame menu items. Entries with subMenu recurse into nested groups, leaves failing the
 * permission check are skipped, and empty nested groups are dropped. Each leaf's frame gets its
 * URL only when its anchor changes, reading basePath from menuConfig at that moment. Any parse or
 * build error yields no tab, no portlets are offered, and listServices returns null.
 */
package com.ericsson.cms.epgmgmt.client;

import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentConstants;
import com.google.gwt.core.client.GWT;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.application.PortletFactory;
import com.sysavio.neptune.widgettoolkit.client.application.Service;
import com.sysavio.neptune.widgettoolkit.client.component.ComponentBase;
import com.sysavio.neptune.widgettoolkit.client.menu.GroupMenuItem;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.AutosizeFrame;

import java.util.ArrayList;
import java.util.List;

public class EPGComponent extends ComponentBase {

    /**
     * Every entry has name and displayName; leaves also carry token and permission, and an entry
     * with subMenu becomes a nested group instead of a leaf. basePath is spliced into leaf URLs in
     * place of the portal path.
     */
    private static final String MENU_JSON = "{\"basePath\":\"epg/EPGApplication.jsp\",\"menus\":[{\"name\":\"programGuide\",\"displayName\":\"Program Guide\",\"token\":\"EPGManager.programGuide\",\"permission\":\"EPGManager_View\"},{\"name\":\"provider\",\"displayName\":\"EPG Provider\",\"token\":\"EPGManager.provider\",\"permission\":\"EPGManager_View\"},{\"name\":\"receiver\",\"displayName\":\"EPG Receiver\",\"token\":\"EPGManager.receiver\",\"permission\":\"EPGManager_View\"},{\"name\":\"rule\",\"displayName\":\"Rule\",\"subMenu\":[{\"name\":\"normalizationRule\",\"displayName\":\"Normalization\",\"token\":\"EPGManager.rule.normalizationRule\",\"permission\":\"EPGManager_View\"},{\"name\":\"validationRule\",\"displayName\":\"Validation\",\"token\":\"EPGManager.rule.validationRule\",\"permission\":\"EPGManager_View\"},{\"name\":\"customField\",\"displayName\":\"Customized Fields Setting\",\"token\":\"EPGManager.rule.customField\",\"permission\":\"EPGManager_View\"}]},{\"name\":\"jobManagement\",\"displayName\":\"Task Execution Monitor\",\"token\":\"EPGManager.jobManagement\",\"permission\":\"EPGManager_View\"},{\"name\":\"activityLog\",\"displayName\":\"EPG Activity Log\",\"token\":\"EPGManager.activityLog\",\"permission\":\"EPGManager_View\"},{\"name\":\"pluginManagement\",\"displayName\":\"EPG Plug-in Management\",\"token\":\"EPGManager.pluginManagement\",\"permission\":\"EPGManager_View\"}]}";
		private static final String KEY_TOKEN = "token";
	    private static final String KEY_PERMISSION = "permission";
	    private static final String KEY_BASE_PATH = "basePath";
	    private static final String KEY_MENUS = "menus";
	    private static final String KEY_NAME = "name";
	    private static final String KEY_DISPLAY_NAME = "displayName";
	    private static final String KEY_SUB_MENU = "subMenu";
	    private static final String EPG_MANAGER = "EPGManager";
	    
	    /**
	     * Display strings come from the GWT-generated implementation of the constants interface.
	     */
	    private final EPGComponentConstants constants = (EPGComponentConstants) GWT.create(EPGComponentConstants.class);
	    /**
	     * Static and reassigned on each listTabs call; the anchor listeners read it later, so it
	     * must hold the config before any leaf frame is shown.
	     */
	    private static JSONObject menuConfig;
	    
    @Override
    public List<PortletFactory> listPortlets(NeptuneSecurity security) {
        return new ArrayList<PortletFactory>();
    }

    @Override
    public List<MenuItemBase> listTabs(NeptuneSecurity security) {
        List<MenuItemBase> tabs = new ArrayList<MenuItemBase>();
        menuConfig = getMenusConfig();
        if (menuConfig == null)
			return tabs;
		MenuItemBase menuItem = buildEPGManagerMenuItem(menuConfig);
		if (menuItem != null)
			tabs.add(menuItem);
        return tabs;
    }

    @Override
    public <E extends Service> List<E> listServices(Class<E> clazz, NeptuneSecurity security) {
        return null;
    }

    @Override
    public String getName() {
        return "EPGComponent";
    }

    @Override
    public String getDisplayName() {
        return constants.componentDisplayName();
    }

    /**
	 * @return the parsed menu configuration, or null if it cannot be parsed
	 */
	private JSONObject getMenusConfig()
	{
		try
		{
			// parseStrict throws on malformed JSON, and isObject gives null for a non-object top
			// level; listTabs treats either outcome as having no tab.
			return JSONParser.parseStrict(MENU_JSON).isObject();
		}
		catch (Exception ex)
		{
			return null;
		}
	}
	
	/**
	 * @param menuConfig the entire menu configuration
	 * @return the EPG Manager menu item, or null if it cannot be built
	 */
	private MenuItemBase buildEPGManagerMenuItem(JSONObject menuConfig)
	{
		try
		{
			List<MenuItemBase> epgManagerGroup = new ArrayList<MenuItemBase>();
			String displayName = constants.menuItemEPGManager();
			GroupMenuItem menuItem = new GroupMenuItem(EPG_MANAGER, displayName, epgManagerGroup);
			// A missing or non-array menus key throws here; the catch below turns that into a null
			// item, so no tab is added.
			createMenus(menuConfig.get(KEY_MENUS).isArray(), menuItem);
			return menuItem;
		}
		catch (Exception ex)
		{
			return null;
		}
	}
	
	/**
	 * Adds the configured menus to the given group, recursing into sub menus;
	 * groups without any visible item are left out.
	 */
	private void createMenus(final JSONArray menus, GroupMenuItem root)
	{
		for (int i = 0; i < menus.size(); i++)
		{
			// A missing name or displayName throws, which aborts the whole build through the catch
			// in buildEPGManagerMenuItem.
			String name= menus.get(i).isObject().get(KEY_NAME).isString().stringValue();
			String displayName= menus.get(i).isObject().get(KEY_DISPLAY_NAME).isString().stringValue();
			if(menus.get(i).isObject().containsKey(KEY_SUB_MENU)){
				GroupMenuItem item=new GroupMenuItem(name, displayName, new ArrayList<MenuItemBase>());
				createMenus(menus.get(i).isObject().get(KEY_SUB_MENU).isArray(), item);
				// With the embedded config, the Rule group is added only if at least one of its
				// three leaves passed the permission check.
				if(item.getSubPanels().size()>0)
					root.getSubPanels().add(item);
			}
			else
				createMenuItem(menus.get(i).isObject(), root);
		}
	}
	
	/**
	 * Creates the sub menu item with the information in the JSON object
	 * 
	 * @param object the menu configuration
	 * @param parent the group the item is added to
	 */
	private void createMenuItem(final JSONObject object, GroupMenuItem parent)
	{
		// Entries without a permission key are always added; the value is split on commas, so
		// "A,B" is passed as two permission names in one check.
		if (object.containsKey(KEY_PERMISSION)) {
			if (!ClientAuthorizationManager.isAuthorized(object.get(KEY_PERMISSION).isString().stringValue().split(",")))
				return;
		}
		final AutosizeFrame frame = createFrame();
		// The URL is built on each anchor change rather than now, so the frame stays empty until
		// the item is first navigated to.
		WidgetMenuItem.AnchorChangeListener anchorChangeListener = new WidgetMenuItem.AnchorChangeListener() {
			@Override
			public void anchorChanged(String anchor) {
				// Example: a host page base ending in portal/ becomes one ending in
				// epg/EPGApplication.jsp, then #EPGManager.provider is appended, plus .edit when
				// the anchor is edit; a null or blank anchor adds nothing. replace swaps every
				// occurrence of portal/.
				showFrame(frame, GWT.getHostPageBaseURL().replace("portal/",menuConfig.get(KEY_BASE_PATH).isString().stringValue())
						+ "#" + object.get(KEY_TOKEN).isString().stringValue() + ((anchor == null || "".equals(anchor.trim())) ? "" : "." + anchor));
			}
		};
		WidgetMenuItem item = new WidgetMenuItem(object.get(KEY_NAME).isString().stringValue(), object.get(KEY_DISPLAY_NAME).isString()
				.stringValue(), frame, anchorChangeListener);
		parent.getSubPanels().add(item);
	}
	
	/**
	 * Creates the application frame
	 * 
	 * @return the application frame
	 */
	private AutosizeFrame createFrame()
	{
        AutosizeFrame frame = new AutosizeFrame(); 
		return frame;
	}
	
	/**
	 * Sets the frame's URL to show
	 * 
	 * @param frame the application frame
	 * @param frameURL the frame's URL 
	 */
	private void showFrame(final AutosizeFrame frame, final String frameURL)
	{
		// The frame is made visible before its URL is set, so it is shown as soon as loading
		// starts.
		frame.setVisible(true);
		frame.setUrl(frameURL);
	}
	
}
