/*
 * Normalization rule group that can also act as a table record; it adds the publisher tasks it
 * applies to, an optional provider id, global-scope flags for providers and publishers, an ingest
 * flag and its normalization rules. All fields start unset, with the lists and the provider id
 * null, and the setters store what they are given without copying.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

import java.util.List;

public class UiNormalizationGroup extends UiRuleGroup implements Record <Long>, IsSerializable 
{	
	/**
	 * Null until set; hasPublisherTask treats null the same as an empty list.
	 */
	private List<UIPublisherTask> publisherTasks;
	private Long providerId;
	/**
	 * The scope flags and isForIngest default to false.
	 */
	private boolean isGlobalForProviders;
	private boolean isGlobalForPublishers;
	private boolean isForIngest;
	
	public UiNormalizationGroup ()
	{
		super();
	}


	public List<UIPublisherTask> getPublisherTasks() {
		return publisherTasks;
	}

	public void setPublisherTasks(final List<UIPublisherTask> publisherTasks) {
		this.publisherTasks = publisherTasks;
	}

	public boolean isGlobalForProviders() {
		return isGlobalForProviders;
	}

	public void setIsGlobalForProviders(final boolean global) {
		this.isGlobalForProviders = global;
	}

	public boolean isGlobalForPublishers() {
		return isGlobalForPublishers;
	}

	public void setIsGlobalForPublishers(final boolean global) {
		this.isGlobalForPublishers = global;
	}

	public Long getProviderId() {
		return providerId;
	}

	public void setProviderId(final Long providerId) {
		this.providerId = providerId;
	}
	
	/**
	 * Scans the publisher tasks linearly, comparing numeric ids, and returns true on the first
	 * match; for example, id 7 matches a task whose getId() is 7. It returns false when the list
	 * is null or empty.
	 */
	public boolean hasPublisherTask (final long id)
    {
        if (this.getPublisherTasks() != null)
        {
            for (UIPublisherTask publisher : this.getPublisherTasks())
            {
                if (publisher.getId() == id)
                {
                    return true;
                }
            }
        }

        return false;
    }


	public boolean isForIngest() {
		return isForIngest;
	}


	public void setForIngest(boolean isForIngest) {
		this.isForIngest = isForIngest;
	}

	private List<UiNormalizationRule> rules;

	public List<UiNormalizationRule> getRules() {
		return rules;
	}

	public void setRules(List<UiNormalizationRule> rules) {
		this.rules = rules;
	}
}
