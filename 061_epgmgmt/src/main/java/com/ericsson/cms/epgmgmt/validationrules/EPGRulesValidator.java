/*
 * Applies EPG validation rules to one provider as a job step. innerProcess passes the job's id to
 * applyValidationRules, which joins the provider's groups with all global groups, sorts them and
 * runs each enabled group's rules. Each rule's SQL runs as a count query; a positive count or an
 * empty query triggers its LogPredicate action: an info or warning entry, or an abort that throws
 * ValidationRuleException and stops everything after it. Progress moves from 0 to 20, then over
 * the remaining 80 as groups finish, and cancellation is checked before each group and rule.
 */
package com.ericsson.cms.epgmgmt.validationrules;

import com.ericsson.cms.epgmgmt.email.MessageEntry;
import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.entity.rule.ValidationGroup;
import com.ericsson.cms.epgmgmt.entity.rule.ValidationGroupComparator;
import com.ericsson.cms.epgmgmt.entity.rule.ValidationRule;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.LogPredicate;
import com.ericsson.cms.epgmgmt.exception.ValidationRuleException;
import com.ericsson.cms.epgmgmt.job.AbstractManageableProcessor;
import com.ericsson.cms.epgmgmt.job.ThreadLocalProgressMonitor;
import com.ericsson.cms.epgmgmt.service.EpgDbStore;
import com.ericsson.cms.epgmgmt.service.IAlarmActivityLogManager;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.service.IValidationGroupManager;
import com.ericsson.cms.epgmgmt.util.MessageEntryUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.camel.Exchange;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * EPG validation rules validator.
 *
 */
public class EPGRulesValidator extends AbstractManageableProcessor implements IEPGRulesValidator {
    /**
     * The two messages built from a numeric id take it through %d; the rest take
     * provider.toString() through %s.
     */
    private static final String APPLY_VALIDATION_DEBUG    = "applyValidationRules(long) - Applying validation rules on epg provider %d - validation rule %s, query generate - %s.";
    private static final String ERRORS_DURING_RULE_APPLY  = "Applying validation rules on epg provider %s - error found while applying validation rules. error message - %s.";
    private static final String APPLY_VALIDATION_RULES    = "Applying validation rules on epg provider %s - %s.";
    private static final String NO_RULES_CONFIGED_UNDER_GROUP = "Applying validation rules on epg provider %s - no rules configured for validation rule group %s.";
    private static final String GROUP_IS_NOT_ENABLED      = "Applying validation rules on epg provider %s - validation rule group, %s,  is not enabled.";
    private static final String NO_VALIDATION_GROUPS_CONFIGED_OR_ENABLED = "Applying validation rules on epg provider %s - no validation rule groups either configured or enabled.";
    private static final String NO_PROVIDER_FOUND         = "Applying validation rules on epg provider %d - no epg provider found in database.";
    private static final String COMPLETE_RULES_APPLY      = "Applying validation rules on epg provider %s - completed applying validation rules from group %s.";
    private static final String START_RULES_APPLY         = "Applying validation rules on epg provider %s - started applying validation rules from group %s.";

    private static final Logger LOGGER = Logger.getLogger(EPGRulesValidator.class);

    /**
     * Runs the rule count queries; filled by field injection from the bean qualified
     * h2JdbcTemplate, or through setJdbcTemplate.
     */
    @Autowired
    @Qualifier("h2JdbcTemplate")
    private JdbcTemplate jdbcTemplate;
    /**
     * IApplicationLogger log manager.
     */
    private IAlarmActivityLogManager applicationLogger;
    /**
     * {@link IPartnerManager}.
     */
    private IPartnerManager partnerManager;
    private IValidationGroupManager validationGroupManager;
    /**
     * Read only by cancel; when null, cancel does nothing beyond the inherited cancellation.
     */
    private EpgDbStore epgDbOperation;


