/*
 * Loads StateMachine objects from XML files through one shared instance. Each path goes to the
 * inherited getObject, which reads the file with the JAXB loader built by createObjectLoader for
 * that path. After each load, the loader's callback fills in the start and final states and then
 * validates the machine.
 */
package com.ericsson.cms.customrules.normalization.title.statemachine;

import com.ericsson.cms.prepack.common.util.ModificationDetectableFileLoader;
import com.ericsson.cms.prepack.common.util.ModificationDetectableFileSet;
import com.ericsson.cms.prepack.common.util.ObjectLoadingException;
import com.ericsson.cms.prepack.common.util.XmlFileJaxbLoader;

import java.io.File;

import org.apache.log4j.Logger;

public class StateMachineLoader extends ModificationDetectableFileSet<StateMachine>{

	private static final StateMachineLoader INSTANCE = new StateMachineLoader();
	private static final Logger LOGGER = Logger.getLogger(StateMachineLoader.class);
	
	private StateMachineLoader() {
		
	}

	public static final StateMachineLoader getInstance() {
		return INSTANCE;
	}
	
	public StateMachine loadStateMachine(String filePath) {
		try {
			// getObject runs while holding the lock on the shared instance, so concurrent callers
			// load one at a time.
			synchronized (this) {
				return getObject(filePath);
			}
		} catch (ObjectLoadingException ole) {
			LOGGER.error("Error loading state machine file: " + filePath, ole);
			throw new StateMachineException("Error loading state machine file: " + filePath, ole);
		}
	}

	@Override
	protected ModificationDetectableFileLoader<StateMachine> createObjectLoader(final String filePath) {

		return new XmlFileJaxbLoader<StateMachine>() {
			@Override
			protected Class<StateMachine> getBoundClass() {
				return StateMachine.class;
			}

			@Override
			protected File getFile() {
				return new File(filePath);
			}

			@Override
			protected void postObjectUpdated(StateMachine oldStateMachine, StateMachine newStateMachine) {
				// initStateMachine must run first, because it sets the start and final states and
				// throws if either is missing or ambiguous; validation then checks names and
				// transitions.
				newStateMachine.initStateMachine();				
				StateMachineValidator.validateStateMachine(newStateMachine);
			}
		};
	}
}
