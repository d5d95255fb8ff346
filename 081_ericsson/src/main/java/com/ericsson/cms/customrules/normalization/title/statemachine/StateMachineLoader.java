/*
 * Provides one shared loader that turns a state machine XML file into a StateMachine object.
 * loadStateMachine hands the path to the inherited getObject and wraps loading failures in a
 * StateMachineException after logging them. createObjectLoader supplies, for a given path, a JAXB
 * loader bound to StateMachine whose update hook initialises and then validates each newly loaded
 * machine.
 */
package com.ericsson.cms.customrules.normalization.title.statemachine;

import com.ericsson.cms.prepack.common.util.ModificationDetectableFileLoader;
import com.ericsson.cms.prepack.common.util.ModificationDetectableFileSet;
import com.ericsson.cms.prepack.common.util.ObjectLoadingException;
import com.ericsson.cms.prepack.common.util.XmlFileJaxbLoader;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Loader of the {@link StateMachine} object from file
 */
public class StateMachineLoader extends ModificationDetectableFileSet<StateMachine> {
    
    /**
     * The private constructor and this eager instance keep a single loader, reached through
     * getInstance.
     */
    private static final StateMachineLoader INSTANCE = new StateMachineLoader();
    private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(StateMachineLoader.class));
    

    private StateMachineLoader() {
        super();
    }

    /**
     * Get instance of the StateMachineLoader
     * 
     * @return an instance of StateMachineLoader
     */
    public static final StateMachineLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Load a {@link StateMachine} object from XML file
     * @param filePath file path
     * @return loaded {@link StateMachine} object 
     * @throws StateMachineException if any issues occur during object loading
     */
    public StateMachine loadStateMachine(String filePath) {
        try {
            // Locking on the single instance lets only one thread load at a time.
            synchronized (this) {
                return getObject(filePath);
            }
        } catch (ObjectLoadingException e) {
        	// The failure is logged with the path before being rethrown as StateMachineException,
        	// which carries the original exception as its cause.
        	LOGGER.error("Error loading state machine file: " + filePath, e);
        	throw new StateMachineException("Error loading state machine file: " + filePath, e);
        }
    }

    @Override
    protected ModificationDetectableFileLoader<StateMachine> createObjectLoader(String filePath) {

        return new XmlFileJaxbLoader<StateMachine>() {
            @Override
            protected Class<StateMachine> getBoundClass() {
                return StateMachine.class;
            }

            @Override
            protected File getFile() {
                // The file is built from the path captured when this loader was created.
                return new File(filePath);
            }
            
            @Override
            protected void postObjectUpdated(StateMachine oldStateMachine, StateMachine newStateMachine) {
            	// Initialisation runs before validation, so the validator checks the machine in
            	// its initialised state.
            	newStateMachine.initStateMachine();
            	StateMachineValidator.validateStateMachine(newStateMachine); 
            }
        };
    }
}
