package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.workflow.core.service.Service;

/**
 * The configuration of the title asset types, a title service TitleActivator registers.
 */
public interface IAssetTypesConfigurationService extends Service {
}
