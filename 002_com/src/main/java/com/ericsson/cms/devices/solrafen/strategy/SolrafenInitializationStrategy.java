/*
 * Initialization strategy whose command runs no checks and at once reports success for the current
 * resource. The retry delay it reports is 1000 * 20, that is 20000.
 */
package com.ericsson.cms.devices.solrafen.strategy;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.resourcemanager.mgmt.initialization.AbstractInitializationStrategy;
import com.sysavio.workflow.resourcemanager.mgmt.initialization.ResourceInitializationEvent;

import org.apache.log4j.Logger;

public class SolrafenInitializationStrategy extends
		AbstractInitializationStrategy {

	private static Logger logger = new TitleWoContextLogger(
			Logger.getLogger(SolrafenInitializationStrategy.class));

	@Override
	protected Runnable getInitializationCommand() {
		return new Runnable() {
			public void run() {
				// The event source passed here is the anonymous Runnable, not the strategy object.
				fireInitializationSuccessEvent(new ResourceInitializationEvent(
						this, getResource(), "Initialization success"));
			}
		};
	}

	@Override
	protected long getInitializationRetryDelay() {
		return 1000 * 20;
	}
}
