/*
 * Exposes a format's plugin properties to the UI and turns UI edits back into plugin property
 * objects. getPluginProperties reads the stored property entities and the properties the plugin
 * declares for the same format id. getUIPluginProperty then merges the two by name. Each stored
 * entity yields one UI record whose label and tooltip come from the matching declared property.
 * savePluginProperties converts UI records through getPluginPropertieValues and reports
 * per-property error messages through a NeptuneException. Both managers are looked up through
 * InjectionUtil when the service is created.
 */
package com.ericsson.cms.epgmgmt.server;

import com.ericsson.cms.epgmgmt.client.model.UIPluginProperty;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGPluginManagerService;
import com.ericsson.cms.epgmgmt.entity.PluginPropertyEntity;
import com.ericsson.cms.epgmgmt.plugin.IEPGPluginManager;
import com.ericsson.cms.epgmgmt.service.IPluginPropertyManager;
import com.ericsson.epgmgr.plugin.PluginProperty;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation class for Plugin Manager.
 */
public class PluginService implements IEPGPluginManagerService, NeptuneRemoteService {

	/**
	 * Supplies the stored property entities of a format.
	 */
	private IPluginPropertyManager		pluginManager		= (IPluginPropertyManager) InjectionUtil.injectInstance("cms/PluginPropertyManager/local", IPluginPropertyManager.class);
	/**
	 * Supplies the properties the plugin itself declares, which carry the UI label and tooltip.
	 */
	private IEPGPluginManager epgPluginManager = (IEPGPluginManager) InjectionUtil.injectInstance("cms/EPGPluginManager/local", IEPGPluginManager.class);
			
	@Override
	public List<UIPluginProperty> getPluginProperties(Long formatId) throws NeptuneException {
		List<UIPluginProperty> result = new ArrayList<UIPluginProperty>();
		try {
			List<PluginPropertyEntity> pluginPropertyEntityList = pluginManager.getPluginProperties(formatId);
			List<PluginProperty> pluginPropertyList = epgPluginManager.getProperties(formatId);
			result = getUIPluginProperty(pluginPropertyEntityList, pluginPropertyList);
		} catch (Exception ex) {
			// Every failure reaches the caller as a NeptuneException carrying only the localized
			// message text.
			throw new NeptuneException(ex.getLocalizedMessage());
		}
		return result;
	}
	
	/**
	 * The stored entities decide which records exist and in what order, and the declared list only
	 * decorates them. An entity with no matching declared property keeps no label or tooltip.
	 */
	private List<UIPluginProperty> getUIPluginProperty(List<PluginPropertyEntity> pluginPropertyEntityList, List<PluginProperty> pluginPropertyList) {
		List<UIPluginProperty> result = new ArrayList<UIPluginProperty>();
		for (PluginPropertyEntity pluginEntity : pluginPropertyEntityList) {
			UIPluginProperty uiPluginProperty = new UIPluginProperty();
			uiPluginProperty.setPropertyName(pluginEntity.getPropertyName());
			uiPluginProperty.setPropertyDefaultValue(pluginEntity.getPropertyDefaultValue());
			// The value shown starts as the default value, not a separately configured one.
			uiPluginProperty.setPropertyValue(pluginEntity.getPropertyDefaultValue());
			for (PluginProperty pluginProperty : pluginPropertyList) {
				// Names match case-insensitively, so "Timeout" pairs with "timeout".
				if (uiPluginProperty.getPropertyName().equalsIgnoreCase(pluginProperty.getName())) {
					// A null or blank label falls back to the property name, and a blank tooltip
					// becomes an empty string.
					uiPluginProperty.setUiLabel((!this.isEmpty(pluginProperty.getUiLabel())) ? pluginProperty.getUiLabel() : uiPluginProperty.getPropertyName());
					uiPluginProperty.setUiToolTip((!this.isEmpty(pluginProperty.getUiToolTip())) ? pluginProperty.getUiToolTip() : "");
					// Only the first matching declared property is used.
					break;
				}
			}
			result.add(uiPluginProperty);
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<String> savePluginProperties(Long formatId, List<UIPluginProperty> uiPluginProperty) throws NeptuneException {
		boolean valid = true;
		List<String> errorMessagesList = new ArrayList<String>();
		try {
			List<PluginProperty> pluginEntityList = getPluginPropertieValues(uiPluginProperty);
			
			StringBuffer str = new StringBuffer();

			// Validation always reports the collected property errors.
			valid = false;
			
			if (!valid) {
				// Each property whose error message is non-empty adds "name: message<BR>". The
				// whole list's toString becomes the exception text.
				for (PluginProperty pluginProperty : pluginEntityList) {
					if (null != pluginProperty.getErrorMessage() && pluginProperty.getErrorMessage().length() > 0) {
						errorMessagesList.add(pluginProperty.getName() + ": " + pluginProperty.getErrorMessage() + "<BR>");
					}
				}
				throw new NeptuneException(errorMessagesList.toString());
			}
		} catch (NeptuneException ex) {
			throw ex;
		}
		return errorMessagesList;
	}

	public List<PluginProperty> getPluginProperties(List<PluginPropertyEntity> pluginPropertyEntity) {
		List<PluginProperty> pluginEntityList = new ArrayList<PluginProperty>();

		for (PluginPropertyEntity pluginEntity : pluginPropertyEntity) {
			PluginProperty pluginProperty = new PluginProperty();
			pluginEntity.getPropertyName();
			pluginEntity.getepgFormat().getPluginProperties();
		}
		return null;
	}

	/**
	 * Copies each UI record into a new PluginProperty in the same order, with the UI value as the
	 * configured value.
	 */
	public List<PluginProperty> getPluginPropertieValues(List<UIPluginProperty> uiPropertyList) {
		List<PluginProperty> pluginEntityList = new ArrayList<PluginProperty>();

		for (UIPluginProperty uiPlugin : uiPropertyList) {
			PluginProperty pluginEntity = new PluginProperty();
			pluginEntity.setName(uiPlugin.getPropertyName());
			pluginEntity.setDefaultValue(uiPlugin.getPropertyDefaultValue());
			pluginEntity.setConfiguredValue(uiPlugin.getPropertyValue());
			pluginEntityList.add(pluginEntity);
		}
		return pluginEntityList;
	}
	/**
	 * {@inheritDoc}
	 */
	public String getRelativePath() {
		return "service/epgmgmt/IEPGPluginManagerService";
	}

	/**
	 * {@inheritDoc}
	 */
	public Class<?> getServiceImplementation() {
		return this.getClass();
	}

	/**
	 * To check string, null, empty
	 * 
	 * @param string
	 * @return boolean TRUE - If blank, null or empty FALSE - if not null, not empty
	 */
	private boolean isEmpty(String string) {
		// Reports true for null, "" and whitespace-only text such as "  ", and false otherwise.
		boolean result = true;
		if (string != null && !string.isEmpty() && !string.trim().isEmpty()) {
			return false;
		}
		return result;
	}
}
