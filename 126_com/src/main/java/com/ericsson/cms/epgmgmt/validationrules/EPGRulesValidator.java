/*
 * Checks a provider's data against configured validation rules. It loads the provider, merges its
 * validation groups with all global groups, and runs each rule of each enabled group as a native
 * SQL count query. A count of zero or less fires the rule's log predicate. INFO and WARNING
 * predicates write an activity-log entry and processing continues. ABORT logs an error, flushes
 * the entity manager and throws ValidationRuleException. Any other exception raised along the way
 * is logged and wrapped in ValidationRuleException, so callers handle a single checked type; a
 * normal return always yields true.
 */
package com.ericsson.cms.epgmgmt.validationrules;

import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.entity.rule.ValidationGroup;
import com.ericsson.cms.epgmgmt.entity.rule.ValidationRule;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.LogPredicate;
import com.ericsson.cms.epgmgmt.exception.ValidationRuleException;
import com.ericsson.cms.epgmgmt.service.IAlarmActivityLogManager;
import com.ericsson.cms.epgmgmt.service.IProviderManager;
import com.ericsson.cms.epgmgmt.service.IValidationGroupManager;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stateless session bean reached through the local interface; all collaborators below are injected
 * by the container, and no per-call state is kept in fields.
 */
@Local (IEPGRulesValidator.class)
@Stateless
public class EPGRulesValidator implements IEPGRulesValidator {
    
	private static final Log logger = LogFactory.getLog(EPGRulesValidator.class);
   	
    // Used both to build the native validation queries and to flush pending changes just before an
    // ABORT failure is thrown.
    @PersistenceContext(unitName = "epgmanagerjpaunit")
    private EntityManager entityManager;
    
    // Records entries tagged with a severity and the VALIDATION_RULES component; this is separate
    // from the commons-logging logger, which only gets diagnostic output.
    @EJB
    private IAlarmActivityLogManager applicationLogger;
    
    // Source of the provider whose groups are validated.
    @EJB
    private IProviderManager providerManager;
    
    // Supplies the global groups that apply on top of each provider's own groups.
    @EJB
    private IValidationGroupManager validationGroupManager;

