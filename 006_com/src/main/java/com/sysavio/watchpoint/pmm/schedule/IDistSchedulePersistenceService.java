package com.sysavio.watchpoint.pmm.schedule;

import com.sysavio.watchpoint.pmm.assetlist.IAssetListPersistenceService;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.ScheduleStatus;
import com.sysavio.watchpoint.pmm.util.validation.ValidationException;

/**
 * Pitch (distribution) schedules: saved after validation, each with the scheduler job that
 * pitches its titles to the site on the schedule's date.
 */
public interface IDistSchedulePersistenceService extends IAssetListPersistenceService<DistributionSchedule> {

    @Override
    DistributionSchedule save(DistributionSchedule ds) throws ValidationException;

    void changeStatus(long id, ScheduleStatus status);
}
