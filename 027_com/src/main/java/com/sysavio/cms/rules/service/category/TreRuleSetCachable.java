/*
 * Builds a cache snapshot of a TreRuleSet. The constructor copies its scalar fields and clones
 * each rule. It turns the filter's root node into an optimized tree, or an empty tree when there
 * is no root. It collects site ids and, for the MSO override package only, MSO ids. Afterwards
 * only enabled and order change, through their setters.
 */
package com.sysavio.cms.rules.service.category;

import com.ericsson.cms.criteria.ret.RetTree;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.mediapath.MSO;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.marvin.udt.TreMsoOverrrideRuleSet;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.marvin.udt.TreRule;
import com.sysavio.marvin.udt.TreRuleSet;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TreRuleSetCachable {
	
	private Set<TreEvent>events;
	private Integer ruleSetId;
	private String ruleName;
	private RetTree filter;
	private List<TreRule> rules = new ArrayList<TreRule>();
	private Set<Integer> validSites;
	private Set<Integer> msos = new HashSet<Integer>();
	private boolean global;
	private CriteriaMode critMode;
	TrePackage tpack;
	Date updateDate;
	Integer order;
	boolean enabled;
	
	
	public TreRuleSetCachable(TreRuleSet rs)
	{
		this.ruleSetId=rs.getRuleSetId();
		this.enabled=rs.getEnabled();
		this.updateDate=rs.getUpdateDate();
		this.events=rs.getEvents();
		this.order=rs.getOrder_();
		this.ruleName=rs.getRuleName();
		// A null rule collection leaves the list empty rather than null.
		if(rs.getRules()!=null){
			for(TreRule r:rs.getRules()){
				getRules().add(r.clone());
			}
		}
		
		// rs.getFilter() must be non-null here and again for the criteria mode below.
		if(rs.getFilter().getRootNode()!=null){
		this.filter= rs.getFilter().getRootNode().getAsOptimizedTree();
		}else{
			this.filter= new RetTree();
		}

		this.global=rs.isRunOnGlobal();
		// When there are no sites, validSites stays null until getSites first runs.
		if(!rs.getSites().isEmpty())
		{
			validSites = new HashSet<Integer>();
			for(Site s:rs.getSites())
				validSites.add(s.getId());
		}
			
		this.critMode=rs.getFilter().getCriteriaMode();
		
		// Only the package name is carried over, into a new TrePackage.
		tpack = new TrePackage(rs.getTpackage().getName());
		// The && short-circuits, so the cast runs only when the name is "MSOOVERRIDE"; other
		// packages keep msos empty.
		if(tpack.getName().equals("MSOOVERRIDE") && ((TreMsoOverrrideRuleSet)rs).getMsos()!=null)
		{
			for(MSO mso: ((TreMsoOverrrideRuleSet)rs).getMsos())
				msos.add(new Integer(mso.getId().intValue()));
		}
		
	}
	
	public Set<Integer> getSites()
	{
		// Created lazily so callers always get a set, empty when the rule set had no sites.
		if(validSites==null)
			validSites=new HashSet<Integer>();
		return validSites;
	}
	
	public boolean isGlobal(){
		return this.global;
	}
	
	public Date getUpdateDate(){
		return updateDate;
	}
	
	public Integer getOrder() {
		return order;
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	public Set<TreEvent> getEvents() {
		return events;
	}

	public String getRuleName() {
		return ruleName;
	}
	
	public RetTree getFilter()
	{
		return filter;
	}

	public Integer getRuleSetId() {
		return ruleSetId;
	}
	public TrePackage getTpackage()
	{
		return tpack;
	}

	public List<TreRule> getRules() {
		return rules;
	}
	
	/**
	 * Tests only that a tree is held, not whether it has any nodes.
	 */
	public boolean filterHasCriter()
	{
		return filter!=null;
	}
	
	public CriteriaMode getCriteriaMode()
	{
		return this.critMode;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public Set<Integer> getMsos() {
		return msos;
	}
}
