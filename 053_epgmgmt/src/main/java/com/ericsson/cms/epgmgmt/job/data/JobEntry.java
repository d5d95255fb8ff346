/*
 * A queued job identified only by its string key: equals and hashCode ignore attributes, so queue
 * lookups such as contains treat any entries with equal keys as the same job. The key constants
 * name the retry bookkeeping attributes that the retry daemon reads and writes.
 */
package com.ericsson.cms.epgmgmt.job.data;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class JobEntry extends Entry<String> {

	private static final long serialVersionUID = -2166939750926194310L;

	public static final String KEY_LAST_RETRY = "last.retry";
	public static final String KEY_RETRY_TIMEOUT = "retry.timeout";
	public static final String KEY_MAX_RETRY_COUNT = "maximium.retry.count";
	public static final String KEY_RETRY_COUNT = "retry.count";

	public JobEntry() {
		super();
	}

	public JobEntry(String key) {
		super(key);
	}

	public JobEntry(String key, Map<String, Object> attributes) {
		super(key, attributes);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof JobEntry)) {
			return false;
		}

		if (obj == this) {
			return true;
		}

		JobEntry rhs = (JobEntry) obj;
		// Two entries with the same key but different retry counts or timestamps compare equal.
		return new EqualsBuilder().append(this.getKey(), rhs.getKey())
				.isEquals();
	}

	@Override
	public int hashCode() {
		// Built from the key alone, matching equals so that equal entries hash alike.
		return new HashCodeBuilder().append(this.getKey()).toHashCode();
	}

}
