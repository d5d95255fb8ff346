/*
 * Builds the query conditions for an ETV enhancement step and passes them on through the Camel
 * exchange. innerProcess takes the task from the current job and parses its enhancement settings.
 * It turns those settings into an EnhancementQueryBuilder, loads the matching programs from the
 * data source as field maps, merges grouped ETV fields when any are configured, and stores the
 * result as an EnhancementParameters property. The task field is shared state: it is assigned at
 * the start of each innerProcess call and read by the builder, loader and time-clause helpers, so
 * they can only run after that assignment.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.camel.enhancement.EnhancementParameters;
import com.ericsson.cms.epgmgmt.camel.enhancement.EnhancementProgramLoader;
import com.ericsson.cms.epgmgmt.camel.enhancement.EnhancementQueryBuilder;
import com.ericsson.cms.epgmgmt.camel.enhancement.EnhancementSettings;
import com.ericsson.cms.epgmgmt.camel.enhancement.EtvDbFieldGroupHelper;
import com.ericsson.cms.epgmgmt.camel.enhancement.FilterTypeEnum;
import com.ericsson.cms.epgmgmt.camel.enhancement.JobTimeClause;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.exception.PluginFrameworkException;
import com.ericsson.cms.epgmgmt.service.IJobManager;
import com.ericsson.cms.epgmgmt.service.ITaskManager;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.camel.Exchange;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * This Processor is designed for ETV Enhancement
 * Create Query Conditions Object for establish the connection and how to get the source data
 */
public class EnhancementConditionsProcessor extends AbstractPluginProcessor {

	private static Logger logger = LoggerFactory.getLogger(EnhancementConditionsProcessor.class);
	private ITaskManager taskManager;
	private IJobManager jobManager;
	/**
	 * Replaced on every innerProcess call, so an instance holds the task of the most recent
	 * exchange it processed.
	 */
	private Task task;
	private DataSource dataSource;

	@Override
	protected void innerProcess(Exchange exchange) throws Exception {

        task = getJob().getTask();
    	logger.info("Process enhancement Conditions on task:"+task.getId());

    	EnhancementSettings enhancementSettings = getEnhancementSettings();
    	// Both maps must be non-empty before any database work is done; either one being empty
    	// stops the step with a PluginFrameworkException.
    	if(enhancementSettings.getEnhancementFieldsMap().isEmpty()){
    		throw new PluginFrameworkException("Failed to get QueryByFields setting from task.");
    	}
    	if(enhancementSettings.getQueryFieldsMap().isEmpty()){
    		throw new PluginFrameworkException("Failed to get EnhancingFields setting from task.");
    	}

    	// Any exception inside this block, including the empty-result one thrown below, is logged
    	// and replaced by a generic PluginFrameworkException, so the original message reaches only
    	// the log.
    	try{
    		EnhancementQueryBuilder queryBuilder = getEnhancementQueryBuilder(enhancementSettings);
    		List<Map<String,String>> queryConditionsPrograms = queryFilterConditions(queryBuilder);
    		if(queryConditionsPrograms.isEmpty()){
    			throw new PluginFrameworkException("No Records found to be enhance.");
    		}

    		List<Map<String,String>> mergedPrograms = mergeEtvGroupField(queryConditionsPrograms,queryBuilder.getMergeEtvFields());
    		updateExchange(exchange, enhancementSettings, mergedPrograms);

    	}catch (Exception e) {
    		logger.error("Exception to query the enhancing data.",e);
    		throw new PluginFrameworkException("Failed to query the enhancing data.");
		}
	}

	/**
	 * Returns the given list itself when there are no fields to merge; otherwise
	 * EtvDbFieldGroupHelper builds merged rows from the program maps and the named fields.
	 */
	protected List<Map<String, String>> mergeEtvGroupField(List<Map<String, String>> queryConditionsPrograms, List<String> mergeEtvFields) throws Exception {
		if(mergeEtvFields.isEmpty()){
			//no need to merge
			return queryConditionsPrograms;
		}
		return new EtvDbFieldGroupHelper().mergeGroupValues(queryConditionsPrograms,mergeEtvFields);
	}

	private EnhancementSettings getEnhancementSettings() {

		// Both parse steps must run before innerProcess and the query builder read the maps and
		// fields from these settings.
		EnhancementSettings enhancementSettings = new EnhancementSettings(task);
		enhancementSettings.parseEnhanceFields();
		enhancementSettings.parseEnhanceFieldsConfig();
		return enhancementSettings;
	}

