/*
 * Poll strategy for ingest jobs that adds two behaviours on top of the shared job-failure
 * handling. Before each poll, it resolves the file endpoint's include pattern as a Camel Simple
 * expression, so the pattern can hold dynamic parts. After a poll that picked up no files, it
 * fails the job with ERR_NO_FILES, flags Lack_File in the job context, records the retrieve-file
 * step as errored and ends the job.
 */
package com.ericsson.cms.epgmgmt.camel.routepolicy;

import com.ericsson.cms.epgmgmt.email.MessageEntry;
import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.service.ActivityLogger;

import org.apache.camel.Consumer;
import org.apache.camel.Endpoint;
import org.apache.camel.Exchange;
import org.apache.camel.Expression;
import org.apache.camel.builder.ExpressionBuilder;
import org.apache.camel.component.file.GenericFileEndpoint;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class IngestJobPollStrategy extends CustomPollingConsumerPollStrategy {

    private static final Logger LOGGER = Logger
            .getLogger(IngestJobPollStrategy.class);
    /**
     * Name of the job step that is recorded as started and errored when a poll finds nothing. It
     * is set through setRetreiveFileStepName.
     */
    private String retrieveFileStepName;

    public IngestJobPollStrategy(Job job) {
        super(job);
    }

    @Override
    public boolean begin(Consumer consumer, Endpoint endpoint) {
        // The parent's setup runs first and wires the FTP task and the exception handler. If it
        // refuses the poll, the pattern rewrite is skipped.
        if (!super.begin(consumer, endpoint)) {
            return false;
        }
        if (endpoint instanceof GenericFileEndpoint) {
            String includePattern = ((GenericFileEndpoint<?>) endpoint)
                    .getInclude();
            if (!StringUtils.isBlank(includePattern)) {
                // This exchange exists only so the expression has something to evaluate against;
                // it is not sent anywhere.
                Exchange dummy = endpoint.createExchange();
                Expression expression = ExpressionBuilder
                        .simpleExpression(includePattern);
                String newIncludePattern = expression.evaluate(dummy,
                        String.class);
                // The evaluated string replaces the endpoint's include setting, so this poll
                // filters files with the resolved pattern.
                LOGGER.trace(" Changing include pattern to " + newIncludePattern
                        + " from " + includePattern);
                ((GenericFileEndpoint<?>) endpoint)
                        .setInclude(newIncludePattern);
            }
        }
        return true;
    }

    @Override
    public void commit(Consumer consumer, Endpoint endpoint, int polledMessages) {
        super.commit(consumer, endpoint, polledMessages);
        // A count of zero means the poll matched no files; any positive count leaves the job
        // running.
        if (polledMessages == 0) {
            try {
                Partner partner = getJob().getTask().getPartner();
                String infoStr = String
                        .format("No files found for ingest task[id=%d,name=%s]."
                                + "The current ingestion is canceled.", getJob()
                                .getTask().getId(), getJob().getTask().getName(),
                                partner.getId(), partner.getPartnerType().toString());
                // The activity log entry names the Provider partner type rather than the partner's
                // own type.
                ActivityLogger.getInstance().log(
                        PluginLogSeverity.WARNING, PluginLogComponent.WORKFLOW,
                        infoStr, partner.getId(), PartnerTypeEnum.Provider.toString());
                LOGGER.warn(infoStr);
                getJob().getMessages().add(
                        new MessageEntry(EmailAlertLevelEnum.WARNING, "",
                                infoStr, PluginLogComponent.WORKFLOW));
                this.stopConsumer(consumer);
                getJob().getJobEntity().setErrorMessage("ERR_NO_FILES");
                getJob().setStatus(JobStatusEnum.FAILDED);
                getJob().getContext().put("Lack_File", Boolean.TRUE);
                // The step is started and errored at once so the job's step history shows where
                // the run stopped.
                getJob().stepStart(retrieveFileStepName);
                getJob().stepError(infoStr);
            } finally {
                // endJob sits in finally so the job is handed back even if building the warning or
                // updating the job throws.
                getJobExecutor().endJob(getJob());
            }
        }

    }

    public void setRetreiveFileStepName(String retrieveFileStepName) {
        this.retrieveFileStepName = retrieveFileStepName;
    }

}
