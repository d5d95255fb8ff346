package com.ericsson.epgmgr.plugin;

import java.util.List;

/**
 * 
 *EPG任务执行记录查询接口
 *
 */
public interface IEPGTaskJobInfoManager {
	
	/**
	 * 按照taskId去找导入数据的最近size条执行记录，按照startTime的降序排列
	 * @param taskId
	 * @param size 返回的List Limit
	 */
	List<TaskJobInfo> getTaskExecutedRecord(final long taskId,final int size);
	/**
	 * 按照identify去找提供数据的最近size条执行记录，按照startTime的降序排列
	 * @param identify
	 * @param size 返回的List Limit
	 */
	List<TaskJobInfo> getProviderExecutedRecord(final long identify , final int size);
	

}
