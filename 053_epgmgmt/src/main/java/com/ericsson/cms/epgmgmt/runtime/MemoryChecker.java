package com.ericsson.cms.epgmgmt.runtime;

import com.ericsson.cms.epgmgmt.config.IConfigurationService;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class MemoryChecker {

    private static Logger logger = LoggerFactory.getLogger(MemoryChecker.class);

    public static final String SETTING_MINIMUM_FREE_MEMORY = "minimum.free.memory";

    private static final double BYTES_OF_GIGABYTE = 1024 * 1024 * 1024;

    private IConfigurationService configurationService;

    /**
     * The threshold is read as whole gigabytes and compared with the fractional gigabytes
     * available. Any failure in reading or measuring is logged and reported as enough memory, so
     * checks never block on errors.
     */
    public boolean enoughMemory() {
        try {
            int memoryThreshold = configurationService.getInt(SETTING_MINIMUM_FREE_MEMORY, true);
            logger.info("configured memory threshold is {} GB", memoryThreshold);
            return getAvailableMemory() >= memoryThreshold;
        }
        catch (Exception e) {
            logger.error("Error happened in memory check. ", e);
            return true;
        }

    }

    /**
     * Returns the amount of JVM heap memory still available, in gigabytes.
     */
    public double getAvailableMemory() {
        // max heap minus allocated heap plus free part of allocated heap
        return (Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory() + Runtime
                .getRuntime().freeMemory()) / BYTES_OF_GIGABYTE;
    }

    /**
     * Retrieves the available JVM memory formated.
     * 
     * @return Formated available memory value in gigabytes.
     */
    public String getFormatedAvailableMemory() {
        double m = getAvailableMemory();

        // Localized number format.
        NumberFormat nf = NumberFormat.getNumberInstance();
        // Specialize format for number formatting.
        DecimalFormat df = (DecimalFormat) nf;
        // Pattern to apply.
        df.applyPattern("###.##");

        return df.format(m);
    }

    @Autowired
    public void setConfigurationService(IConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

}
