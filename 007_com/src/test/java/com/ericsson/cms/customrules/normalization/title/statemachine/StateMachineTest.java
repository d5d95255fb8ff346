package com.ericsson.cms.customrules.normalization.title.statemachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The title state machine profile that the SetTitleState rule follows: loaded from its XML file
 * (JAXB), its start and final states derived, and a title moved by an event, then automatically
 * through the states it does not need to wait in.
 */
public class StateMachineTest {

	private static final String PROFILE = "<statemachine>"
		+ "<state name='Ingested'><transition name='not_required' type='auto' nextState='Content_Processing'/>"
		+ "<transition name='ingest_done' type='event' nextState='Content_Processing'/></state>"
		+ "<state name='Content_Processing'><transition name='cp_done' type='event' nextState='QC'/></state>"
		+ "<state name='QC'><transition name='not_required' type='auto' nextState='Do_Targeting'/></state>"
		+ "<state name='Do_Targeting'/>"
		+ "</statemachine>";

	private static File profile(String xml) throws Exception {
		File f = File.createTempFile("state-machine", ".xml");
		f.deleteOnExit();
		Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@Test
	public void loadsAProfileAndMovesATitleByEventsAndAutomaticSteps() throws Exception {
		StateMachine sm = StateMachineLoader.getInstance().loadStateMachine(profile(PROFILE).getPath());
		assertEquals("Ingested", sm.getInitialState().getName());
		assertEquals("Do_Targeting", sm.getFinalState().getName());
		assertEquals("QC", sm.transitionTo("Content_Processing", TransitionType.EVENT, "cp_done"));
		assertEquals("Do_Targeting", sm.transitionTo("QC", TransitionType.AUTO, "not_required"));
		// a state waits for its event: no automatic step and an unknown event leave it where it is
		assertEquals("Content_Processing", sm.transitionTo("Content_Processing", TransitionType.AUTO, ""));
		assertEquals("Content_Processing", sm.transitionTo("Content_Processing", TransitionType.EVENT, "qc_done"));
	}

	@Test
	public void aTransitionToAnUnknownStateIsRefusedWhenLoaded() throws Exception {
		String bad = PROFILE.replace("<transition name='cp_done'",
			"<transition name='review' type='event' nextState='Review'/><transition name='cp_done'");
		try {
			StateMachineLoader.getInstance().loadStateMachine(profile(bad).getPath());
			fail("loaded a machine with a transition to an unknown state");
		} catch (StateMachineException e) {
			assertEquals("The next state is not found! -- Review", e.getMessage());
		}
	}

	@Test
	public void aProfileWithoutStatesIsRefusedWhenLoaded() throws Exception {
		try {
			StateMachineLoader.getInstance().loadStateMachine(profile("<statemachine></statemachine>").getPath());
			fail("loaded a machine without states");
		} catch (StateMachineException e) {
			assertEquals("No state is configured in state machine!", e.getMessage());
		}
	}
}
