package com.sysavio.watchpoint.pmm.core;

import java.util.Date;

import org.apache.log4j.Logger;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.ProgressItem;
import com.sysavio.workflow.core.event.DefaultMediator;

/**
 * Records the progress of titles: each call stores a progress item (the title's history) and
 * tells the listeners with a ProgressEvent.
 */
public class ProgressManager {

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(ProgressManager.class));

	public static ProgressManager newInstance() {
		return new ProgressManager();
	}

	/**
	 * @param titleId the title
	 * @param scheduleId the schedule the progress is about, or null
	 * @param name what happened (e.g. "CREATED", "VIDEO RECEIVED")
	 * @param value details, or null
	 * @param success whether it went well
	 */
	@Transactional
	public ProgressItem updateStatus(long titleId, Long scheduleId, String name, String value, boolean success,
			String sourceComponentName, String sourceEntityName, String sourceId) {
		ProgressItem item = new ProgressItem();
		item.setTitleId(titleId);
		item.setScheduleId(scheduleId);
		item.setName(name);
		item.setDescription(value);
		item.setSuccess(success);
		item.setTimestamp(new Date());
		item.setComponentName(sourceComponentName);
		item.setEntityName(sourceEntityName);
		item.setSourceId(sourceId);
		HibernateContext.getContext().getCurrentSession().save(item);
		logger.debug("Title " + titleId + " progress: " + name + (value != null ? " (" + value + ")" : ""));
		DefaultMediator.getInstance().sendAsync(new ProgressEvent(this, titleId, scheduleId, item));
		return item;
	}
}
