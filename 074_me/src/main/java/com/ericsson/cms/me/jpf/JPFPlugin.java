package com.ericsson.cms.me.jpf;

import java.util.Map;
import java.util.Set;

/**
 * A metadata enhancement plug-in found on the JPF extension point: its name, the IMEPlugin class
 * (loaded by the plug-in's class loader), its parameters, the profile parameters it supports and
 * the folder of its mapping resources.
 */
public class JPFPlugin {

    private final String name;
    private final Class<?> mePluginClass;
    private final Map<String, String> pluginParams;
    private final Set<String> profileParams;
    private final String resourcePath;

    public JPFPlugin(String name, Class<?> mePluginClass, Map<String, String> pluginParams, Set<String> profileParams,
        String resourcePath) {
        this.name = name;
        this.mePluginClass = mePluginClass;
        this.pluginParams = pluginParams;
        this.profileParams = profileParams;
        this.resourcePath = resourcePath;
    }

    public String getName() {
        return name;
    }

    public Class<?> getMePluginClass() {
        return mePluginClass;
    }

    public Map<String, String> getPluginParams() {
        return pluginParams;
    }

    public Set<String> getProfileParams() {
        return profileParams;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    @Override
    public String toString() {
        return "JPFPlugin [name=" + name + ", class=" + mePluginClass + ", resourcePath=" + resourcePath + "]";
    }
}
