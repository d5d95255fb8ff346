/*
 * Exposes plugin lookup as a stateless EJB with local and remote views, handing every call to a
 * MEPluginManagerCore it owns. The core is built and started in the constructor, so each bean
 * instance scans the plugin folder when the container creates it, and the getters then read the
 * plugins that scan loaded.
 */
package com.ericsson.cms.me.pluginmanager;

import com.ericsson.cms.me.exception.MetadataEnhancementException;
import com.ericsson.cms.me.jpf.JPFPlugin;
import com.ericsson.cms.me.service.Fields;
import com.ericsson.cms.me.service.IMEPlugin;
import com.ericsson.cms.me.service.IMEPluginManager;
import com.ericsson.cms.me.service.IMEPluginManagerLocal;
import com.ericsson.cms.me.service.IMEPluginManagerRemote;

import java.util.HashMap;
import java.util.Set;

import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;

@Remote (IMEPluginManagerRemote.class)
@Local (IMEPluginManagerLocal.class)
@Stateless
@TransactionAttribute
public class MEPluginManager implements IMEPluginManager {

    private MEPluginManagerCore core;

    // A start failure propagates out of the constructor, so the container cannot create this
    // instance.
    public MEPluginManager() throws MetadataEnhancementException{
        this.core = new MEPluginManagerCore();
        this.start();
    }
    
    public void start() throws MetadataEnhancementException {
    	core.start();
    }

    public Set<JPFPlugin> getJPFPlugins() {
        return core.getJPFPlugins();
    }

    @Override
    public IMEPlugin getMEPlugin(String pluginName) throws MetadataEnhancementException {
        return core.getMEPlugin(pluginName);
    }

    @Override
    public HashMap<String, Set<Fields>> getECMFFieldMappings(String pluginName) throws MetadataEnhancementException {
        return core.getECMFFieldMappings(pluginName);
    }

}
