package com.ericsson.cms.scheduling.ui.client.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

import com.ericsson.cms.scheduling.ui.client.Action;
import com.ericsson.cms.scheduling.ui.client.IUISchedulerClient;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.component.Component;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;

/**
 * On the schedules screen, what a user may do to a job is what the scheduler client of the
 * job's entity type (offered by its module's component) says; a job of a type no module offers is
 * left alone.
 */
public class ScheduleRightsTest {

	@After
	public void tearDown() {
		NeptuneApplication.setApplication(null);
	}

	@Test
	public void jobRightsComeFromTheClientOfItsEntityType() {
		final IUISchedulerClient sites = new IUISchedulerClient() {
			public String getName() {
				return "Sites";
			}

			public boolean isUserAuthorized(Action action) {
				return action == Action.VIEW;
			}
		};
		Component component = (Component) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Component.class }, (proxy, method, args) -> "listServices".equals(method.getName())
						&& args[0] == IUISchedulerClient.class ? Collections.singletonList(sites) : null);
		NeptuneApplication.setApplication(new NeptuneApplication(new NeptuneSecurity(null, null),
				Collections.singletonList(component)));

		assertTrue(Common.isUserAuthorized("Sites", Action.VIEW));
		assertFalse(Common.isUserAuthorized("Sites", Action.DELETE));
		assertFalse(Common.isUserAuthorized("DistSchedule", Action.VIEW));
	}
}
