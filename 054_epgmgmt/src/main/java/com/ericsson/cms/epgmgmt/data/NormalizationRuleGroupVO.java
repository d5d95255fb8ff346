/*
 * Maps a normalization group into the ruleSet XML element, and binds only the annotated fields
 * because field access is used. The constructor copies the scalar fields and converts the group's
 * general rules, and their predicates, into NormalizationRuleVO and PredicateVO objects. It
 * reduces each task to a TaskVO that carries only its uuid. The group's uuid is written as the id
 * element while the numeric id is transient, so the uuid is the identifier seen in XML.
 */
package com.ericsson.cms.epgmgmt.data;

import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.PredicateTypeEnum;
import com.ericsson.cms.epgmgmt.entity.rule.NormalizationGroup;
import com.ericsson.cms.epgmgmt.entity.rule.NormalizationRule;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.ChangeCausingPredicate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.springframework.util.CollectionUtils;

@XmlRootElement(name = "ruleSet")
@XmlAccessorType(XmlAccessType.FIELD)
public class NormalizationRuleGroupVO {
	
	public NormalizationRuleGroupVO() {
	}
	
	public NormalizationRuleGroupVO(NormalizationGroup normGroup, String ruleSetsUrl) {
		// A null group returns at once and leaves every field at its default: href, name, uuid and
		// tasks null, the booleans false, ordering 0 and rules empty.
		if (normGroup == null) {
			return;
		}
		// href is stored exactly as given, with nothing appended for this group.
		setHref(ruleSetsUrl);
		this.id = normGroup.getId();
		this.uuid = normGroup.getUuid();
		this.name = normGroup.getName();
		this.enabled = normGroup.getEnabled();
		this.isForIngest = normGroup.isForIngest();
		this.globalForProviders = normGroup.isGlobalForProviders();
		this.globalForPublishers = normGroup.isGlobalForPublishers();
		setRules(normGroup.getGeneralRules());
		
		// tasks stays null when the group's task list is null. When the group has tasks, a new
		// list of uuid-only TaskVOs replaces it.
		if (normGroup.getTasks() != null) {
			List<TaskVO> taskVOList = new ArrayList<TaskVO>();
			for (Task task : normGroup.getTasks()) {
				TaskVO tVO = new TaskVO ();
				tVO.setUuid(task.getUuid());
				taskVOList.add(tVO);
			}
			setTasks(taskVOList);
		}
		
		this.ordering = normGroup.getOrdering();
	}
	
	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public List<TaskVO> getTasks() {
		return tasks;
	}

	public void setTasks(List<TaskVO> tasks) {
		this.tasks = tasks;
	}

	/**
	 * Clears the set first, so a second call replaces the rules instead of merging them. A null or
	 * empty list leaves the set empty. Because rules go into a HashSet, element order need not
	 * match the list order, and rule objects that are equal under their equals method collapse
	 * into one.
	 */
	public void setRules(List<NormalizationRule> rules) {
		this.rules.clear();
		if(!CollectionUtils.isEmpty(rules)) {
			this.rules.addAll(convertToRuleVO(rules));
		}
	}
	
	/**
	 * Always returns a new list, which is empty for null or empty input. Clauses are passed to
	 * setClauses directly, while predicates go through convertToPredicateVO.
	 */
	private List<NormalizationRuleVO> convertToRuleVO(List<NormalizationRule> rules){
		List<NormalizationRuleVO> nrVOList = new ArrayList<NormalizationRuleVO>();
	
		if(CollectionUtils.isEmpty(rules)){
			return nrVOList;
		}
		
		for(NormalizationRule r : rules){
			NormalizationRuleVO v = new NormalizationRuleVO();
			v.setClauses(r.getClauses());
			v.setId(r.getId());
			v.setName(r.getName());
			v.setOrdering(r.getOrdering());
			v.setPredicates(convertToPredicateVO(r.getPredicates()));
			nrVOList.add(v);
		}
		
		return nrVOList;
	}

	/**
	 * Returns a new list, which is empty for null or empty input.
	 */
	private List<PredicateVO> convertToPredicateVO(List<ChangeCausingPredicate> ps){
		List<PredicateVO> vs = new ArrayList<PredicateVO>();
	
		if(CollectionUtils.isEmpty(ps)){
			return vs;
		}
		
		for (ChangeCausingPredicate p : ps){
			PredicateVO v = new PredicateVO();
			v.setEntityMapping(p.getEntityMapping());
			v.setId(p.getId());
			v.setLiteralValue(p.getLiteralValue());
			v.setMappedValue(p.getMappedValue());
			v.setOrdering(p.getOrdering());
			// The type text comes from the predicate's runtime class through
			// PredicateTypeEnum.fromType, so the concrete subclass decides the string, not any
			// field of the predicate.
			v.setType(PredicateTypeEnum.fromType(p.getClass()).getText());
			v.setPredicateValueType(p.getPredicateValueType());
			vs.add(v);
		}
		
		return vs;
	}

    public long getId() {
        return id;
    }
    
    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }

    /**
     * The field is a primitive boolean, so this boxed result is never null.
     */
    public Boolean getEnabled() {
        return enabled;
    }
    
    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns a new ArrayList built from the set, so changing the result does not touch the
     * internal rules. Use setRules to change them.
     */
    public List<NormalizationRuleVO> getRules() {
        return new ArrayList<NormalizationRuleVO>(rules);
    }

    public boolean isGlobalForProviders() {
        return globalForProviders;
    }

    public void setGlobalForProviders(boolean globalForProviders) {
        this.globalForProviders = globalForProviders;
    }

    public boolean isGlobalForPublishers() {
        return globalForPublishers;
    }

    public void setGlobalForPublishers(boolean globalForPublishers) {
        this.globalForPublishers = globalForPublishers;
    }

    public int getOrdering() {
        return ordering;
    }

    public void setOrdering(int ordering) {
        this.ordering = ordering;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    
	public boolean isForIngest() {
		return isForIngest;
	}

	public void setForIngest(boolean isForIngest) {
		this.isForIngest = isForIngest;
	}

	@XmlElement(name="task")
    private List<TaskVO> tasks;
	
	
	@XmlElement
	private String href;
	
	@XmlTransient
	private long id;
	
	@XmlElement
	private String name;
	
	@XmlElement
	private boolean isForIngest;
	
	@XmlElement
	private boolean enabled;
	
	@XmlElement
	private boolean globalForProviders;
	
	@XmlElement
	private boolean globalForPublishers;
	
	/**
	 * The final set is only ever cleared and refilled by setRules, never replaced.
	 */
	@XmlElement(name="normalizationRule")
	private final Set<NormalizationRuleVO> rules = new HashSet<NormalizationRuleVO>();
	
	@XmlElement
	private int ordering;
	
	@XmlElement(name = "id")
    private String uuid;
}
