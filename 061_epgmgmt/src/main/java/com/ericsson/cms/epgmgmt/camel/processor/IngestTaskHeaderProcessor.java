/*
 * Stamps each incoming Camel message with the route type, partner id, task id, an ETV flag and the
 * plugin capability headers for one ingest task, so later steps can act on them. The constructor
 * keeps the task and fetches the metadata manager bean from the application context. process then
 * resolves the task's EPG format, loads the provider plugin from the jar that format names, and
 * asks the plugin manager for the validate, validation-rule, normalization-rule and merge values.
 * If the format or plugin cannot be obtained, loadPluginError marks the job as failed before the
 * exception propagates.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.RouteTypeEnum;
import com.ericsson.cms.epgmgmt.entitymanager.EPGMetadataManager;
import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.lifecycle.ApplicationContextUtil;
import com.ericsson.cms.epgmgmt.plugin.EPGPluginManager;
import com.ericsson.cms.epgmgmt.plugin.PluginFactory;
import com.ericsson.cms.epgmgmt.service.IEPGMetadataManager;
import com.ericsson.epgmgr.plugin.EPGPluginException;
import com.ericsson.epgmgr.plugin.IEPGManagerProvider;
import com.ericsson.epgmgr.plugin.PluginAttribute;

import java.io.File;

import org.apache.camel.Exchange;
import org.apache.camel.Message;
import org.apache.camel.Processor;

/**
 * <pre>
 *  SSCMS EPG Management Subsystem.
 *  
 * Sets the route, partner, task and plugin headers for an ingest task
 * 
 * </pre>
 */
public class IngestTaskHeaderProcessor implements Processor {
	/**
	 * Fixed at construction, so every exchange this instance processes gets the headers of this
	 * same task.
	 */
	private final Task task;
	private IEPGMetadataManager metadataManager;

	public IngestTaskHeaderProcessor(final Task task) {
		super();
		this.task = task;
		// The lookup runs in the constructor, so the application context must already be available
		// when the processor is built.
		metadataManager = ApplicationContextUtil.getBean("epgMetadataManager", EPGMetadataManager.class);
	}

	@Override
	public void process(final Exchange exchange) throws Exception {
		final Message inmsg = exchange.getIn();
		inmsg.setHeader("ROUTE_TYPE", RouteTypeEnum.PROVIDER);
		inmsg.setHeader("PARTNER_ID", task.getPartner().getId());
		inmsg.setHeader("TASK_ID", task.getId());

		// A null format means no plugin jar is known; the job is marked failed first, then the
		// exception stops processing before any plugin header is set.
		final EpgFormat epgFormat = metadataManager.getEpgFormat(task);
		if (null == epgFormat) {
			loadPluginError(exchange, epgFormat);
			throw new EPGPluginException("Loading plug-in failed.");
		}
		boolean isETV = (null == epgFormat || epgFormat.isETV());
		inmsg.setHeader("IS_ETV", isETV);
		try {
			// The plugin is loaded from the file named by the format's jar name; a null result is
			// treated as a load failure and handled by the catch below.
			final IEPGManagerProvider providerPlugin = PluginFactory.getProviderPlugin(new File(epgFormat.getJarName()));
			if (null == providerPlugin) {
				throw new EPGPluginException("Loading plug-in failed.");
			}
			// Header names come from the PluginAttribute constants, so later steps read them by
			// the same keys.
			inmsg.setHeader(PluginAttribute.VALIDATE.toString(), EPGPluginManager.validateForPlugin(providerPlugin));
			inmsg.setHeader(PluginAttribute.VALIDATIONRULE.toString(),
					EPGPluginManager.validationRuleForPlugin(providerPlugin));
			inmsg.setHeader(PluginAttribute.NORMALIZATIONRULE.toString(),
					EPGPluginManager.nomalizationRuleForPlugin(providerPlugin));
			inmsg.setHeader(PluginAttribute.MERGE.toString(), EPGPluginManager.mergeForPlugin(providerPlugin));
		} catch (Exception ex) {
			loadPluginError(exchange, epgFormat);

			throw ex;
		}
	}

	/**
	 * Expects the exchange to carry a Job under EXCHANGE_JOB_PROPERTY; records the same failure
	 * text as the step error, the job status and the job entity's error message.
	 */
	private void loadPluginError (Exchange exchange,EpgFormat epgFormat) {
		final Job job = exchange.getProperty("EXCHANGE_JOB_PROPERTY", Job.class);
		job.stepError("Loading plug-in failed.");
		job.setStatus(JobStatusEnum.FAILDED);
		job.getJobEntity().setErrorMessage("Loading plug-in failed.");
	}
}
