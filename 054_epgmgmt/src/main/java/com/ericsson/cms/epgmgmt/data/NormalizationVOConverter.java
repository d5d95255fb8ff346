/*
 * Turns an incoming list of normalization group VOs into `NormalizationGroup` entities. Validation
 * problems are collected as text in `errorMsg` rather than thrown, so conversion carries on and
 * callers must read `getErrorMsg` afterwards. For each group, the name is checked for uniqueness
 * through the group manager. Tasks are resolved and type-checked through the task manager, and
 * rules are converted with their clauses validated and predicates instantiated. Both managers must
 * be injected before converting. Nothing in this class clears `errorMsg`, so messages pile up
 * across calls on the same instance.
 */
package com.ericsson.cms.epgmgmt.data;

import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.PredicateTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTypeEnum;
import com.ericsson.cms.epgmgmt.entity.rule.Clause;
import com.ericsson.cms.epgmgmt.entity.rule.NormalizationGroup;
import com.ericsson.cms.epgmgmt.entity.rule.NormalizationRule;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.ChangeCausingPredicate;
import com.ericsson.cms.epgmgmt.service.INormalizationGroupManager;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.util.CollectionUtils;

public class NormalizationVOConverter {
    private static Logger logger = LoggerFactory
            .getLogger(NormalizationVOConverter.class);
    private INormalizationGroupManager normalizationGroupManager;
    private ITaskManager taskManager;
    /**
     * Shared, growing list of validation messages that every conversion step appends to.
     */
    private final List<String> errorMsg = new ArrayList<String>();

    public List<NormalizationGroup> getNormalizationGroups() {
        return normalizationGroups;
    }

    /**
     * Holds the result of the last conversion that got past the empty-input check. A null or empty
     * input leaves it unchanged.
     */
    public List<NormalizationGroup> normalizationGroups;

    /**
     * A null or empty input records one message and returns an immutable empty list. Otherwise
     * each group is always built and added, even when its checks fail. Failures show up only in
     * `errorMsg`, apart from a bad predicate type, which throws.
     */
    public List<NormalizationGroup> convertNormalizationGroup(
            NormalizationRuleGroupListVO normalizationGroupList) {
        if (normalizationGroupList == null
                || CollectionUtils.isEmpty(normalizationGroupList
                        .getNormalizationRuleGroupVOs())) {
            errorMsg.add("Normalization rule record can not be empty");
            return Collections.emptyList();
        }
        List<NormalizationGroup> ngs = Lists.newArrayList();
        List<NormalizationRuleGroupVO> vos = normalizationGroupList
                .getNormalizationRuleGroupVOs();
        for (NormalizationRuleGroupVO vo : vos) {
            if (StringUtils.isEmpty(vo.getUuid())) {
                errorMsg.add("The UUID of Normalization Group  can not be empty");
            }
            if (StringUtils.isEmpty(vo.getName())) {
                errorMsg.add("The name of Normalization Group can not be empty");
            }
            // A null name is looked up as an empty string, so the manager is never asked about
            // null.
            String searchName = (vo.getName() == null) ? "" : vo.getName();
            NormalizationGroup existNorGroup = normalizationGroupManager.getGroupByName(searchName);
            // A name clash counts only when the existing group has a different uuid. For example,
            // existing "News" with uuid A and incoming "News" with uuid A passes, while incoming
            // uuid B is reported. A null incoming uuid never equals the existing one, so it is
            // always reported.
            if (existNorGroup != null && !existNorGroup.getUuid().equals(vo.getUuid())) {
                errorMsg.add(String.format("The Normalization Group [Uuid:%s, Name:%s] Name is already in use. "
                        + "Normalization's Name is unique. " + "Another Normalization Group[Uuid:%s, Name:%s] exists.", 
                        vo.getUuid(), vo.getName(), existNorGroup.getUuid(), existNorGroup.getName()));
            }
            
            NormalizationGroup ng = new NormalizationGroup();
            ng.setId(vo.getId());
            ng.setUuid(vo.getUuid());
            ng.setName(vo.getName());
            ng.setEnabled(vo.getEnabled());
            ng.setForIngest(vo.isForIngest());
            ng.setGlobalForProviders(vo.isGlobalForProviders());
            ng.setGlobalForPublishers(vo.isGlobalForPublishers());
            ng.setOrdering(vo.getOrdering());
            // Only non-global groups get tasks. Their enabled flag is then overwritten: a group
            // whose task list resolves to empty is disabled even if the VO said enabled.
            if (ng.isNotGlobalSelector()) {
                List<Task> tasks = convertToTask(vo.getTasks());
                validateNGTask(ng.isForIngest(), tasks);
                ng.setTasks(tasks);
                ng.setEnabled(!CollectionUtils.isEmpty(tasks));
            }
            // The group id is passed only so rule-level messages can name it.
            ng.setGeneralRules(convertToNormalizationRule(vo.getRules(),
                    vo.getId()));
            ngs.add(ng);
        }
        normalizationGroups = ngs;
        return ngs;
    }

