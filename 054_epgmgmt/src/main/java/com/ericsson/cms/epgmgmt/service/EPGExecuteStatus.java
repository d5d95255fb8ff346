/*
 * Serves two REST operations on one task found by UUID: reporting its job status as a small XML
 * document, and starting it on demand. Both operations first resolve the task through the task
 * manager and answer 404 with an XML error body when it is absent. The status path asks the UI job
 * mapping for the task's status and catches any exception as a 400. The trigger path runs the
 * shared validator and hands the task to the job executor only when the validator returns no
 * response. All collaborators arrive through setters before requests are served.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.client.model.UIJobStatus;
import com.ericsson.cms.epgmgmt.data.HTTPErrorInfo;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.server.UIJobMapping;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.specimpl.ResponseBuilderImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.http.HttpStatus;

public class EPGExecuteStatus implements IEPGExecuteStatus {

    private static Logger logger = LoggerFactory.getLogger(EPGExecuteStatus.class);

    /**
     * Starts a task's job; only executeTask uses it.
     */
    private ITaskJobExecutor jobExecutor;

    private ITaskManager taskManager;

    /**
     * Turns a task into its UI-level job status; only getExecuteStatus uses it.
     */
    private UIJobMapping jobMapping;

    //task validation before triggering
    private EPGExecuteTaskValidator validator;

    @Required
    @Autowired
    public void setTaskManager(final ITaskManager taskManager) {
        this.taskManager = taskManager;
    }

    @Required
    @Autowired
    public void setJobExecutor(final ITaskJobExecutor jobExecutor) {
        this.jobExecutor = jobExecutor;
    }

    @Required
    @Autowired
    public void setJobMapping(final UIJobMapping jobMapping) {
        this.jobMapping = jobMapping;
    }

    @Autowired
    public void setValidator(final EPGExecuteTaskValidator validator) {
        this.validator = validator;
    }

    @Override
    public Response getExecuteStatus(HttpServletRequest request, String taskUuid) {
        Task task = taskManager.getTaskByUuid(taskUuid);

        if(task == null) {
            String msg = String.format("EPG ingest task[ID: %s] not found.", taskUuid);
            HTTPErrorInfo errorInfo = new HTTPErrorInfo(
                    HttpStatus.NOT_FOUND.value(),
                    msg,
                    RestResponseWrapper.getFullRequestUrl(request));
            return RestResponseWrapper.buildErrorResponse(errorInfo, "application/xml");
        }

        try {
            UIJobStatus status = jobMapping.getJobStatus(task);
            // A null mapping and a mapping without a job status are handled the same way, so a
            // task with no execution gets 404 rather than an exception.
            if (status == null || status.getJobStatus() == null) {
                String msg = String.format("EPG task[ID: %s]  execution not found.", taskUuid);
                HTTPErrorInfo errorInfo = new HTTPErrorInfo(
                        HttpStatus.NOT_FOUND.value(),
                        msg,
                        RestResponseWrapper.getFullRequestUrl(request));
                return RestResponseWrapper.buildErrorResponse(errorInfo, "application/xml");
            }
            // The body is concatenated by hand rather than marshalled. name() gives the declared
            // enum constant, so a constant X yields <status>X</status> whatever toString returns.
            return new ResponseBuilderImpl().entity("<status>" + status.getJobStatus().name() + "</status>")
                    .type("application/xml").status(Response.Status.OK).build();
        } catch (Exception e) {
            logger.error("", e);
            String msg = "Error getting execution status: " + e.getMessage();
            HTTPErrorInfo errorInfo = new HTTPErrorInfo(
                    HttpStatus.BAD_REQUEST.value(),
                    msg,
                    RestResponseWrapper.getFullRequestUrl(request));
            return RestResponseWrapper.buildErrorResponse(errorInfo, "application/xml");
        }
    }

    @Override
    public Response executeTask(HttpServletRequest request, String taskUuid) {
        // The validator also rejects a null task, but this early return uses its own not-found
        // wording.
        Task task = taskManager.getTaskByUuid(taskUuid);

        if(task == null) {
            String msg = String.format("EPG task[ID: %s] not found.", taskUuid);
            HTTPErrorInfo errorInfo = new HTTPErrorInfo(
                    HttpStatus.NOT_FOUND.value(),
                    msg,
                    RestResponseWrapper.getFullRequestUrl(request));
            return RestResponseWrapper.buildErrorResponse(errorInfo, "application/xml");
        }

        // A non-null response is a finished error (not manual, partner inactive or task disabled)
        // and is returned unchanged. The job starts only when every check passes.
        Response response = validator.validate(task, taskUuid, request);
        if (response != null) {
            return response;
        }

        // Uses the overload without an options map, unlike EPGExecuteTaskService.
        jobExecutor.startTask(task);

        String msg = String.format("EPG Task[ID: %s] Process Triggered.", taskUuid);
        // The success body comes from WrapUtils and no media type is set here, unlike the error
        // paths, which set application/xml.
        return Response.status(Response.Status.OK).entity(WrapUtils.wrapXmlSuccess(msg)).build();
    }
}
