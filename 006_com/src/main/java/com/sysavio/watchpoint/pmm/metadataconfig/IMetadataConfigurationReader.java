package com.sysavio.watchpoint.pmm.metadataconfig;

import com.sysavio.workflow.core.service.Service;

/**
 * The title services' reader of the metadata configuration (ratings, genres, studios ...), which
 * TitleActivator registers beside the configurator.
 */
public interface IMetadataConfigurationReader extends Service {
}
