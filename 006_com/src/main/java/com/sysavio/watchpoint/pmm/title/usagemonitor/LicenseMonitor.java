/*
 * Holds one shared set of twelve volatile longs: for master titles, site titles, distributions and
 * ingests, a current count, a licensed maximum and a threshold level. The class only stores values
 * and derives none of them. Volatile makes each write visible to other threads, but each field is
 * read and written on its own with no lock across fields, so a reader may see a new count next to
 * an older maximum.
 */
package com.sysavio.watchpoint.pmm.title.usagemonitor;

/**
 * The licensed usage as last counted by the licence monitor service: the counts of master titles,
 * site titles, distributions and ingests this month, their licensed maximums, and the threshold
 * level (0 good .. 3 critical) each count has reached. The licence checks read the counts.
 */
public final class LicenseMonitor
{
	/**
	 * Created eagerly when the class loads, so every caller shares these values.
	 */
	private static final LicenseMonitor INSTANCE = new LicenseMonitor();

	/**
	 * Current counts as last set; each is 0 until first set.
	 */
	private volatile long masterTitleCount;
	private volatile long siteTitleCount;
	private volatile long distributionTitleCount;
	private volatile long ingestTitleCount;

	/**
	 * Licensed maximums per kind, also 0 until set.
	 */
	private volatile long maxMasterTitleCount;
	private volatile long maxSiteTitleCount;
	private volatile long maxDistributionTitleCount;
	private volatile long maxIngestTitleCount;

	/**
	 * The level each count has reached; nothing here computes it from the count and maximum.
	 */
	private volatile long thresholdMasterTitleCount;
	private volatile long thresholdSiteTitleCount;
	private volatile long thresholdDistributionTitleCount;
	private volatile long thresholdIngestTitleCount;

	private LicenseMonitor()
	{
	}

	public static LicenseMonitor getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Plain accessors with no range checks: any long, negative or past the maximum, is stored as
	 * given.
	 */
	public long getMasterTitleCount() { return masterTitleCount; }
	public void setMasterTitleCount(long v) { masterTitleCount = v; }
	public long getSiteTitleCount() { return siteTitleCount; }
	public void setSiteTitleCount(long v) { siteTitleCount = v; }
	public long getDistributionTitleCount() { return distributionTitleCount; }
	public void setDistributionTitleCount(long v) { distributionTitleCount = v; }
	public long getIngestTitleCount() { return ingestTitleCount; }
	public void setIngestTitleCount(long v) { ingestTitleCount = v; }

	public long getMaxMasterTitleCount() { return maxMasterTitleCount; }
	public void setMaxMasterTitleCount(long v) { maxMasterTitleCount = v; }
	public long getMaxSiteTitleCount() { return maxSiteTitleCount; }
	public void setMaxSiteTitleCount(long v) { maxSiteTitleCount = v; }
	public long getMaxDistributionTitleCount() { return maxDistributionTitleCount; }
	public void setMaxDistributionTitleCount(long v) { maxDistributionTitleCount = v; }
	public long getMaxIngestTitleCount() { return maxIngestTitleCount; }
	public void setMaxIngestTitleCount(long v) { maxIngestTitleCount = v; }

	public long getThresholdMasterTitleCount() { return thresholdMasterTitleCount; }
	public void setThresholdMasterTitleCount(long v) { thresholdMasterTitleCount = v; }
	public long getThresholdSiteTitleCount() { return thresholdSiteTitleCount; }
	public void setThresholdSiteTitleCount(long v) { thresholdSiteTitleCount = v; }
	public long getThresholdDistributionTitleCount() { return thresholdDistributionTitleCount; }
	public void setThresholdDistributionTitleCount(long v) { thresholdDistributionTitleCount = v; }
	public long getThresholdIngestTitleCount() { return thresholdIngestTitleCount; }
	public void setThresholdIngestTitleCount(long v) { thresholdIngestTitleCount = v; }
}
