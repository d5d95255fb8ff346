package com.ericsson.neptune.alerts.entity;

/**
 * Severity type - arbitrary levels to signify an error, warning or informational event.
 */
public enum SeverityType
{
	/**
	 * Levels carry no numeric weight; only the declared order distinguishes them.
	 */
	Error, Warning, Informational;
}
