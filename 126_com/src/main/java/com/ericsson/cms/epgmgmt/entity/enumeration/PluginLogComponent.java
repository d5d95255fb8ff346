/*
 * Names the components a plugin log entry belongs to, as plain constants without labels.
 */
package com.ericsson.cms.epgmgmt.entity.enumeration;

public enum PluginLogComponent
{
    PLUGIN_FRAMEWORK,

    PLUGIN,

    UI,

    WORKFLOW,

    INGEST,

    MERGE,

    EXPORT_TO_STG,

    EXPORT_TO_XML,

    VALIDATION_RULES,

    NORMALIZATION_RULES,

    SYSTEM
}
