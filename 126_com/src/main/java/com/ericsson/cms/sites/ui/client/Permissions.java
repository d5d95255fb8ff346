/*
 * Holds the role names that the sites client checks against NeptuneSecurity.isUserInRole, such as
 * Sites_View for showing the component at all.
 */
package com.ericsson.cms.sites.ui.client;

/**
 * Permission constants
 * 
 * 
 */
public class Permissions {
	
	public final static String CREATE = "Sites_Create";
	public final static String VIEW = "Sites_View";
	public final static String EDIT = "Sites_Modify";
	public final static String DELETE = "Sites_Delete";
	public final static String TARGET = "Sites_Target";
	public final static String DISTRIBUTE = "Sites_Distribute";
	public final static String EXPORT = "Sites_Export";
	/**
	 * Running a template is gated by a work order role, not a Sites role.
	 */
	public final static String RUN_TEMPLATE = "WorkOrderManagement_Create";
	public final static String ASSETMANAGEMENT_DELETE = "AssetManagement_Delete";
	/**
	 * DistScheduleUISchedulerClient uses the same Schedules strings as literals, so renaming a
	 * value here does not change its checks.
	 */
	public final static String SCHEDULES_VIEW = "Schedules_View";
	public final static String SCHEDULES_CREATE = "Schedules_Create";
	public final static String SCHEDULES_MODIFY = "Schedules_Modify";
	public final static String SCHEDULES_DELETE = "Schedules_Delete";
	public final static String SCHEDULER_VIEW = "Scheduler_View";
	public final static String SCHEDULER_CREATE = "Scheduler_Create";
	public final static String SCHEDULER_MODIFY = "Scheduler_Modify";
	public final static String SCHEDULER_DELETE = "Scheduler_Delete";
}