    /**
     * A group with no rules gets one message and an empty mutable list.
     */
    private List<NormalizationRule> convertToNormalizationRule(
            List<NormalizationRuleVO> ruleVos, long id) {
        if (CollectionUtils.isEmpty(ruleVos)) {
            errorMsg.add(String
                    .format("Normalization Rule[ID:%s] Rule can not be empty. ",
                            id));
            return new ArrayList<NormalizationRule>();
        }
        List<NormalizationRule> rs = new ArrayList<NormalizationRule>();
        for (NormalizationRuleVO vo : ruleVos) {
            rs.add(convertToNormalizationRule(vo));
        }
        return rs;
    }

    /**
     * Each failed check adds a message, but the rule is still built. The clause list is handed
     * over as the same object, not copied.
     */
    private NormalizationRule convertToNormalizationRule(NormalizationRuleVO vo) {

        if (StringUtils.isBlank(vo.getName())) {
            errorMsg.add(String
                    .format("Normalization Rule[ID:%s] Name can not be empty. ",
                            vo.getId()));
        }
        if (CollectionUtils.isEmpty(vo.getClauses())) {
            errorMsg.add(String
                    .format("Normalization Rule[ID:%s] Clause can not be empty. ",
                            vo.getId()));
        }
        if (CollectionUtils.isEmpty(vo.getPredicates())) {
            errorMsg.add(String
                    .format("Normalization Rule[ID:%s] Predicate can not be empty. ",
                            vo.getId()));
        }
        validateClause(vo.getClauses(), vo.getId());

        NormalizationRule rule = new NormalizationRule();
        // The VO's id is not carried over; it appears only in error messages.
        rule.setId(-1L);
        rule.setName(vo.getName());
        rule.setClauses(vo.getClauses());
        rule.setPredicates(convertToPredicates(vo.getPredicates(), vo.getId()));
        rule.setOrdering(vo.getOrdering());
        return rule;
    }

    private List<ChangeCausingPredicate> convertToPredicates(
            List<PredicateVO> pVos, long ruleId) {
        if (CollectionUtils.isEmpty(pVos)) {
            return new ArrayList<ChangeCausingPredicate>();
        }
        List<ChangeCausingPredicate> ps = new ArrayList<ChangeCausingPredicate>();
        for (PredicateVO vo : pVos) {
            ps.add(convertToPredicate(vo, ruleId));
        }
        return ps;
    }

    /**
     * Missing fields are recorded and the predicate is still created. The class comes from the
     * type text via `PredicateTypeEnum` and is cast to `ChangeCausingPredicate`. If it cannot be
     * instantiated, an IllegalArgumentException ends the whole conversion.
     */
    private ChangeCausingPredicate convertToPredicate(PredicateVO vo,
            long ruleId) {
        if (vo.getPredicateValueType() == null) {
            errorMsg.add(String
                    .format("Normalization Rule[ID:%s] Predicate PredicateValueType can not be empty. ",
                            ruleId));
        }
        if (vo.getEntityMapping() == null) {
            errorMsg.add(String
                    .format("Normalization Rule[ID:%s] Predicate EntityMapping can not be empty. ",
                            ruleId));
        }

        if (vo.getMappedValue() == null) {
            errorMsg.add(String
                    .format("Normalization Rule[ID:%s] Predicate MappedValue can not be empty. ",
                            ruleId));
        }
        ChangeCausingPredicate p = null;
        try {
            p = (ChangeCausingPredicate) PredicateTypeEnum.fromText(vo.getType())
                    .getType().newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException("Invalid rule predicate type: "
                    + vo.getType(), e);
        }
        p.setId(vo.getId());
        p.setEntityMapping(vo.getEntityMapping());
        p.setLiteralValue(vo.getLiteralValue());
        p.setMappedValue(vo.getMappedValue());
        p.setOrdering(vo.getOrdering());
        p.setPredicateValueType(vo.getPredicateValueType());
        return p;

    }

