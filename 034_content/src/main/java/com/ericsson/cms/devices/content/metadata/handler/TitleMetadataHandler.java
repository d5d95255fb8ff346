package com.ericsson.cms.devices.content.metadata.handler;

import com.ericsson.cms.devices.content.metadata.handler.configs.HandlerConfigs;
import com.sysavio.watchpoint.pmm.entities.Title;

/**
 * A generic abstract handler to modify title metadata
 * 
 */
public abstract class TitleMetadataHandler {
    /**
     * configuration objects
     */
    private HandlerConfigs configs;

	/**
     * get handler configuration from /opt/sysavio/cms/workflow/preferences/configs/metadata-handler-config.xml
     * @return get handler configuration objects
     */
    public HandlerConfigs getConfigs(){
        return configs;
    }
    
    /**
     * set handler configuration objects
     */
    public void setConfigs(HandlerConfigs configs){
        this.configs = configs;
    }
    

	/**
     * get handler configuration by name from /opt/sysavio/cms/workflow/preferences/configs/metadata-handler-config.xml
     * @return get handler configuration object for name
     */
    public String getConfig(String name){
        // Throws NullPointerException if called before setConfigs, which MetadataHandlerBuilder
        // always calls right after instantiation.
        return configs.getConfig(name);
    }
    
    /**
     * process metadata and make update, for example "Title.setSortName(...)"
     * 
     */
    public abstract void processTitleMetadata(Title title);   
}
