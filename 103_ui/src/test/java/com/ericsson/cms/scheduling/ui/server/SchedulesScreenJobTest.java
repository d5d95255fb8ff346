/*
 * Checks the schedules screen over the scheduler test's beans. A work-order job with an on-date
 * rule is stored through WOSchedulerJobTest, then read back by UISchedulerService as list rows.
 * The scheduler component's tabs are then checked for a user with Scheduler_View and for one
 * without. A second test converts a schedule's end date to a rule and back under a fixed time
 * zone. Both tests run inside the scheduler fixture's set-up and tear-down, with the naming
 * bindings and product folder from setUp already in place.
 */
package com.ericsson.cms.scheduling.ui.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ericsson.cms.scheduler.WOSchedulerJobTest;
import com.ericsson.cms.scheduler.authorization.SchedulerLicenseManager;
import com.ericsson.cms.scheduler.entities.ScheduleRule;
import com.ericsson.cms.scheduler.entities.ScheduleRuleParameter;
import com.ericsson.cms.scheduler.entities.ScheduleRuleType;
import com.ericsson.cms.scheduler.entities.WOJob;
import com.ericsson.cms.scheduling.ui.client.SchedulerComponent;
import com.ericsson.cms.scheduling.ui.client.data.ScheduleInfo;
import com.ericsson.cms.scheduling.ui.client.data.ScheduleType;
import com.ericsson.cms.scheduling.ui.client.data.SchedulesListRow;
import com.sysavio.neptune.configuration.service.ConfigurationService;
import com.sysavio.neptune.widgettoolkit.client.menu.GroupMenuItem;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;

import stubs.jboss.HostNaming;

/**
 * The schedules screen's service (service/scheduler/IUISchedulerService, settings from
 * product/conf/scheduler/ui.properties) lists a saved work-order schedule with its template, its
 * association and its rule, over the scheduler beans as WOSchedulerJobTest joins them, the schedule stored as
 * WOScheduler stores it behind the scheduler's licence check (which refuses the save);
 * the scheduler component offers the screen only to users with Scheduler_View.
 */
public class SchedulesScreenJobTest {

	/**
	 * The scheduler job test is used as a fixture: its set-up and tear-down wrap each test here,
	 * and its static store method puts the job where getAllJobs finds it.
	 */
	private final WOSchedulerJobTest scheduler = new WOSchedulerJobTest();

	@Before
	public void setUp() throws Exception {
		scheduler.setUp();
		// The folder is resolved against the working directory, so the tests expect to run from
		// the module's root, where product/conf holds the settings.
		System.setProperty("com.sysavio.cms.product.dir", new File("product").getAbsolutePath());
		HostNaming.bind("cms/SchedulerLicenseManager/local", new SchedulerLicenseManager());
		HostNaming.bind("cms/ConfigurationService/local", new ConfigurationService());
	}

	@After
	public void tearDown() throws Exception {
		scheduler.tearDown();
	}

	@Test
	public void savedScheduleIsListedAndTheScreenOnlyForSchedulerViewers() throws Exception {
		ScheduleRule rule = new ScheduleRule();
		rule.setType(ScheduleRuleType.ON_DATE);
		// Order 1 carries the date and order 2 the time; these are the two parameters this ON_DATE
		// rule holds.
		rule.setParams(Arrays.asList(param(1, "2030-01-15"), param(2, "10:30 am")));
		WOJob job = new WOJob();
		job.setName("Nightly ingest");
		job.setRule(rule);
		job.setAssociatedEntityType("SOURCE");
		job.setAssociatedEntities(new HashSet<Long>(Arrays.asList(5L)));
		job.setTemplateName("Ingest");
		job.setPriority("_rules");
		job.setWoMappingParams(Collections.<String, String>emptyMap());
		// behind the scheduler's licence check (WOSchedulerJobTest shows the refusal): the schedule as WOScheduler stores it
		WOSchedulerJobTest.storeBehindTheCheck(job);

		List<SchedulesListRow> rows = new UISchedulerService().getAllJobs();

		assertEquals(1, rows.size());
		assertEquals("Nightly ingest", rows.get(0).getName());
		assertEquals("Ingest", rows.get(0).getTemplateName());
		// The job holds only entity id 5, so the name Studio comes from the data behind that id.
		// The description is the entity type, a colon, then the names in brackets.
		assertEquals("SOURCE: [Studio]", rows.get(0).getAssociationDescription());
		assertTrue(rows.get(0).isActive());

		SchedulerComponent component = new SchedulerComponent();
		// listTabs is given the user's name and roles. The first tab is the scheduler's group, and
		// its sub-panels depend on those roles.
		GroupMenuItem viewer = (GroupMenuItem) component
				.listTabs(new NeptuneSecurity("op", Collections.singleton("Scheduler_View"))).get(0);
		assertEquals("Schedules", viewer.getSubPanels().get(0).getName());
		GroupMenuItem other = (GroupMenuItem) component
				.listTabs(new NeptuneSecurity("guest", Collections.<String>emptySet())).get(0);
		// Without Scheduler_View the group is still returned, only empty, so get(0) above still
		// succeeds for the guest.
		assertTrue(other.getSubPanels().isEmpty());
	}

	@Test
	public void endDateOnADaylightSavingDayIsKept() throws Exception {
		// The machine's zone is saved here and restored in finally, so the New York default does
		// not leak into later tests in the same JVM.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			ScheduleConvertor convertor = new ScheduleConvertor();
			ScheduleInfo info = new ScheduleInfo();
			info.setScheduleType(ScheduleType.ON_DATE);
			info.setSpecificDate("2030-01-15");
			info.setSpecificTime("10:30 am");
			// the clocks go forward on this day: it has 23 hours
			info.setStrEndDate("2030-03-10");

			// The round trip turns the screen's info into a stored rule and back again. The end
			// date must come out as the same calendar day it went in.
			ScheduleRule rule = convertor.convertScheduleInfo(info);

			assertEquals("2030-03-10", convertor.convertScheduleRule(rule).getStrEndDate());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/**
	 * Builds a rule parameter from its position in the rule and its text value.
	 */
	private static ScheduleRuleParameter param(int order, String value) {
		ScheduleRuleParameter p = new ScheduleRuleParameter();
		p.setOrder(order);
		p.setValue(value);
		return p;
	}
}