    @Override
    @Transactional
    public void applyValidationRules(final long epgProviderId) {
        LOGGER.debug("applyValidationRules(long) - start");

        // Progress is reset to 0 even when the method returns early below because the provider is
        // missing or there are no groups.
        ThreadLocalProgressMonitor.reportProgress(0);

        Provider provider = partnerManager.getProvider(epgProviderId);
        if (provider == null) {
            addWarningLogs(String.format(NO_PROVIDER_FOUND, epgProviderId), epgProviderId);
            return;
        }

        // Provider groups are added before global ones, but applyValidationGroups re-sorts the
        // list, so this order does not decide execution order.
        List<ValidationGroup> validationGrps = getValidationGroups(provider);
        if (validationGrps.size() == 0) {
            addWarningLogs(
                    String.format(NO_VALIDATION_GROUPS_CONFIGED_OR_ENABLED, provider.toString()),
                    epgProviderId);

            return;
        }

        try {
            setProgress(20);
            applyValidationGroups(provider, validationGrps);
        } catch (ValidationRuleException ex) {
            // An abort from a rule is rethrown as is, so it is neither logged again as an error
            // nor wrapped a second time.
            throw ex;
        } catch (Exception ex) {
            // Any other failure, such as a query error or a predicate that is not a LogPredicate,
            // is logged as an error and wrapped, so callers only see ValidationRuleException.
            addErrorLogs(String.format(ERRORS_DURING_RULE_APPLY, provider.toString(), ex.getMessage()), epgProviderId);
            throw new ValidationRuleException(ex.getMessage(), ex);
        }
        LOGGER.debug("applyValidationRules(long) - end");
    }

    private boolean needToPerform(ValidationRule vRule, long epgProviderId) {
        String validationQuery = vRule.getRuleAsSqlString(false);
        LOGGER.info(validationQuery);
        LOGGER.debug(String.format(APPLY_VALIDATION_DEBUG, epgProviderId, vRule.getName(), validationQuery));

        // A rule with no query fires unconditionally.
        if (StringUtils.isEmpty(validationQuery)) {
            return true;
        }

        // The rule SQL must return a single number; e.g. 3 matching rows fires the rule, 0 skips
        // it.
        long hitCount = jdbcTemplate.queryForLong(validationQuery);
        LOGGER.info("validation hit count=" + hitCount);
        
        return hitCount > 0;
    }

    private void applyValidationGroups(Provider provider, List<ValidationGroup> validationGrps) {
        Collections.sort(validationGrps, new ValidationGroupComparator());

        // Integer division: with 3 groups the step is 26, so progress goes 46, 72, 98 and stops
        // short of 100. The list is never empty here because applyValidationRules returns early
        // when it is.
        int step = 80 / validationGrps.size();

        for (int i = 0; i < validationGrps.size(); i++) {
            checkCancel();
            
            applyValidationGroup(provider, validationGrps.get(i));

            // Disabled groups and groups without rules still advance progress by one step.
            setProgress(20 + step * (i + 1));
        }
    }

    private void applyValidationGroup(Provider provider, ValidationGroup vGrp) {
         
        String groupName = vGrp.getName();

        if (!vGrp.getEnabled()) {
            addInfoLogs(String.format(GROUP_IS_NOT_ENABLED, provider.toString(), groupName), provider.getId());
            return;
        }

        List<ValidationRule> validationRules = vGrp.getRules();

        if (CollectionUtils.isEmpty(validationRules)) {
            addWarningLogs(String.format(NO_RULES_CONFIGED_UNDER_GROUP, provider.toString(), groupName), provider.getId());
            return;
        }
        
        addInfoLogs(String.format(START_RULES_APPLY, provider.toString(), groupName), provider.getId());

        // Rules run in the order the group returns them; an abort from one rule skips the later
        // rules, the completion message and all later groups.
        for (ValidationRule vRule : validationRules) {
            
            checkCancel();            
            
            applyValidationRule(provider, vRule);
        }
        
        addInfoLogs(String.format(COMPLETE_RULES_APPLY, provider.toString(), groupName), provider.getId());
    }

