/*
 * Serves plugin configuration to the client as a remote service: the properties stored for a
 * format id are read through the plugin property manager and converted to UIPluginProperty
 * objects, and edited properties are converted to PluginProperty objects and handed to the EPG
 * plugin manager to save. Both managers are looked up once per instance when the fields are
 * initialised. Failures reach the client as a NeptuneException carrying only a message.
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

public class PluginService implements IEPGPluginManagerService, NeptuneRemoteService {

    //====================================================================================================
    //  Field(s)
    //====================================================================================================
    private IPluginPropertyManager pluginManager = (IPluginPropertyManager) InjectionUtil.injectInstance("cms/PluginPropertyManager/local",IPluginPropertyManager.class);

    private IEPGPluginManager epgPluginManager = (IEPGPluginManager) InjectionUtil.injectInstance("cms/EPGPluginManager/local",IEPGPluginManager.class);

    @Override
    public List<UIPluginProperty> getPluginProperties(Long formatId) throws NeptuneException {
    	List<PluginPropertyEntity> pluginPropertyList=null;
    	try {
    		// Any failure of the lookup is rewrapped so only its localized message reaches the
    		// client; the original exception type and stack trace are dropped.
    		pluginPropertyList = pluginManager.getPluginProperties(formatId);
    	} catch(Exception ex) { 
    		throw new NeptuneException(ex.getLocalizedMessage());
    	}
        return getUIPluginProperty(pluginPropertyList);
    }

    /**
     * Keeps list order and carries only name, default value and current value into each UI object.
     */
    private List<UIPluginProperty> getUIPluginProperty(List<PluginPropertyEntity> pluginProperty) {
        List<UIPluginProperty> result = new ArrayList<>();
        for(PluginPropertyEntity pluginEntity : pluginProperty) {
            UIPluginProperty uiPluginProperty = new UIPluginProperty();
            uiPluginProperty.setPropertyName(pluginEntity.getPropertyName());
            uiPluginProperty.setPropertyDefaultValue(pluginEntity.getPropertyDefaultValue());
            uiPluginProperty.setPropertyValue(pluginEntity.getPropertyValue());
            result.add(uiPluginProperty);
        }
        return result;
    }

    @Override
    public List<String> savePluginProperties(Long formatId, List<UIPluginProperty> uiPluginProperty) throws NeptuneException {

        boolean valid = true;
        List<String> errorMessagesList = new ArrayList<>();
        try {
        	List<PluginProperty> pluginEntityList = getPluginProperties(uiPluginProperty);
	        StringBuffer rtnMessage = new StringBuffer();
	        // The boolean decides success; on failure the error text is read back from the same
	        // PluginProperty objects that were passed in.
	        valid=epgPluginManager.saveProperties(formatId, pluginEntityList);
	        if( !valid ) {
	            for(PluginProperty pluginProperty : pluginEntityList) {
	              if(pluginProperty.getErrorMessage() != null && pluginProperty.getErrorMessage().length() > 0) {
	            	  // Each message is name, colon, message and an HTML line break, so property
	            	  // "port" with error "not a number" yields "port: not a number<BR>", and the
	            	  // thrown text is the list's toString, "[port: not a number<BR>]".
	            	  errorMessagesList.add(pluginProperty.getName() + ": " + pluginProperty.getErrorMessage() + "<BR>" );
	              }
	            }
	            throw new NeptuneException(errorMessagesList.toString());
	        }
	        // Reached only when saving succeeded, so the returned list is always empty.
	        return errorMessagesList;
        } catch(NeptuneException ex) { 
    		// Catching NeptuneException first lets the validation failure pass unchanged;
    		// otherwise the generic handler below would rewrap it.
    		throw ex;
        } catch(Exception ex) {
    		throw new NeptuneException(ex.getLocalizedMessage());
        }
    }

    private List<PluginProperty> getPluginProperties(List<UIPluginProperty> uiPropertyList){
        List<PluginProperty> pluginEntityList = new ArrayList<>();
        for(UIPluginProperty uiPlugin : uiPropertyList) {
            PluginProperty pluginEntity = new PluginProperty();
            pluginEntity.setName(uiPlugin.getPropertyName());
            pluginEntity.setDefaultValue(uiPlugin.getPropertyDefaultValue());
            // The value edited in the UI becomes the configured value, and the default value is
            // sent back as the client supplied it.
            pluginEntity.setConfiguredValue(uiPlugin.getPropertyValue());
            pluginEntityList.add(pluginEntity);
        }
        return pluginEntityList;
    }

    public String getRelativePath() {
        return "service/epgmgmt/IEPGPluginManagerService";
    }

    public Class<?> getServiceImplementation() {
        return this.getClass();
    }
}
