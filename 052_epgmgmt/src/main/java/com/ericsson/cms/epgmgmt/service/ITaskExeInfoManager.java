package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.TaskExeInfo;

/**
 * This interface define database operations for task ingestion info management
 */
public interface ITaskExeInfoManager {

    TaskExeInfo createTaskExeInfo(TaskExeInfo taskExeInfo);
    TaskExeInfo mergeTaskExeInfo(TaskExeInfo taskExeInfo);
    
    /**
     * Both deletes take the date as text, not a date type, and return an int.
     */
    int deleteTaskExeInfoAfterSpecificDate(long taskId, String date);
    int deleteRoviRecordsAfterSpecificDate(long taskId, String date);
    
}
