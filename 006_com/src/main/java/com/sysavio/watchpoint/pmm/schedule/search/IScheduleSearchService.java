package com.sysavio.watchpoint.pmm.schedule.search;

import com.ericsson.cms.epgmgmt.rule.search.SearchCriteria;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.Service;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * Searches the pitch schedules and planners (ScheduleSearchKey names their searchable fields).
 */
public interface IScheduleSearchService extends Service {

    /** The schedules the criteria's entity (schedule class) and parameters select, in their order. */
    Collection<Schedule> search(SearchCriteria criteria);

    /** How many schedules the criteria select. */
    int count(SearchCriteria criteria);

    /** The active planners of the source partner from the date on: planner id to its title ids. */
    Map<Long, Set<Long>> getPlanners(Long partnerId, Date from);

    /** The active pitch schedules of the distribution partner (context) due from start (inclusive) to end. */
    Collection<DistributionSchedule> getPitchSchedulesByDateRange(Long contextId, Date start, Date end);

    /** The planner of the title with the earliest date still to come, or null. */
    Long findEarliestUpcomingPlannerId(Title title);

    /** The planner of the title with the latest past date, or null. */
    Long findPastPlannerId(Title title);
}
