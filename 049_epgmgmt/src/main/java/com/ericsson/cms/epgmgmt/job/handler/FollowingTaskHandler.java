/*
 * After a job finishes, starts the next enabled task in the chain order stored in the job context
 * under "task.order". If that task is an enhancer, it also hands over the program-ids file. The
 * current task's program-ids file is deleted when there is nothing to start: the job did not
 * complete, it has no order, the current task is not in the order, or no enabled task follows. If
 * the file named in the current task's ENHANCE_METADATADATA_FILE setting exists and the next task
 * is an enhancer, the file is moved to the path the config service gives for that task. A matching
 * setting is created for that task if it has none. The executor then starts the next task with the
 * same order. The three collaborators are injected through setters and must be set before
 * afterJobDone runs.
 */
package com.ericsson.cms.epgmgmt.job.handler;

import com.ericsson.cms.epgmgmt.config.ConfigPropertiesService;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.TaskSetting;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.exception.PluginFrameworkException;
import com.ericsson.cms.epgmgmt.job.PostEventHandler;
import com.ericsson.cms.epgmgmt.service.IJob;
import com.ericsson.cms.epgmgmt.service.ITaskJobExecutor;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

/**
 * 1 : get the task order
 * 2 : find the next task
 * 3 : set parameters to next task job
 * 4 : do next task job
 */
public class FollowingTaskHandler implements PostEventHandler {

	static final Logger LOGGER = LoggerFactory.getLogger(FollowingTaskHandler.class);

	private ITaskManager taskManager;

	private ITaskJobExecutor jobExecutor;
	
	private ConfigPropertiesService configPropertiesService;

	@Override
	public void afterJobDone(IJob job) {
		Task currentTask =  job.getTask();
		if (!jobHasFollowingTaks(job)) {
			cleanProgramIDsFile(currentTask, new File(configPropertiesService.getProgramIdsForMetadataEnhanceFile(currentTask)));
			return;
		}
		// get order
		@SuppressWarnings("unchecked")
		List<Long> ids = (List<Long>) job.getContext().get("task.order");

		if (CollectionUtils.isEmpty(ids) || !ids.contains(currentTask.getId())) {
			cleanProgramIDsFile(currentTask, new File(configPropertiesService.getProgramIdsForMetadataEnhanceFile(currentTask)));
			return;
		}
		
		String enhancesFilePath = getEnhanceFileFromTaskSetting(currentTask);
		LOGGER.debug("Current Task [{}] enhancesFilePath: {} ",  currentTask.getId(), enhancesFilePath);
		
		// The search starts just after the current task's first occurrence; with ids [5, 8, 9] and
		// current task 8, index becomes 2, so task 9 is tried.
		int index = ids.indexOf(currentTask.getId()) + 1;

		// find the next task
		while (index < ids.size()) {
			Task next = taskManager.getTask(ids.get(index++));
			// handle the next job and return
			if (next == null || !next.isEnabled()) {
				continue;
			}

			Map<String, Object> params = new HashMap<String, Object>();
			// update params
			params.put("task.order", job.getContext().get("task.order"));
			
			//Move ProgramIds File to ME Input Dir
			if(matchEnhanceTask(enhancesFilePath, next)){
				String newEnhancesFilePath = configPropertiesService.getProgramIdsForMetadataEnhanceFile(next);
				moveProgramIDsFileToFollowingTaskDir(new File(enhancesFilePath),new File(newEnhancesFilePath), next);
				
				//Create TaskSetting for ENHANCE_METADATADATA_FILE for the next Task
				TaskSetting meTaskSetting = taskManager.getTaskSettingByTaskIdKey(next.getId(), "ENHANCE_METADATADATA_FILE");
				String newEnhanceFileSetting = buildEnhanceFileSetting(newEnhancesFilePath) ;
				// An existing setting is left as it is.
				if ( null == meTaskSetting ){
					LOGGER.debug("Create new task setting [{}] for task {}", "ENHANCE_METADATADATA_FILE", next.getId());
					taskManager.createTaskSetting(new TaskSetting("ENHANCE_METADATADATA_FILE", newEnhanceFileSetting, next));
				} 
			}

			// do job with new parameters
			jobExecutor.startTask(next, params);

			// Returning here skips the clean-up below, so a file that was not moved stays where it
			// is.
			return;
		}

		// No enabled following task: clear the ProgramIds file
		 cleanProgramIDsFile(currentTask, new File(configPropertiesService.getProgramIdsForMetadataEnhanceFile(currentTask)));

	}
		
