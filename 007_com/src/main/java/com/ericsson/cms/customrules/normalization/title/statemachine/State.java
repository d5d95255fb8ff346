package com.ericsson.cms.customrules.normalization.title.statemachine;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * One state of a state machine file: its name and the transitions leaving it (none on the final
 * state).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class State {

	@XmlAttribute(name = "name")
	private String name;

	@XmlElement(name = "transition")
	private List<Transition> transitions;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Transition> getTransitions() {
		return transitions;
	}

	public void setTransitions(List<Transition> transitions) {
		this.transitions = transitions;
	}

	/**
	 * The state the transition of this type and name leads to; this state's own name when no
	 * transition matches (the title stays where it is).
	 */
	public String getNextState(TransitionType type, String transitionName) {
		if (transitions != null) {
			for (Transition t : transitions) {
				if (t.getType() == type && t.getName().equals(transitionName)) {
					return t.getNextState();
				}
			}
		}
		return name;
	}
}
