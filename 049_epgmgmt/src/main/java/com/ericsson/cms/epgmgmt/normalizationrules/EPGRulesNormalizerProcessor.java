/*
 * Applies normalization rule groups to the task of the running job, on either the ingest
 * (provider) side or the export (receiver) side. innerProcess picks the side. The chosen path
 * loads the task, gathers the groups attached to it plus the global groups for that side, and for
 * receivers drops groups tied to other providers. It then sorts the groups and runs the rules of
 * each enabled group in order, raising job progress after each group. Plain rules become SQL run
 * on the H2 JdbcTemplate, and custom rules go to CustomRuleLoader with a property map. Every
 * message is written to the activity log, the message entries and slf4j.
 */
package com.ericsson.cms.epgmgmt.normalizationrules;

import com.ericsson.cms.epgmgmt.custom.rule.exception.CustomRuleExecutionException;
import com.ericsson.cms.epgmgmt.custom.rule.exception.CustomRuleValidationException;
import com.ericsson.cms.epgmgmt.custom.rule.param.Parameter;
import com.ericsson.cms.epgmgmt.email.MessageEntry;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.entity.rule.CustomNormalizationRule;
import com.ericsson.cms.epgmgmt.entity.rule.CustomRuleData;
import com.ericsson.cms.epgmgmt.entity.rule.NormalizationGroup;
import com.ericsson.cms.epgmgmt.entity.rule.NormalizationGroupComparator;
import com.ericsson.cms.epgmgmt.entity.rule.NormalizationRule;
import com.ericsson.cms.epgmgmt.entity.rule.Rule;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.ChangeCausingPredicate;
import com.ericsson.cms.epgmgmt.exception.NormalizationRuleException;
import com.ericsson.cms.epgmgmt.export.ExportTaskHelper;
import com.ericsson.cms.epgmgmt.job.AbstractManageableProcessor;
import com.ericsson.cms.epgmgmt.service.INormalizationGroupManager;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.service.PublishFilterSource;
import com.ericsson.cms.epgmgmt.util.MessageEntryUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.camel.Exchange;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

public class EPGRulesNormalizerProcessor extends AbstractManageableProcessor implements IEPGRulesNormalizer {

    /**
     * Format strings for the messages; each %s is filled with a task string or a group or rule
     * name. This one has package visibility, unlike the other private message constants.
     */
    static final String NO_NORMALIZATION_GROUPS_CONFIGURED_OR_ENABLED = "Applying normalization rules on %s - no normalization rule groups either configured or enabled.";

    private static final String NORMALIZATION_RULE_APPLY_FAILURE = "Applying normalization rules on %s - normalization rule %s failed.";

    private static final String CUSTOM_NORMALIZATION_RULE_APPLY_FAILURE = "Applying custom normalization rules on %s - normalization rule %s failed.";

    private static final String DEBUG_INFO_FOR_RULE_APPLY = "applyProviderNormalizationRules(long) - Applying normalization rule on %s - normalization rule %s, query generate - %s.";

    private static final String COMPLETE_RULES_APPLY = "Applying normalization rules on  %s - completed applying normalization rules from group %s.";

    private static final String START_RULES_APPLY = "Applying normalization rules on %s - started applying normalization rules from group %s.";

    private static final String NO_RULES_CONFIGED_UNDER_GROUP = "Applying normalization rules on %s - no rules configured for normalization rule group %s.";

    private static final String GROUP_IS_NOT_ENABLED = "Applying normalization rules on %s - normalization rule group, %s,  is not enabled.";

    /**
     * Uses %d, so the caller must pass an integral task id; here it receives the long taskId.
     */
    private static final String NO_PUBLISHER_TASK_FOUND = "Applying normalization rules on epg receiver task %d - no relevant receiver task found in database.";

    private static final String ERRORS_DURING_RULES_APPLY = "Applying normalization rules on %s - error found while applying normalization rules. error message - %s.";

    private static final String NO_PROVIDER_TASK_FOUND = "Applying normalization rules on epg provider task %d - no relevant provider task found in database.";

