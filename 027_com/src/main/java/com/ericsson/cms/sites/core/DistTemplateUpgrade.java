/*
 * Runs at service start, after the activator service named in @Depends. It reads the distribution
 * template configurations from DistributionManager and creates a distribution annotation for each
 * template's name and associated resource group. It then deletes the configuration file.
 */
package com.ericsson.cms.sites.core;

import com.ericsson.cms.sites.distribution.DistributionManager;
import com.ericsson.cms.sites.distribution.jaxb.DistributionTemplates;
import com.ericsson.cms.sites.distribution.upgrade.TemplateUpgradeDBManager;

import java.util.List;

import org.apache.log4j.Logger;
import org.jboss.ejb3.annotation.Depends;
import org.jboss.ejb3.annotation.Service;

@Service(objectName = IDistTemplateUpgrade.OBJECT_NAME)
@Depends("ContentManagement:service=com.sysavio.cms.contentmgmt.activation.IServiceActivator")
public class DistTemplateUpgrade implements IDistTemplateUpgrade
{
	//*************************
	//*** Private Attributes ***
	//*************************
	private static final Logger logger = Logger.getLogger(DistTemplateUpgrade.class);

	//*************************
	//*** Public Methods ***
	//*************************
	@Override
	public void start()
	{
		logger.info("Starting distribution template upgrade process");
		DistributionManager manager = DistributionManager.getInstance();
		List<DistributionTemplates.DistributionTemplate> templateList = manager.readTemplateConfigurations();
		if (templateList != null)
		{
			for (DistributionTemplates.DistributionTemplate templateInfo : templateList)
			{
				String templateName = templateInfo.getTemplateName();
				String groupName = templateInfo.getAssociatedResourceGroupName();
				// A new database manager is created for every template, so no state carries over
				// from one annotation to the next.
				TemplateUpgradeDBManager dbManager = new TemplateUpgradeDBManager();
				dbManager.createDistirbutionAnnotation(templateName, groupName);
			}
		}
		// Runs whether or not the configuration list was null, so the file is removed even when no
		// annotations were created.
		manager.deleteConfigFile();
	}

	/**
	 * Nothing is undone on stop; the upgrade work happens entirely in start.
	 */
	@Override
	public void stop()
	{
	}
}