	/**
	 * Copies the predicate, merge fields, provider id and DB-to-ETV mapping onto a new builder,
	 * then tries exactly one filter kind: the since-last-run time window when the settings ask for
	 * it, otherwise a list of program ids read from the enhancer file.
	 */
	private EnhancementQueryBuilder getEnhancementQueryBuilder(EnhancementSettings enhancementSettings) {
		EnhancementQueryBuilder queryBuilder = new EnhancementQueryBuilder();

		queryBuilder.setPredicate(enhancementSettings.getProgramFields());
		queryBuilder.setMergeEtvFields(enhancementSettings.getMergeEtvFields());
		queryBuilder.setProviderId(task.getPartner().getId());
		queryBuilder.setDbMapToEtv(enhancementSettings.getDbMapToEtv());

		//configured job clause
		if(enhancementSettings.isConfigSinceLastME()){
			setLastJobTimesClause(queryBuilder);
		}else{
		//specified content clause
			setSpecifiedContentClause(enhancementSettings, queryBuilder);
		}

		return queryBuilder;
	}

	private List<Map<String, String>> queryFilterConditions(EnhancementQueryBuilder queryBuilder) {
			// A new loader is made for each call, using the injected data source, the inherited
			// activity logger and the current task.
			EnhancementProgramLoader programLoader = new EnhancementProgramLoader(dataSource);
			programLoader.setActivityLogger(activityLogger);
			programLoader.setTask(task);
			return programLoader.loadAsMap(queryBuilder);
	}

	/**
	 * The ENHANCE_QUERY_CONDITIONS exchange property carries the enhancing and query field maps
	 * together with the programs.
	 */
	protected void updateExchange(Exchange exchange,EnhancementSettings predicate, List<Map<String,String>> queryConditionsPrograms) {

		EnhancementParameters enhancementParameters = new EnhancementParameters();
		enhancementParameters.setEnhancementFieldsMap(predicate.getEnhancementFieldsMap());
		enhancementParameters.setQueryFieldsMap(predicate.getQueryFieldsMap());
		enhancementParameters.setQueryConditionsPrograms(queryConditionsPrograms);
		exchange.setProperty("ENHANCE_QUERY_CONDITIONS", enhancementParameters);
	}

	/**
	 * Returns true and sets a SINCELASTME window only when JobTimeClause finds a last finished
	 * time for this provider and enhancer format; the provider id must already be on the builder.
	 */
	private boolean setLastJobTimesClause(EnhancementQueryBuilder queryBuilder) {
		JobTimeClause jobTimeClause = new JobTimeClause(taskManager,jobManager);
		if(jobTimeClause.getTasksLastFinishedTime(queryBuilder.getProviderId(),task.getEnhancerFormatName())){
			queryBuilder.setLastJobStartTime(jobTimeClause.getLastJobStartTime());
			queryBuilder.setLastJobEndTime(jobTimeClause.getLastJobEndTime());
			queryBuilder.setFilterType(FilterTypeEnum.SINCELASTME);
			return true;
		}
		return false;
	}

	private boolean setSpecifiedContentClause(EnhancementSettings enhancementSettings,
			EnhancementQueryBuilder queryBuilder) {
		// StringUtils.isEmpty treats both null and "" as no file, so neither adds a filter.
		if(StringUtils.isEmpty(enhancementSettings.getEnhancerFile())){
			return false;
		}
		List<String> programs = enhancementSettings.getProgramIdsFromFile(enhancementSettings.getEnhancerFile());
		// A file that yields no ids leaves the builder without a LEADINGTASK filter.
		if(!programs.isEmpty()){
			queryBuilder.setProgramIds(programs);
			queryBuilder.setFilterType(FilterTypeEnum.LEADINGTASK);
			return true;
		}
		return false;
	}

	public ITaskManager getTaskManager() {
		return taskManager;
	}

	public IJobManager getJobManager() {
		return jobManager;
	}

	public Task getTask() {
		return task;
	}

	@Autowired
	public void setTaskManager(ITaskManager taskManager) {
		this.taskManager = taskManager;
	}

	@Autowired
	public void setJobManager(IJobManager jobManager) {
		this.jobManager = jobManager;
	}

	public void setTask(Task task) {
		this.task = task;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

}
