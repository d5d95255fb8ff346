/*
 * Builds handler or dispatcher workflow configurations for tests: a create call makes the object,
 * addParameter fills it, and the matching build method returns it cast to the requested interface.
 */
package com.ericsson.cms.devices.test.common.builder;

import com.sysavio.workflow.adaptor.conf.DispatcherConfigurationImpl;
import com.sysavio.workflow.adaptor.conf.HandlerConfigurationImpl;
import com.sysavio.workflow.adaptor.conf.IConfiguration;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.adaptor.conf.IHandlerConfiguration;

public class ConfigurationBuilder {

    private IConfiguration config;
    
    public ConfigurationBuilder createHandlerConfiguration() {
        // The no-argument starters use the uid "mockUid" and the class loader that loaded this
        // builder.
        config = new HandlerConfigurationImpl("mockUid", this.getClass().getClassLoader());
        return this;
    }
    
    public ConfigurationBuilder createHandlerConfiguration(String uid, ClassLoader classLoader) {
        config = new HandlerConfigurationImpl(uid, classLoader);
        return this;
    }
    
    public ConfigurationBuilder createDispatcherConfiguration() {
        config = new DispatcherConfigurationImpl("mockUid", this.getClass().getClassLoader());
        return this;
    }
    
    public ConfigurationBuilder createDispatcherConfiguration(String uid, ClassLoader classLoader) {
        config = new DispatcherConfigurationImpl(uid, classLoader);
        return this;
    }
    
    public ConfigurationBuilder addParameter(String key, String value) {
        // Needs a create call first, since config is null until then.
        config.addParameter(key, value);
        return this;
    }
    
    public IHandlerConfiguration buildHandlerConfiguration() {
        // The cast throws ClassCastException when the object made by the create call does not
        // implement this interface.
        return (IHandlerConfiguration) config;
    }
    
    public IDispatcherConfiguration buildDispatcherConfiguration() {
        return (IDispatcherConfiguration) config;
    }
}
