/*
 * Builds the component descriptor that EPG Manager returns as XML: one component whose default
 * location is the request's context path, one module with its permissions, and a menu tree whose
 * entries point at fragments of EPGApplication.jsp. getComponents assembles the tree top-down, and
 * the private helpers build the location, each URL menu entry, the module and each permission.
 * Menu entries are authorized by MODULE_NAME plus a permission name, so those strings have to
 * match the module and permission names that createModule declares.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.neptune.distributed.component.jaxb.AuthorizationDataListType;
import com.ericsson.neptune.distributed.component.jaxb.AuthorizationDataType;
import com.ericsson.neptune.distributed.component.jaxb.ComponentType;
import com.ericsson.neptune.distributed.component.jaxb.GroupMenuItemType;
import com.ericsson.neptune.distributed.component.jaxb.LocationListType;
import com.ericsson.neptune.distributed.component.jaxb.LocationType;
import com.ericsson.neptune.distributed.component.jaxb.MenuItemListType;
import com.ericsson.neptune.distributed.component.jaxb.MenuItemType;
import com.ericsson.neptune.distributed.component.jaxb.ModuleListType;
import com.ericsson.neptune.distributed.component.jaxb.ModuleType;
import com.ericsson.neptune.distributed.component.jaxb.PermissionListType;
import com.ericsson.neptune.distributed.component.jaxb.PermissionType;
import com.ericsson.neptune.distributed.component.jaxb.URLMenuItemType;
import com.ericsson.neptune.distributed.component.jaxb.URLType;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * EPG Manager specific component data
 */
public class EPGComponentService implements IEPGComponentService {

	private static final String COMPONENT_NAME = "epg";
	private static final String COMPONENT_DISPLAY_NAME = "EPG";
	private static final String MODULE_DISPLAY_NAME = "EPG Manager";
	/**
	 * Used both as the module's own name and as the module reference in every menu entry's
	 * authorization, so changing it here changes both sides together.
	 */
	private static final String MODULE_NAME = "EPGManager";

	@Override
	public Response getComponents(HttpServletRequest request, UriInfo uriInfo) {
		ComponentType compoent = new ComponentType();
		compoent.setName(COMPONENT_NAME);
		compoent.setDisplayName(COMPONENT_DISPLAY_NAME);
		compoent.setVersion("4.0");
		// Each list holder is set before its getter is read back on the next lines, so the
		// additions land in the holder attached to the component.
		compoent.setLocations(new LocationListType());
		LocationType location = buildLocation(request, uriInfo);
		compoent.getLocations().setDefaultLocation(location);
		compoent.setModules(new ModuleListType());
		ModuleType module = createModule();
		compoent.getModules().getModule().add(module);
		compoent.setMenuItems(new MenuItemListType());
		GroupMenuItemType menu = new GroupMenuItemType();
		menu.setName("epg");
		menu.setDisplayName("EPG");
		menu.setChildren(new MenuItemListType());
		// This is the live child list of the top "epg" group, so the order of the add calls below
		// is the menu order: Program Guide group, Provider, Receiver, Rule group, Task Execution
		// Monitor, Activity Log, then Plug-in Management.
		List<MenuItemType> menuItems = menu.getChildren().getMenuGroupOrMenuItem();
		GroupMenuItemType pgGroup = new GroupMenuItemType();
		pgGroup.setName("programGuide");
		pgGroup.setDisplayName("Program Guide");
		pgGroup.setMergeRequired(false);
		pgGroup.setChildren(new MenuItemListType());
		List<MenuItemType> pgMenuItems = pgGroup.getChildren().getMenuGroupOrMenuItem();
		pgMenuItems.add(createUrlMenu("browseProgramGuide", "Browse Program Guide",
				"EPGApplication.jsp#pg.programGuide", "View"));
		pgMenuItems.add(createUrlMenu("editablePGFieldsSetting", "PG Field Settings",
				"EPGApplication.jsp#pg.editablePgFieldsSetting", "View"));
		// The Program Guide group is added only after its two children, but it is added by
		// reference, so later changes to pgMenuItems would still show.
		menuItems.add(pgGroup);
		menuItems.add(createUrlMenu("provider", "EPG Provider", "EPGApplication.jsp#provider", "View"));
		menuItems.add(createUrlMenu("receiver", "EPG Receiver", "EPGApplication.jsp#receiver", "View"));
		GroupMenuItemType ruleGroup = new GroupMenuItemType();
		ruleGroup.setName("rule");
		ruleGroup.setDisplayName("Rule");
		ruleGroup.setMergeRequired(false);
		ruleGroup.setChildren(new MenuItemListType());
		List<MenuItemType> ruleMenuItems = ruleGroup.getChildren().getMenuGroupOrMenuItem();
		ruleMenuItems.add(createUrlMenu("normalization", "Normalization", "EPGApplication.jsp#rule.normalization",
				"View"));
		ruleMenuItems.add(createUrlMenu("validation", "Validation", "EPGApplication.jsp#rule.validation", "View"));
		ruleMenuItems.add(createUrlMenu("customfield", "Customized Field Settings",
				"EPGApplication.jsp#rule.customfield", "View"));
		menuItems.add(ruleGroup);
		menuItems.add(createUrlMenu("jobManagement", "Task Execution Monitor", "EPGApplication.jsp#jobManagement",
				"View"));
		menuItems.add(createUrlMenu("activityLog", "EPG Activity Log", "EPGApplication.jsp#activityLog", "View"));
		menuItems.add(createUrlMenu("pluginManagement", "EPG Plug-in Management",
				"EPGApplication.jsp#pluginManagement", "View"));
		// Only the single "epg" group sits at the top level; every other item is nested beneath
		// it.
		compoent.getMenuItems().getMenuGroupOrMenuItem().add(menu);

		// Returns HTTP 200 with the JAXB-annotated component as the entity and application/xml as
		// the media type, leaving serialization to the JAX-RS runtime.
		return Response.ok(compoent, "application/xml").build();
	}