    /**
     * Checks each clause without throwing. An entity mapping is required only when the layer
     * number is above zero, so a clause at layer 0 with no mapping passes that check.
     */
    private void validateClause(List<Clause> cVos, long id) {
        if (CollectionUtils.isEmpty(cVos)) {
            return;
        }
        for (Clause vo : cVos) {
            if (vo.getEntityMapping() == null && vo.getLayerNumber() > 0) {
                errorMsg.add(String
                        .format("Normalization Rule[ID:%s] Clause[ID:%s] EntityMapping can not be empty. ",
                                id, vo.getId()));
            }
            if (vo.getCompareOperator() == null) {
                errorMsg.add(String
                        .format("Normalization Rule[ID:%s] Clause[ID:%s] CompareOperator can not be empty. ",
                                id, vo.getId()));
            }
            if (vo.getJoinPrefix() == null) {
                errorMsg.add(String
                        .format("Normalization Rule[ID:%s] Clause[ID:%s] JoinPrefix can not be empty. ",
                                id, vo.getId()));
            }
            if (vo.getConditionValueType() == null) {
                errorMsg.add(String
                        .format("Normalization Rule[ID:%s] Clause[ID:%s] ConditionValueType can not be empty. ",
                                id, vo.getId()));
            }
        }

    }

    /**
     * Blank uuids are dropped before the id lookup. The result is a Guava `Lists.transform` view,
     * so each element read builds a fresh `Task` that carries only its id.
     */
    private List<Task> convertToTask(List<TaskVO> tVos) {
        if (CollectionUtils.isEmpty(tVos)) {
            return Collections.emptyList();
        }
        List<String> uuids = new ArrayList<String>(tVos.size());
        for (TaskVO vo : tVos) {
            String uuid = vo.getUuid();
            if (StringUtils.isNotBlank(uuid)) {
                uuids.add(String.valueOf(uuid));
            }
        }
        return Lists.transform(taskManager.mapUuidToId(uuids),
                new Function<Long, Task>() {
                    @Override
                    public Task apply(Long input) {
                        Task t = new Task();
                        t.setId(input);
                        return t;
                    }
                });
    }

    /**
     * Loads each task and compares its ingest type to the group's flag. Tasks the manager does not
     * return are skipped. The loop stops at the first mismatch, so at most one message is logged
     * and recorded per group.
     */
    private void validateNGTask(boolean forIngest, List<Task> relatedTasks) {
        if (CollectionUtils.isEmpty(relatedTasks)) {
            return;
        }
        for (Task t : relatedTasks) {
            Task task = taskManager.getTask(t.getId());
            if (task == null) {
                continue;
            }
            // Example: with `forIngest` true and an ingest-type task, `true == true` continues. A
            // non-ingest task against an ingest group falls through to the error.
            if (TaskTypeEnum.isIngest(task.getType()) == forIngest) {
                continue;
            }
            StringBuilder msg = new StringBuilder(100);
            msg.append("The Task Type of Task [id: ").append(t.getId())
                    .append("] is [").append(task.getType())
                    .append("] in EPG system While Normalization Group is ");
            if (!forIngest) {
                msg.append("not ");
            }
            msg.append("for Ingestion. ");
            msg.append("The Task Type is not compatible with Normalization Group. ");
            logger.error(msg.toString());
            errorMsg.add(msg.toString());
            break;
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<String> getErrorMsg() {
        return errorMsg;
    }

    @Autowired
    @Required
    public void setNormalizationGroupManager(
            INormalizationGroupManager normalizationGroupManager) {
        this.normalizationGroupManager = normalizationGroupManager;
    }

    @Autowired
    public void setTaskManager(ITaskManager taskManager) {
        this.taskManager = taskManager;
    }

}
