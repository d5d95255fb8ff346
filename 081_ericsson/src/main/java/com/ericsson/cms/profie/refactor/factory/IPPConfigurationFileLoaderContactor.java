/*
 * Write-side contract for configuration file loading: it adds, removes or clears cached
 * PPConfigurationFile entries and reads them back grouped by ConfigureFileCategory.
 */
package com.ericsson.cms.profie.refactor.factory;

import com.ericsson.cms.profie.refactor.file.ConfigureFileCategory;
import com.ericsson.cms.profie.refactor.file.PPConfigurationFile;

import java.util.Set;

public interface IPPConfigurationFileLoaderContactor  {
	public void addPPConfFile(PPConfigurationFile confFiles);
	
	public void deletePPConfFile(PPConfigurationFile confFiles);
	
	public void deleteAllPPConfFiles(ConfigureFileCategory category);
	
	public Set<PPConfigurationFile> getPPConfFileByCategory(ConfigureFileCategory category);
}