	/**
	 * The location value is just the servlet context path, with no scheme, host or port.
	 */
	private LocationType buildLocation(HttpServletRequest request, UriInfo uriInfo) {
		LocationType location = new LocationType();
		String path = request.getContextPath();
		location.setValue(path);
		return location;
	}

	/**
	 * Each entry gets its own new authorization list holding exactly one permission, tied to
	 * MODULE_NAME and to the given permission name; every call in this class passes "View".
	 */
	private MenuItemType createUrlMenu(String name, String displayName, String url, String permission) {
		URLMenuItemType menu = new URLMenuItemType();
		menu.setName(name);
		menu.setDisplayName(displayName);
		URLType u = new URLType();
		u.setPath(url);
		menu.setUrl(u);
		menu.setAuthorization(new AuthorizationDataListType());
		AuthorizationDataType auth = new AuthorizationDataType();
		auth.setModuleName(MODULE_NAME);
		auth.setPermissionName(permission);
		menu.getAuthorization().getPermission().add(auth);
		return menu;
	}

	/**
	 * Declares ten permissions in a fixed order. The first argument of each call becomes the
	 * permission name that authorizations match on, so those strings must stay exactly as written;
	 * the second is display text only.
	 */
	private ModuleType createModule() {
		ModuleType module = new ModuleType();
		module.setName(MODULE_NAME);
		module.setDisplayName(MODULE_DISPLAY_NAME);
		module.setPermissions(new PermissionListType());
		module.getPermissions().getPermission().add(createPermission("View", "View"));
		module.getPermissions().getPermission().add(createPermission("Create", "Create"));
		module.getPermissions().getPermission().add(createPermission("Modify", "Modify"));
		module.getPermissions().getPermission().add(createPermission("Delete", "Delete"));

		module.getPermissions().getPermission().add(createPermission("Plugin", "Plug-in Management"));
		module.getPermissions().getPermission().add(createPermission("CreatTask", "Create Task"));
		module.getPermissions().getPermission().add(createPermission("ModifyTask", "Modify Task"));
		module.getPermissions().getPermission().add(createPermission("DeleteTask", "Delete Task"));
		module.getPermissions().getPermission().add(createPermission("ExecuteTask", "Execute Task"));
		module.getPermissions().getPermission()
				.add(createPermission("ConfigurePorgramGuide", "Configure Program Guide"));
		return module;
	}

	/**
	 * value becomes the permission's name and name becomes its display name, so the parameter
	 * names are the reverse of the fields they fill.
	 */
	private PermissionType createPermission(String value, String name) {
		PermissionType permission = new PermissionType();
		permission.setName(value);
		permission.setDisplayName(name);
		return permission;
	}
}
