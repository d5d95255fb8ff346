/*
 * Checks a loaded StateMachine and throws a StateMachineException at the first problem, returning
 * normally otherwise. A first pass collects the state names and rejects duplicates. A second pass
 * rejects empty names and checks each state's transitions against those names.
 */
package com.ericsson.cms.customrules.normalization.title.statemachine;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class StateMachineValidator {
	
	public static void validateStateMachine(StateMachine stateMachine){
		
		if(stateMachine.getStates()==null || stateMachine.getStates().isEmpty()){
			throw new StateMachineException("No state is configured in state machine!");
		}		
		
		// All names are gathered before any transition is checked, so a transition may target a
		// state listed later.
		Set<String> stateNames = new HashSet<String>();
		for(State state : stateMachine.getStates()){
			// The duplicate check runs before the empty-name check, so two states that both lack a
			// name are reported as duplicated.
			if(stateNames.contains(state.getName())){
				throw new StateMachineException("State is duplicated: "+state.getName());
			}
			stateNames.add(state.getName());
		}		
		
		for(State state : stateMachine.getStates()){
			if(StringUtils.isEmpty(state.getName())){
				throw new StateMachineException("State name is empty!");
			}
			if(state.getTransitions() != null) {
				// Transition names need only be unique within one state; different states may
				// reuse the same name.
				Set<String> tNames = new HashSet<String>();
				for(Transition t: state.getTransitions()){
					if(tNames.contains(t.getName())){
						throw new StateMachineException("Duplicate transition name on state :"+state.getName());
					}
					tNames.add(t.getName());
					validateTransation(t, stateNames);
				}
			}
		}
	}

	private static void validateTransation(Transition t, Set<String> stateNames) {
	
		if(StringUtils.isEmpty(t.getName())){
			throw new StateMachineException("Transition name is empty!");
		}
		if(StringUtils.isEmpty(t.getNextState())){
			throw new StateMachineException("Next state is empty!");
		}
		// A null type also fails this test, because it matches neither constant.
		if(t.getType() != TransitionType.AUTO && t.getType() != TransitionType.EVENT){
			throw new StateMachineException("The transition type should be 'auto' or 'event'");
		}
		if(!stateNames.contains(t.getNextState())){
			throw new StateMachineException("The next state is not found! -- "+t.getNextState());
		}

	}		
}
