package com.sysavio.metadatamanager;

/**
 * Starts the JPF plug-in manager of the metadata (content) plug-ins: the same start as the
 * metadata enhancement plug-in manager's JPFActivator, under the name the title and site
 * services use.
 */
public class JPFActivator extends com.ericsson.cms.me.util.JPFActivator {
}