    private List<ValidationGroup> getValidationGroups(Provider provider) {
        List<ValidationGroup> validationGrps = new ArrayList<>();

        validationGrps.addAll(provider.getValidationGroups());
        validationGrps.addAll(validationGroupManager.getAllGlobalGroups());

        return validationGrps;
    }

    private void applyValidationRule(Provider provider, ValidationRule vRule) {

        if (needToPerform(vRule, provider.getId())) {
            
            // The cast assumes every rule predicate is a LogPredicate; any other type throws
            // ClassCastException, which applyValidationRules logs and wraps.
            switch (((LogPredicate) vRule.getPredicate()).getErrorLevel()) {
                case INFO:
                    addInfoLogs(String.format(APPLY_VALIDATION_RULES, provider.toString(),
                                        ((LogPredicate) vRule.getPredicate()).getLogMessage()),
                                        provider.getId());
                    break;

                case WARNING:
                    addWarningLogs(String.format(APPLY_VALIDATION_RULES, provider.toString(),
                                        ((LogPredicate) vRule.getPredicate()).getLogMessage()),
                                        provider.getId());
                    break;

                // Nothing is logged here: the message travels in the exception, and
                // applyValidationRules rethrows it without adding an error entry.
                case ABORT:
                    String errorMsg = String.format(APPLY_VALIDATION_RULES, provider.toString(),
                                        ((LogPredicate) vRule.getPredicate()).getLogMessage());

                    throw new ValidationRuleException(errorMsg);

                // Any other level fires nothing.
                default:
                    break;
            }
        }
    }

    /**
     * Each of these helpers writes the message to the alarm/activity log tagged with the provider
     * id and the Provider partner type, adds it to the message list through MessageEntryUtil, and
     * logs it through log4j at a matching level.
     */
    private void addInfoLogs(String msg, long providerId) {
        applicationLogger.log(PluginLogSeverity.INFORMATION, PluginLogComponent.VALIDATION_RULES, msg, providerId, PartnerTypeEnum.Provider.toString());
        MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.INFO, "", msg, PluginLogComponent.VALIDATION_RULES));
        LOGGER.info("applyValidationRules(long) - " + msg);
    }

    private void addWarningLogs(String msg, long providerId) {
        applicationLogger.log(PluginLogSeverity.WARNING, PluginLogComponent.VALIDATION_RULES, msg, providerId, PartnerTypeEnum.Provider.toString());
        MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.WARNING, "", msg, PluginLogComponent.VALIDATION_RULES));
        LOGGER.warn("applyValidationRules(long) - " + msg);
    }

    private void addErrorLogs(String msg, long providerId) {
        applicationLogger.log(PluginLogSeverity.ERROR, PluginLogComponent.VALIDATION_RULES, msg, providerId, PartnerTypeEnum.Provider.toString());
        MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.ERROR, "", msg, PluginLogComponent.VALIDATION_RULES));
        LOGGER.error("applyValidationRules(long) - " + msg);
    }

    /**
     * @param applicationLogger the applicationLogger to set
     */
    @Autowired
    public void setApplicationLogger(IAlarmActivityLogManager applicationLogger) {
        this.applicationLogger = applicationLogger;
    }

    /**
     * @param partnerManager
     *            the partnerManager to set
     */
    @Autowired
    public void setPartnerManager(IPartnerManager partnerManager) {
        this.partnerManager = partnerManager;
    }

    /**
     * @param validationGroupManager the validationGroupManager to set
     */
    @Autowired
    public void setValidationGroupManager(IValidationGroupManager validationGroupManager) {
        this.validationGroupManager = validationGroupManager;
    }

    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    @Override
    public void cancel() {
        // Runs the inherited cancellation first, then shuts down the store's replicator when a
        // store is set.
        super.cancel();
        if (epgDbOperation != null) {
            epgDbOperation.shutdownReplicator();
        }
    }

    @Override
    protected void innerProcess(final Exchange exchange) {
        // The id from getPartnerId is used as the provider id.
        applyValidationRules(getPartnerId());
    }
}