	// Returns true when every rule passes or only triggers INFO or WARNING predicates, and also
	// when there is no provider or no group at all; a failed check is reported only by throwing
	// ValidationRuleException.
	@SuppressWarnings("unchecked")
    @Override
    public boolean applyValidationRules(long providerId)
            throws ValidationRuleException {
        if (logger.isDebugEnabled()) {
            logger.debug("applyValidationRules(long) - start"); //$NON-NLS-1$
        }

        boolean result = true;

        try {

            // A missing provider is not treated as an error: it is logged as a warning and the
            // method returns true.
            Provider provider = providerManager.getProvider(providerId);
            if (provider == null) {
                applicationLogger.log(
                        PluginLogSeverity.WARNING,
                        PluginLogComponent.VALIDATION_RULES,
                        String
                                .format(
                                        "Applying validation rules on provider %d - no provider found in database.", //$NON-NLS-1$
                                        providerId));
                logger
                        .warn(String
                                .format(
                                        "applyValidationRules(long) - no provider found for given provider %d", //$NON-NLS-1$
                                        providerId));
                return result;
            }

            // also add global groups into existing validation group
            Set<ValidationGroup> validationGrps = provider
                    .getValidationGroups();
            // Global groups are added into the set obtained from the provider, so
            // provider-specific and global groups are evaluated in the same loop below.
            validationGrps.addAll(validationGroupManager.getAllGlobalGroups());

            // Reached with an empty set only when the provider has no groups and no global groups
            // exist; this also ends with a warning and a true result.
            if (validationGrps == null || validationGrps.size() == 0) {
                applicationLogger
                        .log(
                                PluginLogSeverity.WARNING,
                                PluginLogComponent.VALIDATION_RULES,
                                String
                                        .format(
                                                "Applying validation rules on provider %d - no validation rule groups either configured or enabled.", //$NON-NLS-1$
                                                providerId));
                logger
                        .warn(String
                                .format(
                                        "applyValidationRules(long) - no validation rule groups found for given provider %d", //$NON-NLS-1$
                                        providerId));
                return result;
            }

            for (ValidationGroup vGrp : validationGrps) {

                // Disabled groups are skipped without any activity-log entry.
                if (vGrp.getEnabled()) {

                    List<ValidationRule> validationRules = vGrp.getRules();
                    // A group with no rules gets a warning entry and the loop moves on to the next
                    // group instead of failing.
                    if (validationRules == null || validationRules.size() == 0) {
                        applicationLogger
                                .log(
                                        PluginLogSeverity.WARNING,
                                        PluginLogComponent.VALIDATION_RULES,
                                        String
                                                .format(
                                                        "Applying validation rules on provider %d - no rules configured for validation rule group %s.", //$NON-NLS-1$
                                                        providerId, vGrp.getName()));
                        continue;
                    }

                    applicationLogger
                            .log(
                                    PluginLogSeverity.INFORMATION,
                                    PluginLogComponent.VALIDATION_RULES,
                                    String
                                            .format(
                                                    "Applying validation rules on provider %d - started applying validation rules from group %s.", //$NON-NLS-1$
                                                    providerId, vGrp.getName()));

                    // These locals are reassigned for every rule in the group.
                    String validationQuery = null;
                    Query query = null;
                    long count = -1;
                    for (ValidationRule vRule : validationRules) {

                        validationQuery = vRule.getRuleAsSqlString();
                        //DEBUG SQL Query
                        if (logger.isDebugEnabled()) {
                        logger
                                .debug(String
                                        .format(
                                                "applyValidationRules(long) - Applying validation rules on provider %d - validation rule %s, query generate - %s.", //$NON-NLS-1$
                                                providerId, vRule.getName(),
                                                validationQuery));
                        }
                        // The rule text runs as native SQL, so it must return exactly one row with
                        // one numeric column; otherwise getSingleResult throws and the generic
                        // catch wraps the error.
                        query = entityManager.createNativeQuery(validationQuery);

                        // The cast expects the driver to return the count as BigDecimal; any other
                        // numeric type raises ClassCastException, which is wrapped below. A result
                        // of 0 fires the predicate, while a result such as 5 passes silently.
                        count = ((BigDecimal) query.getSingleResult())
                                .longValue();
                        // Zero or a negative count counts as the rule failing; a positive count
                        // produces no log entry at all.
                        if (count <= 0) {
                            // Each rule's predicate is cast to LogPredicate, so a predicate of
                            // another type throws ClassCastException and ends the run through the
                            // generic catch.
                            switch (((LogPredicate) vRule.getPredicate()).getErrorLevel()) {

                            // ABORT stops the whole run at the first failing rule, so later rules
                            // and groups are not evaluated and no completion entry is written.
                            case ABORT: {
                                applicationLogger
                                        .log(
                                                PluginLogSeverity.ERROR,
                                                PluginLogComponent.VALIDATION_RULES,
                                                String
                                                        .format(
                                                                "Applying validation rules on provider %d - %s.", //$NON-NLS-1$
                                                                providerId, ((LogPredicate) vRule
                                                                        .getPredicate())
                                                                        .getLogMessage()));

                                String errorMsg = String
                                        .format(
                                                "Applying validation rules on provider %d - validation rule %s failed.", //$NON-NLS-1$
                                                providerId, vRule.getName());

                                // Changes still pending in the persistence context are flushed
                                // before the exception leaves the method.
                                logger
                                        .error("applyValidationRules(long) - " //$NON-NLS-1$
                                                + errorMsg);

                                // flush the entity manager.
                                entityManager.flush();
                                throw new ValidationRuleException(errorMsg);
                            }

                            // WARNING only adds an activity-log entry carrying the predicate's
                            // message; the next rule is then evaluated.
                            case WARNING: {
                                applicationLogger
                                        .log(
                                                PluginLogSeverity.WARNING,
                                                PluginLogComponent.VALIDATION_RULES,
                                                String
                                                        .format(
                                                                "Applying validation rules on provider %d - %s.", //$NON-NLS-1$
                                                                providerId, ((LogPredicate) vRule
                                                                        .getPredicate())
                                                                        .getLogMessage()));
                                break;
                            }

                            // INFO behaves like WARNING, but its entry has INFORMATION severity.
                            case INFO: {
                                applicationLogger
                                        .log(
                                                PluginLogSeverity.INFORMATION,
                                                PluginLogComponent.VALIDATION_RULES,
                                                String
                                                        .format(
                                                                "Applying validation rules on provider %d - %s.", //$NON-NLS-1$
                                                                providerId, ((LogPredicate) vRule
                                                                        .getPredicate())
                                                                        .getLogMessage()));
                                break;
                            }
                            // Any other error level leaves no trace and does not stop the loop.
                            default: {
                                break;
                            }
                            }
                            // end switch predicate error level
                        }

                    }

                    // The completion entry is written only when no rule in the group aborted.
                    applicationLogger
                            .log(
                                    PluginLogSeverity.INFORMATION,
                                    PluginLogComponent.VALIDATION_RULES,
                                    String
                                            .format(
                                                    "Applying validation rules on provider %d - completed applying validation rules from group %s.", //$NON-NLS-1$
                                                    providerId, vGrp.getName()));
                }

            }
        } catch (ValidationRuleException vEx) {
            // The ABORT exception is rethrown unchanged after diagnostic logging only, because its
            // activity-log entry was already written in the switch.
            logger
                    .error(
                            String
                                    .format(
                                            "applyValidationRules(long) - exception found while applying validation rules for given provider %d ", //$NON-NLS-1$
                                            providerId), vEx);
            throw vEx;

        } catch (Exception ex) {
            // Every other failure, such as a bad query, an unexpected result type or a predicate
            // of another type, gets one ERROR activity entry with its message and is then wrapped
            // with the original as cause.
            applicationLogger
                    .log(
                            PluginLogSeverity.ERROR,
                            PluginLogComponent.VALIDATION_RULES,
                            String
                                    .format(
                                            "Applying validation rules on provider %d - error found while applying validation rules. error message - %s.", //$NON-NLS-1$
                                            providerId, ex.getMessage()));

            logger
                    .error(
                            String
                                    .format(
                                            "applyValidationRules(long) - exception found while applying validation rules for given provider %d ", //$NON-NLS-1$
                                            providerId), ex);
            
            throw new ValidationRuleException(ex.getMessage(), ex);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("applyValidationRules(long) - end"); //$NON-NLS-1$
        }
        // Only reached when no exception was thrown, so this is always true.
        return result;
    }
}
