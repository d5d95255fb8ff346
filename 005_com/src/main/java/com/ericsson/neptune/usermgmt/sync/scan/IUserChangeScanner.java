package com.ericsson.neptune.usermgmt.sync.scan;

import com.sysavio.neptune.usermgmt.external.UserConfigurationFactory;

import java.util.List;

/**
 * Defines the method signature for scanning External user changes from data server
 * 
 * 
 */
public interface IUserChangeScanner {
    /**
     * Performs external user scanning on specific system
     * 
     * @return A collection of changed external users
     */
    List<String> scan();

    /**
     * Returns true if this scanner supports on given factory, otherwise return false
     * 
     * @param clazz
     *            Factory class which the external user belong to.
     * @return True if the scanner supports this factory, otherwise returns false
     */
    boolean isSupported(Class<? extends UserConfigurationFactory> clazz);
}
