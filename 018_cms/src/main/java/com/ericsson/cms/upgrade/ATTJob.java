/*
 * Holds one scheduler job to seed: the name that existing rows are matched on, the work-order
 * template it runs, and how many days after a date it fires. The fields are plain mutable state
 * with no checks, and toString feeds the log line that lists the jobs to insert.
 */
package com.ericsson.cms.upgrade;

public
class ATTJob{
	
	protected
	String jobName;
	
	protected
	String templateName;
	
	protected
	int numDaysAfter;

	public
	ATTJob(){
	}
	
	public
	ATTJob(
			String jobName,
			String templateName,
			int numDaysAfter){
		this.jobName = jobName;
		this.templateName = templateName;
		this.numDaysAfter = numDaysAfter;
	}

	public
	String getJobName(){
		return jobName;
	}

	public
	void setJobName(
			String jobName){
		this.jobName = jobName;
	}

	public
	String getTemplateName(){
		return templateName;
	}

	public
	void setTemplateName(
			String templateName){
		this.templateName = templateName;
	}

	public
	int getNumDaysAfter(){
		return numDaysAfter;
	}

	public
	void setNumDaysAfter(
			int numDaysAfter){
		this.numDaysAfter = numDaysAfter;
	}

	@Override
	public
	String toString(){
		return "ATTJob [jobName=" + jobName
				+ ", templateName=" + templateName
				+ ", numDaysAfter=" + numDaysAfter
				+ "]";
	}

}
