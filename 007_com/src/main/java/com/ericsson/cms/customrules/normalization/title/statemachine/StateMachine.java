package com.ericsson.cms.customrules.normalization.title.statemachine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Bound by JAXB from the statemachine root element; only the state list comes from XML, while the
 * initial and final states are filled by initStateMachine.
 */
@XmlRootElement(name="statemachine")
@XmlAccessorType(XmlAccessType.FIELD)
public class StateMachine {
	
	@XmlElement(name="state")
	List<State>states;
	
	State initialState;
	
	State finalState;
	
	public StateMachine(){
		
	}
	
	public StateMachine(List<State> states){
		this.states=states;
	}
	
	public List<State> getStates() {
		return states;
	}

	public void setStates(List<State> states) {
		this.states = states;
	}
	
	public State getInitialState() {
		return initialState;
	}

	public void setInitialState(State initialState) {
		this.initialState = initialState;
	}

	public State getFinalState() {
		return finalState;
	}

	public void setFinalState(State finalState) {
		this.finalState = finalState;
	}

	/**
	 * Returns the next state name chosen by the current state; an unknown current name throws
	 * StateMachineException.
	 */
	public String transitionTo(String currentStateName,TransitionType type,String name){
		
		State curState=getStateByName(currentStateName);
		return curState.getNextState(type,name);
		
	}
	
	/**
	 * Derives the single start state (targeted by no transition) and the single final state (no
	 * transition list); with no bound state list it sets neither and returns true, otherwise it throws
	 * if either is missing or ambiguous and returns true.
	 */
	public boolean initStateMachine(){
		boolean isValidate = true;
		if(getStates()==null){
			return isValidate;
		}
		
		Map<String, State> states=new HashMap<String, State>();
		for(State s:getStates()){
			states.put(s.getName(), s);
		}
		
		// States that are the target of some transition cannot be the start state
		for(State s:getStates()){
			if(s.getTransitions()==null) continue;
			for(Transition t : s.getTransitions()){
				states.remove(t.getNextState());
			}
		}
		
		// Exactly one untargeted state is required; with zero or several, the initial state stays
		// unset and the check below throws.
		if(states.size()==1){
			setInitialState(states.get(states.keySet().toArray()[0]));
		}		
		
		// The final state is the only state without transitions
		State finalState = null;
		for(State s:getStates()){
			if(s.getTransitions()!=null) continue;
			if(finalState == null){
				finalState = s;
			}
			else{
				// A second state without transitions means the terminal state is ambiguous, so
				// none is kept.
				finalState = null;
				break;
			}
		}		
		setFinalState(finalState);

		if(getInitialState()==null){
			throw new StateMachineException("zero or more than one start state exists in State Machine!");
		}
		else if(getFinalState()==null){
			throw new StateMachineException("zero or more than one terminal state exists in State Machine!");
		}
		
		return isValidate ;
	}
	
	/**
	 * Linear search; with duplicate names the first match wins.
	 */
	private State getStateByName(String stateName){
		for(State state : getStates()){
			if(state.getName().equals(stateName)){
				return state;
			}
		}
		throw new StateMachineException("Couldn't find the state by name: "+stateName);
	}
	
}
