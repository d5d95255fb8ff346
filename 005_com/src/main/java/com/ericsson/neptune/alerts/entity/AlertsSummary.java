/*
 * Holds one alert count per severity; setCount replaces any earlier count, and getCount answers
 * zero for a severity never set.
 */
package com.ericsson.neptune.alerts.entity;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

/**
 * The number of alerts per severity.
 */
public class AlertsSummary implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * EnumMap refuses a null key, so setCount(null, n) throws, while getCount(null) answers 0.
	 */
	private final Map<SeverityType, Integer> counts = new EnumMap<SeverityType, Integer>(SeverityType.class);

	public int getCount(SeverityType severity)
	{
		Integer count = counts.get(severity);
		return count == null ? 0 : count;
	}

	public void setCount(SeverityType severity, int count)
	{
		counts.put(severity, count);
	}
}