    public static final String NORMALIZATION_RULE_LOGMSG = "Applying normalization rule - {}";

    private static Logger logger = LoggerFactory.getLogger(EPGRulesNormalizerProcessor.class);

    private ITaskManager taskManager;

    private INormalizationGroupManager normalizationGroupManager;

    private ExportTaskHelper exportTaskHelper;

    /**
     * Runs the SQL generated by plain normalization rules; each statement goes through update().
     */
    @Autowired
    @Qualifier("h2JdbcTemplate")
    private JdbcTemplate jdbcTemplate;

    /**
     * Passed to custom rules as LOCAL_DATA_SOURCE, next to remoteDataSource as REMOTE_DATA_SOURCE.
     */
    @Autowired
    @Qualifier("h2DataSource")
    private DataSource h2DataSource;

    @Autowired
    @Qualifier("dataSource")
    private DataSource remoteDataSource;

    @Override
    protected void innerProcess(Exchange exchange) {
        // The task id comes from the job entity, and isIngest() alone decides which side's rules
        // run.
        long taskId = getJob().getJobEntity().getTaskId();
        if (isIngest()) {
            applyProviderNormalizationRules(taskId);
        } else {
            applyPublisherNormalizationRules(taskId);
        }
    }

    @Override
    @Transactional
    public void applyProviderNormalizationRules(long taskId) throws NormalizationRuleException {
        logger.debug("applyProviderNormalizationRules(long) - start");
        Task task = taskManager.getTask(taskId);
        if (task == null) {
            // The task could not be loaded, so no partner id is available and -1 is logged in its
            // place.
            addWarningLogs(String.format(NO_PROVIDER_TASK_FOUND, taskId), -1L,
                    PartnerTypeEnum.Provider.toString());
            return;
        }

        List<NormalizationGroup> normalizationGrps = getNormalizationGroupsForTask(task);

        // Returning here also keeps applyNormalizationGroups from dividing by a list size of zero.
        if (CollectionUtils.isEmpty(normalizationGrps)) {
            addInfoLogs(String.format(NO_NORMALIZATION_GROUPS_CONFIGURED_OR_ENABLED, task.getTaskIdPhase()),
                    PartnerTypeEnum.Provider.toString());
            return;
        }

        try {
            // Progress 20 marks setup as done; applyNormalizationGroups spreads the remaining 80
            // over the groups.
            checkCancel();
            setProgress(20);
            applyNormalizationGroups(false, task.toString(), normalizationGrps);
        } catch (Exception ex) {
            addErrorLogs(String.format(ERRORS_DURING_RULES_APPLY, task.toString(), ex.getMessage()),
                    PartnerTypeEnum.Provider.toString());
            throw new NormalizationRuleException(ex.getMessage(), ex);
        }

        logger.debug("applyProviderNormalizationRules(long) - end");
    }

    @Override
    @Transactional
    public void applyPublisherNormalizationRules(long taskId) {
        logger.debug("applyPublisherNormalizationRules(long) - start");
        Task task = taskManager.getTask(taskId);
        if (task == null) {
            addWarningLogs(String.format(NO_PUBLISHER_TASK_FOUND, taskId), -1L,
                    PartnerTypeEnum.Receiver.toString());
            return;
        }

        List<NormalizationGroup> normalizationGrps = getNormalizationGroupsForTask(task);
        // Filtering happens before the empty check, so a list emptied by the filter also returns
        // early and is never divided by zero.
        filterPublisherRules(normalizationGrps);
        if (CollectionUtils.isEmpty(normalizationGrps)) {
            addInfoLogs(String.format(NO_NORMALIZATION_GROUPS_CONFIGURED_OR_ENABLED, task.getTaskIdPhase()),
                    PartnerTypeEnum.Receiver.toString());
            return;
        }

        // Unlike the provider path, no cancel check or initial progress comes first, so the groups
        // share the full 0 to 100 range.
        try {

            applyNormalizationGroups(true, task.toString(), normalizationGrps);

        } catch (Exception ex) {
            addErrorLogs(String.format(ERRORS_DURING_RULES_APPLY, task.toString(), ex.getMessage()),
                    PartnerTypeEnum.Receiver.toString());
            throw new NormalizationRuleException(ex.getMessage(), ex);
        }

        logger.debug("applyPublisherNormalizationRules(long) - end");
    }

