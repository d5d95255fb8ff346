package com.ericsson.cms.epgmgmt.camel.processor;

/**
 * Export step of a publisher plug-in that exports to a folder (IS_EXPORT_TO_FOLDER): uploads the
 * folder's result files, the guide and its image files, to the task's endpoints the way the
 * distribution step delivers exported files.
 */
public class ImageUploadProcessor extends DistributionProcessor {
}
