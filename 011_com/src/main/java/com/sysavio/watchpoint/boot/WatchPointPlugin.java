package com.sysavio.watchpoint.boot;

import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;

import org.java.plugin.boot.Application;
import org.java.plugin.boot.ApplicationPlugin;
import org.java.plugin.util.ExtendedProperties;

/**
 * JPF application plugin that registers itself in the WatchPoint
 * ServiceRegistry, so that the plugin manager can be looked up from it.
 */
public final class WatchPointPlugin extends ApplicationPlugin implements Application, Service {
    
    protected void doStart() throws Exception 
    {
    }

    protected void doStop() throws Exception 
    {
    }

    /** Returns the name under which this plugin is registered as a service.
     */
    public String getServiceName()
    {
        return "WatchPointPlugin";
    }

    /** Registers this plugin as a service and returns it as the application.
     */
    protected Application initApplication(final ExtendedProperties config, final String[] args) throws Exception 
    {
        // Registration happens when JPF creates the application, so it is in the registry once
        // Boot.boot returns; the adaptor activator relies on the name WatchPointPlugin.
        ServiceRegistry.getDefault().register(getServiceName(), this);
        return this;
    }

    /* (non-Javadoc)
     * @see org.java.plugin.boot.Application#startApplication()
     */
    public void startApplication() throws Exception
    {
    }

    // Empty service implementation
    public void start()
    {
    }
    public void stop()
    {
    }
}