    /**
     * Removes, in place, the groups that belong to a different provider than the export settings
     * of the job's task. A group is kept if it is global for publishers, has no provider id, or
     * has provider id -1. Example: with a raw provider id of 7, a group for provider 9 that is not
     * global is removed, while groups for 7, -1 or null stay.
     */
    private void filterPublisherRules(List<NormalizationGroup> normalizationGrps) {
        Task task = getJob().getTask();
        PublishFilterSource exportSettings = new PublishFilterSource();
        exportSettings.init(exportTaskHelper.extractTaskInfo(task));
        long providerId = exportSettings.getRawProviderId();
        // An explicit Iterator is used so that iter.remove() can delete entries safely while
        // looping.
        Iterator<NormalizationGroup> iter = normalizationGrps.iterator();
        while (iter.hasNext()) {
            NormalizationGroup grp = iter.next();
            if (!grp.isGlobalForPublishers() && grp.getProviderId() != null && grp.getProviderId().longValue() != -1L
                    && providerId != grp.getProviderId().longValue()) {
                iter.remove();
            }
        }
    }

    /**
     * Sorts the list in place with NormalizationGroupComparator, then applies the groups one by
     * one. The list must not be empty, because step divides by its size. Example on the provider
     * side with 3 groups: step is 80 / 3 = 26 in integer division, so progress goes 46, 72, 98.
     * The leftover from rounding is never added here.
     */
    private void applyNormalizationGroups(boolean isPublisher, String taskName, List<NormalizationGroup> normalizationGrps) {
        Collections.sort(normalizationGrps, new NormalizationGroupComparator());
        int step = (isPublisher ? 100 : 80) / normalizationGrps.size();
        int from = isPublisher ? 0 : 20;
        for (int i = 0; i < normalizationGrps.size(); i++) {
            applyNormalizationGroup(isPublisher, taskName, normalizationGrps.get(i));
            setProgress(from + step * (i + 1));
        }
    }

    /**
     * Skips a disabled group or a group with no rules, logging an info message either way.
     * Otherwise it runs every rule in the order that getAllRules returns them.
     */
    private void applyNormalizationGroup(boolean isPublisher, String taskName, NormalizationGroup nGrp) {
        String groupName = nGrp.getName();
        PartnerTypeEnum sourceType = isPublisher ? PartnerTypeEnum.Receiver : PartnerTypeEnum.Provider;
        // A null enabled flag counts as disabled, since only Boolean.TRUE passes this check.
        if (!Boolean.TRUE.equals(nGrp.getEnabled())) {
            addInfoLogs(String.format(GROUP_IS_NOT_ENABLED, taskName, groupName),
                    sourceType.toString());
            return;
        }

        List<Rule<ChangeCausingPredicate>> allNormalizationRules = nGrp.getAllRules();

        if (CollectionUtils.isEmpty(allNormalizationRules)) {
            addInfoLogs(String.format(NO_RULES_CONFIGED_UNDER_GROUP, taskName, groupName),
                    sourceType.toString());
            return;
        }

        addInfoLogs(String.format(START_RULES_APPLY, taskName, groupName),
                sourceType.toString());

        for (Rule<ChangeCausingPredicate> nRule : allNormalizationRules) {
            // Checking before each rule lets a cancelled job stop between rules, not only between
            // groups.
            checkCancel();
            applyNormalizationRule(sourceType, taskName, nRule);
        }
        addInfoLogs(String.format(COMPLETE_RULES_APPLY, taskName, groupName),
                sourceType.toString());
    }

