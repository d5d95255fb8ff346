package com.sysavio.watchpoint.pmm.metadataconfig;

/**
 * Registered under the reader's interface name; the configuration itself is read through
 * {@link IMetadataConfigurator}.
 */
public class MetadataConfigurationReaderImpl implements IMetadataConfigurationReader {

    public String getServiceName() {
        return IMetadataConfigurationReader.class.getName();
    }

    public void start() {
    }

    public void stop() {
    }
}
