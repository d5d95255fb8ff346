/*
 * Answers a REST request for the latest job of a task identified by UUID. The task is looked up
 * first, then its most recent job, which is wrapped in a JobEntityVO and returned as JSON or XML
 * depending on the accept value, with caching disabled. Empty ids and unknown tasks produce 400
 * and 404 error responses in the requested media type.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.data.HTTPErrorInfo;
import com.ericsson.cms.epgmgmt.data.JobEntityVO;
import com.ericsson.cms.epgmgmt.entity.JobEntity;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.http.HttpStatus;

/**
 * 
 * Service class to get task latest information
 * 
 * @see IEPGTaskInfoService
 */
public class EPGTaskInfoService implements IEPGTaskInfoService {

	private IJobManager jobManager;

	private ITaskManager taskManager;

	@Override
	public Response getTaskLatestStatus(HttpServletRequest request, String taskUuid, String accept) {
		Response.ResponseBuilder builder = null;
		// An empty accept value falls back to XML, and the chosen value also formats the error
		// responses below.
		if (StringUtils.isEmpty(accept)) {
			accept = MediaType.APPLICATION_XML;
		}
		if (StringUtils.isEmpty(taskUuid)) {
			HTTPErrorInfo errorInfo = new HTTPErrorInfo(HttpStatus.BAD_REQUEST.value(), "Task ID can not be empty",
					RestResponseWrapper.getFullRequestUrl(request));
			return RestResponseWrapper.buildErrorResponse(errorInfo, accept);
		}

		Task task = taskManager.getTaskByUuid(taskUuid);
		if (task == null) {
			String msg = String.format("Task [ID:%s] is not found.", taskUuid);
			HTTPErrorInfo errorInfo = new HTTPErrorInfo(HttpStatus.NOT_FOUND.value(), msg,
					RestResponseWrapper.getFullRequestUrl(request));
			return RestResponseWrapper.buildErrorResponse(errorInfo, accept);
		}

		// The job lookup uses the task's internal id, not the UUID; the UUID is passed into
		// JobEntityVO separately.
		JobEntity job = jobManager.findLatestJobByTask(task.getId());
		if (RestResponseWrapper.isJson(accept)) {
			// JSON is built by wrapping the VO in a JAXBElement named TaskStatus and converting
			// that with JsonUtil; the XML branch returns the VO itself as the entity.
			String jsonStr = convertToJson(new JobEntityVO(job, taskUuid));
			builder = Response.ok(jsonStr, MediaType.APPLICATION_JSON_TYPE);
		} else {
			builder = Response.status(200).entity(new JobEntityVO(job, taskUuid)).type(MediaType.APPLICATION_XML_TYPE);
		}
		// no-cache keeps clients from reusing an earlier answer, since the latest job of a task
		// can change between calls.
		CacheControl cc = new CacheControl();
		cc.setNoCache(true);
		builder.cacheControl(cc);
		return builder.build();
	}

	private String convertToJson(JobEntityVO job) {
		try {
			return JsonUtil.convertJAXBElementTOJson(this.convertToJAXBElement(job));
		} catch (Exception e) {
			// Any conversion failure becomes an unchecked exception carrying the cause.
			throw new RuntimeException("Failed to convert JobEntity to json", e);
		}
	}

	private JAXBElement<JobEntityVO> convertToJAXBElement(JobEntityVO value) {
		QName taskQName = new QName("", "TaskStatus");
		return new JAXBElement<JobEntityVO>(taskQName, JobEntityVO.class, null, value);
	}

	@Required
	@Autowired
	public void setJobManager(IJobManager jobManager) {
		this.jobManager = jobManager;
	}

	@Autowired
	public void setTaskManager(ITaskManager taskManager) {
		this.taskManager = taskManager;
	}
}
