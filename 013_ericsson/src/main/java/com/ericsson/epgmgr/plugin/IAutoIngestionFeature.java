/*
 * Standalone contract for analysing missing data, with the same signature as
 * IEPGManagerProvider.analyseMissingData.
 */
package com.ericsson.epgmgr.plugin;

import java.util.List;

public interface IAutoIngestionFeature {
	public PluginAnalyseDataResult analyseMissingData(
			IEPGTaskJobInfoManager iEPGTaskJobInfoManager, List<PluginProperty> endpointSettingProperties, EndpointInfo endpointInfo);
}
