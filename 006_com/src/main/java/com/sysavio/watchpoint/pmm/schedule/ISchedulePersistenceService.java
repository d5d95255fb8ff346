package com.sysavio.watchpoint.pmm.schedule;

import com.sysavio.watchpoint.pmm.assetlist.IAssetListPersistenceService;
import com.sysavio.watchpoint.pmm.entities.Schedule;

/** Reads schedules (pitch schedules and planners) by id. */
public interface ISchedulePersistenceService extends IAssetListPersistenceService<Schedule> {
}
