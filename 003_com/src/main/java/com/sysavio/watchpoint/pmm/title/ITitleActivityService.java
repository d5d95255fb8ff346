/*
 * Reads a title's activity as lists through getActivity or as counts through countActivity,
 * selected by title id, by title id and activity type, or by a search criteria object.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.entities.activity.ITitleActivity;
import com.sysavio.watchpoint.pmm.entities.activity.ITitleActivitySearchCriteria;
import com.sysavio.watchpoint.pmm.entities.activity.TitleActivityType;
import java.util.List;
import com.sysavio.workflow.core.service.Service;

/**
 * The activity history of titles.
 */
public interface ITitleActivityService extends Service {

	List<ITitleActivity> getActivity(long titleId);

	List<ITitleActivity> getActivity(long titleId, TitleActivityType activityType);

	/**
	 * Only the list side has this cap on work orders; no countActivity overload takes one.
	 */
	List<ITitleActivity> getActivity(long titleId, TitleActivityType activityType, int maxWorkOrderCount);

	List<ITitleActivity> getActivity(ITitleActivitySearchCriteria criteria);

	Long countActivity(long titleId);

	Long countActivity(long titleId, TitleActivityType activityType);

	Long countActivity(ITitleActivitySearchCriteria criteria);
}
