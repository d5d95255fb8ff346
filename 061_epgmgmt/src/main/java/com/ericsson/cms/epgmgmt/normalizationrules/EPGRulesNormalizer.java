/*
 * Applies normalization rule groups to one partner, either a provider or a receiver, by running
 * each rule's generated SQL as an update through a JDBC template. innerProcess picks the path from
 * isIngest. Each path loads the partner, gathers that partner's own groups plus the matching
 * global groups, and passes them to applyNormalizationGroups, which sorts them, applies each
 * enabled non-empty group rule by rule, and advances the job progress after each group. Every
 * outcome is reported through the three log helpers, which write both to the activity log and to
 * the MessageEntryUtil message list. A failing rule is logged and skipped, while other failures
 * abort the run as a NormalizationRuleException.
 */
package com.ericsson.cms.epgmgmt.normalizationrules;

import com.ericsson.cms.epgmgmt.email.MessageEntry;
import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.Publisher;
import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.entity.rule.NormalizationGroup;
import com.ericsson.cms.epgmgmt.entity.rule.NormalizationGroupComparator;
import com.ericsson.cms.epgmgmt.entity.rule.NormalizationRule;
import com.ericsson.cms.epgmgmt.exception.NormalizationRuleException;
import com.ericsson.cms.epgmgmt.job.AbstractManageableProcessor;
import com.ericsson.cms.epgmgmt.service.IAlarmActivityLogManager;
import com.ericsson.cms.epgmgmt.service.INormalizationGroupManager;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.util.MessageEntryUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.camel.Exchange;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * EPGRulesNormalizer processor is used for applying the normalization rules on
 * provider and publisher.
 */
public class EPGRulesNormalizer extends AbstractManageableProcessor implements IEPGRulesNormalizer {

    /**
     * Message templates for the activity log. Each %s is filled with the partner's toString or a
     * group or rule name, and each %d with the partner id when no partner was found.
     */
    private static final String NORMALIZATION_RULE_APPLY_FAILURE =
            "Applying normalization rules on %s - normalization rule %s failed.";
    private static final String DEBUG_INFO_FOR_RULE_APPLY =
            "applyProviderNormalizationRules(long) - Applying normalization rule on %s - normalization rule %s, query generate - %s.";
    private static final String COMPLETE_RULES_APPLY =
            "Applying normalization rules on  %s - completed applying normalization rules from group %s.";
    private static final String START_RULES_APPLY =
            "Applying normalization rules on %s - started applying normalization rules from group %s.";
    private static final String NO_RULES_CONFIGED_UNDER_GROUP =
            "Applying normalization rules on %s - no rules configured for normalization rule group %s.";
    private static final String GROUP_IS_NOT_ENABLED =
            "Applying normalization rules on %s - normalization rule group, %s,  is not enabled.";
    private static final String NO_PUBLISHER_FOUND =
            "Applying normalization rules on epg receiver %d - no receiver found in database.";
    private static final String ERRORS_DURING_RULES_APPLY =
            "Applying normalization rules on %s - error found while applying normalization rules. error message - %s.";
    private static final String NO_NORMALIZATION_GROUPS_CONFIGURED_OR_ENABLED =
            "Applying normalization rules on %s - no normalization rule groups either configured or enabled.";
    private static final String NO_PROVIDER_FOUND =
            "Applying normalization rules on epg provider %d - no provider found in database.";
    private static Log logger = LogFactory.getLog(EPGRulesNormalizer.class);

    private IAlarmActivityLogManager applicationLogger;

    private IPartnerManager partnerManager;

    private INormalizationGroupManager normalizationGroupManager;

