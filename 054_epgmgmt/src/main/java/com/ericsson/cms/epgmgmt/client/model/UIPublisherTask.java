/*
 * Builds task models typed as export jobs; the copy constructor keeps whatever type the source
 * task has.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.ericsson.cms.epgmgmt.client.model.enumeration.JobType;

public class UIPublisherTask extends UITask
{
	public UIPublisherTask ()
	{
		super();
		this.setType(JobType.EXPORT);
	}
	
	public UIPublisherTask (UITask copy)
	{
		super(copy);
	}

}
