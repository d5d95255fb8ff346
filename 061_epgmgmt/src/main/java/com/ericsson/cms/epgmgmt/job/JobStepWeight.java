package com.ericsson.cms.epgmgmt.job;

/**
 * Step Weight implement
 */
public class JobStepWeight {

	/**
	 * stepName field is final and immutable 
	 */
	private final String stepName;
	
	/**
	 * weight field is final and immutable 			
	 */
	private final int weight;
	
	/**
	 * currentProgress field is final and immutable 
	 */
	private final int currentProgress;

	/**
	 * Ctro
	 */
	public JobStepWeight(String stepName,int weight,int currentProgress) {
		this.stepName = stepName;
		this.weight = weight;
		this.currentProgress = currentProgress;
	}

	/**
	 * @return the stepName
	 */
	public String getStepName() {
		return stepName;
	}

	/**
	 * @return the weight
	 */
	public int getWeight() {
		return weight;
	}

	/**
	 * @return the currentProgress
	 */
	public int getCurrentProgress() {
		return currentProgress;
	}		
	
	
}
