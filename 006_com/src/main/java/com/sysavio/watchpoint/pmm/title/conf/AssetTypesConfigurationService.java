/*
 * A stateless service with no behaviour of its own: newInstance is the only way to make one, start
 * and stop do nothing, and its name is the interface's fully qualified name.
 */
package com.sysavio.watchpoint.pmm.title.conf;

/**
 * The title asset types' configuration service; made through {@link #newInstance()}.
 */
public final class AssetTypesConfigurationService implements IAssetTypesConfigurationService {

    private AssetTypesConfigurationService() {
    }

    public static AssetTypesConfigurationService newInstance() {
        return new AssetTypesConfigurationService();
    }

    public String getServiceName() {
        return IAssetTypesConfigurationService.class.getName();
    }

    public void start() {
    }

    public void stop() {
    }
}