    /**
     * Dispatches on the runtime type of the rule. A rule that is neither a NormalizationRule nor a
     * CustomNormalizationRule is passed over without a message.
     */
    private void applyNormalizationRule(PartnerTypeEnum sourceType, String taskName, Rule<ChangeCausingPredicate> nRule) {
        if (nRule instanceof NormalizationRule) {
            NormalizationRule normRule = (NormalizationRule) nRule;
            executeNormalizationRule(sourceType, taskName, normRule);
        } else if (nRule instanceof CustomNormalizationRule) {
            CustomNormalizationRule cusNormRule = (CustomNormalizationRule) nRule;
            executeCustomNormalizationRule(sourceType, taskName, cusNormRule);
        }
    }

    /**
     * A rule can expand into several SQL statements for the given side. Each statement runs on its
     * own; when one throws a RuntimeException, it is logged and the loop moves on to the next, so
     * the failure never reaches the caller's catch.
     */
    private void executeNormalizationRule(PartnerTypeEnum sourceType, String taskName,
            NormalizationRule nRule) {
        for (String sql : nRule.getRuleAsSqls(sourceType)) {
            logger.debug(String.format(DEBUG_INFO_FOR_RULE_APPLY, taskName, nRule.getName(), sql));
            try {
                jdbcTemplate.update(sql);
            } catch (RuntimeException rtEx) {
                String errorMsg = String.format(NORMALIZATION_RULE_APPLY_FAILURE, taskName, nRule.getName());
                addErrorLogs(errorMsg, sourceType.toString());
                logger.error("Error on normalization rule applying - {}", rtEx.getMessage());
                if (sql != null) {
                    logger.error("Generated SQL - {}", sql);
                }
                logger.debug(rtEx.getMessage(), rtEx);
            }
        }
    }

    /**
     * Every failure, from building the properties or from running the rule, is caught and logged
     * here. The group loop therefore goes on with the next rule, and the end message is always
     * logged.
     */
    private void executeCustomNormalizationRule(PartnerTypeEnum sourceType, String taskName,
            CustomNormalizationRule cusRule) {
        logger.info("Custom normalizatoin rule: [{}] started to run...", cusRule.getName());
        CustomRuleData ruleData = cusRule.getCustomRuleData();

        try {
            Map<String, Object> props = createRuleProperties(ruleData);
            CustomRuleLoader.execute(props);
        } catch (CustomRuleExecutionException cee) {
            String errorMsg = String.format(CUSTOM_NORMALIZATION_RULE_APPLY_FAILURE, taskName, cusRule.getName());
            addErrorLogs(errorMsg, sourceType.toString());
            logger.error("Error on custom normalization rule execution - ", cee);
        } catch (CustomRuleValidationException cve) {
            String errorMsg = String.format(CUSTOM_NORMALIZATION_RULE_APPLY_FAILURE, taskName, cusRule.getName());
            addErrorLogs(errorMsg, sourceType.toString());
            logger.error("Error on custom normalization rule validation - ", cve);
        } catch (Exception rtEx) {
            String errorMsg = String.format(CUSTOM_NORMALIZATION_RULE_APPLY_FAILURE, taskName, cusRule.getName());
            addErrorLogs(errorMsg, sourceType.toString());
            logger.error("Unexpected error occurred - ", rtEx);
        }
        logger.info("Custom normalizatoin rule: [ {} ] ended...", cusRule.getName());
    }

    /**
     * Builds the single map handed to CustomRuleLoader.execute. It holds the global name, the
     * parameters by name, and a nested map of system properties. Exceptions from convert()
     * propagate to executeCustomNormalizationRule.
     */
    private Map<String, Object> createRuleProperties(CustomRuleData metaData) throws Exception {
        List<Parameter> params = metaData.convert();
        Map<String, Object> prop = new HashMap<String, Object>();
        Map<String, Object> sysPro = createEpgSystemProperties(metaData);
        prop.put("GLOBAL_NAME", metaData.getGlobalName());
        prop.put("CUSTOM_RULE_PARAMETERS", convertToMap(params));
        prop.put("EPG_SYS_PROPERTIES", sysPro);
        return prop;
    }

