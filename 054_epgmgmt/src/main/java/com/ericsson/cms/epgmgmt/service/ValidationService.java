/*
 * Exposes the REST-facing operations that create, update, read and delete validation rules and
 * validation rule groups. Each public operation wraps its work in a Callable and hands it to the
 * shared ServiceExecutor, together with an error message and a method label. Setter injection
 * wires the same entity-mapping, rule and group managers into both the RuleValidator and the
 * EPGRuleServices helper, so every setter must run before any operation is used. Writes follow one
 * order: validate the incoming DTO, build or merge the entity, persist it through the rule or
 * group manager, then answer with a status response.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.data.GroupDto;
import com.ericsson.cms.epgmgmt.data.PartnerFilter;
import com.ericsson.cms.epgmgmt.data.RuleDto;
import com.ericsson.cms.epgmgmt.entity.rule.Rule;
import com.ericsson.cms.epgmgmt.entity.rule.ValidationGroup;
import com.ericsson.cms.epgmgmt.entity.rule.ValidationRule;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.LogPredicate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.ws.rs.core.Response;

import org.apache.commons.lang.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.util.CollectionUtils;

public class ValidationService implements IValidationService {
    /**
     * Created here rather than injected; the setters below push the shared managers into it, so it
     * cannot do its checks until those setters have run.
     */
    private final RuleValidator ruleValidator = new RuleValidator();
    private IRuleManager<LogPredicate> validationRuleManager;
    private IValidationGroupManager validationGroupManager;
    private final PartnerFilter partnerFilter = new PartnerFilter();
    private final ServiceExecutor executor = new ServiceExecutor();
    private final EPGRuleServices ruleUtils = new EPGRuleServices();

    @Autowired
    @Required
    public void setEntityMappingManager(final IEntityMappingManager entityMappingManager) {
        // The same mapping manager goes to both helpers, so validation and entity building resolve
        // mappings against one source.
        ruleValidator.setEntityMappingManager(entityMappingManager);
        ruleUtils.setEntityMappingManager(entityMappingManager);
    }

    @Autowired
    @Required
    public void setValidationRuleManager(final IRuleManager<LogPredicate> validationRulemanager) {
        this.validationRuleManager = validationRulemanager;
        // Passes the field rather than the parameter; after the assignment above both hold the
        // same reference.
        ruleValidator.setValidationRuleManager(validationRuleManager);
        ruleUtils.setValidationRuleManager(validationRulemanager);
    }

    @Autowired
    @Required
    public void setValidationGroupManager(final IValidationGroupManager validationGroupManager) {
        this.validationGroupManager = validationGroupManager;
        ruleValidator.setValidationRuleGroupManager(validationGroupManager);
    }

    @Autowired
    @Required
    public void setPartnerManager(final IPartnerManager partnerManager) {
        partnerFilter.setPartnerManager(partnerManager);
    }

    @Override
    public Response createValidationRule(final RuleDto rule) {
        // Every check runs before the entity is built, so a rejected DTO never reaches the
        // manager; the name-uniqueness lookup is the last check.
        return executor.executeQuery("- Internal exception found while updating Rule.", "createValidationRule(final RuleDto)", new Callable<Response>() {
            @Override
            public Response call() {
                validateRule(rule);
                ValidationRule vRule = ruleUtils.createValidationRuleEntity(rule);
                validationRuleManager.create(vRule);
                return RestResponseWrapper.buildResponse("Rule Created.", Response.Status.CREATED);
            }

            // Declared on the anonymous Callable, so inside call() it shadows the outer
            // validateRule(RuleDto) used by updates; it needs no stored rule and instead requires
            // the name to be free.
            private void validateRule(final RuleDto rule) {
                ruleValidator.validateRuleLogPredicate(rule);
                ruleValidator.validateRuleName(rule);
                ruleValidator.validateRuleClause(rule);
                // Commons-lang Validate throws IllegalArgumentException when the condition is
                // false, so if a rule named 'X' is already stored, getRuleByName returns non-null
                // and creation stops here.
                Validate.isTrue(validationRuleManager.getRuleByName(rule.getName()) == null, String.format("Another rule already exists with name '%s'. Rule name must be unique.", rule.getName()));
            }
        });
    }

    @Override
    public Response updateValidationRule(final RuleDto rule) {
        return executor.executeQuery("- Internal exception found while updating Rule.", "updateValidationRule(final RuleDto)",
                new Callable<Response>() {
                    @Override
                    public Response call() {
                        // Resolves to the outer validateRule, which also returns the stored rule,
                        // so the update merges onto that entity instead of loading it a second
                        // time.
                        ValidationRule oldRule = validateRule(rule);
                        ValidationRule vRule = ruleUtils.updateValidationRuleEntity(rule, oldRule);
                        validationRuleManager.update(vRule);
                        return RestResponseWrapper.buildResponse("Rule Updated.", Response.Status.OK);
                    }
                });
    }

    @Override
    public Response createValidationRuleGroup(final GroupDto group) {
        return executor.executeQuery("- Internal exception found while creating Validation Rule Group.", "createValidationRuleGroup(final GroupDto)",
                new Callable<Response>() {
                    @Override
                    public Response call() throws DataValidationException {
                        // DTO contents are validated and validationValidationGroupExist is run
                        // before any entity is built; either may end the call through the checked
                        // DataValidationException declared on call().
                        ruleValidator.validateGroup(group);
                        ruleValidator.validationValidationGroupExist(group);
                        ValidationGroup vGroup = new ValidationGroup();
                        vGroup.setName(group.getName());
                        vGroup.setRules(ruleUtils.createValRuleList(group));
                        vGroup.setEnabled(group.isEnabled());
                        vGroup.setGlobal(group.isGlobalForProviders());
                        validationGroupManager.create(vGroup);
                        return RestResponseWrapper.buildResponse("Validation Rule Group Created.", Response.Status.CREATED);
                    }
                });
    }

    /**
     * Shared check for updates: loads the stored rule by the DTO id and requires the DTO to carry
     * the same predicate id that rule already holds. For example, a stored rule 7 with predicate
     * 12 accepts a DTO with predicate 12, rejects 13 on the equality check, and rejects 0 on the
     * positive-id check before that.
     */
    private ValidationRule validateRule(final RuleDto rule) {
        // The cast assumes the manager returns a ValidationRule for this id; any other Rule
        // subtype would raise ClassCastException here.
        ValidationRule oldRule = (ValidationRule) validationRuleManager.getRule(rule.getId());
        ruleValidator.validateRuleExisted(oldRule, rule.getId());
        ruleValidator.validateValidationRuleSameName(oldRule, rule);
        Validate.notNull(rule.getLogPredicate(), "Predicate clause missed");
        Validate.isTrue(rule.getLogPredicate().getId() > 0L, "Predicate id is illegal");
        // oldRule is dereferenced here, so it must be non-null by this point.
        Validate.isTrue(rule.getLogPredicate().getId() == oldRule.getPredicate().getId(),
                String.format("No predicate with id '%d' is associated with rule '%d'.", rule.getLogPredicate().getId(), rule.getId()));
        ruleValidator.validateRuleName(rule);
        ruleValidator.validateRuleClause(rule);
        return oldRule;
    }

    @Override
    public Response updateValidationRuleGroup(final GroupDto group) {
        return executor.executeQuery("- Internal exception found while updating Validation Rule Group.", "updateValidationRuleGroup(final GroupDto)",
                new Callable<Response>() {
                    @Override
                    public Response call() throws DataValidationException {
                        // The group must already exist; for an unknown id, Validate.notNull throws
                        // IllegalArgumentException before the DTO itself is validated.
                        ValidationGroup eGroup = validationGroupManager.getGroup(group.getId());
                        Validate.notNull(eGroup, String.format("Validation Group '%d' does not exist.", group.getId()));
                        ruleValidator.validateGroup(group);
                        // The current associations are read once, before the update, and this one
                        // snapshot feeds both the merged rule list and the removal list, so both
                        // are computed against the pre-update state.
                        List<ValidationRule> associatedRules = validationGroupManager.getAllRuleAssociationsById(eGroup.getId());
                        ValidationGroup vGroup = setValidationGroupInfo(group, associatedRules);
                        validationGroupManager.update(vGroup);
                        // Removal follows the update and uses the same snapshot, not a fresh read
                        // of the group.
                        disasociateEntityFromGroup(group, associatedRules);
                        return RestResponseWrapper.buildResponse("Validation Rule Group Updated.", Response.Status.OK);
                    }
                });
    }

    /**
     * Builds a new entity rather than changing the loaded one; the copied DTO id is what ties it
     * to the stored group.
     */
    private ValidationGroup setValidationGroupInfo(final GroupDto group, final List<ValidationRule> associatedRules) {
        ValidationGroup vGroup = new ValidationGroup();
        vGroup.setId(group.getId());
        vGroup.setName(group.getName());
        vGroup.setRules(ruleUtils.associateValidationRules(group, associatedRules));
        vGroup.setEnabled(group.isEnabled());
        vGroup.setGlobal(group.isGlobalForProviders());
        return vGroup;
    }

    private void disasociateEntityFromGroup(final GroupDto group, final List<ValidationRule> associatedRules) {
        List<Long> vRemoveRules = ruleUtils.disassociateValidationRules(group, associatedRules);
        // Spring's CollectionUtils.isEmpty treats null and empty alike, so the manager is called
        // only when at least one rule id has to be removed.
        if (!CollectionUtils.isEmpty(vRemoveRules)) {
            validationGroupManager.disasociateRulesFromGroup(group.getId(), vRemoveRules);
        }
    }

    @Override
    public List<Rule<LogPredicate>> getAllValidationRules() {
        return executor.executeQuery(null, "getAllValidationRules()", new Callable<List<Rule<LogPredicate>>>() {
            @Override
            public List<Rule<LogPredicate>> call() {
                // The type string filters the result, so only rules stored under that type come
                // back.
                List<Rule<LogPredicate>> validationRules = validationRuleManager.getAllRulesByRuleType("ValidationRule");
                // Null is turned into an empty list so callers can iterate without a null check.
                if (validationRules == null) {
                    validationRules = new ArrayList<Rule<LogPredicate>>();
                }
                return validationRules;
            }
        });
    }

    @Override
    public List<Rule<LogPredicate>> getValidationRuleById(final long ruleId) {
        return executor.executeQuery(null, "getValidationRuleById(long)", new Callable<List<Rule<LogPredicate>>>() {
            @Override
            public List<Rule<LogPredicate>> call() {
                // The single rule is wrapped in a list to match the list-returning signature; an
                // unknown id never yields an empty list and throws instead.
                List<Rule<LogPredicate>> validationRule = new ArrayList<Rule<LogPredicate>>();
                Rule<LogPredicate> vRule = validationRuleManager.getRule(ruleId);
                if (vRule == null) {
                    // Throws instead of returning, unlike removeValidationRule, so not-found
                    // leaves through the executor as an exception.
                    throw RestResponseWrapper.responseNotFound(String.format("Rule '%d' does not exist.", ruleId));
                }
                validationRule.add(vRule);
                return validationRule;
            }
        });
    }

    @Override
    public List<Rule<LogPredicate>> getValidationRuleByName(final String ruleName) {
        return executor.executeQuery(null, "getValidationRuleByName(String)", new Callable<List<Rule<LogPredicate>>>() {
            @Override
            public List<Rule<LogPredicate>> call() {
                List<Rule<LogPredicate>> validationRule = new ArrayList<Rule<LogPredicate>>();
                Rule<LogPredicate> vRule = validationRuleManager.getRuleByName(ruleName);
                if (vRule == null) {
                    // Same not-found handling as the lookup by id, keyed on the name string.
                    throw RestResponseWrapper.responseNotFound(String.format("Rule '%s' does not exist.", ruleName));
                }
                validationRule.add(vRule);
                return validationRule;
            }
        });
    }

    @Override
    public Response removeValidationRule(final long id) {
        return executor.executeQuery("- Internal exception found while deleting Validation Rule.", "removeValidationRule(long)", new Callable<Response>() {
            @Override
            public Response call() {
                Rule<LogPredicate> rule = validationRuleManager.getRule(id);
                // A missing id answers with a not-found response instead of throwing, and
                // deleteRule is never reached.
                if (rule == null) {
                    return RestResponseWrapper.buildNotFound("Validation Rule Not Found.");
                }
                validationRuleManager.deleteRule(id);
                return RestResponseWrapper.buildResponse("Validation Rule deleted.", Response.Status.OK);
            }
        });
    }

    @Override
    public Response removeValidationRuleGroup(final long id) {
        return executor.executeQuery(" - Internal exception found while deleting Normalization Rule.", "removeValidationRuleGroup",
                new Callable<Response>() {
                    @Override
                    public Response call() {
                        ValidationGroup group = validationGroupManager.getGroup(id);
                        // A missing group answers not-found without calling the remove method.
                        if (group == null) {
                            return RestResponseWrapper.buildNotFound("Validation Group Not Found.");
                        }
                        validationGroupManager.removeValidationGroupById(id);
                        return RestResponseWrapper.buildResponse("Validation Group deleted.", Response.Status.OK);
                    }
                });
    }

    @Override
    public List<ValidationGroup> getAllValidationGroups() {
        return executor.executeQuery("Validation Group", "getAllValidationGroups", new Callable<List<ValidationGroup>>() {
            @Override
            public List<ValidationGroup> call() {
                List<ValidationGroup> validationGroups = new ArrayList<ValidationGroup>();
                // Copies the result into a new list; ArrayList.addAll throws NullPointerException
                // if the manager returns null.
                validationGroups.addAll(validationGroupManager.getAllValidationGroups());
                return validationGroups;
            }
        });
    }
}