    /**
     * Injected by the "h2JdbcTemplate" qualifier, or replaced through setJdbcTemplate, and used
     * only to execute each rule's SQL.
     */
    @Autowired
    @Qualifier("h2JdbcTemplate")
    private JdbcTemplate jdbcTemplate;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void innerProcess(Exchange exchange) {
        // Both branches use the same partner id; isIngest decides whether that id is read as a
        // provider or as a receiver.
        if (isIngest()) {
            applyProviderNormalizationRules(getPartnerId());
        } else {
            applyPublisherNormalizationRules(getPartnerId());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public void applyProviderNormalizationRules(long providerId) throws NormalizationRuleException {
        logger.debug("applyProviderNormalizationRules(long) - start");

        Provider provider = partnerManager.getProvider(providerId);

        if (provider == null) {
            // With no provider loaded, there is no partner to attach the entry to, so the warning
            // uses -1 as the source id. The method returns without throwing, so the job ends
            // normally.
            addWarningLogs(String.format(NO_PROVIDER_FOUND, providerId), -1,
                    PartnerTypeEnum.Provider.toString());
            return;
        }

        List<NormalizationGroup> normalizationGrps = getNormalizationGroupsForProvider(provider);

        // there are no normalization rules configured for this provider
        if (normalizationGrps.size() == 0) {
            addWarningLogs(
                    String.format(NO_NORMALIZATION_GROUPS_CONFIGURED_OR_ENABLED, provider.toString()),
                    providerId, PartnerTypeEnum.Provider.toString());
            return;
        }

        try {
            // The provider path takes the first 20 percent before any group runs, so its groups
            // share the remaining 80.
            checkCancel();
            setProgress(20);
            // Now all is well and we can start applying the normalization rules
            applyNormalizationGroups(false, provider.toString(), normalizationGrps, providerId);
        } catch (Exception ex) {
            // Rule SQL failures are already absorbed in applyNormalizationRule. What reaches this
            // handler comes from elsewhere in the run, such as checkCancel, sorting or logging,
            // and it stops all remaining groups.
            addErrorLogs(String.format(ERRORS_DURING_RULES_APPLY, provider.toString(),
                    ex.getMessage()), providerId, PartnerTypeEnum.Provider.toString());
            throw new NormalizationRuleException(ex.getMessage(), ex);
        }
        logger.debug("applyProviderNormalizationRules(long) - end");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public void applyPublisherNormalizationRules(long publisherId) {
        logger.debug("applyPublisherNormalizationRules(long) - start");

        Publisher publisher = partnerManager.getPublisher(publisherId);
        if (publisher == null) {
            addWarningLogs(String.format(NO_PUBLISHER_FOUND, publisherId), -1,
                    PartnerTypeEnum.Receiver.toString());
            return;
        }

        List<NormalizationGroup> normalizationGrps = getNormalizationGroupsForPublisher(publisher);

        // there are no normalization groups configured or enabled for this
        // publisher
        if (normalizationGrps.size() == 0) {
            addWarningLogs(String.format(NO_NORMALIZATION_GROUPS_CONFIGURED_OR_ENABLED, publisher
                    .toString()), publisherId, PartnerTypeEnum.Receiver.toString());
            return;
        }

        // Unlike the provider path, there is no cancel check or 20 percent step first, so the
        // receiver's groups spread progress over the full 0 to 100 range.
        try {
            applyNormalizationGroups(true, publisher.toString(), normalizationGrps, publisherId);
        } catch (Exception ex) {
            addErrorLogs(String.format(ERRORS_DURING_RULES_APPLY, publisher.toString(),
                    ex.getMessage()), publisherId, PartnerTypeEnum.Receiver.toString());
            throw new NormalizationRuleException(ex.getMessage(), ex);
        }

        logger.debug("applyPublisherNormalizationRules(long) - end");

    }

    private void applyNormalizationGroups(boolean isPublisher, String name,
            List<NormalizationGroup> normalizationGrps, long sourceId) {

        // Sorts the fresh list built by the getNormalizationGroups helpers, so the partner's own
        // group collection keeps its order. The comparator alone decides the order in which groups
        // run.
        Collections.sort(normalizationGrps, new NormalizationGroupComparator());
        // Integer division truncates. A provider with 3 groups gets step 80/3 = 26, giving
        // progress 46, 72 and 98, and a receiver with 3 gets 33, 66 and 99. Above 100 groups on
        // the receiver path, step becomes 0 and progress stays at 0.
        int step = (isPublisher ? 100 : 80) / normalizationGrps.size();
        int from = isPublisher ? 0 : 20;
        for (int i = 0; i < normalizationGrps.size(); i++) {
            applyNormalizationGroup(isPublisher, name, normalizationGrps.get(i), sourceId);
            // Progress advances even when the group was skipped as disabled or empty, because this
            // runs after every call.
            setProgress(from + step * (i + 1));
        }
    }

    private void applyNormalizationGroup(boolean isPublisher, String name, NormalizationGroup nGrp,
            long sourceId) {
        String groupName = nGrp.getName();
        String sourceType =
                isPublisher ? PartnerTypeEnum.Receiver.toString() : PartnerTypeEnum.Provider
                        .toString();

        // A disabled group is reported at info level rather than as a warning, and none of its
        // rules run.
        if (!nGrp.getEnabled()) {
            addInfoLogs(String.format(GROUP_IS_NOT_ENABLED, name, groupName), sourceId, sourceType);
            return;
        }

        List<NormalizationRule> normalizationRules = nGrp.getRules();
        if (CollectionUtils.isEmpty(normalizationRules)) {
            addInfoLogs(String.format(NO_RULES_CONFIGED_UNDER_GROUP, name, groupName), sourceId,
                    sourceType);
            return;
        }

        addInfoLogs(String.format(START_RULES_APPLY, name, groupName), sourceId, sourceType);

        for (NormalizationRule nRule : normalizationRules) {
            // Checking before each rule lets a cancel take effect between SQL statements, never
            // during one.
            checkCancel();
            applyNormalizationRule(isPublisher, name, nRule, sourceId);
        }

        addInfoLogs(String.format(COMPLETE_RULES_APPLY, name, groupName), sourceId, sourceType);

    }

    /**
     * Builds the rule's SQL for the receiver or provider target and executes it. A
     * RuntimeException from building or running it is logged as an error, and control returns
     * normally so the group moves on to its next rule.
     */
    private void applyNormalizationRule(boolean isPublisher, String name, NormalizationRule nRule,
            long sourceId) {

        // Stays null when getRuleAsSqlString throws, which is why the generated SQL is logged only
        // when it exists.
        String normalizationQuery = null;
        String sourceType =
                isPublisher ? PartnerTypeEnum.Receiver.toString() : PartnerTypeEnum.Provider
                        .toString();

        try {
            normalizationQuery = nRule.getRuleAsSqlString(isPublisher);
            logger.debug(String.format(DEBUG_INFO_FOR_RULE_APPLY, name, nRule.getName(),
                    normalizationQuery));
            jdbcTemplate.update(normalizationQuery);
        } catch (RuntimeException rtEx) {
            String errorMsg = String.format(NORMALIZATION_RULE_APPLY_FAILURE, name, nRule.getName());
            addErrorLogs(errorMsg, sourceId, sourceType);
            if (normalizationQuery != null) {
                logger.error(String.format(" Generated SQL - %s", normalizationQuery));
            }
            logger.error(errorMsg, rtEx);
        }

    }

    /**
     * Records an information entry in the activity log under the normalization-rules component,
     * tagged with the source id and type, and queues a matching INFO message entry. The warning
     * and error helpers below differ only in severity and email alert level.
     */
    private void addInfoLogs(String msg, long sourceId, String sourceType) {
        applicationLogger.log(PluginLogSeverity.INFORMATION, PluginLogComponent.NORMALIZATION_RULES,
                msg, sourceId, sourceType);
        MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.INFO, "", msg,
                PluginLogComponent.NORMALIZATION_RULES));
    }

    private void addWarningLogs(String msg, long sourceId, String sourceType) {
        applicationLogger.log(PluginLogSeverity.WARNING, PluginLogComponent.NORMALIZATION_RULES,
                msg, sourceId, sourceType);
        MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.WARNING, "", msg,
                PluginLogComponent.NORMALIZATION_RULES));
    }

    private void addErrorLogs(String msg, long sourceId, String sourceType) {
        applicationLogger.log(PluginLogSeverity.ERROR, PluginLogComponent.NORMALIZATION_RULES, msg,
                sourceId, sourceType);
        MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.ERROR, "", msg,
                PluginLogComponent.NORMALIZATION_RULES));
    }

    /**
     * Lists the provider's own groups first and the global provider groups after them. Both are
     * added as they are, and the combined list is what gets sorted and applied.
     */
    private List<NormalizationGroup> getNormalizationGroupsForProvider(Provider provider) {
        List<NormalizationGroup> normalizationGrps = new ArrayList<NormalizationGroup>();
        normalizationGrps.addAll(provider.getNormalizationGroups());
        normalizationGrps.addAll(normalizationGroupManager.getAllGlobalForProviders());
        return normalizationGrps;
    }

    /**
     * Same as for providers, but combines the receiver's groups with the global publisher groups.
     */
    private List<NormalizationGroup> getNormalizationGroupsForPublisher(Publisher publisher) {
        List<NormalizationGroup> normalizationGrps = new ArrayList<NormalizationGroup>();
        normalizationGrps.addAll(publisher.getNormalizationGroups());
        normalizationGrps.addAll(normalizationGroupManager.getAllGlobalForPublishers());
        return normalizationGrps;
    }

    /**
     * Sets alarm activity log manager.
     * 
     * @param applicationLogger the alarm activity log manager
     */
    @Autowired
    public void setApplicationLogger(IAlarmActivityLogManager applicationLogger) {
        this.applicationLogger = applicationLogger;
    }

    /**
     * Sets partner manager.
     * 
     * @param partnerManager the partner manager
     */
    @Autowired
    public void setPartnerManager(IPartnerManager partnerManager) {
        this.partnerManager = partnerManager;
    }

    /**
     * Sets normalization group manager.
     * 
     * @param normalizationGroupManager the normalization group manager
     */
    @Autowired
    public void setNormalizationGroupManager(INormalizationGroupManager normalizationGroupManager) {
        this.normalizationGroupManager = normalizationGroupManager;
    }

    /**
     * Sets jdbc template.
     * 
     * @param jdbcTemplate the jdbc template
     */
    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        // This setter carries no @Autowired, unlike the other setters; calling it replaces the
        // template injected into the field.
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * Only delegates to the base class; cancellation is observed through the checkCancel calls
     * made during the run.
     */
    @Override
    public void cancel() {
        super.cancel();
    }

}
