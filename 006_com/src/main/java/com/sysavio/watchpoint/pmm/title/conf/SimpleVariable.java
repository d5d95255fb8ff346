package com.sysavio.watchpoint.pmm.title.conf;

/** A single metadata field; it may be offered as a job parameter or a job rule parameter. */
public class SimpleVariable extends Variable
{
	private static final long serialVersionUID = 1L;

	private boolean jobParameter;
	private boolean jobRuleParameter;

	public boolean isJobParameter()
	{
		return jobParameter;
	}

	public void setJobParameter(boolean jobParameter)
	{
		this.jobParameter = jobParameter;
	}

	public boolean isJobRuleParameter()
	{
		return jobRuleParameter;
	}

	public void setJobRuleParameter(boolean jobRuleParameter)
	{
		this.jobRuleParameter = jobRuleParameter;
	}
}
