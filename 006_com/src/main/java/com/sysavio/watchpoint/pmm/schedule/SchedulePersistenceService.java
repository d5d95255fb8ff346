package com.sysavio.watchpoint.pmm.schedule;

import com.sysavio.watchpoint.pmm.assetlist.AssetListPersistenceService;
import com.sysavio.watchpoint.pmm.entities.Schedule;

/** Reads and keeps schedules of any kind (pitch schedules and planners). */
public class SchedulePersistenceService extends AssetListPersistenceService<Schedule> implements ISchedulePersistenceService {

	public SchedulePersistenceService() {
		super("Schedule Persistence");
	}
}
