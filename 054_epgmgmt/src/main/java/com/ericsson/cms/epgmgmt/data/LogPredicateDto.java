/*
 * Holds a log predicate's id, error level and message for XML binding.
 */
package com.ericsson.cms.epgmgmt.data;

import com.ericsson.cms.epgmgmt.entity.enumeration.RuleErrorLevelEnum;

import javax.xml.bind.annotation.XmlElement;

public class LogPredicateDto {

	@XmlElement
	public long getId() {
		return id;
	}

	/**
	 * setId and setLogMessage return this so calls can be chained, as in new
	 * LogPredicateDto().setId(3).setLogMessage(m). setErrorLevel returns void, so it ends a chain.
	 */
	public LogPredicateDto setId(long id) {
		this.id = id;
		return this;
	}

	@XmlElement
	public RuleErrorLevelEnum getErrorLevel() {
		return errorLevel;
	}

	public void setErrorLevel(RuleErrorLevelEnum errorLevel) {
		this.errorLevel = errorLevel;
	}

	
	@XmlElement
	public String getLogMessage() {
		return logMessage;
	}

	public LogPredicateDto setLogMessage(String logMessage) {

		this.logMessage = logMessage;
		return this;
	}

	private long id;
	private RuleErrorLevelEnum errorLevel;
	private String logMessage;
}
