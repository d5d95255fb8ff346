/*
 * Probe records each start and stop call. The first test adds two probes, looks one up by
 * interface, removes one by type, one by name and one unknown name, and checks that each probe was
 * started once while registered and stopped once. The second test registers post-start tasks,
 * starts PostStart and checks that queued tasks run in registration order and that later ones run
 * at once.
 */
package com.sysavio.watchpoint.pmm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.sysavio.watchpoint.pmm.core.PostStart;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;

/**
 * The start mechanism TitleActivator uses: services registered and started through ServiceUtil,
 * stopped and removed by type or name, and post-start tasks.
 */
public class ServiceStartTest {

	/**
	 * The interface both probes implement, which makes lookup and removal by type possible.
	 */
	interface IProbe extends Service {
	}

	static class Probe implements IProbe {
		/**
		 * Holds "start:<found in registry>" and "stop" entries in call order.
		 */
		final List<String> calls = new ArrayList<String>();
		final String name;

		Probe(String name) {
			this.name = name;
		}

		public String getServiceName() {
			return name;
		}

		public void start() {
			// registered before it starts, so it can already be found while starting
			calls.add("start:" + (ServiceRegistry.getDefault().lookup(name) == this));
		}

		public void stop() {
			calls.add("stop");
		}
	}

	@Test
	public void servicesAreRegisteredStartedStoppedAndRemoved() {
		Probe byType = new Probe("probe by type");
		Probe byName = new Probe("probe by name");
		ServiceUtil.addService(byType);
		ServiceUtil.addService(byName);
		// Both probes implement IProbe, and the one added first is returned.
		assertSame(byType, ServiceRegistry.getDefault().lookup(IProbe.class));

		ServiceUtil.removeService(IProbe.class);
		ServiceUtil.removeService("probe by name");
		// An unknown name is ignored: no exception is thrown and neither probe is touched.
		ServiceUtil.removeService("no such service");

		assertEquals("[start:true, stop]", byType.calls.toString());
		assertEquals("[start:true, stop]", byName.calls.toString());
		// Both probes are gone by now, one removed by type and the other by name.
		assertNull(ServiceRegistry.getDefault().lookup(IProbe.class));
	}

	@Test
	public void postStartTasksRunAtStartThenAtOnce() {
		List<String> ran = new ArrayList<String>();
		PostStart.getInstance().register(() -> ran.add("first"), false);
		PostStart.getInstance().register(() -> ran.add("second"), false);
		// Tasks registered before start are held and do not run yet.
		assertEquals(0, ran.size());

		PostStart.getInstance().start();
		assertEquals("[first, second]", ran.toString());

		// A task registered after start runs inside register itself, with no further start.
		PostStart.getInstance().register(() -> ran.add("late"), false);
		assertEquals("[first, second, late]", ran.toString());
	}
}