	private boolean matchEnhanceTask(String enhancesFilePath, Task next) {
		// Needs a non-empty path, a file that exists at it, and an enhancer as the next task.
		return StringUtils.isNotEmpty(enhancesFilePath) && Files.exists(Paths.get(enhancesFilePath)) && next.isEnhancer();
	}

	private String buildEnhanceFileSetting(String enhancesFilePath) {
		//e.g. {"ENHANCE_METADATADATA_FILE":"C:\\Temp\\productionplanning\\task3\\programids.txt"} 
		String escapedPath = StringUtils.replace(StringUtils.replace(enhancesFilePath, "\\", "\\\\"), "\"", "\\\"");
		return "{\"" +  "ENHANCE_METADATADATA_FILE" + "\":" + "\"" + escapedPath + "\"}";
	}

	private void moveProgramIDsFileToFollowingTaskDir(File source, File destination, Task destTask ) {
 		try {
			LOGGER.debug("Move source [{}] to [{}] for task [{}]" , source.getAbsoluteFile(), destination.getAbsoluteFile(), destTask.getId());
			makeParentFile(destination, destTask);
			
			// Files.move without REPLACE_EXISTING fails when the target exists, so the old file is
			// deleted first.
			if (destination.exists()) {
				LOGGER.warn("Destination file exists, delete it before move the soucre file to this.");
				Files.delete(destination.toPath());
			}
			Files.move(source.toPath(), destination.toPath());
			LOGGER.debug("Move file from {} to {} successfully", source, destination);
		} catch (Exception e) {
			LOGGER.error(String.format("Fail to move file from %s to %s", source, destination), e);
			throw new PluginFrameworkException(String.format("Fail to move file from %s to %s", source, destination));
		}
	}
	private void cleanProgramIDsFile(Task task, File file) {
		try {
 			LOGGER.debug("Clean file [{}] for task {}" , file, task.getId());
			// A missing file is not an error, and a failed delete is only logged, so clean-up
			// never stops the handler.
			Files.deleteIfExists(file.toPath());
		} catch (IOException e) {
			LOGGER.error(String.format("Fail to delete file %s", file.getAbsoluteFile()), e);
		}
	}

	private String getEnhanceFileFromTaskSetting(Task currentTask) {
		//{"ENHANCE_METADATADATA_FILE":"C:\\Temp\\productionplanning\\task3\\programids.txt"}
		if(currentTask.getTaskSettings() == null){
			return "";
		}
		for(TaskSetting ts: currentTask.getTaskSettings()){
			if("ENHANCE_METADATADATA_FILE".equals(ts.getKey())){
				Map<String, Object> settings = JsonUtil.parseJsonToMapQuietly(ts.getSetting());
				// ObjectUtils.toString turns a missing value into "", so callers get an empty path
				// whether the setting or the key is absent.
				return ObjectUtils.toString(settings.get("ENHANCE_METADATADATA_FILE"));
			}
		}
		return "";

	}

	private boolean jobHasFollowingTaks(IJob job) {
		// Only a completed job whose context carries an order can pass control to a following
		// task.
		boolean isCompleted = job.getJobEntity().getStatus() == JobStatusEnum.COMPLETED;
		return isCompleted && job.getContext().containsKey("task.order");
	}

	@Autowired
	public void setTaskManager(ITaskManager taskManager) {
		this.taskManager = taskManager;
	}

	@Autowired
	public void setJobExecutor(ITaskJobExecutor jobExecutor) {
		this.jobExecutor = jobExecutor;
	}


	@Autowired
	public void setConfigPropertiesService(ConfigPropertiesService configPropertiesService) {
		this.configPropertiesService = configPropertiesService;
	}

	private void makeParentFile(File file, Task task) {
		File parentDir = file.getParentFile();
		// Short-circuits when there is no parent or it already exists; it throws only when mkdirs
		// fails to create it.
		if (parentDir != null && !parentDir.exists() && !parentDir.mkdirs()) {
			throw new PluginFrameworkException(String.format("Failed to create %s for %s", parentDir, task.toString()));
		}
	}

}
