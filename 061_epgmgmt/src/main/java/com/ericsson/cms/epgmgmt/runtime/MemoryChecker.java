/*
 * Reports whether the JVM heap still has at least a configured amount of room, measured in
 * gigabytes. The configuration service is injected by Spring and is read on each call to
 * enoughMemory.
 */
package com.ericsson.cms.epgmgmt.runtime;

import com.sysavio.neptune.configuration.service.IConfigurationService;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Memory Checker to meaure current heap size
 */
public class MemoryChecker {
    public static final String SETTING_MINIMUM_FREE_MEMORY = "minimum.free.memory";
    private static final double BYTES_OF_GIGABYTE = Math.pow(2, 30);
    private IConfigurationService configurationService;

    /**
     *
     * @return true if there is enough free heap memory
     */
    public boolean enoughMemory() {
        try {
            // The setting is compared directly with the gigabyte figure. A missing or non-numeric
            // value, or a service that was never set, throws an exception, and the method then
            // falls through to true.
            long neededMemory = Long.parseLong((String) configurationService.getProperties(
                    "com.ericsson.cms.epgmgmt.configuration").get(SETTING_MINIMUM_FREE_MEMORY));
            return getAvailableMemory() >= neededMemory;
        } catch (Exception e) {
            return true;
        }
    }

    public double getAvailableMemory() {
        // Heap not yet claimed (max minus total) plus the free space inside the claimed heap. For
        // example, max 4 GiB, total 2 GiB and free 0.5 GiB give 2.5.
        return (Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory() + Runtime.getRuntime()
                .freeMemory()) / BYTES_OF_GIGABYTE;
    }

    @Autowired
    public void setConfigurationService(IConfigurationService configurationService) {
        this.configurationService = configurationService;
    }
}
