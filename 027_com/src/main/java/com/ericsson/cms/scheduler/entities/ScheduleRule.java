package com.ericsson.cms.scheduler.entities;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class ScheduleRule implements Serializable {

	public static final int DEFAULT_ID = 0;
	
	//constants for hash generation
	private static final int HASHCODE_MULTIPLICATION_FACTOR = 7;
	private static final int HASHCODE_ADDITION_FACTOR = 103;
	
	private Long id;
	
	private Date startDate;
	
	private Date endDate;
	
	private ScheduleRuleType type;
	
	private List<ScheduleRuleParameter> params;
	
	

	/**
	 * @return the id
	 */
	public Long getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(Long id) {
		this.id = id;
	}
	
	/**
	 * @return the startDate
	 */
	public Date getStartDate() {
		return startDate;
	}

	/**
	 * @param startDate the startDate to set
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/**
	 * @return the endDate
	 */
	public Date getEndDate() {
		return endDate;
	}

	/**
	 * @param endDate the endDate to set
	 */
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	/**
	 * @return the type
	 */
	public ScheduleRuleType getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(ScheduleRuleType type) {
		this.type = type;
	}

	/**
	 * @return the params
	 */
	public List<ScheduleRuleParameter> getParams() {
		return params;
	}

	/**
	 * @param params the params to set
	 */
	public void setParams(List<ScheduleRuleParameter> params) {
		this.params = params;
		// Links every parameter back to this rule so both sides refer to each other; a null list
		// is stored without linking.
		if(params!=null){
			for(ScheduleRuleParameter s:params){
				s.setRule(this);
			}
		}
	}

	/* metoda za dohvatiti parametar po redosljedu */
	public ScheduleRuleParameter getParam(int order){
		// Linear search by order value; returns the first match, or null when none has that order.
		// Params must be set first.
		for(int i=0;i<params.size();i++){
			if(params.get(i).getOrder() == order){
				return params.get(i);
			}
		}
		
		return null;
	}
	
	/**
	 * Method that determines equality of ScheduleRule instances.
	 * Uses the ScheduleRule identifier if defined or default Object implementation
	 * 
	 * @param obj the object that is tested for equality
	 * 
	 * @return boolean true if equal or false otherwise
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof ScheduleRule){
			ScheduleRule ruleObj = (ScheduleRule)obj;
			// Null ids are checked before comparing with DEFAULT_ID, which unboxes them. A rule with
			// a null id or id 0 equals only itself.
			if(ruleObj.getId() == null || getId() == null
					|| (ruleObj.getId() == DEFAULT_ID) || (getId() == DEFAULT_ID)){
				return super.equals(obj);
			}
			return ruleObj.getId().equals(getId());
		}
		return false;
	}
	
	/**
	 * Method that generates the hashCode of this instance. 
	 * Uses the identifier and integer arithmetic
	 * 
	 * @return int the hash code
	 */
	@Override
	public int hashCode() {
		// A null id falls back to the identity hash, matching equals.
		if(id == null){
			return super.hashCode();
		}
		// For id 5: 5 * 7 + 103 = 138, and Long(138) hashes to 138.
		long hash = (id * HASHCODE_MULTIPLICATION_FACTOR) + HASHCODE_ADDITION_FACTOR;
		int hashCode = (new Long(hash)).hashCode();
		
		// Id 0 falls back to the identity hash, matching equals.
		if(id == DEFAULT_ID){
			hashCode = super.hashCode();
		}
		return hashCode;
	}

}
