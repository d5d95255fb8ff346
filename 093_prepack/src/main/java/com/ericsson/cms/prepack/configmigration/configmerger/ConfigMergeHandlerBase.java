package com.ericsson.cms.prepack.configmigration.configmerger;

/**
 * The Class ConfigMergeHandlerBase.
 * 
 */
public abstract class ConfigMergeHandlerBase implements IConfigMergeHandler {
}
