/*
 * Runs once when the singleton bean starts, after the content-management service activator. It
 * reads the distribution template configurations from DistributionManager and, for each template,
 * records its name and associated resource group in the database through a fresh
 * TemplateUpgradeDBManager. It then deletes the configuration file.
 */
package com.ericsson.cms.sites.core;

import com.ericsson.cms.sites.distribution.DistributionManager;
import com.ericsson.cms.sites.distribution.jaxb.DistributionTemplates;
import com.ericsson.cms.sites.distribution.upgrade.TemplateUpgradeDBManager;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.DependsOn;
import javax.ejb.Singleton;

import org.apache.log4j.Logger;

@Singleton(name = "Sites:service=com.ericsson.cms.sites.IDistTemplateUpgrade")
@DependsOn("ContentManagement:service=com.sysavio.cms.contentmgmt.activation.IServiceActivator")
public class DistTemplateUpgrade implements IDistTemplateUpgrade
{
	private static final Logger logger = Logger.getLogger(DistTemplateUpgrade.class);
	
	@PostConstruct
	public void start()
	{
		logger.info("Starting distribution template upgrade process");
		DistributionManager manager = DistributionManager.getInstance();
		List<DistributionTemplates.DistributionTemplate> templateList = manager.readTemplateConfigurations();
		if(templateList != null)
		{
			for(DistributionTemplates.DistributionTemplate templateInfo:templateList)
		    {
		    	String templateName = templateInfo.getTemplateName();
		    	String groupName = templateInfo.getAssociatedResourceGroupName();
		    	TemplateUpgradeDBManager dbManager = new TemplateUpgradeDBManager();
		    	dbManager.createDistirbutionAnnotation(templateName,groupName);
		    }
		}
		// The delete runs even when no templates were read, so the config file is removed whether
		// or not any annotation was written.
		manager.deleteConfigFile();
	}
	@PreDestroy
	public void stop()
	{
		
	}
}
