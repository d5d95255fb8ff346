/*
 * Persists a predicate that carries a log message and an error level. It is stored in the shared
 * predicate table as one subtype of Predicate, and both fields are exposed to XML binding.
 */
package com.ericsson.cms.epgmgmt.entity.rule.predicate;

import com.ericsson.cms.epgmgmt.entity.enumeration.RuleErrorLevelEnum;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.xml.bind.annotation.XmlElement;

@Entity 
public class LogPredicate extends Predicate {

	private static final long serialVersionUID = 2868662864971630841L;

	/**
	 * Stored as the enum constant name, so renaming a constant no longer matches rows already
	 * saved. Defaults to ABORT, and the message constructor leaves it there.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "ERROR_LEVEL")
	@XmlElement
	private RuleErrorLevelEnum errorLevel = RuleErrorLevelEnum.ABORT;
	@Column(name = "LOGMESSAGE")
	@XmlElement
	private String logMessage;
	
	public LogPredicate() {}
	
	public LogPredicate(String logMessage) {
		super();
		this.logMessage = logMessage;
	}

	public RuleErrorLevelEnum getErrorLevel() {
		return errorLevel;
	}
	public void setErrorLevel(RuleErrorLevelEnum errorLevel) {
		this.errorLevel = errorLevel;
	}
	public String getLogMessage() {
		return logMessage;
	}
	public void setLogMessage(String logMessage) {
		this.logMessage = logMessage;
	}
}