    private Map<String, Object> createEpgSystemProperties(CustomRuleData metaData) {
        Map<String, Object> sysPro = new HashMap<String, Object>();
        sysPro.put("RULE_CLASS", metaData.getRuleClass());
        // The task id is read from the job entity again, the same source innerProcess uses.
        sysPro.put("CURRENT_TASK_ID", getJob().getJobEntity().getTaskId());
        sysPro.put("CURRENT_PARTNER_ID", getPartnerId());
        sysPro.put("LOCAL_DATA_SOURCE", h2DataSource);
        sysPro.put("REMOTE_DATA_SOURCE", remoteDataSource);
        return sysPro;
    }

    /**
     * Each level helper sends one message to three places: the activity log with the partner id
     * and side, a MessageEntry at the matching alert level, and slf4j.
     */
    private void addInfoLogs(String msg, String sourceType) {
        activityLogger.log(PluginLogSeverity.INFORMATION, PluginLogComponent.NORMALIZATION_RULES, msg,
                getPartnerId(), sourceType);
        MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.INFO, "", msg, PluginLogComponent.NORMALIZATION_RULES));
        logger.info(NORMALIZATION_RULE_LOGMSG, msg);
    }

    /**
     * Unlike the info and error helpers, this takes the partner id explicitly, since callers use
     * it when no task could be found.
     */
    private void addWarningLogs(String msg, long partnerId, String sourceType) {
        activityLogger.log(PluginLogSeverity.WARNING, PluginLogComponent.NORMALIZATION_RULES, msg,
                partnerId, sourceType);
        MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.WARNING, "", msg, PluginLogComponent.NORMALIZATION_RULES));
        logger.warn(NORMALIZATION_RULE_LOGMSG, msg);
    }

    private void addErrorLogs(String msg, String sourceType) {
        activityLogger.log(PluginLogSeverity.ERROR, PluginLogComponent.NORMALIZATION_RULES, msg,
                getPartnerId(), sourceType);
        MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.ERROR, "", msg, PluginLogComponent.NORMALIZATION_RULES));
        logger.error(NORMALIZATION_RULE_LOGMSG, msg);
    }

    /**
     * Returns a new list, so later sorting and removal do not touch the task's own collection. The
     * global groups are chosen by the task type, not by the processor's isIngest(), and the merged
     * list is not de-duplicated.
     */
    private List<NormalizationGroup> getNormalizationGroupsForTask(Task task) {
        List<NormalizationGroup> normalizationGrps = new ArrayList<NormalizationGroup>();
        normalizationGrps.addAll(task.getNormalizationGroups());
        if (task.getType().isIngest()) {
            normalizationGrps.addAll(normalizationGroupManager.getAllGlobalForProviders());
        } else {
            normalizationGrps.addAll(normalizationGroupManager.getAllGlobalForPublishers());
        }
        return normalizationGrps;
    }

    /**
     * Later parameters overwrite earlier ones that have the same name.
     */
    private Map<String, Object> convertToMap(List<Parameter> params) {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        for (Parameter parameter : params) {
            paramMap.put(parameter.getName(), parameter.getValue());
        }
        return paramMap;
    }

    @Autowired
    public void setTaskManager(ITaskManager taskManager) {
        this.taskManager = taskManager;
    }

    @Autowired
    public void setNormalizationGroupManager(INormalizationGroupManager normalizationGroupManager) {
        this.normalizationGroupManager = normalizationGroupManager;
    }

    /**
     * Lets a caller replace the autowired H2 template, which executeNormalizationRule then uses.
     */
    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public DataSource getH2DataSource() {
        return h2DataSource;
    }

    public void setH2DataSource(DataSource h2DataSource) {
        this.h2DataSource = h2DataSource;
    }

    public DataSource getRemoteDataSource() {
        return remoteDataSource;
    }

    public void setRemoteDataSource(DataSource remoteDataSource) {
        this.remoteDataSource = remoteDataSource;
    }

    @Autowired
    public void setExportTaskHelper(ExportTaskHelper exportTaskHelper) {
        this.exportTaskHelper = exportTaskHelper;
    }

}
