package com.ericsson.cms.customrules.normalization.title.statemachine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A transition of a state: its name (the event, or the automatic step's name), its type and the
 * state it leads to.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Transition {

	@XmlAttribute(name = "name")
	private String name;

	@XmlAttribute(name = "type")
	private TransitionType type;

	@XmlAttribute(name = "nextState")
	private String nextState;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public TransitionType getType() {
		return type;
	}

	public void setType(TransitionType type) {
		this.type = type;
	}

	public String getNextState() {
		return nextState;
	}

	public void setNextState(String nextState) {
		this.nextState = nextState;
	}
}
