package com.ericsson.neptune.clustermgmt.service;

import java.nio.file.Paths;

/**
 * Provide reusable constants for cluster.
 */
public interface ClusterConstant
{  
    /** JVM argument that points to the installation folder. */
    String INSTALL_FOLDER_PROPERTY = "com.sysavio.cms.product.dir";
    /** Path to the properties file including file name - relative to install folder. */
    String PROPERTIES_FILE = "conf/neptune/cluster.properties";
    /** Absolute path to the clusterconfig file. */
    String CLUSTER_CONFIG_PATH = Paths.get(System.getProperty(INSTALL_FOLDER_PROPERTY), PROPERTIES_FILE).toString();
}
